package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * An object represents a collection of references to SAS data sources and
 * directory. This interface also defines constants used to identify properties
 * for which it raises change notifications.
 */
public interface ILibrary extends IDataObject {
	/**
	 * Name of new properties parented by this library to indicate that a new
	 * server has been associated with the library.
	 */
	static final String SERVER_ADDED = "ILibrary.ServerAdded";

	/**
	 * Name of new properties parented by this library to indicate that a new
	 * directory reference has been associated with this library.
	 */
	static final String DIRECTORY_ADDED = "ILibrary.DirectoryAdded";

	/**
	 * Name of new properties parented by this library to indicate that a new
	 * directory reference has been removed from the library.
	 */
	static final String DIRECTORY_REMOVED = "ILibrary.DirectoryRemoved";

	/**
	 * Name of new properties parented by this library to indicate that a new
	 * host file reference has been associated with this library.
	 */
	static final String FILE_ADDED = "ILibrary.FileAdded";

	/**
	 * Name of new properties parented by this library to indicate that a new
	 * host file reference has been removed from the library.
	 */
	static final String FILE_REMOVED = "ILibrary.FileRemoved";

	/**
	 * Name of new properties parented by this library to indicate that a server
	 * has been removed from the library.
	 */
	static final String SERVER_REMOVED = "ILibary.ServerRemoved";

	/**
	 * The property name used to notify listeners of the current librefs changed
	 * events.
	 */
	static final String LIBREF_CHANGED = "ILibrary.LibrefChanged";

	/**
	 * The property name used to notify listeners when the library's engine
	 * value changes.
	 */
	static final String ENGINE_CHANGED = "ILibrary.EngineChanged";

	/**
	 * notification name to use when the database schema associated with this
	 * library changes.
	 */
	static final String DATABASESCHEMA_CHANGED = "ILibrary.DatabaseSchemaChanged";

	/**
	 * The property name used to notify listeners when the library has been
	 * defined as the server library.
	 */
	static final String SERVER_LIBRARY_CHANGED = "ILibrary.ServerLibraryChanged";

	/** reference for engine WORK */
	static final String WORK_LIBREF = "work";

	/** predefined library name for configuration variables */
	static final String LIBRARY_MACR0_NAME = "etls_remoteMacro";

	/**
	 * Return the LIBNAME statement associated with the library, with librefs
	 * fully resolved for library types including foundation, external file,
	 * object spawner, wide sas table, fixed format and variable format.
	 * 
	 * @return The libname statement for the library.
	 */
	public String getLibnameStatement() throws MdException, RemoteException;

	/**
	 * Get the library name statement and optionally ignore the return if a
	 * preAssigned library.
	 * 
	 * @param writeReqdStatements - write if table not preAssigned.
	 * @return The libname statement.
	 * @throws RemoteException
	 * @throws MdException
	 */
	public String getLibnameStatement(boolean writeReqdStatements)
			throws RemoteException, MdException;

	/**
	 * Add a directory reference to this library.
	 * 
	 * @param directory The new directory reference to associate with this
	 *            library.
	 */
	public void addDirectory(IDirectory directory);

	/**
	 * Add a directory reference to this library.
	 * 
	 * @param position - Position for the new directory.
	 * @param directory - The new directory reference to associate with this
	 *            library.
	 */
	public void addDirectory(int position, IDirectory directory);

	/**
	 * Remove the directory from the library.
	 * 
	 * @param directory - The directory to remove from this library.
	 */
	public void removeDirectory(IDirectory directory);

	/**
	 * Return a list of the linked IDirectory objects for the library.
	 * 
	 * @return The attached IDirectory objects.
	 */
	public IDirectory[] getDirectories();

	/**
	 * Add a file reference to this library.
	 */
	public void addFile(IFile file);

	/**
	 * Add a file reference to this library.
	 */
	public void addFile(int position, IFile file);

