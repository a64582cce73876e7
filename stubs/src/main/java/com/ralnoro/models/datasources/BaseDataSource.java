/* Stand-in for the platform's data source value: type, location and name of a table or other data source. */
package com.ralnoro.models.datasources;

public class BaseDataSource implements DataSourceInterface {

    private long type;
    private String location;
    private String name;

    public BaseDataSource() {
        this(null, 0L, null);
    }

    public BaseDataSource(String location, long type) {
        this(location, type, null);
    }

    public BaseDataSource(String location, long type, String name) {
        this.location = location;
        this.type = type;
        this.name = name;
    }

    public long getDataSourceType() {
        return type;
    }

    public void setDataSourceType(long type) {
        this.type = type;
    }

    public String getDataSourceLocation() {
        return location;
    }

    public void setDataSourceLocation(String location) {
        this.location = location;
    }

    public String getDataSourceName() {
        return name != null ? name : location;
    }

    public void setDataSourceName(String name) {
        this.name = name;
    }

    /** Two data sources are the same when they are at the same location. */
    public boolean equals(Object o) {
        if (!(o instanceof DataSourceInterface))
            return false;
        String other = ((DataSourceInterface) o).getDataSourceLocation();
        return location == null ? other == null : location.equals(other);
    }

    public int hashCode() {
        return location == null ? 0 : location.hashCode();
    }

    public String toString() {
        return getDataSourceName();
    }
}
