package com.ralnoro.etl.models.data.dbmstypes;

public class OLEDBSYBASEType extends SYBASEType
{
	public OLEDBSYBASEType()
	{
		super();
		// This runs after super(), so any inherited insert options are cleared.
		this.setSQLInsertOptions("");
	}
}
