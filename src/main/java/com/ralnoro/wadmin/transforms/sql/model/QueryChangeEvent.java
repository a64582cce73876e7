package com.ralnoro.wadmin.transforms.sql.model;

import java.util.EventObject;

/** A change of an SQL model: the part changed, the clause it belongs to and what changed (its action). */
public class QueryChangeEvent extends EventObject
{
    private final String m_sAction;

    public QueryChangeEvent(Object source, String sAction)
    {
        super(source);
        m_sAction = sAction;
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

    /** What changed (e.g. AbstractClause.DESCRIPTIONCHANGED). */
    public String getAction()
    {
        return m_sAction;
    }
}
