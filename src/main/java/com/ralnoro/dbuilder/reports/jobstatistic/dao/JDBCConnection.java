package com.ralnoro.dbuilder.reports.jobstatistic.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * A JDBC connection to the statistics database, opened from the settings' user, password, driver
 * class and URL. The librefs setting is handed to the driver as its "librefs" connection property
 * (the library assignments a SAS data server needs; other drivers ignore it).
 */
public class JDBCConnection implements IConnection {

	private Connection connection;

	public JDBCConnection(String user, String password, String driver, String url, String librefs) {
		try {
			Class.forName(driver);
			Properties props = new Properties();
			props.setProperty("user", user);
			props.setProperty("password", password);
			if (librefs != null && librefs.length() > 0) {
				props.setProperty("librefs", librefs);
			}
			connection = DriverManager.getConnection(url, props);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("JDBC driver not found: " + driver, e);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot connect to " + url + ": " + e.getMessage(), e);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	/** A new statement on the connection; scrollable ones can move back and forth in their results. */
	public Statement getStatement(boolean isScrollable) {
		try {
			if (isScrollable) {
				return connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			}
			return connection.createStatement();
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot create a statement: " + e.getMessage(), e);
		}
	}

	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
