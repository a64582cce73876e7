package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptModelCollection;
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
 * An object represents a collection of information maintained in a SAS data
 * file on the host operating system, or a table or view in a database
 * management system (DBMS). This interface also defines constants used to
 * identify properties for which it raises notifications.
 */
public interface IPhysicalTable extends ITable {
	/**
	 * Name of new properties parented by this IPhysicalTable to indicate that a
	 * new Index has been associated with the table.
	 */
	static final String INDEX_ADDED = "PhysicalTable:IndexAdded";

	/**
	 * Name of new properties parented by this IPhysicalTable to indicate that a
	 * new Index has been removed from the table.
	 */
	static final String INDEX_REMOVED = "PhysicalTable:IndexRemoved";

	/**
	 * Name of new properties parented by this IPhysicalTable to indicate that a
	 * new Key has been associated with this table.
	 */
	static final String KEY_ADDED = "PhysicalTable:KeyAdded";

	/**
	 * Name of new properties parented by this IPhysicalTable to indicate that a
	 * new Key has been removed from the table.
	 */
	static final String KEY_REMOVED = "PhysicalTable:KeyRemoved";

	/**
	 * Name of new properties parented by this IPhysicalTable to indicate that a
	 * new ForeignKey has been associated with this table.
	 */
	static final String FOREIGN_KEY_ADDED = "PhysicalTable:ForeignKeyAdded";

	/**
	 * Name of new properties parented by this IPhysicalTable to indicate that a
	 * new ForeignKey has been removed from the table.
	 */
	static final String FOREIGN_KEY_REMOVED = "PhysicalTable:ForeignKeyRemoved";
	/**
	 * The property name used to notify listeners when the name of a SAS table
	 * has changed.
	 */
	public static final String SAS_TABLE_NAME_CHANGED = "PhysicalTable:SASTableNameChanged";

	/**
	 * The property name used to notify listeners when this table's DBMS view
	 * indicator has changed.
	 */
	public static final String DBMS_VIEW_CHANGED = "PhysicalTable:DBMSViewChanged";

	/**
	 * The property name used to notify listeners when this table's Encrypted
	 * indicator has changed.
	 */
	public static final String ENCRYPTED_CHANGED = "PhysicalTable:EncryptedChanged";

	/**
	 * The property name used to notify listeners when this table's Compressed
	 * indicator has changed.
	 */
	public static final String COMPRESSED_CHANGED = "PhysicalTable:CompressedChanged";

	/**
	 * The property name used to notify listeners when this table's associated
	 * library has changed.
	 */
	public static final String LIBRARY_CHANGED = "PhysicalTable:LibraryChanged";

	/**
	 * notification name to use when the database schema associated with this
	 * table changes.
	 */
	public static final String DATABASESCHEMA_CHANGED = "PhysicalTable:DatabaseSchemaChanged";

	/**
	 * This notification name indicates that the table options have changed.
	 */
	public static final String OPTION_MODEL_CHANGED = "PhysicalTable:OptionModelChanged";


	/**
	 * This notification name indicates that the Setting for text encoding option has changed.
	 */
	public static final String SINGLE_QUOTING_CHANGED = "PhysicalTable:SingleQuotingChanged";

	/**
	 * Means in DBMS a view.
	 */
	public static final String VIEW = "VIEW";

	/**
	 * Means in DBMS a data set or table.
	 */
	public static final String NOT_VIEW = "DATA";

	/**
	 * Return the ILibrary instance associated with this table.
	 * 
	 * @return The ILibrary instance associated with this table.
	 */
	public ILibrary getLibrary();


	/**
	 * Returns the libref associated with the server. <br>
	 * The method processes the metadata to figure out that libref associated
	 * with the current server. The libref will be returned only is the table is
	 * on same server. i.e. same IP/MachineName If the dbcs schema has two
	 * libref associated, the server models in derver library and the server
	 * parameter would be compared.
	 * 
	 * @param server
	 *            the server
	 * @return the libref if the server model is associated with the model,
	 *         <code> null</code> otherwise
	 * @throws BadLibraryDefinitionException
	 */
	public String getLibref(IServer server) throws BadLibraryDefinitionException;

	/**
	 * Returns the client library used by the specified server for this table.
	 * 
	 * @param environment
	 *            - The code segment representing the generating enviroonment.
	 * @return The client library associated with this physical table.
	 * @throws BadLibraryDefinitionException
	 */
	public ILibrary getClientLibrary(ICodeSegment environment)
			throws BadLibraryDefinitionException;

	/**
	 * Return the client library for the specified server.
	 * 
	 * @param server
	 *            - The server in question
	 * @return The client library associated with this physical table.
	 * @throws BadLibraryDefinitionException
	 */

	public ILibrary getClientLibrary(IServer server)
			throws BadLibraryDefinitionException;


