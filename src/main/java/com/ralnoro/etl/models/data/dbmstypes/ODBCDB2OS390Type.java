package com.ralnoro.etl.models.data.dbmstypes;

/**
 * Contains ODBC to DB2 OS/390 related functionality and overrides.
 *
 */
public class ODBCDB2OS390Type extends DB2OS390Type
{
    /**
     * Inherits all behavior from DB2OS390Type without changes.
     */
    public ODBCDB2OS390Type()
    {
    }
}
