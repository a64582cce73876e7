/* Stand-in for the platform's old query model SQL logic: how a query's SQL names its tables (by correlation name, else by table name). */
package com.ralnoro.query.models;

import java.rmi.RemoteException;

public class SqlLogic
{
    private final TableList m_tables;

    public SqlLogic(TableList tables)
    {
        m_tables = tables;
    }

    /** The name the query's SQL gives the table holding the metadata column: its correlation name or its table name. */
    public String getQualifier(com.ralnoro.metadata.remote.Column column) throws RemoteException
    {
        Object table = column.getTable();
        for (int i = 0; i < m_tables.size(); i++)
        {
            Table t = (Table) m_tables.elementAt(i);
            if (t.getDataSourceTable().getUnderlyingTable() == table)
                return t.getSQLName();
        }
        return table == null ? "" : column.getTable().getSASTableName();
    }
}