	/**
	 * Remove the file from the library.
	 * 
	 * @param file - The file to remove from this library.
	 */
	public void removeFile(IFile file);

	/**
	 * Return a list of the linked IFile objects for the library.
	 * 
	 * @return The attached IFile objects.
	 */
	public IFile[] getFiles();

	/**
	 * Return the libref for the library
	 * 
	 * @return The libref associated with the library
	 */
	public String getLibref();

	/**
	 * Return the engine associated with the library.
	 * 
	 * @return The engine associated with the library
	 */
	public String getEngine();

	/**
	 * Return state of preassigned property.
	 */
	public boolean isPreAssigned();

	/**
	 * Returns the user written options defined on LIBNAME statement associated
	 * with the library
	 * 
	 * @return The user written connection options associated to the library
	 */
	public String getConnectionOptions() throws MdException, RemoteException;

	/**
	 * Return a list of IServer objects associated with the library
	 * 
	 * @return An array of IServer objects associated with the library
	 */
	public IServer[] getServers();

	/**
	 * Return an array of packages which are used by the this table metadata
	 * definition. The packages include server spawner definitions, library and
	 * IWA server.
	 * 
	 * @return An array of persistable objects used by this metadata definiton.
	 */
	public IPersistableObject[] getUsedPackages();

	/**
	 * Generate the correct access path to the library instance. Tables in the
	 * provided library will be referenced either as
	 * <libref>.<table_name> or <libref>"<schema>.<table_name>"
	 * depending on whether the library points to a schema. This variation of
	 * the call returns the correct access path for the class in which this
	 * method is defined. In cases where an access path to a server spawned
	 * session is request, the appropriate call should be made down the current
	 * sas session objects workspace object to return the server spawner path.
	 * 
	 * @param codegenEnv the ICodeSegment object in which this code is generated.
	 * @return ICodeSegment object corresponding to SAS code to access the
	 *         library using server spawner session.
	 */
	public ICodeSegment genAccessPath(ICodeSegment codegenEnv)
			throws MdException, RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException;

	/**
	 * Generate the correct access path to the library instance. Tables in the
	 * provided library will be referenced either as
	 * <libref>.<table_name> or <libref>"<schema>.<table_name>"
	 * depending on whether the library points to a schema. This variation of
	 * the call returns the correct access path for the class in which this
	 * method is defined. In cases where an access path to a server spawned
	 * session is request, the appropriate call should be made down the current
	 * sas session objects workspace object to return the server spawner path.
	 * 
	 * @param forceLibname - set to true if library name is to accessed on local
	 *            IWA server.
	 * @return ICodeSegment object corresponding to SAS code to access the
	 *         library client WA session.
	 */
	public ICodeSegment genAccessPath(ICodeSegment codegenEnv,
			boolean forceLibname) throws MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * Generate the correct access path to the library instance. Tables in the
	 * provided library will be referenced either as
	 * <libref>.<table_name> or <libref>"<schema>.<table_name>"
	 * depending on whether the library points to a schema. This variation of
	 * the call returns the correct access path for the class in which this
	 * method is defined. In cases where an access path to a server spawned
	 * session is request, the appropriate call should be made down the current
	 * sas session objects workspace object to return the server spawner path.
	 * 
	 * @param forceLibname - set to true if library name is to accessed on local
	 *            IWA server.
	 * @param positionalOptionSet - HashMap containing the positional options to
	 *            be used on the LIBNAME statement by the generatng server.
	 * 
	 * @return ICodeSegment object corresponding to SAS code to access the
	 *         library client WA session.
	 */
	public ICodeSegment genAccessPath(ICodeSegment codegenEnv,
			boolean forceLibname, Map positionalOptionSet) throws MdException,
			RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException;

