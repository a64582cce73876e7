package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Contract for a DBMS type: capability flags plus code generators for loading, indexing and
 * dropping tables. Implementations that lack a feature turn it off and return the code segment
 * unchanged (see NETEZZAType).
 */
public interface IDBMSType
{
  /**
   * Type IDs are not contiguous: 2 and 8 are not assigned. Don't use them as array indexes or loop
   * bounds. Each ID pairs with the *_DBMS_TYPE_NAME of the same prefix below.
   */
  public final static int DB2_DBMS_TYPE          = 1;
  public final static int EXCEL_DBMS_TYPE        = 3;
  public final static int INFORMIX_DBMS_TYPE     = 4;
  public final static int MYSQL_DBMS_TYPE        = 5;
  public final static int ACCESS_DBMS_TYPE       = 6;
  public final static int ORACLE_DBMS_TYPE       = 7;
  public final static int SAS_DBMS_TYPE          = 9;
  public final static int SQLSVR_DBMS_TYPE       = 10;
  public final static int SYBASE_DBMS_TYPE       = 11;
  public final static int TERADATA_DBMS_TYPE     = 12;
  public final static int XML_DBMS_TYPE          = 13;
  public final static int GENERIC_DBMS_TYPE      = 14;
  public final static int SASSPDS_DBMS_TYPE      = 15;
  public final static int NEOVIEW_DBMS_TYPE      = 16;
  public final static int NETEZZA_DBMS_TYPE      = 17;
  



  /* DBMS Type Names */
  public final static String DB2_DBMS_TYPE_NAME = "DB2";
  /**
   * Display names for the IDs above. They are not identifiers: some contain spaces ("My SQL", "SQL
   * Server", "SAS SPDS"), and GENERIC maps to "Other".
   */
  public final static String EXCEL_DBMS_TYPE_NAME = "Excel";
  public final static String INFORMIX_DBMS_TYPE_NAME = "Informix";
  public final static String MYSQL_DBMS_TYPE_NAME = "My SQL";
  public final static String ACCESS_DBMS_TYPE_NAME = "Access";
  public final static String ORACLE_DBMS_TYPE_NAME = "Oracle";
  public final static String SAS_DBMS_TYPE_NAME = "SAS";
  public final static String SQLSVR_DBMS_TYPE_NAME = "SQL Server";
  public final static String SYBASE_DBMS_TYPE_NAME = "Sybase";
  public final static String TERADATA_DBMS_TYPE_NAME = "Teradata";
  public final static String XML_DBMS_TYPE_NAME = "XML";
  public final static String GENERIC_DBMS_TYPE_NAME = "Other";
  public final static String SASSPDS_DBMS_TYPE_NAME = "SAS SPDS";
  public final static String NEOVIEW_DBMS_TYPE_NAME = "NeoView";
  public final static String NETEZZA_DBMS_TYPE_NAME = "Netezza";


  /*  Connection Types */

  public final static String ODBC_CONNECTION_TYPE = "ODBC";
  public final static String OLEDB_CONNECTION_TYPE = "OLEDB";

  /*  Table Properties Replace types*/

  public final static String REPLACE_ALL_ROWS_DELETE = "Delete";
  /**
   * Each replace strategy has a matching capability check in this interface:
   * isDeleteAllRowsSupported, isTruncateSupported and isSimulateTruncateSupported.
   */
  public final static String REPLACE_ALL_ROWS_TRUNCATE = "Truncate";
  public final static String REPLACE_SIMULATE_TRUNCATE = "SimulateTruncate";
  public final static String REPLACE_ENTIRE_TABLE = "EntireTable";

  /**
   * Points at REPLACE_ENTIRE_TABLE instead of repeating its text, so the default cannot drift from
   * the constant it names.
   */
  public final static String DEFAULT_REPLACE_TYPE = REPLACE_ENTIRE_TABLE;