	/**
	 * Set this table to the single or double quoting format for table and
	 * column names.
	 */
	public void setIsSingleQuotedNames(boolean singleQuoting);

	/**
	 * Return whether this table represents single or double quoting format for
	 * table and column names.
	 * 
	 * @return Returns the setIsSingleQuotedNames.
	 */
	public boolean isSingleQuotingNames();

	/**
	 * Return the IDatabaseSchema object associated with this physical table
	 * 
	 * @return The associated IDatabaseSchema object
	 */
	public IDatabaseSchema getDatabaseSchema();

	/**
	 * Return an array of associated Index instances.
	 * 
	 * @return An array of associated Index instances.
	 */
	public IIndex[] getIndexes();

	/**
	 * Obtain a List of associated IIndex instances.
	 * 
	 * @return A List of associated IIndex instances.
	 */
	public List getIndexesList();

	/**
	 * Return the indexes that are not part of the primary key.
	 * 
	 * @return A List of IIndex instances.
	 */
	public List getIndexesNotInPrimaryKey();

	/**
	 * Utility method to return a list of indexes that are not part of any
	 * unique keys on the table.
	 * 
	 * @return A List of IIndex instances.
	 */
	public List getIndexesNotInUniqKeys();

	/**
	 * determine if the supplied index matches the column list of the supplied
	 * key.
	 * 
	 * @param chkIndex The index to check.
	 * @param chkKey The key to check.
	 * @return - True if the index columns match the column list for the supplied
	 *         key.
	 */
	public boolean indexMatchesUniqueKey(IIndex chkIndex, IKey chkKey);

	/**
	 * Return a reference to the index defined on the column list.
	 * 
	 * @param chkColList List of IColumn instances.
	 * @return IIndex instance reference or null if not found.
	 */
	public IIndex getIndexMatchingColumnsList(List chkColList);

	/**
	 * Return an array of associated IKey instances.
	 * 
	 * @return An array of associated IKey instances.
	 */
	public IKey[] getKeys();

	/**
	 * Return a reference to the primary key for the table.
	 * 
	 * @return IKey instance reference or null if not found.
	 */
	public IKey getPrimaryKey();

	/**
	 * Obtain a sequentially ordered List of IKey instances: Note: null entries
	 * included in the list where there are no non unique keys.
	 * 
	 * @return List of IKey instances
	 */
	public List getKeysList();

	/**
	 * Return an array of associated IForeignKey instances.
	 * 
	 * @return An array of associated IForeignKey instances.
	 */
	public IForeignKey[] getForeignKeys();

	/**
	 * Obtain a List of associated IForeignKey instances.
	 * 
	 * @return A List of associated IForeignKey instances.
	 */
	public List getForeignKeysList();

	/**
	 * Return a boolean indicator as to whether the supplied PhysicalColumn
	 * instance is referenced in any table constraint: primary, foreign or
	 * unique keys.
	 * 
	 * @param testCol - The test column.
	 * @return True if the column is represented in any key constraint.
	 */
	public boolean isColumnUsedInConstraint(IColumn testCol);

	/**
	 * Return an array of allnot null columns in this table. This does not infer
	 * primary, DBMS not null or any other column requirements. Actively marked
	 * notNull
	 * 
	 * @return An array of IColumn instances
	 */

	public IColumn[] getNotNullCols();

	/**
	 * This routie copies the ENTIRE state of another table. Note that the
	 * shallow copy will also copy any references to the columns property
	 * entries and any column Key definitions. Caution should be used when
	 * modifying the column references state of this table so as not to affect
	 * the state of the from table. Note that this will be a SHALLOW copy of the
	 * state of the from table. Note that any Key associate with the from table
	 * will be set as a refence to the referenced columns in this table by
	 * searching for a common column in this table. Note that tables can be
	 * either work tables or RDBMS tables. The source and target tables need not
	 * be of the same type
	 * 
	 * @param fromTable
	 *            The from table to copy.
	 */
	public void copy(IPhysicalTable fromTable);

	/**
	 * This routine copies the entire state of another table INCLUDING all the
	 * table and column property entries. Note that This does NOT copy over the
	 * key informaion.. This is the states of the table and column and NOT the
	 * key definitions optimal to the new table Note that this will be a DEEP
	 * copy of the state of the from table. Note that any Key associate with the
	 * from table will NOT AT ALL be set as a refence to the referenced columns
	 * in this table by searching for a common column in this table. i.e the
	 * Key. Note that tables can be either work tables or RDBMS tables. The
	 * source and target tables need not be of the same type
	 * 
	 * @param fromTable
	 *            The from table to copy.
	 * @return FlyWeightMap keyed by fromTable PropertyEntry value associated
	 *         wiyh the new table.
	 */
	public Map deepCopy(IPhysicalTable fromTable) throws MdException;

