package com.ralnoro.etl.models.data.dbmstypes;

/**
 * Contains ODBC to Microsoft Access related functionality and overrides.
 *
 */
public class ODBCACCESSType extends ODBCOTHERType 
{
    /**
     * Access connections get no truncate support and add one key per execute.
     */
    public ODBCACCESSType()
    {
    	this.setTruncateSupport(false);
        
        this.setAddOneKeyPerExecute(true);
        
    }
}
