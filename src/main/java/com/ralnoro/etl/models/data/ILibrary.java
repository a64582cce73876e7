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
 * A Library model object is a superset of a SAS library (IDBMSLibrary).  It represents
 * both types of libraries (SAS & DBMS) along with the collection of directories 
 * or database schemas required to access the underlying data storage.  
 * <p>
 * The directories or database schemas are the building blocks for the access path in a data step 
 * code fragment.
 * <p>
 * An example of a directory is C:\library\data.  The access path generated for this library 
 * would be C:\library\data.  Another example would be a User ID MERANT database schema.
 * The access path generated for this database schema would be user = ID.
 * <p>
 * A Libname is a ILibrary.  These are used interchangeably.  A SAS Library is
 * a collection of tables stored in a common location and accessed with a common
 * engine.  These tables can be physical tables, virtual tables (views) or a combination
 * of the two.
 */
public interface ILibrary extends IDataObject {
	/**
	 * Role string used for library path directories.
	 */
	public static final String DIRECTORY_ROLE = "LibraryPath";//$NON-NLS-1$
	/**
	 * Some event names use a period and others a colon, so a listener must compare against the
	 * exact constant, not a pattern.
	 */
	public static final String SERVER_ADDED = "ILibrary.ServerAdded";
	public static final String DIRECTORY_ADDED = "ILibrary.DirectoryAdded";
	public static final String DIRECTORY_REMOVED = "ILibrary.DirectoryRemoved";
	public static final String PROPERTY_ADDED = "ILibrary:PropertyAdded";
	public static final String PROPERTY_REMOVED = "ILibrary:PropertyRemoved";
	public static final String LIBRARY_CONNECTION_CHANGED = "ILibrary:LibraryConnectionChanged";
	public static final String IS_DBMS_LIBNAME_CHANGED = "ILibrary:DBMSLibnameChanged";
	public static final String FILE_ADDED = "ILibrary.FileAdded";
	public static final String FILE_REMOVED = "ILibrary.FileRemoved";
	/**
	 * Listeners must match this value exactly as written, prefix included.
	 */
	public static final String SERVER_REMOVED = "ILibary.ServerRemoved";
	public static final String LIBREF_CHANGED = "ILibrary.LibrefChanged"; 
	public static final String ENGINE_CHANGED = "ILibrary.EngineChanged"; //$NON-NLS-1$
	public static final String DATABASESCHEMA_CHANGED = "ILibrary.DatabaseSchemaChanged"; //$NON-NLS-1$
	public static final String SERVER_LIBRARY_CHANGED = "ILibrary.ServerLibraryChanged"; //$NON-NLS-1$
	/**
	 * Lower-case libref; compare against it with the same case or ignoring case.
	 */
	public static final String WORK_LIBREF = "work"; //$NON-NLS-1$
	public static final String OPTION_MODEL_CHANGED = "ILibrary:OptionModelChanged"; //$NON-NLS-1$
	public static final String LIBRARY_MACR0_NAME = "etls_remoteMacro";
	
	/**
	 * Get the fully-formed Libname statement<br>
	 * will include the libref, engine and connection options
	 * @return fully formed Libname statement, <code>null</code> if none or can't create
	 */
	public String getLibnameStatement() throws MdException, RemoteException;
	
	/**
	 * Get the fully-formed Libname statement<br>
	 * will include the libref, engine and connection options
	 * @param quoted  Quoted string values
	 * @return fully formed Libname statement, <code>null</code> if none or can't create
	 */
	public String getLibnameStatement(boolean quoted) throws RemoteException, MdException;	
	
	/**
	 * Add an <code>IDirectory</code> to this <code>ILibrary</code>.
	 * The <code>IDirectory</code> specified cannot be is set to <code>null</code> and
	 * it must not have already been added to this <code>ILibrary</code>.
	 * This method sets the order of the inserted <code>IDirectory</code> to be the next one added in.
	 * 
	 * @precondition
	 * The <code>IDirectory</code> specified in the method must not be <code>null</code> and
	 * it cannot already exist in this object.
	 * 
	 * @param proposedDirectory the directory to be added
	 */
	public void addDirectory(IDirectory proposedDirectory);
	