	/*
	 * composition methods using underlying psssthru mixin methods
	 */

	/**
	 * Return is a DBMS view is represented by this table metadata.
	 */
	public boolean isDBMSView();

	/**
	 * Indicate whether the table is a DBMS view.
	 * 
	 * @param dbmsView
	 *            getBooleanValue the DBMS view indicator to set.
	 */
	public void setDBMSView(boolean dbmsView);

	/**
	 * Set the encrypted:yes|no option associated with the table.
	 */
	public void setEncrypted(boolean encrypted);

	/**
	 * Set the compress option for use in create table statement.
	 * 
	 * @param compressed
	 *            true to compress, else false.
	 */
	public void setCompressed(boolean compressed);

	/**
	 * @return true if compressed else false
	 */
	public boolean isCompressed();

	/**
	 * Return state of encrypted option.
	 * 
	 * @return The encrypted indicator for the table.
	 */
	public boolean isEncrypted();

	/**
	 * Return a boolean indicating if this is a web stream.
	 * 
	 * @return true if the table is a WebStream.
	 */
	public boolean isWebStream();

	/**
	 * Set a SAS table name associated with this Physical Table. Notifies
	 * listeners using a PropertyChangeEvent with the name SAS_TABLE_NAME_CHANGED.
	 * 
	 * @param sasTableName -
	 *            The table name to assign to this Physical Table metadata
	 *            instance.
	 */
	public void setSASTableName(String sasTableName);

	/**
	 * Associate this table with the supplied library.
	 */
	public void setLibrary(ILibrary library);

	/**
	 * Return a SAS table name associated with this PhysicalTable. This method
	 * will always attempt to return an 8bit (SAS V7,V8) conform name. This
	 * should be used whenever a reference to a table name is intended for low
	 * level table access via import or proc sql. This routine checks for an 8
	 * byte conformed source table name if an SAS V9 admin library, if an SAS
	 * Table name is not available from the current Physical table object.
	 * 
	 * @return - The SAS table name.
	 */
	public String getSASTableName();

	/**
	 * Provides an interface to return the library for code generation purposes.
	 * Specifically, this object is not really suited to purely provide these
	 * libraries. Further, given the complexity of the various server
	 * configurations and the fact that technically servers could be arranged in
	 * chains, the IServer trier search in determining wherether a Table is
	 * assumed local will not give valid results. for example, the asked for
	 * server isone the redirector path, but some other node in such path is
	 * equivchecking up the tier hierarcy to the layers to se une serverent.
	 * <br>
	 * The most accurate way for each sideor each node along that path to bet the
	 * appropriate client library for each tier and peoforn code gen. THis
	 * routine tries to do exactly that. Specifically, the code is aware of the
	 * various model structures for thge Tasble Server and Library and tries to
	 * do an equality test for each side and nodefrom the Start server.
	 * 
	 * In generle thte intent is that:<br>
	 * a. If all 4 objxects are equivalent then return the enbbedede library.<br>
	 * b . Return the linked lirbrary a the final node senver if the server
	 * check is better: SERVER,NODE or SERVER,BASE.. i.e.a and b are not equal,
	 * but NODE and START are equal.<br>
	 * c: Return the correct node's client library if that if better SERVER,
	 * LIBSERVER or BASE , LIBSERVER i.e. a and b and or NODE aren't equal, but
	 * c and the LIBSERVER are equal. This pretty covers the entiore cases
	 * wrestul form reutning an incorrect lobrary.
	 * 
	 * @param startServer
	 *            The server in question.
	 */
	public ILibrary getCodeGenLibrary(IServer startServer)
			throws BadLibraryDefinitionException;

	/**
	 * Return a IDBMSType representing the database management system type of
	 * this table.
	 */
	public IDBMSType getDBMSType();

	/**
	 * Return the DBMS product name The first attempt is to get the DBMS product
	 * from th eVendofq but if this fails. An attempt to open an SrAS admin OLE
	 * connection must be made. This WILL incur a performance effect.
	 * 
	 * @return A string representing the DBMS product.
	 */
	public String getDBMSProductName() throws BadLibraryDefinitionException;

	/*
	 * utility routines to access constraints..
	 */

	/**
	 * Return a boolean indicator as to whether constraints are associated with
	 * this table.
	 * 
	 * @return True if at least one constraint is associated with this table.
	 */
	public boolean hasConstraints();

	/**
	 * Return a boolean indicating if table has indexes defined for it or not?
	 * 
	 * @return true if has indexes.
	 */
	public boolean hasIndexes();

