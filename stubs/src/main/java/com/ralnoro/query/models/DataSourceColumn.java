/* Stand-in for the platform's old query model data source column: a column of a query's data source and the metadata column under it. */
package com.ralnoro.query.models;

public class DataSourceColumn
{
    private final Object m_column;

    public DataSourceColumn(Object column)
    {
        m_column = column;
    }

    /** The metadata column (com.ralnoro.metadata.remote.Column). */
    public Object getUnderlyingColumn()
    {
        return m_column;
    }
}
