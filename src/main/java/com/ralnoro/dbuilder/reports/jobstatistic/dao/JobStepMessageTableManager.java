/*
 * Holds the DDL for a table of job step messages keyed by record number, and builds one INSERT
 * statement per JobStepMessageObject. Creating and dropping the table run through
 * AbstractTableManager.
 */
package com.ralnoro.dbuilder.reports.jobstatistic.dao;

import com.ralnoro.dbuilder.reports.jobstatistic.FileUtil;
import com.ralnoro.dbuilder.reports.jobstatistic.entity.JobStepMessageObject;

/****
 * 
 * the TableManager to maintain the job step message table
 * 
 *
 */
public class JobStepMessageTableManager extends AbstractTableManager {
	
	private String tableName;
	
	public JobStepMessageTableManager (String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * 
	 * get table Name
	 * 
	 * @return tableName
	 * */
	public String getTableName() {
		return tableName;
	}

	@Override
	protected String getCreateDDL() {
		
			return new StringBuilder("CREATE TABLE ").append(tableName)
			.append(" (")
			.append("RECORDSID NUMERIC ,")
			.append("MESGTYPE CHAR(24) ,")
			.append("MESSAGE CHAR(512) ")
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
	 * get insert sql for given object
	 * 
	 * @param obj an JobStepMessageObject instance
	 * */
	public String getInsertSQL(JobStepMessageObject obj) {
		
		StringBuilder builder = new StringBuilder();
		// Only builds the text; the caller must run it. With no column list the values must follow
		// RECORDSID, MESGTYPE, MESSAGE. The record number is written unquoted, while both text
		// fields pass through FileUtil.TransferSpecialSymbol and are wrapped in single quotes.
		builder.append("INSERT INTO ")
		.append(tableName)
	    .append(" VALUES(")
	    .append(" ").append(obj.getRecordSid()).append(",")
		.append("'").append(FileUtil.TransferSpecialSymbol(obj.getMsgType())).append("'")
		.append(", ")
		.append("'").append(FileUtil.TransferSpecialSymbol(obj.getMessage())).append("'")
		.append(")");
	
		return builder.toString();	
	}

	

}
