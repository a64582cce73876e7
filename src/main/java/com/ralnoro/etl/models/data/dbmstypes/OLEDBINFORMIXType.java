/*
 * Informix variant that sets its SQL insert options to undo_policy = none.
 */
package com.ralnoro.etl.models.data.dbmstypes;

public class OLEDBINFORMIXType extends INFORMIXType
{
	public OLEDBINFORMIXType()
	{
		super();
		this.setSQLInsertOptions("undo_policy = none");
	}
}
