/* Stand-in for the platform's old query model column expression: a column named in a query (qualified by its table's name in the SQL). */
package com.ralnoro.query.models;

import java.rmi.RemoteException;

public class ColumnExpression extends Expression
{
    private final Object m_column;

    public ColumnExpression(Object column)
    {
        m_column = column;
    }

    /** The column (a PhysicalColumn for a column of a table). */
    public Object getColumn()
    {
        return m_column;
    }

    public String generateSQL(SqlLogic logic, int iIndent)
    {
        try
        {
            if (m_column instanceof PhysicalColumn)
            {
                com.ralnoro.metadata.remote.Column col = (com.ralnoro.metadata.remote.Column)
                    ((PhysicalColumn) m_column).getDataSourceColumn().getUnderlyingColumn();
                String sName = col.getSASColumnName().length() > 0 ? col.getSASColumnName() : col.getName();
                return logic == null ? sName : logic.getQualifier(col) + "." + sName;
            }
        }
        catch (RemoteException ex)
        {
            throw new IllegalStateException(ex.toString());
        }
        return String.valueOf(m_column);
    }

    public String getDisplayString()
    {
        return generateSQL(null, 0);
    }
}
