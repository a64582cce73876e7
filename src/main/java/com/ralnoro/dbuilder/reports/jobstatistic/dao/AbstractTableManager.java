package com.ralnoro.dbuilder.reports.jobstatistic.dao;

import java.sql.SQLException;

/**
 * 
 * A abstract class implemented common methods for ITableManager interface
 * 
 *
 */
public abstract class AbstractTableManager implements ITableManager {
	
	/**
	 * Create table in SAS data server
	 * 
	 * @param conn an IConnection instance
	 * */
	public boolean createTable(IConnection conn) {
		// Returns false instead of throwing when the statement fails. The SQLException is only
		// printed, so callers must check the result to know whether the table exists.
		boolean bSuccess = false;
        try {
        	conn.getStatement(false).executeUpdate( getCreateDDL() );
        	bSuccess = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return bSuccess;
	}
	
	/**
	 * Drop table from SAS data server
	 * 
	 * @param conn an IConnection instance
	 * 
	 * */
	public boolean dropTable(IConnection conn) {
		boolean bSuccess = false;
        try {
			// Follows the createTable contract: true only if executeUpdate completed.
			conn.getStatement(false).executeUpdate(getDropDDL());
        	bSuccess = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return bSuccess;
	}
	
	/**
	 * Get the create table definition SQL string
	 * 
	 * @return return the create table definition SQL string
	 * */
	abstract protected String getCreateDDL();
	
	/**
	 * Get the drop table SQL String
	 * */
	abstract protected String getDropDDL();
	

}
