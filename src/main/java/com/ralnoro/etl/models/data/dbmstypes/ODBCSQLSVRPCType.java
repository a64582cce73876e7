package com.ralnoro.etl.models.data.dbmstypes;

/**
 * Contains ODBC to Microsoft SQL Server (PC) related functionality and overrides.
 *
 */
public class ODBCSQLSVRPCType extends SQLSVRType
{
    /**
     * Inherits all behavior from SQLSVRType without changes.
     */
    public ODBCSQLSVRPCType()
    {
        super();
    }
}
