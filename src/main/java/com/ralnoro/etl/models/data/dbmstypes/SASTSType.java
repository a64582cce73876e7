package com.ralnoro.etl.models.data.dbmstypes;

/**
 * This class contains most of the specific code generation behavioral specifics for the SAS TS 
 */
public class SASTSType extends BaseDBMSType 
{
	/** Constructor */
	public SASTSType() 
	{
        // Truncation is not offered, and each key is added in its own EXECUTE.
        setTruncateSupport( false );
	    setAddOneKeyPerExecute( true );	    
	}
}
