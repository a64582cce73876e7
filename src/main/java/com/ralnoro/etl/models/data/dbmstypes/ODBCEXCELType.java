package com.ralnoro.etl.models.data.dbmstypes;

/**
 * Contains ODBC to Microsoft EXCEL related functionality and overrides.
 *
 */
public class ODBCEXCELType extends EXCELType
{
	/**
	 * Inherits all behavior from EXCELType without changes.
	 */
	public ODBCEXCELType()
	{
		super();
	}
}
