/* Stand-in for the platform's data source column value: a column name and the data source holding it. */
package com.ralnoro.models.datasources;

public class BaseDataSourceColumn implements DataSourceColumnInterface {

    private DataSourceInterface dataSource;
    private String columnName;

    public BaseDataSourceColumn(DataSourceInterface dataSource, String columnName) {
        this.dataSource = dataSource;
        this.columnName = columnName;
    }

    public DataSourceInterface getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSourceInterface dataSource) {
        this.dataSource = dataSource;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /** Same column name (ignoring case, as SAS names are) in an equal data source. */
    public boolean equals(Object o) {
        if (!(o instanceof DataSourceColumnInterface))
            return false;
        DataSourceColumnInterface c = (DataSourceColumnInterface) o;
        boolean sameName = columnName == null ? c.getColumnName() == null : columnName.equalsIgnoreCase(c.getColumnName());
        boolean sameSource = dataSource == null ? c.getDataSource() == null : dataSource.equals(c.getDataSource());
        return sameName && sameSource;
    }

    public int hashCode() {
        return columnName == null ? 0 : columnName.toUpperCase().hashCode();
    }

    public String toString() {
        return columnName;
    }
}
