package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Interface for processing all libraries.
 * 
 */
public interface ILibrary extends IDataObject {

	/** Event passed as argument in updateChanged when a server is added. */
	public final static String SERVER_ADDED = "ILibrary.ServerAdded";

	/** Event passed as argument in updateChanged when a directory is added. */
	public final static String DIRECTORY_ADDED = "ILibrary.DirectoryAdded";

	/** Event passed as argument in updateChanged when a directory is removed. */
	public final static String DIRECTORY_REMOVED = "ILibrary.DirectoryRemoved";
	
	/** Event passed as argument in updateChanged when a property is added. */
	public final static String PROPERTY_ADDED = "ILibrary:PropertyAdded";

	/** Event passed as argument in updateChanged when a property is removed. */
	public final static String PROPERTY_REMOVED = "ILibrary:PropertyRemoved";
	
	/** Event passed as argument in updateChanged to indicate the library connection has changed */
	public final static String LIBRARY_CONNECTION_CHANGED = "ILibrary:LibraryConnectionChanged";
	
	/** Event passed as argument in updateChanged to indicate IS_DBMS_LIBNAME has changed */
	public final static String IS_DBMS_LIBNAME_CHANGED = "ILibrary:DBMSLibnameChanged";
	
	/** Indicates that a file has been added to the library. */
	public final static String FILE_ADDED = "ILibrary.FileAdded";

	/** Indicates that a file has been removed from the library. */
	public final static String FILE_REMOVED = "ILibrary.FileRemoved";

	/** Indicates that a server has been removed from a library. */
	public final static String SERVER_REMOVED = "ILibary.ServerRemoved";

	/** Indicates the associated libref has changed on this ILibrary. */
	public final static String LIBREF_CHANGED = "ILibrary.LibrefChanged";

	/** Indicates the associated engine has changed on this ILibrary. */
	public final static String ENGINE_CHANGED = "ILibrary.EngineChanged";

	/** Indicates the associated database schema has changed on this ILibrary. */
	public final static String DATABASESCHEMA_CHANGED = "ILibrary.DatabaseSchemaChanged";

	/** Indicates the associated server library has changed on this ILibrary. */
	public final static String SERVER_LIBRARY_CHANGED = "ILibrary.ServerLibraryChanged";

	/** Constant defining work library. */
	public final static String WORK_LIBREF = "work";
	
	/** Event passed as argument in updateChanged to indicate TableOptionModel has changed.*/
	public static final String OPTION_MODEL_CHANGED = "ILibrary:OptionModelChanged";
	
	/** Name of the macro used for remote library access. */
	public static final String LIBRARY_MACR0_NAME = "etls_remoteMacro";
	// ***************************************************************
	// Properties
	// ***************************************************************

	// ---------------------------------------------------------------
	// Constants specific to IDirectoryProperty
	// ---------------------------------------------------------------

	/** Role String specifying a path to the datafiles. */
	public static final String DIRECTORY_ROLE = "LibraryPath";

	
	/**
	 * Get's the data LIBNAME statement for this library.
	 * @return s String libname statement
	 * @throws MdException
	 * @throws RemoteException
	 */
	public String getLibnameStatement() 
			throws MdException, RemoteException;

	/**
	 * Gets the Libname statement with ENGINE and connection information if defined and the librefs
	 * parameter is true.
	 *
	 * @param serveroptions if true writes the engine and connection properties, if available.
	 * @return s String libname statement
	 * @throws MdException
	 * @throws RemoteException
	 */
	public String getLibnameStatement(boolean serveroptions) 
			throws RemoteException, MdException;
	
	/**
	 * Adds a directory pointing to a filesystem or a database.
	 * @param directory a IDirectory value
	 */
	public void addDirectory(IDirectory directory);

	/**
	 * Adds a directory at the specified location in the collection.
	 * @param index an int value
	 * @param directory a IDirectory value
	 */
	public void addDirectory(int index, IDirectory directory);

	/***
	 * Removes the directory from the collection.
	 * @param directory a IDirectory value
	 */
	public void removeDirectory(IDirectory directory);

	/**
	 * Gets the directories for this source.
	 * @return a IDirectory value
	 */
	public IDirectory[] getDirectories();

