package com.ralnoro.dbuilder.reports.jobstatistic.dao;

/**
 *  A interface define the methods for manager the table in Database,
 *  like create and drop methods.
 *  
 */
public interface ITableManager {
	
	/**
	 * create database table
	 * 
	 * @param conn an IConnection instance
	 * */
	abstract public boolean createTable(IConnection conn);
	
	/**
	 * drop database table
	 * 
	 * @param conn an IConnection instance
	 * */
	abstract public boolean dropTable(IConnection conn);
	
}
