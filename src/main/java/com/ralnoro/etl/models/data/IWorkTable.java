package com.ralnoro.etl.models.data;

/**
 * The interface to an object representing a table or view whose data is
 * maintained in a SAS work data file on the host operating system. The data
 * file is identified by a specification defined on the host operating system.
 * This interface also defines a public type whose value provides a mnemonic
 * means of identifying this type.
 */

public interface IWorkTable extends IPhysicalTable {
	/**
	 * The public type name to associate with design time models of this type.
	 */
	public static final String PUBLIC_TYPE = "WorkTable";
}