	/**
	 * Genrates the correct access path to the table instance. The access path
	 * represents in general either <libref>.<table_name> or
	 * <libref>"<schema>.<table_name>" depending on whether the table
	 * belongs to a schema of a DBMS. This variation of the call returns the
	 * correct access path for the class in whichn this method is defined. In
	 * cases where an access path to a server spawned session is request, the
	 * appropriate call should be made down the current sas session objects
	 * workspace object to return the server spawner path. see server tier for
	 * the various methods that may be invoked and usage suited to the caller.
	 */
	// this method will yield access path in server

	public ICodeSegment genAccessPath(ICodeSegment codeGenEnvironment)
			throws MdException, RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException, CodegenException, ServerException;

	/**
	 * Generate the correct access path to the IPhysicalTable instance. The
	 * access path represents in general either <libref>.<table_name>
	 * or <libref>"<schema>.<table_name>" depending on whether the
	 * table belongs to a schema of a DBMS. This variation of the call returns
	 * the correct access path for the class in which this method is defined. In
	 * cases where an access path to a server spawned session is request, the
	 * appropriate call should be made down the current sas session objects
	 * workspace object to return the server spawner path. see server tier for
	 * the various methods that may be invoked and usage suited to the caller.
	 * 
	 * @param codeGenEnvironment
	 *            - The code segment object for current code generation
	 *            environment state.
	 * @param forceLibname
	 *            - va value of true forces generation of the library instance
	 *            client libref relative to, and on, the fairentserver
	 */

	public ICodeSegment genAccessPath(ICodeSegment codeGenEnvironment,
			boolean forceLibname) throws MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException,
			CodegenException, ServerException;

	/**
	 * Generate the correct access path to the IPhysicalTable instance. The
	 * access path represents in general either <libref>.<table_name>
	 * or <libref>"<schema>.<table_name>" depending on whether the
	 * table belongs to a schema of a DBMS. This variation of the call returns
	 * the correct access path for the class in which this method is defined. In
	 * cases where an access path to a server spawned session is request, the
	 * appropriate call should be made down the current sas session objects
	 * workspace object to return the server spawner path. see server tier for
	 * the various methods that may be invoked and usage suited to the caller.
	 * 
	 * @param codeGenEnvironment
	 *            - The code segment object for current code generation
	 *            environment state.
	 * @param forceLibname
	 *            - va value of true forces generation of the library instance
	 *            client libref relative to, and on, the fairentserver
	 * @param dstyp
	 *            - 1 if libname statement needs to be used in DS IN option 2 if
	 *            libname statement needs to be used in DS OUT option 3 if
	 *            libname statement needs to be used in DS 4OPTION option.
	 * 
	 * @return - the ICodeSegment object corresponding to access path.
	 */

	public ICodeSegment genAccessPath(ICodeSegment codeGenEnvironment,
			boolean forceLibname, int dsTyp) throws MdException,
			RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException, CodegenException, ServerException;

	/**
	 * Generate the correct access path to the IPhysicalTable instance. The
	 * access path represents in general either <libref>.<table_name>
	 * or <libref>"<schema>.<table_name>" depending on whether the
	 * table belongs to a schema of a DBMS. This variation of the call returns
	 * the correct access path for the class in which this method is defined. In
	 * cases where an access path to a server spawned session is request, the
	 * appropriate call should be made down the current sas session objects
	 * workspace object to return the server spawner path. see server tier for
	 * the various methods that may be invoked and usage suited to the caller.
	 * 
	 * @param codeGenEnvironment
	 *            - The code segment object for current code generation
	 *            environment state.
	 * @param forceLibname
	 *            - va value of true forces generation of the library instance
	 *            client libref relative to, and on, the fairentserver
	 * @param positionalOptionSet
	 *            - HashMap containing the positional options to be used on the
	 *            LIBNAME statement by the generatng server.
	 * @return - the ICodeSegment object corresponding to access path.
	 */

	public ICodeSegment genAccessPath(ICodeSegment codeGenEnvironment,
			boolean forceLibname, int dsTyp, Map positionalOptionSet)
			throws MdException, RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException, CodegenException, ServerException;

	/**
	 * Generate the correct access path to the class instance. Tables in the
	 * provided library will be referenced either as
	 * <libref>.<table_name> or <libref>"<schema>.<table_name>"
	 * depending on whether the library points to a schema.
	 * 
	 * @param genEnv
	 *            - The code generation environment in which the access path is
	 *            generated.
	 * @return - The access path for this object as StringBuffer.
	 */
	public StringBuffer getAccessPath(ICodeGenerationEnvironment genEnv)
			throws MdException, RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException, CodegenException, ServerException;

