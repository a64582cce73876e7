/* Stand-in for the platform's old query model table: a source table of a query and its correlation name. */
package com.ralnoro.query.models;

import java.rmi.RemoteException;

public class Table
{
    private final DataSourceTable m_dsTable;
    private String m_sCorrelationName;

    public Table(DataSourceTable dsTable)
    {
        m_dsTable = dsTable;
    }

    public DataSourceTable getDataSourceTable()
    {
        return m_dsTable;
    }

    /** The correlation name (alias) of the table in the query, or null. */
    public String getCorrelationName()
    {
        return m_sCorrelationName;
    }

    public void setCorrelationName(String sName)
    {
        m_sCorrelationName = sName;
    }

    /** The table's name in the query's SQL: its correlation name, else its table name. */
    public String getSQLName() throws RemoteException
    {
        if (m_sCorrelationName != null)
            return m_sCorrelationName;
        return ((com.ralnoro.metadata.remote.DataTable) m_dsTable.getUnderlyingTable()).getSASTableName();
    }
}
