/* Stand-in for the platform's data source reference: a table, cube or information map named by its type and location. */
package com.ralnoro.models.datasources;

public interface DataSourceInterface {

    /** Data source types: 1 table, 2 cube, 4 relational information map, 8 OLAP information map. */
    long TYPE_TABLE = 1L;
    long TYPE_CUBE = 2L;
    long TYPE_RELATIONAL_INFOMAP = 4L;
    long TYPE_OLAP_INFOMAP = 8L;

    long getDataSourceType();

    /** Where the data source is found (a metadata id or URL). */
    String getDataSourceLocation();

    /** The shown name. */
    String getDataSourceName();
}