	/**
	 * Generate the correct access path to the IPhysicalTable instance. The
	 * access path represents in general either <libref>.<table_name>
	 * or <libref>"<schema>.<table_name>" depending on whether the
	 * table belongs to a schema of a DBMS.
	 * 
	 * @param genEnv
	 *            - The code generation environment in which the access path is
	 *            generated.
	 * @param forceLibname
	 *            - va value of true forces generation of the library instance
	 *            client libref relative to, and on, the fairentserver
	 * @return - The access path for this object as StringBuffer.
	 */
	public StringBuffer getAccessPath(ICodeGenerationEnvironment genEnv,
			boolean forceLibname) throws MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException,
			CodegenException, ServerException;

	/**
	 * Generate the correct access path to the IPhysicalTable instance. The
	 * access path represents in general either <libref>.<table_name>
	 * or <libref>"<schema>.<table_name>" depending on whether the
	 * table belongs to a schema of a DBMS.
	 * 
	 * @param genEnv
	 *            - The code generation environment in which the access path is
	 *            generated.
	 * @param forceLibname
	 *            - va value of true forces generation of the library instance
	 *            client libref relative to, and on, the fairentserver
	 * @param dstyp
	 *            - 1 if libname statement needs to be used in DS IN option 2 if
	 *            libname statement needs to be used in DS OUT option 3 if
	 *            libname statement needs to be used in DS Option option.
	 * 
	 * @return - The access path for this object as StringBuffer.
	 */
	public StringBuffer getAccessPath(ICodeGenerationEnvironment genEnv,
			boolean forceLibname, int dsTyp) throws MdException,
			RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException, CodegenException, ServerException;

	/**
	 * Generate the correct access path to the IPhysicalTable instance. The
	 * access path represents in general either <libref>.<table_name>
	 * or <libref>"<schema>.<table_name>" depending on whether the
	 * table belongs to a schema of a DBMS.
	 * 
	 * @param genEnv
	 *            - The code generation environment in which the access path is
	 *            generated.
	 * @param forceLibname
	 *            - va value of true forces generation of the library instance
	 *            client libref relative to, and on, the fairentserver
	 * @param positionalOptionSet
	 *            - HashMap containing the positional options to be used on the
	 *            LIBNAME statement by the generatng server.
	 * @return - The access path for this object as StringBuffer.
	 */
	public StringBuffer getAccessPath(ICodeGenerationEnvironment genEnv,
			boolean forceLibname, int dsTyp, Map positionalOptionSet)
			throws MdException, RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException, CodegenException, ServerException;

	/**
	 * Calls the appropriate static routine to generate a incolde segment that
	 * yields this table does exist or not. Do we return 1 or null: (1 yes
	 * table/view exists or null or 0 table does not exist) We try to access the
	 * SAS library as NODENAME. IF that fails, we try to access using NODE_NAME
	 * format.
	 * 
	 * @param codegenEnv
	 *            - The code segment object in which to generate the tanle
	 *            exists test
	 * @return The code segment object
	 * @throws CodegenException
	 * @throws BadLibraryDefinitionException
	 */

	public ICodeSegment genTableExist(ICodeSegment codegenEnv)
			throws CodegenException, BadLibraryDefinitionException;

	/**
	 * Returns the name of the work table associated with another table
	 * instance. Such names include MEMMBER or Server spawner cases.
	 * 
	 * @param sendServer
	 *            - usually the server spawner in the main code level soother
	 *            cases...
	 * @throws CodegenException
	 * @throws BadLibraryDefinitionException
	 */
	public String getWorkTableName(IServer sendServer, boolean forceClient)
			throws CodegenException, BadLibraryDefinitionException;

	/**
	 * Returns SAS code to download a table or view from the specified send
	 * server to client work.
	 * 
	 * @param sendServerModel
	 *            - Thr IServer design time model containing the remote code as
	 *            the send server.
	 * @param forceClient
	 *            - If set yto true forces force onto client regardless of where
	 *            the server was executing.
	 * @param dstyp
	 *            - 1 if libname statement needs to be used in DS IN option 2 if
	 *            libname statement needs to be used in DS OUT option 3 if
	 *            libname statement needs to be used in DS 4OPTION option
	 * 
	 * @return The generated remote sas code.
	 */
	public StringBuffer getDownloadCode(IServer sendServerModel,
			boolean forceClient) throws CodegenException,
			BadLibraryDefinitionException;
	/**
	 * This is the two-argument form plus dstyp, the data set usage code documented on the
	 * overloads above: 1 for use in a DS IN option, 2 for a DS OUT option and 3 for a DS option.
	 * No other values are described there. forceClient keeps its meaning from the two-argument
	 * form. The returned StringBuffer holds the generated remote SAS code, and the caller can
	 * append to it. Only CodegenException and BadLibraryDefinitionException are declared, the same
	 * as the shorter form. Adding the code argument therefore changes no exception handling.
	 */
	public StringBuffer getDownloadCode(IServer sendServerModel,
			boolean forceClient, int dstyp) throws CodegenException,
			BadLibraryDefinitionException;

