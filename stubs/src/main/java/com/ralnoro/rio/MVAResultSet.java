/* Stand-in for the platform's SAS server result set: rows of a query run on the server, read like a JDBC result set. */
package com.ralnoro.rio;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class MVAResultSet {

    private final ResultSet rs;

    /** Wraps the rows of a query run through JDBC on the database that stands in for the server. */
    public MVAResultSet(ResultSet rs) {
        this.rs = rs;
    }

    public boolean next() throws SQLException {
        return rs.next();
    }

    public String getString(int column) throws SQLException {
        return rs.getString(column);
    }

    public String getString(String column) throws SQLException {
        return rs.getString(column);
    }

    public int getInt(int column) throws SQLException {
        return rs.getInt(column);
    }

    public int getInt(String column) throws SQLException {
        return rs.getInt(column);
    }

    public double getDouble(int column) throws SQLException {
        return rs.getDouble(column);
    }

    public Object getObject(int column) throws SQLException {
        return rs.getObject(column);
    }

    public boolean wasNull() throws SQLException {
        return rs.wasNull();
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return rs.getMetaData();
    }

    public void close() throws SQLException {
        rs.close();
    }
}
