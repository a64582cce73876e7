package com.ralnoro.dbuilder.reports.jobstatistic.dao;

import com.ralnoro.dbuilder.reports.jobstatistic.FileUtil;

/***
 * 
 * the TableManager to maintain the job step statistics table
 * 
 *
 */
public class JobStepStatsPreTableManager extends AbstractTableManager 
{
	private String tableName;
	/**
	 * 
	 * Construct a new instance by name
	 * 
	 * @param tableName table Name
	 * */
	public JobStepStatsPreTableManager(String tableName)
	{
		this.tableName = tableName;
	}
	
	/**
	 * 
	 * get table Name
	 * 
	 * @return tableName
	 * */
	public String getTableName()
	{
		return tableName;
	}

	@Override
	protected String getCreateDDL() {
		// RECORDSID is a primary key only in this table among these managers, so inserting a
		// RECORDSID that already exists fails here.
		return new StringBuilder("CREATE TABLE ").append(tableName)
		.append(" (")
		.append("RECORDSID NUMERIC PRIMARY KEY,")
		.append("JOBNAME CHAR(256) ,")
		.append("JOBMDID CHAR(24) ,")
		.append("JOBNUMBER NUMERIC , ")
		.append("STEPNAME CHAR(256) ,")
		.append("STEPID CHAR(24) ,")
		.append("STEPNUMBER NUMERIC ,")
		.append("TRANSFORM CHAR(256) ,")
		.append("RECORDS NUMERIC ,")
		.append("ERROR INT ,")
		.append("WARNING INT ,")
		.append("STARTHOUR NUMERIC,")
		.append("STARTDATE INT,")
		.append("STARTTIME NUMERIC,")
		.append("ENDTIME NUMERIC,")
		.append("DURATION NUMERIC ,")
		.append("CPUTIME NUMERIC ,")
		.append("USERCPUTIME NUMERIC ,")
		.append("CURRENTMEM NUMERIC ,")
		.append("SYSTEMMEM NUMERIC ,")
		.append("CURRENTIO NUMERIC ,")
		.append("SYSTEMIO NUMERIC ,")
		.append("THREADSCURRENT INT ,")
		.append("THREADSHIGH INT ,")
		.append("SERVER CHAR(256) ,")
		.append("JOBUSER CHAR(256) ")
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
	 * get max record Sid SQL String 
	 * 
	 * @return return the max record sid querying SQL String
	 * */
	public String getMaxSIDSQL() 
	{
		// On an empty table MAX returns one row whose M is null, not zero rows, so readers of M
		// must handle null.
		return new StringBuilder("SELECT MAX(RECORDSID) AS M FROM ").append(tableName).toString();
	}
	
	/**
	 * 
	 * 
	 * get Max job number SQL String
	 * 
	 * @param jobName job name
	 * 
	 * @return return the job's max job number querying SQL String
	 * */
	public String getMaxJobNumberSQL(String jobName)
	{
		// JOBNAME is compared with plain = and no lowcase, unlike the file lookup in
		// ArmLogHistoryTableManager. If no row has this job name, M is null.
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT MAX(JOBNUMBER) AS M ")
		.append("FROM ").append(tableName).append(" ")
		.append("WHERE JOBNAME=").append("'").append(FileUtil.TransferSpecialSymbol(jobName)).append("'");
		return builder.toString();
	}

}
