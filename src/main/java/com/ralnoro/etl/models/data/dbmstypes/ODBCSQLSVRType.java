package com.ralnoro.etl.models.data.dbmstypes;

/**
 * Contains ODBC to Microsoft SQL Server (Unix) related functionality and overrides.
 *
 */
public class ODBCSQLSVRType extends SQLSVRType
{
	/**
	 * Inherits all behavior from SQLSVRType without changes.
	 */
	public ODBCSQLSVRType()
	{
		super();
	}
}
