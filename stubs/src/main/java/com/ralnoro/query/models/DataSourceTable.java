/* Stand-in for the platform's old query model data source table: a table of a query's data source and the metadata table under it. */
package com.ralnoro.query.models;

public class DataSourceTable
{
    private final Object m_table;

    public DataSourceTable(Object table)
    {
        m_table = table;
    }

    /** The metadata table (com.ralnoro.metadata.remote.DataTable). */
    public Object getUnderlyingTable()
    {
        return m_table;
    }
}