  /* Names of various internal use tables */
  public final static String TEMP_INDEX_TABLE_NAME = "etls_CIList";
  /**
   * These names share the etls_ prefix with TABLESPACE_MACROVAR_PREFIX. Keep that prefix
   * consistent when adding new internal names.
   */
  public final static String TEMP_INDEX_TABLESPACE_TABLE = "etls_indexTablespace";
  public final static String NEWROWS_TABLE="etls_newrecords";
  
  public final static String TABLESPACE_MACROVAR_PREFIX="etls_TS";

  /* Actions to apply to unquoted table names before accessing the table.  */
  public static final String UNQUOTED_ACTION_NOTHING = "N"; //Don't do anything
  /**
   * One-letter codes returned by getUnquotedTableNameAction. ORACLEType selects UPCASE.
   */
  public static final String UNQUOTED_ACTION_UPCASE = "U"; //Upcase table name
  public static final String UNQUOTED_ACTION_LOWERCASE = "L"; //Lowercase table name


  /**
   * Does the platform support index creation?
   *
   * @return <code>true</code> if index creation is supported by the platform.
   */
  public boolean isIndexSupported();

 /**
   * Does the platform support constraint creation(PK, FK, unique keys)?
   *
   * @return <code>true</code> if constraint creation is supported by the platform.
   */
  public boolean isConstraintSupported();

  /**
   * Get the name of the DBMS/LEP that this code is for
   *
   * @return name of the dbms type
   */
  String getDBMSTypeName();

  /**
   * Get the integer value ID of the database type)
   *
   * @return id value of the database
   */
  int getDBMSTypeID();


  /**
  *Get the connection type
  *
  */
  public String getConnectionType();

  /**
   * Does this DBMS require that we exclude NULL values from generated where clauses
   * in order for the constraint (such as a 'foreign key' constraint) to be valid?
   *
   * @return <code>true</code> if the DBMS requires the constraint.
   */
  public boolean isNotNullIsConstraint();

  /**
   * Does the DBMS support with the use of passthrough options
   */
  public boolean isPassThroughSupported();

  /**
   * Does this DBMS support access to DBMS tables via the RANDOM access method and .NDX index tables??
   *
   * @return <code>true</code> if the DBMS supports random access
   */
  public boolean isRandomAccessSupported();

  /**
   * Does this DBMS support the "delete_all" option for libname code.
   *
   * @return <code>true</code> if the DBMS supports the "delete_all" option on libname statements
   */
  public boolean isDeleteAllRowsSupported();


  /**
   * Does this DBMS support the "truncate" command for deleting records in a table.
   *
   * @return <code>true</code> if the DBMS supports the "truncate" command
   */
  public boolean isTruncateSupported();

  /**
   * Does this DBMS support the macro that allows us to simulate truncate when it is not explicitly supported
   *
   * @return <code>true</code> if the DBMS supports the "simulate truncate" code
   */
  public boolean isSimulateTruncateSupported();


  /**
   * Does this DBMS support the 'upsert' option for DBMS updates?
   *
   * @return <code>true</code> if the DBMS supports upsert
   */
  boolean isUpsertSupported();

  /**
   * Returns the keyword to be used to alias table names.
   *
   * @return Keyword to be used to alias table names, properly capitalized.
   *  The return value may be empty (but not null) to indicate that no
   *  keyword should be used.
   */
  public String getTableAliasKeyword(boolean isTeradata);


  /** The "simple" index name is quoted if needed and  used in the CREATE INDEX command. The "Matching" simple index name must
   * match the PROC CONTENTS generated table names.  If this property is turned on, two calls are made to getSimpleIndexName:  one to create the
   * "Matching" index name and the other to create the index used in the CREATE INDEX command.
   *
   * @return <code>true</code> if a "Matching" unquoted index name is required.
   */
  public boolean isMatchingSimpleIndexNameRequired();

  /*
   * Is passthru support required to reread via a DBMS table insert.
   *
   */
  public boolean isRereadExposureRequired();


  /*
   * Is passthru used for dropping indexes?
   */
  public boolean isPassthruUsedForDropIndexes();

