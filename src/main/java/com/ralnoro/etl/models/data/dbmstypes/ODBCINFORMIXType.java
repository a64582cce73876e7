package com.ralnoro.etl.models.data.dbmstypes;

/**
 * Contains ODBC to INFORMIX related functionality and overrides.
 *
 */
public class ODBCINFORMIXType extends INFORMIXType
{
    /**
     * Inherits all behavior from INFORMIXType without changes.
     */
    public ODBCINFORMIXType()
    {
    }

}   //end class ODBCINFORMIXType