	/**
	 * Gets the name of the first directory found in the collection of directories,
	 * without any path appended to it. If the source is an Microsoft Access database,
	 * the filename will be returned.
	 * Returns null if there are no directories.
	 * 
	 * @return String directory or database name without path or null if not found
	 */
	public String getFirstDirectory();
	
	/**
	 * Adds a given file to this data source.
	 * @param f a IFile value
	 */
	public void addFile(IFile f);

	/**
	 * Adds a file at the specified location in the collection.
	 * @param index an int value
	 * @param f a file value
	 */
	public void addFile(int index, IFile f);

	/**
	 * Removes a given file from this data source.
	 * @param f a IFile value
	 */
	public void removeFile(IFile f);

	/**
	 * Gets the files for this data source if any to support having library scope for the file.
	 * @return a IFile value
	 */
	public IFile[] getFiles();

	/** 
	 * Returns the Libref associated with this library.
	 * 
	 * @return a String value
	 */
	public String getLibref();

	/** 
	 * Sets the libref.  Overwrites any existing engine.
	 * 
	 * @param s a String value
	 */
	public void setLibref(String s);

	/** 
	 * Sets the engine.  Will be invalid if not a valid engine.  Only for AutoCall libraries
	 * 
	 * @param s String value defining the engine for this library
	 */
	public void setEngine(String s);

	/** 
	 * Returns the libname engine associated with this library.
	 * 
	 * 
	 * @return a String value
	 */
	public String getEngine();

	/** 
	 * Returns whether this library is preassigned or not.
	 * 
	 * 
	 * @return true if the library is preassigned
	 */
	public boolean isPreAssigned();

	/** 
	 * Gets the serveroptions for this library allowing the generation
	 * to have a standard access to the library across servers
	 * @return a String value
	 * @throws RemoteException
	 * @throws MdException
	 */
	public String getConnectionOptions()
			throws MdException, RemoteException;

	/**
	 * Gets all servers using this library
	 * 
	 * @return a IServer value
	 */
	public IServer[] getServers();

	/**
	 * Gets the packages this library is used in.
	 * 
	 * 
	 * @return a IPersistableObject value
	 */
	public IPersistableObject[] getUsedPackages();

	/**
	 * Generates access path for the library.
     * @param segment ICodeSegment passed in.
     * @return segment ICodeSegment passed in.
     * 
	 * @throws MdException
	 * @throws RemoteException
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 */
	public ICodeSegment genAccessPath(
		ICodeSegment segment) 
		throws MdException, RemoteException, 
		BadServerDefinitionException, BadLibraryDefinitionException;
	
	/**
	 * Generates access path for the library.
     * @param segment ICodeSegment passed in.
     * @param dataset true if it is a table name to generate.
     * @return segment ICodeSegment passed in.
     * 
	 * @throws MdException
	 * @throws RemoteException
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 */
	public ICodeSegment genAccessPath(
		ICodeSegment segment,boolean dataset) 
		throws MdException, RemoteException, 
		BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * Code helper method with the purpose of having the code generated in the
	 * uniform way from several classes.
	 * @param s Code Fragment to append the code to.
	 * @param dataset true if it is a table name to generate.
	 * @param options options to include.
	 * 
	 * @return ICodeSegment containing the code.
	 * @throws MdException
	 * @throws RemoteException
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 */
	public ICodeSegment genAccessPath(
		ICodeSegment s, boolean dataset, Map options) 
		throws MdException, RemoteException, 
			BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * Code helper method with the purpose of having the code generated in the
	 * uniform way from several classes.
	 * @param s ICodeSegment Code Fragment to append the code to.
	 * @param dataset true if it is a table name to generate.
	 * @param options options to include.
	 * @param preferTableReference whether to use tableref or two level name for the database schema.
	 * @param overrideQuoteTableName flag defining whether to quote the table name
	 * @param overrideQuoteSchemaName  flag defining whether to quote the schema name
	 * 
	 * @return ICodeSegment containing the code.
	 * @throws MdException
	 * @throws RemoteException
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 */
	public ICodeSegment genAccessPath(	ICodeSegment s, 				boolean dataset, 					Map options, 
										boolean preferTableReference, 	boolean overrideQuoteTableName, 		boolean overrideQuoteSchemaName) 
		throws MdException, RemoteException, 
			BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * Generate the access path for a temporary table.
	 * @param table a valid table to type the temporary table based from
	 * @param s the codeSegment to append the code to
	 * @param name the name of the of temporary table to generate.
	 * @param dataset if true quote as a dataset name
	 * 
	 * @return a ICodeSegment value
	 * @throws RemoteException
	 * @throws MdException
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 * @throws CodegenException
	 * @throws ServerException
	 */
	public ICodeSegment genAccessPathTemporary(
		IPhysicalTable table,
		ICodeSegment s,
		String name,
		boolean dataset) 
		throws RemoteException, MdException, 
			   BadServerDefinitionException, BadLibraryDefinitionException, 
			   CodegenException, ServerException;