	/**
	 * Returns a tablle representing the server spawner cpde to download a table
	 * or view from the remote work environment to client work.
	 * 
	 * @param sendServerModel
	 *            - Thr IServer design time model containing the remote code as
	 *            the send server.
	 * 
	 * @return ICodeSegment
	 */
	public ICodeSegment genDownloadCode(ICodeSegment codegenEnv)
			throws CodegenException, BadLibraryDefinitionException ;


	/**
	 * Returns a tablle representing the server spawner cpde to download a table
	 * or view from the remote work environment to client work.
	 * 
	 * @param sendServerModel
	 *            - Thr IServer design time model containing the remote code as
	 *            the send server.
	 * @param dstyp
	 *            - 1 if libname statement needs to be used in DS IN option, 2
	 *            		if libname statement needs to be used in DS OUT option, 3
	 *            		if used in DS option 4
	 * @return ICodeSegment
	 */

	public ICodeSegment genDownloadCode(ICodeSegment codegenEnv,int dstyp)
			throws CodegenException, BadLibraryDefinitionException ;

	/**
	 * Returns SAS code to upload a table or view to the specified send server
	 * from general work. If you downloaded uploading will usually start off
	 * with a null send server and will assume general work by convention. Note
	 * that this routine needs to correctly upleoad and uipy TO the correct
	 * server spawner or even LOCAL if on the SAME machine. e.g code may be gen
	 * for a WorkFlow and node and then say we need the LOCAL VERSION of the
	 * location of the local client session table.e.g The operation of a server
	 * spawner copy occurs across client machines. Given the terminal for the
	 * client serrver connection will be the the link to and modeling repository
	 * client, that is what should be returned as the client library.
	 * 
	 * @param sendServer
	 *            - Thr IServer design time model containing the remote code.
	 * @param forceClient
	 *            - If set to true, then force client library
	 * @param dstyp
	 *            - 1 if libname statement needs to be used in DS IN option 2 if
	 *            libname statement needs to be used in DS OUT option 3 if used
	 *            in DS option
	 * 
	 */

	public StringBuffer getUploadCode(IServer sendServer, boolean forceClient)
			throws CodegenException, BadLibraryDefinitionException;
	/**
	 * This is the upload counterpart of getDownloadCode(IServer, boolean, int), with the arguments
	 * in the same order: send server, forceClient, then dstyp. dstyp uses the same codes: 1 for DS
	 * IN, 2 for DS OUT and 3 for a DS option. Unlike genUploadCode, this form takes the send
	 * server directly rather than reading it from a code segment. It returns text, not an
	 * ICodeSegment. The declared exceptions match the download forms.
	 */
	public StringBuffer getUploadCode(IServer sendServer, boolean forceClient,
			int dstyp) throws CodegenException, BadLibraryDefinitionException;

	/**
	 * Returns SAS code to upload a table or view to the specified send server
	 * from general work. If you downloaded uploading will usually start off
	 * with a null send server and will assume general work by convention. Note
	 * that this routine needs to correctly upleoad and uipy TO the correct
	 * server spawner or even LOCAL if on the SAME machine. e.g code may be gen
	 * for a WorkFlow and node and then say we need the LOCAL VERSION of the
	 * location of the local client session table.e.g The operation of a server
	 * spawner copy occurs across client machines. Given the terminal for the
	 * client serrver connection will be the the link to and modeling repository
	 * client, that is what should be returned as the client library.
	 * 
	 * @param sendServer
	 *            - Thr IServer design time model containing the remote code.
	 * 
	 */
	public ICodeSegment genUploadCode(ICodeSegment codegenEnv)
			throws CodegenException, BadLibraryDefinitionException;

	/**
	 * Returns SAS code to upload a table or view to the specified send server
	 * from general work. If you downloaded uploading will usually start off
	 * with a null send server and will assume general work by convention. Note
	 * that this routine needs to correctly upleoad and uipy TO the correct
	 * server spawner or even LOCAL if on the SAME machine. e.g code may be gen
	 * for a WorkFlow and node and then say we need the LOCAL VERSION of the
	 * location of the local client session table.e.g The operation of a server
	 * spawner copy occurs across client machines. Given the terminal for the
	 * client serrver connection will be the the link to and modeling repository
	 * client, that is what should be returned as the client library.
	 * 
	 * @param dstyp
	 *            - 1 if libname statement needs to be used in DS IN option 2 if
	 *            libname statement needs to be used in DS OUT option 3 if used
	 *            in DS option
	 * @param sendServer
	 *            - Thr IServer design time model containing the remote code.
	 * 
	 */
	public ICodeSegment genUploadCode(ICodeSegment codegenEnv,
			int dstyp) throws CodegenException, BadLibraryDefinitionException ;