	/**
	 * This is the widest form of genAccessPath. It adds three flags saying whether the generated
	 * path may be used in a data set option, a data set input or a data set output. These are
	 * separate booleans rather than the single dsTyp code taken by the IPhysicalTable overloads,
	 * so more than one can be true in the same call. positionalOptionSet is a raw Map, and its key
	 * and value types are not fixed by the signature. The result is an ICodeSegment, like the
	 * shorter overloads, and the set of declared exceptions is the same. A new caller can
	 * therefore switch to this form without changing its exception handling.
	 */
	public ICodeSegment genAccessPath(	ICodeSegment codegenEnv, 
												boolean forceLibname,
												Map positionalOptionSet,
												boolean canBeUsedInDSOption,
												boolean canBeUsedInDSIn,
												boolean canBeUsedInDSOut) 
			throws MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException;


	/**
	 * Generate the correct access path to the library instance. Tables in the
	 * provided library will be referenced either as <libref>.<table_name> or
	 * <libref>"<schema>.<table_name>" depending on whether the library points
	 * to a schema.
	 * 
	 * @param genEnv The code generation environment in which the access path is
	 *            generated.
	 * @return The access path to the library.
	 */
	public StringBuffer getAccessPath(ICodeGenerationEnvironment genEnv)
			throws MdException, RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException;

	/**
	 * Generate the correct access path to the library instance. Tables in the
	 * provided library will be referenced either as
	 * <libref>.<table_name> or <libref>"<schema>.<table_name>"
	 * depending on whether the library points to a schema.
	 * 
	 * @param genEnv - The code generation environment in which the access path
	 *            is generated.
	 * @param preferServerLibname - Option to direct take the server libname
	 *            from the server spawner rather than the iwa server.
	 * 
	 * @return The access path to the library.
	 */
	public StringBuffer getAccessPath(ICodeGenerationEnvironment genEnv,
			boolean preferServerLibname) throws MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * Generate the correct access path to the library instance. Tables in the
	 * provided library will be referenced either as
	 * <libref>.<table_name> or <libref>"<schema>.<table_name>"
	 * depending on whether the library points to a schema.
	 * 
	 * @param genEnv The code generation environment in which the access path is
	 *            generated.
	 * @param preferServerLibname Option to direct take the server libname from
	 *            the server spawner rather than the iwa server.
	 * @param positionalOptionSet HshMap containing the positional options to be
	 *            used on the LIBNAME statement by the generatng server.
	 * @return The access path to the library.
	 */
	public StringBuffer getAccessPath(ICodeGenerationEnvironment genEnv,
			boolean preferServerLibname, Map positionalOptionSet)
			throws MdException, RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException;
	/**
	 * This is the StringBuffer counterpart of the six-argument genAccessPath, and it takes the
	 * same three usage flags. Its second argument is preferServerLibname, not forceLibname as in
	 * genAccessPath, even though it sits in the same position with the same type. A call moved
	 * between the two families therefore keeps compiling but changes meaning. It takes an
	 * ICodeGenerationEnvironment rather than an ICodeSegment, and it returns the path text instead
	 * of a code segment.
	 */
	public StringBuffer getAccessPath(	ICodeGenerationEnvironment genEnv, 
												boolean preferServerLibname,
												Map positionalOptionSet,
												boolean canBeUsedInDSOption,
												boolean canBeUsedInDSIn,
												boolean canBeUsedInDSOut)
			throws MdException, RemoteException , 
			BadServerDefinitionException, BadLibraryDefinitionException;


	/**
	 * Returns the appropriate IServer instance associated with this library
	 * that should be used to gather library metadata. This method is similar to
	 * the one defined on ITable.. However, it is intended to return additional
	 * library server associations. For example, if this library is associated
	 * with a database schema that has the following property entry set: A
	 * libref for the database schema has been assigned, then, this method
	 * should return the server instance associated with that libref. Otherwise,
	 * it should return the ReadServer associated with this library.
	 * 
	 * @return An IServer object specific to this library depending on the
	 *         setting of certain property entries.
	 */
	public IServer getBestServer(IServer beginServer)
			throws BadServerDefinitionException;

