/*
 * Defines the six kinds of query clause as constants of a class with a private constructor, so no
 * other kinds can be made and kinds compare by identity; toString gives each kind's name.
 */
package com.ralnoro.wadmin.transforms.sql.model;

/** The kinds of clause of a query. */
public final class ClauseType
{
    public static final ClauseType SELECT = new ClauseType("Select");
    public static final ClauseType FROM = new ClauseType("From");
    public static final ClauseType WHERE = new ClauseType("Where");
    public static final ClauseType GROUPBY = new ClauseType("GroupBy");
    public static final ClauseType HAVING = new ClauseType("Having");
    public static final ClauseType ORDERBY = new ClauseType("OrderBy");

    private final String m_sName;

    private ClauseType(String sName)
    {
        m_sName = sName;
    }

    public String toString()
    {
        return m_sName;
    }
}
