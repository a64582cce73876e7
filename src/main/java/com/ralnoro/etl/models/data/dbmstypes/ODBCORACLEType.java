package com.ralnoro.etl.models.data.dbmstypes;

/**
 * Contains ODBC to Oracle related functionality and overrides.
 *
 */
public class ODBCORACLEType extends ORACLEType
{
    /**
     * Inherits all behavior from ORACLEType without changes.
     */
    public ODBCORACLEType()
    {
    }
}
