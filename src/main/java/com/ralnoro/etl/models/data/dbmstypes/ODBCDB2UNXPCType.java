package com.ralnoro.etl.models.data.dbmstypes;

/**
 * Contains ODBC to DB2 Unix (PC) related functionality and overrides.
 *
 */
public class ODBCDB2UNXPCType extends DB2UNXPCType
{
	/**
	 * Inherits all behavior from DB2UNXPCType without changes.
	 */
	public ODBCDB2UNXPCType()
	{
		super();
	}
}