	/**
	 * Prepares the string buffer with the code to use in generating the access path for a particular
	 * library. This method will be called by all operator-specific code generation, so if a 
	 * language adaptation is needed for a specific library, it should be done here.
	 * 
	 * @param env codegeneration environment
	 * @return a StringBuffer value
	 */
	public StringBuffer getAccessPath(
		ICodeGenerationEnvironment env) 
		throws MdException, RemoteException, 
			BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * Prepares the string buffer with the code to use in generating the access path for a particular
	 * library. This method will be called by all operator-specific code generation, so if a 
	 * language adaptation is needed for a specific library, it should be done here.  On 'dataset' the
	 * string is enclosed with soft quotes.
	 * 
	 * @param env codegeneration environment
	 * @param dataset boolean value
	 * 
	 * @return a StringBuffer value
	 */
	public StringBuffer getAccessPath(
		ICodeGenerationEnvironment env,
		boolean dataset) 
		throws MdException, RemoteException, 
			BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * Prepares the string buffer with the code to use in generating the access path for a particular
	 * library. This method will be called by all operator-specific code generation, so if a 
	 * language adaptation is needed for a specific library, it should be done here.  On 'dataset' the
	 * string is enclosed with soft quotes.
	 * 
	 * @param env environment passed in
	 * @param dataset boolean value to generate a dataset
	 * @param options options to apply
	 * @return a StringBuffer value
	 */
	public StringBuffer getAccessPath(
		ICodeGenerationEnvironment env, 
		boolean dataset,
		Map options) 
		throws MdException, RemoteException, 
			BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * Prepares the string buffer with the code to use in generating the access path for a particular
	 * library. This method will be called by all operator-specific code generation, so if a 
	 * language adaptation is needed for a specific library, it should be done here.  If the library
	 * is a dbms library or there is a global compatible server for this library and the server passed 
	 * in, then a <schema.><tablename> prefix is generated, otherwise the file is prefixed. On 'dataset' 
	 * the string is enclosed with soft quotes.
	 * 
	 * @param env environment passed in
	 * @param dataset boolean value to generate a dataset
	 * @param options options to apply
	 * @param preferTableReferenceIfAvailable combine schema and tablename
	 * @param overrideQuoteTableName overrides whether to quote or not quote a table name.
	 * @param overrideQuoteSchemaName overrides whether to quote or not quote a schema name.
	 * 
	 * @return a StringBuffer value
	 */
	public StringBuffer getAccessPath(	ICodeGenerationEnvironment env, 
										boolean dataset, 
										Map options, 
										boolean preferTableReferenceIfAvailable, 
										boolean overrideQuoteTableName, 
										boolean overrideQuoteSchemaName)
		throws MdException, RemoteException, 
			BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * Returns the best server to generate code to generate code for the server passed in
	 * @param s server passed in
	 * @return the best server to generate code on
	 * @throws BadServerDefinitionException
	 */
	public IServer getBestServer( IServer s)
			throws BadServerDefinitionException;

	/**
	 * Returns the library information for the code generation using the passed in server
	 * or if the library has a database schema then this database schema or server.
	 * @param s server to generate the code on
	 * @return the library 
	 */
	public ILibrary getClientLibrary(IServer s) 
			throws BadLibraryDefinitionException;

	/**
	 * Gets the list of options.
	 * @return the options list
	 */
	public List getOptionsList();

	/**
	 * Gets the System options.  The specified properties will not be modfified.
	 * 
	 * @return The System Options for this library.
	 */
	public IProperty[] getOptions();

