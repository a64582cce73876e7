package com.ralnoro.etl.models.job.transforms.sql.impl;

/**
 * The kinds of clause of an SQL query (select, from, where ...). There is one instance per
 * kind, so kinds compare with ==; getType() names the kind.
 */
public final class ClauseType
{
    public static final ClauseType SELECT = new ClauseType( "Select");
    public static final ClauseType FROM = new ClauseType( "From");
    public static final ClauseType WHERE = new ClauseType( "Where");
    public static final ClauseType GROUPBY = new ClauseType( "GroupBy");
    public static final ClauseType HAVING = new ClauseType( "Having");
    public static final ClauseType ORDERBY = new ClauseType( "OrderBy");
    public static final ClauseType SUBQUERY = new ClauseType( "Subquery");

    private final String m_sType;

    private ClauseType( String type)
    {
        m_sType = type;
    }

    public String getType()
    {
        return m_sType;
    }

    public String toString()
    {
        return m_sType;
    }
}