	/**
	 * Insert an <code>IDirectory</code> to this <code>ILibrary</code>.
	 * The <code>IDirectory</code> specified cannot be is set to <code>null</code> and
	 * it must not have already been added to this <code>ILibrary</code>.
	 * 
	 * @precondition
	 * The order must be valid within the collection of directories 
	 * and the <code>IDirectory</code> specified in the method must not be <code>null</code> and
	 * it cannot already exist in this object.
	 * 
	 * @param index index in collection to be inserted
	 * @param proposedDirectory the directory to be added
	 */
	public void addDirectory(int index, IDirectory proposedDirectory);

	/**
	 * Remove an <code>IDirectory</code> from this <code>ILibrary</code>.
	 * The <code>IDirectory</code> specified cannot be is set to <code>null</code> and
	 * it must have already been added to this <code>ILibrary</code>.
	 * 
	 * @precondition
	 * The <code>IDirectory</code> specified in the method must not be <code>null</code> and
	 * it must already exist in this object.
	 * 
	 * @param proposedDirectory the directory to be removed
	 */
	public void removeDirectory(IDirectory proposedDirectory);

	/**
	 * Returns an array of all the <code>IDirectory</code> objects in this
	 * <code>ILibrary</code>
	 * 
	 * @postcondition
	 * Method will not return <code>null</code>.
	 * @return Array of <code>IDirectory</code> objects.
	 */
	public IDirectory[] getDirectories();

	/**
	 * Returns the first of the directory for this <code>ILibrary</code>.  
	 * there are no diretories in this library, then return <code>null</code> .
	 * 
	 * @return First <code>IDirectory</code> object physical location.
	 */
	public String getFirstDirectory();
	
	/**
	 * Add a <code>IFile</code> object to this data object.
	 *
	 * @param addedFile the file to be added
	 */
	public void addFile(IFile addedFile);
	
	/**
	 * Add a <code>IFile</code> object to this data object.
	 *
	 * @param position index in collection to be inserted
	 * @param addedFile the file to be added
	 */
	public void addFile(int position, IFile addedFile);

	/**
	 * Remove a <code>IFile</code> object from this data object.
	 * <p>
	 * The file will be removed from the collection and the 
	 * internal <code>Usage</code> object will be removed.
	 * <p>
	 * @param removedFile the file in the collection to be removed.
	 */
	public void removeFile(IFile removedFile);

	/**
	 * Get the files associated with this data object.
	 * <p>
	 * @postcondition Method will not return <code>null</code>.
	 * @return Return a collection of all the files.
	 */
	public IFile[] getFiles();

	/**
	 * Get the Libref associated with this data object.
	 * <p>
	 * @return <code>String</code> representing the Libref.
	 */
	public String getLibref();

	/**
	 * Set the Libref associated with this data object.
	 * 
	 * @param libref the Libref to be added
	 */
	public void setLibref(String libref);
	
	/**
	 * Set whether this library is a pre assigned libref. Should ONLY be called when we load metadata
	 * 
	 * @param preAssigned <code>true</code> if the libref is pre assigned
	 */
	public void setIsPreAssigned(boolean preAssigned);
		
	/**
	 * ENGINE_CHANGED is the event name declared for this property.
	 */
	public void setEngine(String engine);

	public String getEngine();

	/**
	 * Return if we are a pre assigned libref - need this to tell user not to create/drop
	 * when we generate code to create/drop temp tables 
	 * 
	 * @return boolean
	 */
	public boolean isPreAssigned();

	/**
	 * Both metadata and remote exceptions can surface here, so callers on a remote connection must
	 * handle both.
	 */
	public String getConnectionOptions() throws MdException, RemoteException;
	
	/**
	 * A library may hold several servers, and getBestServer picks one of them for a requested
	 * server.
	 */
	public IServer[] getServers();
	
		/**
		 *  Returns a list of the <code>IPersistableObject</code> usege objects that are
		 * used by this Library.
		 * 
		 * @return array of <code>IPersistableObject</code>
		 */
		public IPersistableObject[] getUsedPackages();

