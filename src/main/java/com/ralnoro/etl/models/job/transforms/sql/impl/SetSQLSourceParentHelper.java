package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.AbstractSecondaryAttributeHelper;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;

/**
 * Keeps the parent clause of an SQL source (a source table or a subquery): setting the parent
 * adds the source to the new clause's sources and removes it from the old clause's.
 */
public class SetSQLSourceParentHelper extends AbstractSecondaryAttributeHelper
{
    private ISQLSource m_source;

    public SetSQLSourceParentHelper(ISQLSource source)
    {
        super((AbstractPersistableObject) source);
        m_source = source;
    }

    protected void addTo(IObject primary)
    {
        ((IClause) primary).addSQLSource(m_source);
    }

    protected void removeFrom(IObject primary)
    {
        ((IClause) primary).removeSQLSource(m_source);
    }
}
