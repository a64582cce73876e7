/* Stand-in for the platform's data source column reference: a column named within a data source. */
package com.ralnoro.models.datasources;

public interface DataSourceColumnInterface {

    DataSourceInterface getDataSource();

    String getColumnName();
}