  /*
   * Quote types to be used when getting ready to execute a passthru.
   */
  public String getQuoteTypeForPassthru();

  /*
   *Get the constraint types need to be dropped
   */
  public String getConstraintTypesDroppable();

  /**
   * get all the not null columns for the table
   * @param table
   * @return IColumns A list of not null columns for the table
   */
  public IColumn[] getNotNullCols(IPhysicalTable table);

  /**
  * Get the preferred replace type for this DBMS.
  *
  * @return preferred replace type
  */
 public String getPreferredReplaceType();



 /**
  * Get the full table schema name (of form schema.table)
  *
  * @return full table schema name
  */
 public String getSchemaName(IServer server, IPhysicalTable table,
                            boolean isQuoted) throws BadLibraryDefinitionException;


 /**
  * Generate code to do upsert for a given table, given
  * the list of key columns and the list of columns to be updated
  * on the controlling dataTransform.
  *
  * @param codeSegment
  * @param keyColumns
  * @param isSubset
  * @param updateColumns
  * @param dataTransform
  * @return new code segment
  */
 public ICodeSegment loadWithUpsert(ICodeSegment codeSegment,
                   IPhysicalTable table,
                   List keyColumns,
                   boolean isSubset,
                   List updateColumns,
                   String insertTable,
                   IDataTransform dataTransform) throws RemoteException,
                                                        MdException,
                                                        BadLibraryDefinitionException,
                                                        BadServerDefinitionException,
                                                        CodegenException,
                                                        ServerException;

 /**
  * Declares no checked exceptions, unlike most generators here, so an implementation cannot report
  * a CodegenException from this method.
  */
 public ICodeSegment genMatchingRowsPrelim(ICodeSegment codeSegment);

 public ICodeSegment genLibname(ICodeSegment codeSegment,IPhysicalTable table, boolean isview)
          throws CodegenException, BadLibraryDefinitionException, BadServerDefinitionException;

 /**
  * Returns a flag rather than the segment, so any code it generates has to be written into the
  * passed codeSegment.
  */
 public boolean genRereadExposure(ICodeSegment codeSegment,IPhysicalTable table)
         throws CodegenException, BadLibraryDefinitionException;

 /**
  * The name of the new-rows table is passed in rather than taken from NEWROWS_TABLE, so the caller
  * decides which table is read.
  */
 public ICodeSegment genKeyedLookupStatement(ICodeSegment codeSegment,
                                             IPhysicalTable table,
                                             IIndex index,
                                             boolean foundNewRows,
                                             String newRowsTableName)
          throws CodegenException, BadLibraryDefinitionException;

 String getSQLInsertOptions();


 /*
  * generate code to drop a single CI
  */

