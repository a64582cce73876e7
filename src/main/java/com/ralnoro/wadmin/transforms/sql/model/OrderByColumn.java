package com.ralnoro.wadmin.transforms.sql.model;

/** A column of an ORDER BY and its direction (asc or desc). */
public class OrderByColumn
{
    private final TableColumn m_column;
    private final Object m_table;
    private final String m_sDirection;
    private final boolean m_bDisplayInteger;
    private final OrderBy m_parent;

    public OrderByColumn(TableColumn column, Object table, String sDirection, boolean bDisplayInteger, OrderBy parent)
    {
        m_column = column;
        m_table = table;
        m_sDirection = sDirection;
        m_bDisplayInteger = bDisplayInteger;
        m_parent = parent;
    }

    public TableColumn getTableColumn()
    {
        return m_column;
    }

    public String getDirection()
    {
        return m_sDirection;
    }

    public boolean isDisplayInteger()
    {
        return m_bDisplayInteger;
    }

    /** The column in code with its direction ("desc" is written, "asc" is the default). */
    public String getText()
    {
        String sText = GroupByColumn.columnText(m_parent, m_column, m_bDisplayInteger);
        return "desc".equalsIgnoreCase(m_sDirection) ? sText + " desc" : sText;
    }
}