	/**
	 * Calls the appropriate static routine to generate a code segment that
	 * yields this table does exist or not. Do we return 1 or null: (1 yes
	 * table/view exists or null or 0 table does not exist) We try to access the
	 * SAS library via explicit file name if possible. If not then we try to
	 * access using NODE_NAME format.
	 * 
	 * @param codegenEnv
	 *            - The codegen environment.
	 * @param sendServerModel
	 *            - The server model that we send to.
	 * 
	 * @return ICodeSegment object corresponding to the access path for the
	 *         table.
	 * 
	 * @throws CodegenException
	 * @throws BadLibraryDefinitionException
	 */

	public ICodeSegment genTableExist(ICodeSegment codegenEnv,
			String sendServerModel) throws CodegenException,
			BadLibraryDefinitionException;

	/**
	 * Creates the code segment for code generation with current interactive
	 * sasg session.
	 * 
	 * @param codegenEnv
	 *            - the code segment object in which the generated code resides.
	 * @throws CodegenException
	 * @throws MdException
	 * @throws BadServerDefinitionException
	 * @throws BadLibraryDefinitionException
	 */
	public StringBuffer getInteractiveAccessPath(
			ICodeGenerationEnvironment codegenEnv) throws CodegenException,
			RemoteException, MdException, BadServerDefinitionException,
			BadLibraryDefinitionException;

	/**
	 * Returns the Table Option collection for the referenced table.
	 * 
	 * @return Table Option collection to be used in Create table statement.
	 */
	public IPromptModelCollection getTableOptionCollection()
			throws IOException, ParserConfigurationException, SAXException,
			FileNotFoundException, RemoteException, MdException,
			ServerConnectionException, ServiceException;

	/**
	 * Sets the Table Option collection for the referenced table.
	 * 
	 * @param tableOptionCollection The Table Option collection to be set.
	 */
	public void setTableOptionCollection(
			IPromptModelCollection tableOptionCollection);

	/**
	 * Returns the resolved Table option string for the table.
	 * 
	 * @return The table option string for the table
	 */
	public String getTableOptions();


	/**
	 * The getTableOptions overloads grow by one trailing argument at a time: this form adds
	 * writeRequired to the no-argument form above, which returns the resolved option string. None
	 * of the forms declares a checked exception, unlike getTableOptionCollection. Callers
	 * therefore get no checked failure from resolving options.
	 */
	public String getTableOptions(boolean writeRequired);

	/**
	 * Adds dsOutOrLibname, passed as free text rather than a typed value. The signature therefore
	 * does not limit which strings may be supplied.
	 */
	public String getTableOptions(boolean writeRequired,
					String dsOutOrLibname);

	/**
	 * Adds initialTableNameToUse, a table name supplied by the caller. It is passed alongside the
	 * table's own name sources, such as getSASTableName.
	 */
	public String getTableOptions(boolean writeRequired,
				String dsOutOrLibname,
				String initialTableNameToUse);



	/**
	 * Returns generated code as a String rather than a StringBuffer or ICodeSegment, so it cannot
	 * be appended in place the way the other generators can. It declares no checked exceptions,
	 * unlike the access path and codegen methods in this interface.
	 */
	public String getUpdateTableMetadataCode();

	/**
	 * Utility method to support physical table copies in server folder from one
	 * engine type to another. Note that since this is a physiocal table we have
	 * type information know that the only types supported will be disk tables
	 * or RDBMS table types.
	 * 
	 * @param toLibrary
	 *            The target library to move to.
	 */

	public void moveTableToLibrary(ICodeSegment codeGenEnvironment,
			ILibrary toLibrary, boolean writeRequired, List sasOptions,boolean withoutMetadata,
			boolean displayMsg) throws BadLibraryDefinitionException,
			MdException, BadServerDefinitionException, RemoteException,
			CodegenException;

	/**
	 * Utility method to support physical table copies in server folder from one
	 * engine type to another. Note that since this is a physiocal table we have
	 * type information know that the only types supported will be disk tables
	 * or RDBMS table types.
	 * 
	 * @param toLibrary
	 *            The target library to move to.
	 */

	public void moveTableToLibrary(ICodeSegment codeGenEnvironment,
			ILibrary toLibrary, boolean writeRequired, List sasOptions,
			boolean withoutMetadata, boolean displayMsg, String newName)
			throws BadLibraryDefinitionException, MdException,
			BadServerDefinitionException, RemoteException, CodegenException;

	/**
	 * This code is intended generate the asome physical table instance fom
	 * which the supplied table is called from the SAS code generation
	 * environment tghat was already established as tje call object. Note that
	 * this should also handle any necessary redirections/roeuting to the
	 * relevant servers feom which the table is called - e.g joins of tables
	 * from different client libraries,
	 * 
	 * @param codegenEnv
	 *            - This argument contains the calue of the current SAS runtime.
	 */

