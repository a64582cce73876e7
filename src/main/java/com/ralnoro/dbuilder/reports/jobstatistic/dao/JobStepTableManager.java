/*
 * Defines a six-column table of entries keyed by record number and table pair number, and builds
 * an INSERT for one JobStepTableObject. Create and drop come from AbstractTableManager.
 */
package com.ralnoro.dbuilder.reports.jobstatistic.dao;

import com.ralnoro.dbuilder.reports.jobstatistic.FileUtil;
import com.ralnoro.dbuilder.reports.jobstatistic.entity.JobStepTableObject;

/****
 * 
 * the TableManager to maintain the job step table
 * 
 *
 */
public class JobStepTableManager extends AbstractTableManager {
	
	private String tableName;
	
	public JobStepTableManager(String tableName) {
		this.tableName = tableName;
	}
	
	public String getTableName()
	{
		return tableName;
	}

	@Override
	protected String getCreateDDL() {
		return new StringBuilder("CREATE TABLE ").append(tableName)
		.append(" (")
		.append("RECORDSID NUMERIC ,")
		.append("TABLEPAIRNUM NUMERIC ,")
		.append("TABLETYPE CHAR(24) ,")
		.append("TABLENAME CHAR(256) ,")
		.append("TABLEMDID CHAR(256) ,")
		.append("TABLEDESC CHAR(512) ")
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
	 * @param object an JobStepTableObject instance
	 * */
	public String getInsertSQL(JobStepTableObject object) {
		
		// The statement is returned, not run. Both numbers go in unquoted, and the four strings
		// are escaped and quoted in the CREATE column order, with getFldTableText landing in
		// TABLEDESC. For record 7 and pair 1 the text starts INSERT INTO <table> VALUES( 7,1,
		// followed by the quoted type.
		String sql = new StringBuilder("INSERT INTO ").append(tableName)
		.append(" VALUES( ")
		.append(object.getFldRecordsid()).append(",")
		.append(object.getFldTablePairNumber()).append(",")
		.append("'").append(FileUtil.TransferSpecialSymbol(object.getFldTableType())).append("'").append(",")
		.append("'").append(FileUtil.TransferSpecialSymbol(object.getFldTableName())).append("'").append(",")
		.append("'").append(FileUtil.TransferSpecialSymbol(object.getFldTableMDID())).append("'").append(",")
		.append("'").append(FileUtil.TransferSpecialSymbol(object.getFldTableText())).append("'")
		.append(")").toString();
		
		return sql;
	}
	
	

}
