package com.ralnoro.dbuilder.reports.jobstatistic.dao;

import java.sql.Connection;
import java.sql.Statement;

/**
 *  A interface define the method for connection 
 *
 */
public interface IConnection {
	
	/** get connection */
	public Connection getConnection();
	
	/** get an statement of connection */
	public Statement getStatement(boolean isScrollable);
	
}
