package com.ralnoro.wadmin.transforms.sql.model;

/** A column of a GROUP BY: named in code, or by its position among the selected columns. */
public class GroupByColumn
{
    private final TableColumn m_column;
    private final Object m_table;
    private final boolean m_bDisplayInteger;
    private final GroupBy m_parent;

    /**
     * @param column the column; table its table; bDisplayInteger whether the column is given by its
     * position among the target's columns; parent the clause
     */
    public GroupByColumn(TableColumn column, Object table, boolean bDisplayInteger, GroupBy parent)
    {
        m_column = column;
        m_table = table;
        m_bDisplayInteger = bDisplayInteger;
        m_parent = parent;
    }

    public TableColumn getTableColumn()
    {
        return m_column;
    }

    public boolean isDisplayInteger()
    {
        return m_bDisplayInteger;
    }

    /** The column in code: its position (1, 2 ...) among the target's columns, or its qualified name. */
    public String getText()
    {
        return columnText(m_parent, m_column, m_bDisplayInteger);
    }

    static String columnText(AbstractClause clause, TableColumn column, boolean bDisplayInteger)
    {
        if (bDisplayInteger && clause.getParentQuery() != null && clause.getParentQuery().getTargetTable() != null)
            return String.valueOf(clause.getParentQuery().getTargetTable().getTableColumns().indexOf(column) + 1);
        return column.getQualifiedName();
    }
}