		/**
		 * Takes the library to test as an argument instead of testing the receiver.
		 */
		boolean isDBMSTemp(ILibrary library);
	
		/**
		 * Shortest of the genAccessPath overloads; the others add flags that control which
		 * properties and options are written.
		 */
		public ICodeSegment genAccessPath(ICodeSegment currentCodeSegment)
				throws MdException, RemoteException, BadServerDefinitionException, 
				BadLibraryDefinitionException;

		/**
		 * Generate a fragment of code that defines how this library is accessed.  Can
		 * be used in a data step libname statement or a proc sql libname statement
		 * 
		 * @params postgenerator  if <code>true</code> then each user defined 
		 * <code>IProperty</code> is followed by a space. <code>false</code> by default 
		 * @param currentCodeSegment   this gets the appeneded code segment
		 * @returns a <code>ICodeSegment</code> contains code that is appeneded to passin appendToMe parameter
		 * if <code> null </code> then <code>ICodeSegment </code> will return a newly created object
		 */
		public ICodeSegment genAccessPath(ICodeSegment currentCodeSegment, boolean postgenerator,  Map extraProperties) 
		throws MdException, RemoteException, BadServerDefinitionException, 
		BadLibraryDefinitionException;
		
		/**
		 * Each ignore flag leaves out one group of options (all connection options, the access
		 * method, or unassigned connection options), so passing all three as true narrows the path
		 * the most.
		 */
		public ICodeSegment genAccessPath(ICodeSegment currentCodeSegment, 
				boolean postgenerator,  Map extraProperties, 
				boolean ignoreAllConnOptions, 
				boolean ignoreAccessMethod, 
				boolean ignoreUnassignedConnOpts) throws MdException, RemoteException, BadServerDefinitionException, 
				BadLibraryDefinitionException;
		
		/**
		 * Takes the libref explicitly and throws CodegenException and ServerException, neither of
		 * which the other genAccessPath overloads declare.
		 */
		public ICodeSegment genAccessPathTemporary(IPhysicalTable physicalTable, 
				ICodeSegment currentCodeSegment, String libref, boolean replaceDataSetIfExists) 
		throws RemoteException, MdException, BadServerDefinitionException, BadLibraryDefinitionException, 
		CodegenException, ServerException;
		
		/**
		 * The getAccessPath overloads return a StringBuffer, while genAccessPath returns an
		 * ICodeSegment; pick by the type the caller builds on.
		 */
		public StringBuffer getAccessPath(ICodeGenerationEnvironment env) throws MdException, RemoteException, BadServerDefinitionException,BadLibraryDefinitionException;

		public StringBuffer getAccessPath(ICodeGenerationEnvironment env, boolean quoted) throws MdException, RemoteException, BadServerDefinitionException,BadLibraryDefinitionException;
		
		public StringBuffer getAccessPath(ICodeGenerationEnvironment env, boolean quoted, Map extraProperties)
				throws MdException, RemoteException, BadServerDefinitionException,BadLibraryDefinitionException;
		
		/**
		 * Same flags as the six-argument genAccessPath, taking an environment instead of a code
		 * segment.
		 */
		public StringBuffer getAccessPath(ICodeGenerationEnvironment env, boolean postgenerator,  Map extraProperties, 
				boolean ignoreAllConnOptions, 
				boolean ignoreAccessMethod, 
				boolean ignoreUnassignedConnOpts) 
				throws RemoteException, MdException, BadServerDefinitionException,BadLibraryDefinitionException;
		
		/*
		 * CLient/Server
		 */
		/**
		 * returns best server based on requested server for this library
		 * best means Client on Client if we're remote and Server on Server if we're not remote
		 * and Client as the default
		 * @param requestedServer request server
		 * @return best server from IServer[]  based on requested serevr
		 */
		public IServer getBestServer(IServer requestedServer) throws BadServerDefinitionException;
		
		/**
		 * return the client side library for the passed in Server -- if this library is on the Client, then will not be null. 
		 * This is a cool client side only copy of this library. 
		 * @param requestedServer request server 
		 * @return ILibrary
		 */
		public ILibrary getClientLibrary(IServer requestedServer)throws BadLibraryDefinitionException;
		