  public ICodeSegment dropSingleIndex(ICodeSegment codeSegment, IPhysicalTable table)
  throws CodegenException, BadLibraryDefinitionException;

 
 /**
  * NETEZZAType, which turns index support off, returns the segment untouched. Callers must keep
  * using the returned segment and must not assume that code was emitted.
  */
 public ICodeSegment dropIndexes(ICodeSegment codeSegment, IPhysicalTable table,IIndex keepIndex)
         throws CodegenException, BadLibraryDefinitionException;

 
 /**
  * Like the other constraint and index generators, this can be a no-op for a DBMS whose
  * isConstraintSupported() is false.
  */
 public ICodeSegment dropConstraints(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException,MdException,BadLibraryDefinitionException,BadServerDefinitionException,CodegenException,ServerException;

 /*
  * Generate code to create indexes on a passed in table.
  *
  */
 public ICodeSegment createIndexes2(ICodeSegment codeSegment, IPhysicalTable altTable,List keyCols,String indexPrefix) throws RemoteException,MdException,BadLibraryDefinitionException,BadServerDefinitionException,CodegenException, ServerException;



 /**
  * NETEZZAType narrows the throws clause and emits nothing. Check isConstraintSupported() rather
  * than relying on output.
  */
 public ICodeSegment createConstraints(ICodeSegment codeSegment, IPhysicalTable altTable) throws RemoteException,MdException,BadLibraryDefinitionException,BadServerDefinitionException,CodegenException, ServerException;

 /*
  * generate code to delete all rows from the table
  */
 public ICodeSegment deleteAllRows(ICodeSegment codeSegment, IPhysicalTable table, boolean knownToExist) throws RemoteException, MdException, BadLibraryDefinitionException,BadServerDefinitionException, CodegenException,ServerException;


 /**
  * The knownToExist flag is passed as is to the implementation; this interface puts no condition
  * on it.
  */
 public ICodeSegment drop(ICodeSegment codeSegment, IPhysicalTable table, boolean knownToExist) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,CodegenException, ServerException;

 /*
  * Get the indexes of the passed in table that should be created.
  */
 public List getIndexesToCreate(IPhysicalTable passedInTable);


 /*
  * drop the CI for the keyed lookup
  */
 public ICodeSegment dropCI(ICodeSegment codeSegment, IPhysicalTable table, boolean isUseDBMSTemp, boolean isUpSert, IIndex index)  throws RemoteException,MdException,BadLibraryDefinitionException,BadServerDefinitionException,CodegenException, ServerException;

 /*
  * genreate code to do CI sync pre-load.
  */
 public ICodeSegment syncCIPreLoad(ICodeSegment codeSegment, IPhysicalTable table,boolean isUseDBMSTemp,boolean isUpSert, boolean isCIAlreadyExisted,boolean isLogCIMsg) throws RemoteException, MdException, BadLibraryDefinitionException,BadServerDefinitionException, CodegenException, ServerException;


 /*
  * genreate code to do CI sync post-load.
  */
 public ICodeSegment syncCIPostLoad(ICodeSegment codeSegment,IPhysicalTable table, IIndex index,
                                      boolean isUseDBMSTemp,
                                      boolean isUpSert,
                                      boolean isCIAlreadyExisted,
                                      boolean isLogCIMsg,
                                      boolean isCITableVarsAssigned,boolean isExcludeNonSubsettableCols) throws RemoteException, MdException, BadLibraryDefinitionException,BadServerDefinitionException, CodegenException, ServerException;

 /**
  * Unlike the other CI steps this returns a boolean instead of the segment, so its code goes into
  * passCS.
  */
 public boolean syncCISetup(ICodeSegment passCS, IPhysicalTable table,
     IIndex keyIndex, String keyFields) throws RemoteException, MdException,
     BadLibraryDefinitionException, BadServerDefinitionException,
     CodegenException, ServerException;


 /*
  * Generate code to query the indexes used by this table.
  */
 public ICodeSegment  genQueryIndexesSQL(ICodeSegment codeSegment, IPhysicalTable table,String indexPrefix,
      boolean isLoggingIndexInfo,
      boolean isUseTempDBMSTable) throws CodegenException, BadLibraryDefinitionException;

  /** Create interface.
  *
  * @param codeSegment
  * @param table
  * @param isVerbose
  * @param useOdbcPassThru
  * @param newIndexName
  * @return code segment
  */
 public ICodeSegment create(ICodeSegment codeSegment, IPhysicalTable table,
                            boolean isVerbose, boolean useOdbcPassThru, boolean useDatalineSnippets,boolean alsoGenCreateTableFirst, String newIndexName, ITransform transform)
     throws RemoteException,MdException,BadLibraryDefinitionException,BadServerDefinitionException,CodegenException, ServerException;


 /**
  * Create interface.
  *
  * @param codeSegment
  * @param table
  * @param isVerbose
  * @param useOdbcPassthru
  * @param newIndexName
  * @return code segment
  */
 public ICodeSegment create(ICodeSegment codeSegment, IPhysicalTable table,
                            boolean isVerbose, boolean useOdbcPassthru, boolean useDatalineSnippets,
                            boolean alsoCreateTableFirst, String newIndexName, ITransform transform, String altTableName)
     throws RemoteException,MdException,BadLibraryDefinitionException,BadServerDefinitionException,CodegenException, ServerException;



 /*
  * Wrap the name in back quotes.
  */
 public String wrapInBackQuotes(String name);

 /*
  * Return the name that will be attached to the front of the index names
  * used by the deploy job and prefix related macro variables.
  */
 public String getIndexNamePrefix(IPhysicalTable table);


 /*
  * Does this table have any indexes or constraints?
  */
 public boolean hasConstraints(IPhysicalTable table);
 /**
  * Kept separate from hasConstraints so callers can tell a single constraint apart and check
  * indexes on their own.
  */
 public boolean hasSingleConstraint(IPhysicalTable table);
 public boolean hasIndexes(IPhysicalTable table);

 /**
  * ORACLEType and NETEZZAType add their own option model on top of the inherited collection
  * instead of replacing it.
  */
 public PhysicalTablePromptModelCollection getTableOptionCollection(IModel model,IObject table)
      throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException, ServerConnectionException, ServiceException;

 public ICodeSegment createIndexAndConstraintsConditionally(ICodeSegment codeSegment,IPhysicalTable table) throws RemoteException,MdException,BadLibraryDefinitionException,BadServerDefinitionException,CodegenException, ServerException;


 /*
  * Is table Deletion supported at least via passthru
  */
 public boolean isDeleteTableSupported();

 /*
  * Is table Tablespace supported for table create and index creation
  */
 public boolean isTablespaceSupported();

 /*
  * genrate code to delete a table
  * @param codeSegment
  * @param isView
  * @param tableName
  * @param passwordOptions
  * @return
  * @throws BadLibraryDefinitionException
  * @throws CodegenException
  * @throws RemoteException
  * @throws ServerException
  * @throws MdException
  * @throws BadServerDefinitionException
  */
 public ICodeSegment genTableDelete(ICodeSegment codeSegment,boolean isView,String tableName,String passwordOptions) throws BadLibraryDefinitionException, CodegenException, RemoteException, ServerException, MdException, BadServerDefinitionException;


 /*
  * Does the DBMS support a temporary DBMS table?
  */
 public boolean isDBMSTempSupported();

 /*
  * Generate code to regsiter the tablespace option macrovar
  *
  * @param codeSegment
  * @param table
  * @param passedInTablespaceName
  * @return
  * @throws CodegenExcepton
  * @throws BadLibaryDefinitionException
  */
 public ICodeSegment genIndexTablespaceOptionMacroVariables(ICodeSegment codeSegment,IPhysicalTable table,String passedInTablespaceName) throws CodegenException, BadLibraryDefinitionException;

 /**
  * Works on one index and declares no checked exceptions, so any failure here has to surface as an
  * unchecked exception.
  */
 public ICodeSegment genIndexTablespaceOption(ICodeSegment codeSegment,IIndex index);

 /*
  * generate code to connect to a dbms table via the name of the table
  * @param cs
  * @param table
  * @return
  */
 public ICodeSegment genConnect(ICodeSegment cs,IPhysicalTable table) throws CodegenException;

 /**
  * Counterpart of genConnect. Emit it for the same table after the code that used the connection.
  */
 public ICodeSegment genDisconnect(ICodeSegment cs,IPhysicalTable table) throws CodegenException;


 /*
  * generate code that will do the code condition "or false" check
  */
 public ICodeSegment genCodeConditionCheck(ICodeSegment cs,
          String datalineSnippetThemeName,
          ITransform transform,
          IPhysicalTable table) throws RemoteException,MdException,BadLibraryDefinitionException,BadServerDefinitionException,CodegenException, ServerException;

 /*
  * generate code to begin the execute block
  */
 public ICodeSegment genExecuteBegin(ICodeSegment cs,IPhysicalTable table,String passedInNickName);

 /*
  * generate code to end the execute block
  */
 public ICodeSegment genExecuteEnd(ICodeSegment cs,IPhysicalTable table,String passedInNickName) throws CodegenException;

 /*
  * Generate code to set runint var to the result from querying the DBMS
  * table for a dummy value.
  */
 public ICodeSegment genGetNumRows(ICodeSegment cs,String nickName,String whereClause,String newNodeName);

 /*
  * generate code to begin the select of the data
  */
 public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment cs,IPhysicalTable table) throws CodegenException;
 /**
  * Overload that also receives a buffer of WITH-clause columns. The version without it remains for
  * callers that have none.
  */
 public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment cs,IPhysicalTable table,StringBuffer withClauseColumns) throws CodegenException;


 /**
  * generate code to end the select of the data
  * @param cs
  * @param table
  * @return
  * @throws CodegenException
  */
 public ICodeSegment genEndSelectAllFromConnect(ICodeSegment cs,IPhysicalTable table) throws CodegenException;


 /**
  * generate code to execute a commit
  *
  * @param cs
  * @param table
  * @return
  * @throws CodegenException
  */
 public ICodeSegment genExecuteCommit(ICodeSegment cs,IPhysicalTable table,String passedInNickName) throws CodegenException;

 /**
  * Separate from genExecuteCommit and takes no nickname argument, so it cannot be pointed at a
  * different connection name.
  */
 public ICodeSegment genExecuteCommitToUnlock(ICodeSegment cs, IPhysicalTable table) throws CodegenException;


 /**
   * Generate code to truncate a given table
   *
   * @param cs
   * @param table
   * @return
   * @throws CodegenException
   */
  public ICodeSegment genTruncate(ICodeSegment cs,IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException;

  /*
   *Generate code to do the replace entire table which is "drop" "create" "load" in one shot
   */
  public ICodeSegment genReplaceEntireTable(ICodeSegment codeSegment, IPhysicalTable table,
                                            boolean isDropFirst,
                                            boolean isCreateFirst,
                                            boolean isUseImport,
                                            String tableName,
                                            boolean isUpsert,
                                            ITransform transform
                                            ) throws RemoteException,MdException,BadLibraryDefinitionException,BadServerDefinitionException,CodegenException, ServerException;


/*
 * Generate the standard connect statement with all of the connection properties included in the order that
 * details are added by most server types.
 *
 * @param Code Segment
 * @param IPhysicalTable
 * @return StringBuffer
 */
  public StringBuffer getConnect( ICodeSegment cs, IPhysicalTable table ) throws MdException, RemoteException, CodegenException, BadLibraryDefinitionException;

/*
 * Generate the standard connect statement with all of the connection properties included in the order that
 * details are added by most server types.
 *
 * @param Code Segment
 * @param ILibrary
 * @return StringBuffer
 */
  public StringBuffer getConnect( ICodeSegment cs, ILibrary library ) throws MdException, RemoteException, CodegenException;

  /*
   * Set additional SQL table option
   */

  public String getAdditionalConnectionOptions(ILibrary library, String tableQualifiedName) throws MdException, RemoteException;

  /**
   * Generate code to truncate the passed-in table
   * @param codeSegment
   * @param table
   * @return
   * @throws RemoteException
   * @throws MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;
   */
  public ICodeSegment truncate(ICodeSegment codeSegment,IPhysicalTable table) throws RemoteException, MdException, BadLibraryDefinitionException,BadServerDefinitionException,CodegenException, ServerException;


  /*Generate code to create pre-defined scols*/
  public ICodeSegment genscols(ICodeSegment cs,IPhysicalTable table) throws CodegenException;

  /*
   * Action to apply to unquoted table names (one of the UNQUOTED_ACTION_* values).
   */
  public String getUnquotedTableNameAction();

  /**
   * Generate statements for creating this table.
   * @param table The table being created, with all of the properties so
   *  that the appropriate create statement can be generated.
   * @return The statements for creating the table.
   */
  public String getDBCreateStatements(IPhysicalTable table);

} // IDBMSType interface
