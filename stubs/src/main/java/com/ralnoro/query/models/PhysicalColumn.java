/* Stand-in for the platform's old query model physical column: a column read from a data source table. */
package com.ralnoro.query.models;

public class PhysicalColumn
{
    private final DataSourceColumn m_dsColumn;

    public PhysicalColumn(DataSourceColumn dsColumn)
    {
        m_dsColumn = dsColumn;
    }

    public DataSourceColumn getDataSourceColumn()
    {
        return m_dsColumn;
    }
}
