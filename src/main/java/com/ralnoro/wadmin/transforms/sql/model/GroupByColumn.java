package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.QueryClause;
import com.ralnoro.metadata.remote.Transformation;

import java.rmi.RemoteException;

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

    /**
     * Writes a column of a GROUP BY or ORDER BY clause as the SQL join step reads it: the column
     * among the clause's Columns, and a "ColumnProperties" PropertySet of the clause whose
     * "DisplayInteger" tells (YES or NO) whether it is given by its position and whose "Column"
     * names it through a Transformation (its SourceSpecification); returns the set.
     */
    static PropertySet writeToStore(QueryClause clause, TableColumn column, boolean bDisplayInteger)
        throws MdException, RemoteException
    {
        SQLModel model = column.getParent().getSQLModel();
        PropertySet set = (PropertySet) model.createObject("ColumnProperties", "PropertySet");
        set.setSetRole("ColumnProperties");
        set.getSetProperties().add(model.createProperty("DisplayInteger", bDisplayInteger ? "YES" : "NO"));
        Property property = model.createProperty("Column", "Column");
        Transformation holder = (Transformation) model.createObject("Column", "Transformation");
        holder.getSourceSpecifications().add(column.getColumn());
        property.getSpecTargetTransformations().add(holder);
        set.getSetProperties().add(property);
        clause.getPropertySets().add(set);
        clause.getColumns().add(column.getColumn());
        return set;
    }

    /** The value of the property of the name of the clause's column of the index (see writeToStore). */
    static String readFromStore(QueryClause clause, int iColumn, String sName) throws RemoteException
    {
        return SQLModel.getValue(((PropertySet) clause.getPropertySets().get(iColumn)).getSetProperties(), sName);
    }

    static String columnText(AbstractClause clause, TableColumn column, boolean bDisplayInteger)
    {
        if (bDisplayInteger && clause.getParentQuery() != null && clause.getParentQuery().getTargetTable() != null)
            return String.valueOf(clause.getParentQuery().getTargetTable().getTableColumns().indexOf(column) + 1);
        return column.getQualifiedName();
    }
}
