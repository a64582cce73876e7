/*
 * Keeps a three-column table of path, file name and time that records which log files were loaded,
 * under a table name fixed at construction. Creating and dropping the table go through
 * AbstractTableManager using the DDL built here. insert writes one LogFileHistory row through the
 * IConnection, and IsLogFileImported counts rows that match a path and file name regardless of
 * case.
 */
package com.ralnoro.dbuilder.reports.jobstatistic.dao;

import com.ralnoro.dbuilder.reports.jobstatistic.FileUtil;
import com.ralnoro.dbuilder.reports.jobstatistic.entity.LogFileHistory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *
 * the TableManager to maintain the log file history table
 *
 *
 */
public class ArmLogHistoryTableManager extends AbstractTableManager {
	
	private String tableName;
	/**
	 * Construct a new instance from tableName
	 * */
	public ArmLogHistoryTableManager(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * 
	 * get table name
	 * 
	 * return table name
	 * */
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * Returns true only when the count read back is above zero. If building or running the query
	 * throws, including on a null path or file name, the exception is printed, the count stays 0
	 * and the method returns false.
	 */
	public boolean IsLogFileImported(Statement stmt, String path, String fileName) 
	{
		int count = 0;
		try {
			String sql = getQueryLogFile(path, fileName);
			ResultSet rs = stmt.executeQuery(sql);  
			while(rs.next()){
				count = rs.getInt("N");
			} 
		} catch (Exception ex) {
		   ex.printStackTrace();
		}
		
		if (0 < count) {
			System.out.println(String.format("File: %1$s/%2$s has been imported.", path, fileName));				
		}
		
		return (0 < count);
	}

	@Override
	protected String getCreateDDL() {
		
		return new StringBuilder("CREATE TABLE ").append(tableName)
		.append(" (")
		.append("PATH CHAR(256) ,")
		.append("FILENAME CHAR(256) ,")
		.append("TIME NUMERIC ")
		.append(")")
		.toString();
	}

	@Override
	protected String getDropDDL() {
		return new StringBuilder("DROP TABLE ").append(tableName)
				.toString();
	}
	
	/**
	 * 
	 * insert data in to table
	 * 
	 * @param conn an IConnection instance
	 * @param object an LogFileHistory instance
	 * */
	public boolean insert(IConnection conn, LogFileHistory object)
	{
		boolean bSuccess = false;
		try {
			conn.getStatement(false).executeUpdate(getInsertSQL(object));
        	bSuccess = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bSuccess;
	}

	/**
	 * 
	 * get insert sql for given object
	 * 
	 * @param object an LogFileHistory instance
	 * */
	private String getInsertSQL(LogFileHistory object)
	{
		StringBuilder builder = new StringBuilder();
		// The VALUES list names no columns, so its order must follow the CREATE order PATH,
		// FILENAME, TIME. The double time is appended in Java's own text form, so a time of 1.9E9
		// is written as 1.9E9.
		builder.append("INSERT INTO ")
		.append(tableName)
	    .append(" VALUES(")
	    .append(" '").append(FileUtil.TransferSpecialSymbol(object.getPath())).append("'").append(",")
		.append("'").append(FileUtil.TransferSpecialSymbol(object.getFileName())).append("'").append(",")
		.append(object.getTime())
		.append(")");
	
		return builder.toString();
	}
	
	private String getQueryLogFile(String path, String fileName) 
	{
		StringBuilder builder = new StringBuilder();
		// Both sides are lower-cased, the column by lowcase and the argument by toLowerCase before
		// escaping, so a stored "Job.LOG" matches a lookup for "job.log".
		builder.append("SELECT COUNT(*) AS N ")
		.append("from ").append(tableName).append(" WHERE ")
		.append("lowcase(PATH) = '").append(FileUtil.TransferSpecialSymbol(path.toLowerCase())).append("'").append(" AND ")
		.append(" lowcase(FILENAME) = '").append(FileUtil.TransferSpecialSymbol(fileName.toLowerCase())).append("'")
		;
		
		return builder.toString();
	}
	
}