		/*
		 * Options
		 */
		public List getOptionsList();
		
		/*
		 * Database Schema
		 */
		public IDBMSType getDBMSType();
		
		/**
		 * Throws when the library definition does not allow the product name to be determined.
		 */
		public String getDBMSProductName() throws BadLibraryDefinitionException;
		
		/**
		 * DATABASESCHEMA_CHANGED is the event name declared for this property.
		 */
		public void setDatabaseSchema(IDatabaseSchema schema);
		
		public IDatabaseSchema getDatabaseSchema();
		
				
		/**
		 * Returns the options as an array, getOptionsList returns them as a List, and findOption
		 * looks one up by name.
		 */
		public IProperty[] getOptions();

		/**
		 * Check to see whether the connection using 'requestedServer' is remote to this library
		 * 
		 * @param requestedServer  server to check
		 */
		public boolean isRemoteToServer( IServer requestedServer) throws BadServerDefinitionException, BadLibraryDefinitionException;
		
		/*
		 * Server-side Libs for Remote Libs
		 */
		public ICodeSegment genAccessPath(ICodeSegment currentCodeSegment,
				boolean forSASCode) throws MdException, RemoteException, 
				BadServerDefinitionException, BadLibraryDefinitionException;

		/**
		 * Unlike getAccessPath, this one also declares CodegenException.
		 */
		public StringBuffer getInteractiveAccessPath(ICodeGenerationEnvironment argICodeGenerationEnvironment) throws CodegenException, RemoteException, MdException, BadServerDefinitionException, BadLibraryDefinitionException;

		/**
		 * Paired with getClientLibrary and isClientLibrary; SERVER_LIBRARY_CHANGED is the event
		 * name declared for this property.
		 */
		public ILibrary getServerLibrary();
		
		public void setServerLibrary(ILibrary lib);

		/**
		 * Return true if we are a library built for the Client or 
		 * we are a client library that was copied off from another Server's library
		 */
		public boolean isClientLibrary();

		/**
		 * return the library connection object that stores client server connection for this library
		 */
		public ISASClientConnection getLibraryConnection();

		/**
		 * set the library connection for this library (set for all diff 
		 * client connections that this library can have)
		 */
		public void setLibraryConnection (ISASClientConnection connection);
		
		/*
		 * Options -- getTableOptionCollection for DBMS Libs we want to get the Free Engine and columns
		 * properties through SUPs, other engines we just get them in IDataFileLoaders
		 */
		
		/**
		 * Be careful when you use this API.  It retrieves all of the options and properties from the library system option definitions files 
		 * (e.g. SAS9_SP\core\etc\configuration\sas.library.options.xml where "SP" is a folder based on the platform and SAS version).  That is, 
		 * you get a global list of options for a library type.  The library system options definitions align with the libname options for the 
		 * libname engine that you want to use to set up the library (e.g. libname engine.options.xml where "engine" is one of the SAS supported
		 * engines).
		 * 
		 * this function will retrieve the T option collection via SUPS, currently only Free Engine and Remote Engine 
		 * actually use this (for the columns property)
		 * @param object - table object taht this collection is for (can be null - most of time it will be what the implemenetation for 
		 * getTableOptionCollection(Object object) uses to lookup the columns needed
		 */ 
		public PhysicalTablePromptModelCollection getTableOptionCollection(IObject object) 
				throws IOException, ParserConfigurationException, SAXException, 
						FileNotFoundException, ServerConnectionException, 
						ServiceException, MdException;

		/**
		 * IS_DBMS_LIBNAME_CHANGED is the event name declared for this flag.
		 */
		public boolean isDBMSLibname();
		
		public void setIsDBMSLibname(boolean dbmsLibnameFlag);

		/**
		 * Interface methods are implicitly public, so the missing modifier does not narrow access.
		 */
		IServer getDatabaseServer();

		/**
		 * Looks an option up by name in the same set getOptions returns.
		 */
		public IProperty findOption(String optionName);
	}
