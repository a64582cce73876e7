package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.groups.PromptGroupInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 
 * Presents physical data and runtime information about the actual table contained in a library.
 * <p>This interface is required by all modeled physical tables.</p>
*/
public interface IPhysicalTable extends ITable, IRelationalTable {
	
/** This is sent to listeners when an index has been added to the array. */
public static final String INDEX_ADDED = "PhysicalTable:IndexAdded";
/** This is sent to listeners when an index has been removed from the array. */
public static final String INDEX_REMOVED = "PhysicalTable:IndexRemoved";
/** This is sent to listeners when a key has been added to the array. */
public static final String KEY_ADDED = "PhysicalTable:KeyAdded";
/** This is sent to listeners when a key has been removed to the array. */
public static final String KEY_REMOVED = "PhysicalTable:KeyRemoved";
/** This is sent to listeners when a foreign key has been added to the array. */
public static final String FOREIGN_KEY_ADDED = "PhysicalTable:ForeignKeyAdded";
/** This is sent to listeners when a foreign key has been removed to the array. */
public static final String FOREIGN_KEY_REMOVED = "PhysicalTable:ForeignKeyRemoved";
/** This is sent to listeners when the SAS table name has changed. */
public static final String SAS_TABLE_NAME_CHANGED = "PhysicalTable:SASTableNameChanged";
/** This is sent to listeners when the DBMS view property is changed. */
public static final String DBMS_VIEW_CHANGED = "PhysicalTable:DBMSViewChanged";
/** This is sent to listeners when the Encrypted property is changed. */
public static final String ENCRYPTED_CHANGED = "PhysicalTable:EncryptedChanged";
/** This is sent to listeners when the Compressed property is changed. */
public static final String COMPRESSED_CHANGED = "PhysicalTable:CompressedChanged";
/** This is sent to listeners when the Library property is changed. */
public static final String LIBRARY_CHANGED = "PhysicalTable:LibraryChanged";
/** This is sent to listeners when the database schema property is changed. */
public static final String DATABASESCHEMA_CHANGED = "PhysicalTable:DatabaseSchemaChanged";
/** This is sent to listeners when the option model property is changed. */
public static final String OPTION_MODEL_CHANGED = "PhysicalTable:OptionModelChanged";
/** This is sent to listeners when the location type property is changed. */
public static final String LOCATION_TYPE_CHANGED = "PhysicalTable:LocationTypeChanged";
/** This is sent to listeners when the table option default model property is changed. */
public static final String OPTION_DEFAULT_CHANGED = "PhysicalTable:OptionDefaultChanged";
	
/** Indicates the location type mode is view. */
public static final String VIEW = "VIEW";
/** Indicates the location type mode is DATA. */
public static final String NOT_VIEW = "DATA";
/** Indicates the location type mode will process the same job source and target table. */
public static final String LOCATION_JOB_ALTERNATE = "JobAlternate";
/** Indicates the location type mode is none. */
public static final String LOCATION_NONE = "None";
/** Indicates the physical location. */
public static final String LOCATION_PHYSICAL = "Physical";

/** Create an index instance for this table.*/
public IIndex createNewIndex();

/** Return the ILibrary of this table.*/
public ILibrary getLibrary();
	
/** Return the libref for this table for a given server.*/
public String getLibref(IServer server) throws BadLibraryDefinitionException;

/** Return the library for this client based upon the code segment.*/
public ILibrary getClientLibrary(ICodeSegment segment) throws BadLibraryDefinitionException;

/** Return the library for this client based upon the server.*/
public ILibrary getClientLibrary(IServer server) throws BadLibraryDefinitionException;
	
/** Return the IDatabaseSchema of this table owner.*/
public IDatabaseSchema getDatabaseSchema(); 

/** Return the IIndex[] defined for this table.*/
public IIndex[] getIndexes();

/** Return an unmodifiable list of the IIndex defined for this table.*/
public List getIndexesList();

/** Return an unmodifiable list of the IIndex defined for this table that are not in a primary key constraint.*/
public List getIndexesNotInPrimaryKey();

/** Return an unmodifiable list of the IIndex defined for this table that are not in a unique key constraint.*/
public List getIndexesNotInUniqKeys();

/** Checks if index matches list of columns of unique key.*/
public boolean indexMatchesUniqueKey(IIndex anIndex, IKey aKey);

/** Checks if index matches list of columns provided.*/
public IIndex getIndexMatchingColumnsList(List aListOfColumns);	

/** Return the IKey[] defined for this table.*/
public IKey[] getKeys();

/** Return the IKey that is defined as the primary key for this table. It means the return value might be null.*/
public IKey getPrimaryKey();

/** Return an unmodifiable list of the IKey defined for this table.*/
public List getKeysList();

/** Return the IForeignKey[] that are defined for this table.*/
public IForeignKey[] getForeignKeys();

/** Return an unmodifiable list of the IForeignKey defined for this table.*/
public List getForeignKeysList();

/** Return true if column is in an index, foreign key, primary key, or alternate key.*/
public boolean isColumnUsedInConstraint(IColumn aColumn);

/** Return an IColumn[] of columns that have no missing value allowed.*/
public IColumn[] getNotNullCols();

/** Copy the contents of this object over to the specified destination object.*/
public void copy(IPhysicalTable aDestinationPhysicalTable);

/** Creates a map of deep copies of referenced metadata objects.*/
public Map deepCopy(IPhysicalTable aDestinationPhysicalTable) throws MdException;

/** Return true if this table is a DBMS view table.*/
public boolean isDBMSView();

/** Assign value indicating this is a DBMS view.*/
public void setDBMSView( boolean value );

/** Assign value indicating this table is encrypted.*/
public void setEncrypted( boolean value );

/** Assign value indicating this table is compressed.*/
public void setCompressed( boolean value );

/** Return true if this table is compressed.*/
public boolean isCompressed();

/** Return true if this table is encrypted.*/
public boolean isEncrypted();

/** Returns true if the location is a Web Stream.*/
public boolean isWebStream();

/** Return true if the location is specified to be on a remote server.*/
public boolean isRemoteToServer( IServer anIServerImpl) throws BadServerDefinitionException, BadLibraryDefinitionException;

/** Assign value indicating the name of the table as specified by the user.*/
public void setSASTableName( String value );

/** Assign value indicating the library of this table to the modeled table.*/
public void setLibrary( ILibrary value );

/** Return the value indicating the name of the table as specified by the user.*/
public String getSASTableName();

/** Return the library that will be printed for all code statements associated with this table. */
public ILibrary getCodeGenLibrary(IServer anIServerImpl) throws BadLibraryDefinitionException;

/** Return the name of the SAS engine used to access this data.*/
public IDBMSType getDBMSType(); 

/** Return the database management system specified for this table.*/
public String getDBMSProductName() throws BadLibraryDefinitionException; 

/** Returns true if this physical table contains a primary key, alternate key or foreign key.*/
public boolean hasConstraints();

/** Returns true if this physical table contains an index.*/
public boolean hasIndexes();

/** Generate the code statement that will access this table.*/
public ICodeSegment genAccessPath( ICodeSegment aCS ) throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

/** Generate the code statement that will access this table.*/
public ICodeSegment genAccessPath( ICodeSegment aCS, ITransformTableOptions transformOptions ) throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

/** Generate the code statement that will access this table with the given short or long form.*/
public ICodeSegment genAccessPath( ICodeSegment aCS, boolean longerForm, ITransformTableOptions transformOptions ) throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

/** Generate the code statement that will access this table with the given short or long form as well as if the naming
*  convention should be used to access the table.*/
public ICodeSegment genAccessPath( ICodeSegment aCS,
								   boolean longerForm,
								   int caller,
								   ITransformTableOptions transformOptions  ) throws MdException, RemoteException, BadServerDefinitionException,
																				     BadLibraryDefinitionException, CodegenException, ServerException;

/** Generate the code statement that will access this table with the given short or long form as well as 
*  the given attribute properties and if the naming convention should be used to access the table.*/
public ICodeSegment genAccessPath( ICodeSegment aCS,
								   boolean longerForm,
								   int       caller,
								   Map       attrProperties,
								   ITransformTableOptions transformOptions ) throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

/** Return the string access path associated with this output table.*/
public StringBuffer getAccessPath( ICodeGenerationEnvironment env, ITransformTableOptions transformOptions ) throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

/** Return the string access path associated with this output table.*/
public StringBuffer getAccessPath( ICodeGenerationEnvironment env, boolean longerForm, ITransformTableOptions transformOptions ) throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

/** Return the string access path associated with this output table and short or long form.*/
public StringBuffer getAccessPath( ICodeGenerationEnvironment env, boolean longerForm, int caller, ITransformTableOptions transformOptions ) throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

/** Return the string access path associated with this output table and short or long form 
*  as well as the requesting server.*/
public StringBuffer getAccessPath( ICodeGenerationEnvironment env, boolean longerForm, int caller, Map attrProperty, ITransformTableOptions transformOptions ) throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

/** Generate the code statement used to determine if this table exists.*/
public ICodeSegment genTableExist( ICodeSegment aCS ) throws CodegenException, BadLibraryDefinitionException;

/** Return the string referencing the work library's variable if in MP Connect mode.*/
public String getWorkTableName( IServer aCurrentServer, boolean professionalMode ) throws CodegenException, BadLibraryDefinitionException;

/** Return the code to download the table based upon the currently set remote server.*/
public StringBuffer getDownloadCode(IServer aRemoteServer, boolean genRegardless, ITransformTableOptions transformOptions ) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Return the code to download the table based upon the currently set remote server.*/
public StringBuffer getDownloadCode(IServer aRemoteServer, boolean genRegardless, int tableReferenceType, ITransformTableOptions transformOptions ) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Generate the code segment that will download this local table to the remote server.*/
public ICodeSegment genDownloadCode(ICodeSegment aCS, ITransformTableOptions transformOptions ) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Generate the code segment that will download this local table to the remote server using the genUniqueTableName flag.*/
public ICodeSegment genDownloadCode(ICodeSegment aCS, int genUniqueTableNameFlag, ITransformTableOptions transformOptions ) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Return the code to upload the table based upon the currently set remote server.*/
public StringBuffer getUploadCode( IServer aRemoteServer, boolean genRegardless, ITransformTableOptions transformOptions  ) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Return the code to upload the table based upon the currently set remote server.*/
public StringBuffer getUploadCode( IServer aRemoteServer, boolean genRegardless, int genUniqueTableNameFlag, ITransformTableOptions transformOptions ) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Generate the code segment that will upload this local table to the remote server.*/
public ICodeSegment genUploadCode( ICodeSegment aCS, ITransformTableOptions transformOptions ) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Generate the code segment that will upload this local table to the remote server using the genUniqueTableName flag.*/
public ICodeSegment genUploadCode( ICodeSegment aCS, int genUniqueTableNameFlag, ITransformTableOptions transformOptions ) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Generate the code for determining if the given table exists in the given work library.*/
public ICodeSegment genTableExist( ICodeSegment aCS, String aParmWorkLibref ) throws CodegenException, BadLibraryDefinitionException;					  

/** Return the String associated with interactive access to the model.*/
public StringBuffer getInteractiveAccessPath(ICodeGenerationEnvironment env) throws CodegenException, RemoteException, MdException, BadServerDefinitionException, BadLibraryDefinitionException;

/** Return the model mapping the table options to their Options Model.*/
public PhysicalTablePromptModelCollection getTableOptionCollection();

/** Assign the table option collection.*/
public void setTableOptionCollection( PhysicalTablePromptModelCollection aTableOptionCollection );

/** Return the string that will identify all the user table options. */
public String getTableOptions();

/** Return the string that will identify all the user table options. This string will contain default table options if the pBeingReferenced is false.*/
public String getTableOptions(boolean pBeingReferenced);

/** Return the string that will identify all the user table options. 
* This string will contain default table options if the pBeingReferenced is true and the pPathToTable is set to NULL,
* otherwise it will return null.*/
public String getTableOptions(boolean pBeingReferenced, String pPathToTable);

/** Return the string that will identify all the user table options. 
*  This string will contain default table options if the pBeingReferenced is true and the pPathToTable is set to NULL.
*  Parameter pAddOverrideDNF specifies if the overrideDBLINK is part of the table options for DNF.
*  In case of not DNF, the overrideDBLINK is added in getUserTableOptions.
*  otherwise it will return null.*/
public String getTableOptions(boolean pBeingReferenced, String pPathToTable, String pAddOverrideDNF);

/** Generate the code statement that will update the physical table metadata. NOTE: This is only applicable 
*  for a server that is not workspace.*/
public String getUpdateTableMetadataCode() throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Move this physical table from its current library to the specified library. If the old libref refers to the library given,
*  this means that the table only changed to a new physical location and the metadata is updated. If the ddl code needs to be generated
*  the last three parameters need to be set. If the old libref does not refer to the library given, this
*  means that the new location target is a different library. In this case a flag will indicate if the table should
*  be migrated to the new database. If a table is not migrated, the transformations may still be migrated. 
*  It will still migrate all dependencies of this table as well.*/
public void moveTableToLibrary(ICodeSegment aCodeSeg, ILibrary aLibrary,
							   boolean aOldLibrefRefersToLibrary, 
							   List aAssignedMetadataList, boolean aPutCodeOutputInMetadata, 
							   boolean aErrorCheckFlag ) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Move this physical table from its current library to the specified library. If the old libref refers to the library given,
*  this means that the table only changed to a new physical location and the metadata is updated. If the ddl code needs to be generated
*  the last three parameters need to be set. If the old libref does not refer to the library given, this
*  means that the new location target is a different library. In this case a flag will indicate if the table should
*  be migrated to the new database. If a table is not migrated, the transformations may still be migrated. 
*  It will still migrate all dependencies of this table as well. The tableMoveDDLCode parameter can specify the SQL code
*  to move a table in place of creating new DDL create table statement.*/
public void moveTableToLibrary(ICodeSegment aCodeSeg, ILibrary aLibrary, 
							   boolean aOldLibrefRefersToLibrary, 
							   List aAssignedMetadataList, boolean aPutCodeOutputInMetadata, 
							   boolean aErrorCheckFlag, String tableMoveDDLCode) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Move this physical table to the specified library as the 7-argument form does, optionally through the
*  temporary library and explicit pass-through, under the given temporary table name.*/
public void moveTableToLibrary(ICodeSegment aCodeSeg, ILibrary aLibrary, 
							   boolean aOldLibrefRefersToLibrary, 
							   List aAssignedMetadataList, boolean aPutCodeOutputInMetadata, 
							   boolean aErrorCheckFlag, String tableMoveDDLCode,
							   boolean useTempLibrary, boolean usePassThru, String tempTableName) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** The server of the database that the table's library points to, or null.*/
public IServer getDatabaseServer();

/** Generate the DDL Drop code statement for dropping this physical table*/
public ICodeSegment genTableDelete(ICodeSegment aCodeSeg) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Check if the physical table in ETL Object is on the same server as the database server.*/
public boolean equalsDatabaseServer(IServer aGivenServer, IPhysicalTable aPhysTable) throws BadLibraryDefinitionException;

/** Generate the code statement that will access this table with the given short or long form 
*  as well as the requesting server and text file option.*/
public ICodeSegment genAccessPath( ICodeSegment aCS, boolean longerForm, int caller, Map attrProperty, boolean textFileOK, boolean dbmsTypeOK, ITransformTableOptions transformOptions )
														                                       throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

/** Return the string access path associated with this output table and short or long form 
*  as well as the requesting server and text file option.*/
public StringBuffer getAccessPath( ICodeGenerationEnvironment env,
							       boolean longerForm,
								   int caller,
								   Map attrProperty,
								   boolean textFileOK, boolean dbmsTypeOK, ITransformTableOptions transformOptions ) 
															   throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException;

/** Return the server this table is on for the given server. It is on a server if a libname engine server can be determined
*  for the given libref assigned to the table. If not, then check if the physical table server is connected to the given server
*  and if so, return the physical table's server associated with this.*/								   
public IServer getServer(IServer givenServer) throws BadLibraryDefinitionException, BadServerDefinitionException;

/** Check if the physical table in ETL Object is on the same server as specified by the library.*/
public boolean isTableOnSameServer(IPhysicalTable physicalTable, IServer serverObject) throws BadLibraryDefinitionException, BadServerDefinitionException;

/** Get prompt collection with only the table prompts.*/
public PhysicalTablePromptModelCollection getTableOptionCollectionForTableOnly() throws IOException, ParserConfigurationException, SAXException,
                                                                                        FileNotFoundException, RemoteException, MdException, ServerException;

/** Get prompt collection for the table and the user's DNF metadata options.*/
public PhysicalTablePromptModelCollection getTableOptionCollectionForTransformTableOnly(ITransformTableOptions transformOptions) throws IOException, ParserConfigurationException, SAXException,
																										FileNotFoundException, RemoteException, MdException, ServerException;

/** Return the physical characteristics of this table. Available values follow:
*  <code>LOCATION_NONE</code> - Indicates a none physical type. 
*  <code>LOCATION_PHYSICAL</code> - Indicates a physical data type.</p>*/
public String getLocationType();

/** Assign the physical characteristics of this table. Available values follow:
*  <code>LOCATION_NONE</code> - Indicates a none physical type. 
*  <code>LOCATION_PHYSICAL</code> - Indicates a physical data type. 
*  This parameter value should match one of the array elements returned from calling getLocationTypes.</p>*/
public void setLocationType(String newLocationType);

/** Return the valid physical characteristics of a table.*/
public String[] getLocationTypes();

/** Returns the read table options for the physical table.*/
public String getReadTableOptions() throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Returns the read table options for the physical table.*/
public String getReadTableOptions(boolean getOutputOptions) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Returns the write table options.*/
public String getWriteTableOptions() throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Returns the write table options. The boolean getOutputOptions flag returns the default options if their values are true, and
*  this prompt model property getReadableOption() for each prompt model is set to true (we are overriding getReadableOption which is
*  used for the read options. For other output types the getReadableOption is used to set the properties.*/
public String getWriteTableOptions(boolean getOutputOptions, String exceptTheseOptions) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

/** Returns the library that will be used in the generated code. Note that if getLibrary is associated with a different
*  server but set to same server, the getCodeGenLibrary will be a different server (same as the server that is set in the getLibrary() model).*/
public ILibrary getLibraryForUseInJob();

/** Check for validity of index name. If the index name is unique, return true.*/
public boolean isIndexNameUnique(String idxName);

/** Sets the prompt group that holds the parameters of the table (copy puts the copied group on the new table).*/
public void setPromptGroup(PromptGroupInterface promptGroup);

}