	/**
	 * Return a suitable client library for the specified send server. The
	 * supplied server in general should be the local environment server. Note
	 * that a local library may be returned if the send server and the library
	 * server are on the same machine. Note that it is the responsibilityof the
	 * caller to check whether the referenced assumed local library actually has
	 * the local assumed attribute set.
	 * 
	 * @param sendServer the server to be used for remote code to access the
	 *            library
	 * @return the client library for the send server
	 * @throws BadLibraryDefinitionException
	 */
	public ILibrary getClientLibrary(IServer sendServer)
			throws BadLibraryDefinitionException;

	/**
	 * Returns the List of options specified on the database schema object
	 * associated to this library.
	 * 
	 * @return List of IProperties corresponding to options specified on the
	 *         library.
	 */
	public List getOptionsList();

	/**
	 * Returns the options specified on the database schema object associated to
	 * this library.
	 * 
	 * @return IProperty objects corresponding to the options specified on the
	 *         library.
	 */
	public IProperty[] getOptions();

	/**
	 * Returns the IDatabaseSchema object associated to this library.
	 * 
	 * @return IDatabaseSchema object associated to this library.
	 */
	public IDatabaseSchema getDatabaseSchema();

	/**
	 * Return a IDBMSType representing the actual databasemanagement system type
	 * of this library
	 */
	public IDBMSType getDBMSType();

	/**
	 * Return the DBMS product name
	 * 
	 * @return A string representing the DBMS product
	 */
	public String getDBMSProductName() throws BadLibraryDefinitionException;

	/**
	 * Associate the supplied database schema with this library.
	 * 
	 * @param databaseSchema Associated libref instance.
	 */
	public void setDatabaseSchema(IDatabaseSchema databaseSchema);

	/**
	 * Return whether the library is remote to the specified server. Note: if
	 * the related server metadata is not of a sub-type of a server tier
	 * container that implements a findTier() method then returned val will be
	 * false.
	 * 
	 * @param server - The server instance in question.
	 * @return True - if the library is considered remote to supplied server.
	 */
	public boolean isRemoteToServer(IServer server)
			throws BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * Returns the access path used for an interactive session. Unlike the getAccessPath overloads,
	 * it also declares CodegenException, so callers that switch between the two must handle it.
	 * The parameter is an ICodeGenerationEnvironment even though it is named codegenEnv.
	 * IPhysicalTable declares a method with the same name and signature.
	 */
	public StringBuffer getInteractiveAccessPath(
			ICodeGenerationEnvironment codegenEnv) throws CodegenException,
			RemoteException, MdException, BadServerDefinitionException,
			BadLibraryDefinitionException;

	/**
	 * Return the server library for this client library. This will only be set
	 * if:
	 * <ul>
	 * <li> The library is on a remote server.
	 * <li> A remote side IWA connection has been established.
	 * </ul>
	 * 
	 * @return The server library
	 */
	public ILibrary getServerLibrary();

	/**
	 * Set the server library for the client library. This should not be called
	 * unless:
	 * <ul>
	 * <li>The library is on a remote server.
	 * <li>A remote side IWA connection has been established.
	 * </ul>
	 * 
	 * @param serverLibrary The server library.
	 */
	public void setServerLibrary(ILibrary serverLibrary);

	/**
	 * Returns whether this library represents a client library or a server
	 * library. This method should only be called on a library that is available
	 * from a connected library collection of a session.
	 * 
	 * @return A boolean indicating whether this library represents level client
	 *         (true) or server (false) library.
	 */
	public boolean isClientLibrary();

	/**
	 * Returns the connection that this library is associated with. This method
	 * should only be called on a library that is available from a connected
	 * library collection of a session.
	 * 
	 * @return The connected server connection.
	 */
	public ISASClientConnection getLibraryConnection();

	/**
	 * Sets the connection that this library is associated with.
	 */
	public void setLibraryConnection(ISASClientConnection libraryConnection);

}