	/** 
	 * Returns the database schema for this library as defined by the libname entry.  
	 * At the time that a library is assigned to a database connection
	 * (via LibraryRolePropertyCollection) has been generated, there may be other
	 * library options, namely a schema defined.  This option is object specific so
	 * it is not possible (or practical) to check whether the library is using the
	 * correct schema until run-time.
	 * 
	 * @return a IDatabaseSchema value
	 */
	public IDatabaseSchema getDatabaseSchema();

	/**
	 * Gets the DBMS product that would be used by the m_engine (if this defines a database)
	 * @return s IDBMSType
	 */
	public IDBMSType getDBMSType();

	/*
	 * Gets the product identification for the DBMS for which this object uses (assuming this
	 * object is a dbms library, otherwise it return "unknown").
	 * 
	 * @return s String product name or unknown 
	 * 
	 * @throws BadLibraryDefinitionException
	 */
	public String getDBMSProductName() throws BadLibraryDefinitionException;

	/**
	 * Creates a global entry for the database schema.  Typically when the
	 * database schema is obtained (from a database component), a check is
	 * made to see if the list of Library databaseSchema needs to be
	 * populated.
	 * @param databaseSchema a IDatabaseSchema value
	 */
	public void setDatabaseSchema(IDatabaseSchema databaseSchema);

	/**
	 * Indicates whether the path is local to, or remote from, the supplied server.
	 * @param server a IServer value
	 * @return true if remote
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 */
	public boolean isRemoteToServer(IServer server) 
			throws BadServerDefinitionException, 
			BadLibraryDefinitionException;
	
	/**
	 * This method decides if this library is a DBMS type but not dynamic.  This needs to be
	 * determined in order to populate the codefragment.
	 * @param l a ILibrary value
	 * @return true if this library is a DBMS type but not dynamic that is used to
	 * support temp or other local tables that would be created in the work library
	 */
	public boolean isDBMSTemp(ILibrary l);

	/**
	 * Get interactive access path for the library.
	 * 
 	 * @param s CodeGenerationEnvironment passed in.
	 * @throws CodegenException
	 * @throws RemoteException
	 * @throws MdException
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 * 
	 * @return s StringBuffer containing the code.
	 */
	public StringBuffer getInteractiveAccessPath(
			ICodeGenerationEnvironment s) 
				throws CodegenException, RemoteException, MdException,
						BadServerDefinitionException, BadLibraryDefinitionException;

	/**
	 * May be null, but if set, contains the library from the execution environment
	 * @return ILibrary
	 */
	public ILibrary getServerLibrary();

	/**
	 * Sets the server library which is the library from the execution environment
	 * @param library ILibrary
	 */
	public void setServerLibrary(ILibrary library);

	/**
	 * Boolean used to determine if this is a client library
	 * @return true if this is a client library
	 */
	public boolean isClientLibrary();

	/**
	 * Gets the library connection
	 * @return the library connection
	 */
	public ISASClientConnection getLibraryConnection();

	/**
	 * Sets the library connection.  Requires the appropriate host to be passed in
	 * @param con ISASClientConnection
	 */
	public void setLibraryConnection(ISASClientConnection con);
	
	/**
	 * Gets the TableOptionsInfo for the provided library
	 * 
	 * @param obj The objects which requested the LibID.
	 * 
	 * @return PhysicalTablePromptModelCollection containing the TableOptionsInfo
	 * 
	 */
	public PhysicalTablePromptModelCollection getTableOptionCollection(IObject obj) 
		throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, 
			ServerConnectionException, ServiceException, MdException; 
	
	/**
	 * Whether this library is a dbms liname type.  This property is used to
	 * define librefs used to create physical tables from the work library.
	 * This library is used as the library option in code  Ex. oracle.library.varchar will be dropped
	 * 
	 * @return true if this library is a dbms libname type
	 */
	public boolean isDBMSLibname();
	
	/**
	 * Sets the dbms liname type
	 * @param isDBMSLibname 
	 */
	public void setIsDBMSLibname(boolean isDBMSLibname);

	/**
	 * Sets whether this library is pre-assigned or not. This library is set
	 * by the process of the to 'preassign' a target library of a load.
	 * @param isPreassigned
	 */
	public void setIsPreAssigned(boolean isPreassigned);
	
	/**
	 * Gets the database server for this library.
	 * @return the database server
	 */
	public IServer getDatabaseServer();
}
