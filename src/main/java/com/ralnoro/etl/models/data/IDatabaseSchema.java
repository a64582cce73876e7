package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.other.IServer;

/**
 * An object representing the database schema in which some databse table or
 * view exists.
 * 
 */
public interface IDatabaseSchema extends IPersistableObject {

	/**
	 * A property change notification name signifying that the library associated
	 * with this database schema has changed.
	 */
	public static final String LIBRARY_CHANGED = "IDatabaseSchema:LibraryChanged";

	/**
	 * Return the schema name associated with this IDatabaseSchema.
	 * 
	 * @return The schema name
	 */
	public String getSchemaName() ;

	public void setSchemaName(String schemaName);

	/**
	 * Return the ILibrary associated with this database schema instance
	 * 
	 * @return An ILibrary instance associated with this database schema
	 *         instance.
	 */
	public ILibrary getLibrary() ;

	/**
	 * Return the server associated with this database schema instance.
	 * 
	 * @return The IServer instance associated with this database schema
	 *         instance.
	 */
	public IServer getServer();

	public void setServer(IServer server);

	/**
	 * Sets the library associated with this database schema.
	 * 
	 * @param library the ILibrary object associated with this database schema.
	 */
	public void setLibrary(ILibrary library);
}