	public ICodeSegment genTableDelete(ICodeSegment codegenEnv)
			throws CodegenException, BadLibraryDefinitionException;

	/**
	 * Used to check if the servre referenced in this model represent the target
	 * visible server in the code generation environment. i.e whether clients
	 * eventual run time environment objects pointed to the same server
	 * definition.
	 * 
	 * @throws BadLibraryDefinitionException
	 */

	public boolean equalsDatabaseServer(IServer testServer,
			IPhysicalTable testTable) throws BadLibraryDefinitionException;
	/**
	 * Genrates the correct access path to the table instance. The access path
	 * represents in general either <libref>.<table_name> or
	 * <libref>"<schema>.<table_name>" depending on whether the table
	 * belongs to a schema of a DBMS. This variation of the call returns the
	 * correct access path for the class in whichn this method is defined. In
	 * cases where an access path to a server spawned session is request, the
	 * appropriate call should be made down the current sas session objects
	 * workspace object to return the server spawner path. see server tier for
	 * the various methods that may be invoked and usage suited to the caller.
	 * 
	 * @param codeGenEnvironment
	 *            - The code segment object for current code generation
	 *            environment state.
	 * @param forceLibname
	 *            - va value of true forces generation of the library instance
	 *            client libref relative to, and on, the fairentserver
	 * @param dstyp
	 *            - 1 if libname statement needs to be used in DS IN option 2 if
	 *            libname statement needs to be used in DS OUT option 3 if
	 *            libname statement needs to be used in DS 4OPTION option
	 * @param positionalOptionSet
	 *            - HashMap containing the positional options to be used on the
	 *            LIBNAME statement by the generatng server.
	 * @return - the ICodeSegment object corresponding to access path.
	 * @throws BadLibraryDefinitionException
	 */

	public ICodeSegment genAccessPath(	ICodeSegment codeGenEnvironment,
										boolean forceLibname,
										int dsTyp,
										Map positionalOptionSet,
										boolean writeRequired,
										boolean dbAliasChkMdr)
							throws MdException,
								RemoteException, 
								BadServerDefinitionException,
								BadLibraryDefinitionException,
								CodegenException, 
								ServerException;


	/**
	 * Generate the correct access path to the IPhysicalTable instance. The
	 * access path represents in general either <libref>.<table_name>
	 * or <libref>"<schema>.<table_name>" depending on whether the
	 * table belongs to a schema of a DBMS.
	 * 
	 * @param genEnv
	 *            - The code generation environment in which the access path is
	 *            generated.
	 * @param forceLibname
	 *            - va value of true forces generation of the library instance
	 *            client libref relative to, and on, the fairentserver
	 * @param dstyp
	 *            - 1 if libname statement needs to be used in DS IN option 2 if
	 *            libname statement needs to be used in DS OUT option 3 if
	 *            libname statement needs to be used in DS Option option.
	 * @param positionalOptionSet
	 *            - HashMap containing the positional options to be used on the
	 *            LIBNAME statement by the generatng server.
	 * @param writeRequired
	 *            - va value of true forces generation of the library instance
	 *            libname statement. Used only when forceLibName is set to true
	 * @param chkAliasFromDbRepository
	 * 			- va value of true forces checking of dbalias option. otherwise false.
	 */
	public StringBuffer getAccessPath(	ICodeGenerationEnvironment genEnv,
										boolean forceLibname,
										int dsTyp,
										Map positionalOptionSet,
	    								boolean writeRequired,
										boolean chkAliasFromDbRepository)
							throws MdException, 
								RemoteException,
								BadServerDefinitionException,
								BadLibraryDefinitionException,
								CodegenException,
								ServerException;


	/**
	 * Resolves a server for this table starting from startServer, the same starting-point idea
	 * used by getCodeGenLibrary. It declares both BadLibraryDefinitionException and
	 * BadServerDefinitionException, because either the table's library or a server definition can
	 * be unusable. It differs from the no-argument getServer on the external table interface,
	 * which takes no start point.
	 */
	public IServer getServer(IServer startServer)
			throws BadLibraryDefinitionException,
			BadServerDefinitionException;



	/**
	 * Reports whether testTable and this table resolve to the same server when the search starts
	 * from startServer. The table comes first and the server second here. equalsDatabaseServer
	 * takes them in the opposite order, so arguments copied between the two calls must be swapped.
	 * Both definition exceptions are declared, as for getServer(IServer).
	 */
	public boolean isTableOnSameServer(	IPhysicalTable testTable, 	IServer startServer)
	throws BadLibraryDefinitionException, BadServerDefinitionException;


}
