/*
 * Carries one row for the table built by JobStepTableManager, one field per column: record number
 * and pair number as ints, and type, name, TABLEMDID value and description as strings. The public
 * SOURCE and TARGET strings hold "source" and "target".
 */
package com.ralnoro.dbuilder.reports.jobstatistic.entity;

/**
 * 
 * JobStepTableObject
 * 
 *
 */
public class JobStepTableObject {
	
	/**  source tyoe */
	public static String SOURCE = "source";
	/**  target type */
	public static String TARGET = "target";
	/**  RECORDSID */
	private int fldRecordsid;
	/**  TABLEPAIRNUM */
	private int fldTablePairNumber;
	/**  TABLETYPE */
	private String fldTableType;
	/**  TABLENAME */
	private String fldTableName;
	/**  TABLEMDID */
	private String fldTableMDID;
	/**  TABLEDESC */
	private String fldTableText;
	
	/**
	 * An int field left unset stays 0, which the INSERT writes as a plain 0.
	 */
	public int getFldRecordsid() {
		return fldRecordsid;
	}
	public void setFldRecordsid(int fldRecordsid) {
		this.fldRecordsid = fldRecordsid;
	}
	public int getFldTablePairNumber() {
		return fldTablePairNumber;
	}
	public void setFldTablePairNumber(int fldTablePairNumber) {
		this.fldTablePairNumber = fldTablePairNumber;
	}
	/**
	 * A string field left unset stays null and is handed to FileUtil.TransferSpecialSymbol as it
	 * is when the INSERT is built.
	 */
	public String getFldTableType() {
		return fldTableType;
	}
	public void setFldTableType(String fldTableType) {
		this.fldTableType = fldTableType;
	}
	public String getFldTableName() {
		return fldTableName;
	}
	public void setFldTableName(String fldTableName) {
		this.fldTableName = fldTableName;
	}
	public String getFldTableMDID() {
		return fldTableMDID;
	}
	public void setFldTableMDID(String fldTableMDID) {
		this.fldTableMDID = fldTableMDID;
	}
	public String getFldTableText() {
		return fldTableText;
	}
	public void setFldTableText(String fldTableText) {
		this.fldTableText = fldTableText;
	}
}
