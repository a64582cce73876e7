package com.ralnoro.wadmin.transforms.sql.model;

import java.util.EventObject;

/** A change of an SQL model: the part changed, the clause it belongs to and what changed. */
public class QueryChangeEvent extends EventObject
{
    private final String m_sProperty;

    public QueryChangeEvent(Object source, String sProperty)
    {
        super(source);
        m_sProperty = sProperty;
    }

    /** The clause changed, or the clause of the table changed (null for other parts). */
    public ClauseInterface getClause()
    {
        Object source = getSource();
        if (source instanceof ClauseInterface)
            return (ClauseInterface) source;
        if (source instanceof AbstractTable)
            return ((AbstractTable) source).getParent();
        return null;
    }

    public String getPropertyName()
    {
        return m_sProperty;
    }
}
