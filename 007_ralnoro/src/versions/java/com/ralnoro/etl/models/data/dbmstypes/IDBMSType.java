/*
 * Declares what each database kind must provide so that generated code fits it, along with
 * constants that every implementation shares: numeric ids paired with display names, connection
 * types, replace-mode strings, fixed etls_ names for temporary tables, option names and
 * single-letter codes for unquoted names. DBMSTEMP_PATTERN matches "dbmstemp = value" in any
 * letter case inside an options string. Group 1 captures the keyword; group 2 captures either a
 * double-quoted text with its quotes or a run of characters up to whitespace or '*', so
 * "DBMSTEMP=yes x" gives group 2 "yes". Capability methods return booleans or strings that let
 * callers choose what to generate, and every gen method except genRereadExposure takes an
 * ICodeSegment and returns one. In the implementations shown, the returned segment is the one
 * passed in after text has been appended, so one program can be built up across many calls.
 */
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
import com.ralnoro.rio.MVAResultSet;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

// Defines how the code should be created for each dbms.
// The gen methods are allowed to throw a CodegenException if there is a problem. 
public interface IDBMSType
{

  // DBMS type ids
  public static final int   DB2_DBMS_TYPE = 1;
  /**
   * Each id has a matching *_NAME string in the next block, and an implementation reports one of
   * each; ODBCOTHERType, for example, returns GENERIC_DBMS_TYPE together with
   * GENERIC_DBMS_TYPE_NAME.
   */
  public static final int   EXCEL_DBMS_TYPE = 3;
  public static final int   INFORMIX_DBMS_TYPE = 4;
  public static final int   MYSQL_DBMS_TYPE = 5;
  public static final int   ACCESS_DBMS_TYPE = 6;
  public static final int   ORACLE_DBMS_TYPE = 7;
  public static final int   SAS_DBMS_TYPE = 9;
  public static final int   SQLSVR_DBMS_TYPE = 10;
  public static final int   SYBASE_DBMS_TYPE = 11;
  public static final int   TERADATA_DBMS_TYPE = 12;
  public static final int   XML_DBMS_TYPE = 13;
  public static final int   GENERIC_DBMS_TYPE = 14;
  public static final int   SASSPDS_DBMS_TYPE = 15;
  public static final int   NEOVIEW_DBMS_TYPE = 16;
  public static final int   NETEZZA_DBMS_TYPE = 17;
  public static final int   ASTER_DBMS_TYPE = 18;
  public static final int   SYBASEIQ_DBMS_TYPE = 19;
  public static final int   GREENPLUM_DBMS_TYPE = 20;
  public static final int   HADOOP_DBMS_TYPE = 21;

  // DBMS type names
  public static final String DB2_DBMS_TYPE_NAME = "DB2";
  /**
   * Names are plain text with spaces and mixed case, for example "My SQL" or "Hadoop via Hive",
   * and the generic type is called "Other", so any comparison against them has to match exactly,
   * spaces included.
   */
  public static final String EXCEL_DBMS_TYPE_NAME = "Excel";
  public static final String INFORMIX_DBMS_TYPE_NAME = "Informix";
  public static final String MYSQL_DBMS_TYPE_NAME = "My SQL";
  public static final String ACCESS_DBMS_TYPE_NAME = "Access";
  public static final String ORACLE_DBMS_TYPE_NAME = "Oracle";
  public static final String SAS_DBMS_TYPE_NAME = "SAS";
  public static final String SQLSVR_DBMS_TYPE_NAME = "SQL Server";
  public static final String SYBASE_DBMS_TYPE_NAME = "Sybase";
  public static final String TERADATA_DBMS_TYPE_NAME = "Teradata";
  public static final String XML_DBMS_TYPE_NAME = "XML";
  public static final String GENERIC_DBMS_TYPE_NAME = "Other";
  public static final String SASSPDS_DBMS_TYPE_NAME = "SAS SPDS";
  public static final String NEOVIEW_DBMS_TYPE_NAME = "NeoView";
  public static final String NETEZZA_DBMS_TYPE_NAME = "Netezza";
  public static final String ASTER_DBMS_TYPE_NAME = "Aster";
  public static final String SYBASEIQ_DBMS_TYPE_NAME = "Sybase IQ";
  public static final String GREENPLUM_DBMS_TYPE_NAME = "Greenplum";
  public static final String HADOOP_DBMS_TYPE_NAME = "Hadoop via Hive";

  // Connection Types
  public static final String ODBC_CONNECTION_TYPE = "ODBC";
  /**
   * getConnectionType returns a string such as these; ODBCOTHERType returns ODBC_CONNECTION_TYPE.
   */
  public static final String OLEDB_CONNECTION_TYPE = "OLEDB";

  //replace all rows type
  public static final String REPLACE_ALL_ROWS_DELETE = "Delete";
  public static final String REPLACE_ALL_ROWS_TRUNCATE = "Truncate";
  public static final String REPLACE_SIMULATE_TRUNCATE = "SimulateTruncate";
  public static final String REPLACE_ENTIRE_TABLE = "EntireTable";
  /**
   * An alias rather than a new value, so the default replace mode is the string "EntireTable".
   */
  public static final String DEFAULT_REPLACE_TYPE = REPLACE_ENTIRE_TABLE;

  //hardcoded names for temp tables for load processing
  public static final String TEMP_INDEX_TABLE_NAME = "etls_CIList";
  /**
   * These fixed names share the etls_ prefix with the macro variables that generated code reads,
   * such as &etls_indexName in ODBCOTHERType.dropSingleIndex.
   */
  public static final String TEMP_INDEX_TABLESPACE_TABLE = "etls_indexTablespace";
  public static final String NEWROWS_TABLE = "etls_newrecords";
  public static final String TABLESPACE_MACROVAR_PREFIX = "etls_TS";

  // Name of the option used to hold the additional options string
  public static final String OPTION_ADDITIONAL_OPTIONS = "OPTIONSTRING";

  // Name of the option used to hold the DBMSTEMP setting
  public static final String OPTION_DBMSTEMP = "DBMSTEMP";

  //look for dbms temp options in additional options
  public static final java.util.regex.Pattern DBMSTEMP_PATTERN = Pattern
      .compile("(?i)\\b(dbmstemp)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");

  // Unquoted name conversion options
  public static final String UNQUOTED_ACTION_NOTHING = "N";
  public static final String UNQUOTED_ACTION_UPCASE = "U";
  public static final String UNQUOTED_ACTION_LOWERCASE = "L";

  //Getters for the class
  
  /* Does the Dbms type support create index
   */
  public boolean isIndexSupported();

  /* Does the Dbms type support constraints
   */
  public boolean isConstraintSupported();

  /* Returns the name of the DBMS type
   */
  public String getDBMSTypeName();


  /* Returns the id of the DBMS type
   */
  public int getDBMSTypeID();


  /**
   * Gets the full name of quoted or unquoted table as needed by the Dbms type.
   */
  public String getDBMSTableName(ILibrary lib, String tableName, boolean quotesByDefault);

  /* 
   * Gets connection type required for the Dbms(Odbc, Oledb...) 
   * */
  public String getConnectionType();

  /**
   * Returns true if not null is treated as a constraint by the DBMS.
   */
  public boolean isNotNullIsConstraint();

  
  /**
   * The capability flags take no arguments, so an answer cannot depend on a particular table;
   * SPDEType.genTableDelete shows one in use, writing nothing when isDeleteTableSupported is
   * false.
   */
  public boolean isPassThroughSupported();

  public boolean isRandomAccessSupported();

  public boolean isDeleteAllRowsSupported();

  public boolean isTruncateSupported();

  public boolean isSimulateTruncateSupported();

  public boolean isUpsertSupported();

  /**
   * Declared without public, which changes nothing here because interface methods are implicitly
   * public.
   */
  boolean isNativeFunctionSetsSupported();

  boolean isModelManagerFunctionSetsSupported();

  /**
   * Takes the quoting setting, so the alias keyword can differ between quoted and unquoted table
   * names.
   */
  public String getTableAliasKeyword(boolean quoteTableNames);

  public boolean isMatchingSimpleIndexNameRequired();

  public boolean isRereadExposureRequired();

  public boolean isPassthruUsedForDropIndexes();
  public String getQuoteTypeForPassthru();

  // Get the types of constraints that can be dropped with an alter table statement
  // returns 
  //   "all" = all constraint types can be dropped
  //   "pk,fk,uk" = a list of any constraint types that can be dropped, each separated by commas
  //   "" = no constraint types can be dropped
  public String getConstraintTypesDroppable();

  /**
   * Returns an array, whereas getIndexesToCreate returns a List, so callers walk the two results
   * differently.
   */
  public IColumn[] getNotNullCols(IPhysicalTable tab);

  public String getPreferredReplaceType();

  //Template methods 
  public String getSchemaName(IServer ser, IPhysicalTable tab, boolean quot) throws BadLibraryDefinitionException;

  /**
   * changeCols and keyCols are raw Lists whose element type the compiler does not check;
   * implementations cast elements as they read them, as SPDEType does with indexes.
   */
  public ICodeSegment loadWithUpsert(ICodeSegment codegen, IPhysicalTable tab, List changeCols, boolean prelimSort, List keyCols, String tempTab,
      IDataTransform trans) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

  public ICodeSegment genMatchingRowsPrelim(ICodeSegment codegen);

  public ICodeSegment genLibname(ICodeSegment codegen, IPhysicalTable tab, boolean quot) throws CodegenException, BadLibraryDefinitionException, BadServerDefinitionException;

  /**
   * The only gen method that returns a boolean instead of the segment, so any text it writes
   * reaches the caller only through the codegen object passed in.
   */
  public boolean genRereadExposure(ICodeSegment codegen, IPhysicalTable tab) throws CodegenException, BadLibraryDefinitionException;

  public ICodeSegment genKeyedLookupStatement(ICodeSegment codegen, IPhysicalTable tab, IIndex idx, boolean incNull, String cols) throws CodegenException,
      BadLibraryDefinitionException;

  public String getSQLInsertOptions();

  /**
   * Takes no index argument; ODBCOTHERType's version names the index and table through the
   * etls_indexName and etls_indexTable macro variables, so the generated program must set both
   * before this statement runs.
   */
  public ICodeSegment dropSingleIndex(ICodeSegment codegen, IPhysicalTable tab) throws CodegenException, BadLibraryDefinitionException;

  public ICodeSegment dropIndexes(ICodeSegment codegen, IPhysicalTable tab, IIndex idx) throws CodegenException, BadLibraryDefinitionException;

  public ICodeSegment dropConstraints(ICodeSegment codegen, IPhysicalTable tab) throws RemoteException, MdException, BadLibraryDefinitionException,
      BadServerDefinitionException, CodegenException, ServerException;

  /**
   * In SPDEType a null indList means the table's own getIndexesToCreate list is used, and a
   * non-empty tempTabName replaces the table's name in the statements.
   */
  public ICodeSegment createIndexes2(ICodeSegment codegen, IPhysicalTable tab, List indList, String tempTabName) throws RemoteException, MdException,
      BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

  public ICodeSegment createConstraints(ICodeSegment codegen, IPhysicalTable tab) throws RemoteException, MdException, BadLibraryDefinitionException,
      BadServerDefinitionException, CodegenException, ServerException;

  public ICodeSegment deleteAllRows(ICodeSegment cs, IPhysicalTable tab, boolean usePassthrough) throws RemoteException, MdException, BadLibraryDefinitionException,
      BadServerDefinitionException, CodegenException, ServerException;

  public ICodeSegment drop(ICodeSegment codegen, IPhysicalTable tab, boolean usePassthrough) throws RemoteException, MdException, BadLibraryDefinitionException,
      BadServerDefinitionException, CodegenException, ServerException;


  public List getIndexesToCreate(IPhysicalTable tab);

  public ICodeSegment dropCI(ICodeSegment codegen, IPhysicalTable tab, boolean createConstraints, boolean usePassthrough, IIndex idx) throws RemoteException,
      MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;


  public ICodeSegment syncCIPreLoad(ICodeSegment codegen, IPhysicalTable tab, boolean syncCI, boolean loadAsAppend, boolean preloadCreate, boolean isRetry)
      throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

  public ICodeSegment syncCIPostLoad(ICodeSegment codegen, IPhysicalTable tab, IIndex idx, boolean preloadSyncCI, boolean syncCI, boolean preloadCreate,
      boolean withCI, boolean withKeys, boolean doFinish) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
      CodegenException, ServerException;

  /**
   * Returns a boolean rather than the segment, so any text it writes reaches the caller only
   * through the codegen object passed in.
   */
  public boolean syncCISetup(ICodeSegment codegen, IPhysicalTable tab, IIndex idx, String tempTabName) throws RemoteException, MdException,
      BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

  public ICodeSegment genQueryIndexesSQL(ICodeSegment codegen, IPhysicalTable tab, String tempName, boolean newTemp, boolean usePassthrough)
      throws CodegenException, BadLibraryDefinitionException;

  public ICodeSegment create(ICodeSegment cs, IPhysicalTable tab, boolean assvr, boolean verbose, boolean doCreate, boolean createMacros, String tempTabName,
      ITransform trans) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

  
  /**
   * Same inputs as the overload above plus a positions string.
   */
  public ICodeSegment create(ICodeSegment cs, IPhysicalTable tab, boolean assvr, boolean verbose, boolean doCreate, boolean createMacros, String tempTabName,
      ITransform trans, String positions) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

  // Back quote pieces of the name
  public String wrapInBackQuotes(String name);


  public String getIndexNamePrefix(IPhysicalTable tab);
  public boolean hasConstraints(IPhysicalTable tab);
  public boolean hasSingleConstraint(IPhysicalTable tab);

  public boolean hasIndexes(IPhysicalTable tab);

  // Method to create a special options collection for this type if neeeded
  public PhysicalTablePromptModelCollection getTableOptionCollectionInstance(IModel model, IObject table) throws IOException, ParserConfigurationException,
      SAXException, FileNotFoundException, RemoteException, MdException, ServerConnectionException, ServiceException;

  public ICodeSegment createIndexAndConstraintsConditionally(ICodeSegment cs, IPhysicalTable tab) throws RemoteException, MdException,
      BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

  boolean isDeleteTableSupported();

  boolean isTablespaceSupported();

  ICodeSegment genTableDelete(ICodeSegment cs, boolean usePassthrough, String tempTableName, String passwordOptions) throws BadLibraryDefinitionException,
      CodegenException, RemoteException, ServerException, MdException, BadServerDefinitionException;

  public boolean isDBMSTempSupported();

  public boolean isCreateTempIndexAndConstraintAfterLoad();

  public ICodeSegment genIndexTablespaceOptionMacroVariables(ICodeSegment cs, IPhysicalTable tab, String tempTabName) throws CodegenException,
      BadLibraryDefinitionException;

  public ICodeSegment genIndexTablespaceOption(ICodeSegment cs, IIndex idx);


  /**
   * genConnect and genDisconnect are separate calls on the same segment; statements that need the
   * connection are written between them.
   */
  public ICodeSegment genConnect(ICodeSegment cs, IPhysicalTable tab) throws CodegenException;

  public java.lang.StringBuffer getConnectUnformatted(ICodeSegment cs, IPhysicalTable lib) throws CodegenException;

  public ICodeSegment genDisconnect(ICodeSegment cs, IPhysicalTable tab) throws CodegenException;

  public ICodeSegment genCodeConditionCheck(ICodeSegment cs, String tableType, ITransform trans, IPhysicalTable originalTab) throws RemoteException, MdException,
      BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;

  /**
   * genExecuteBegin and genExecuteEnd take the same dbmsRef, and only the end call declares
   * CodegenException.
   */
  public ICodeSegment genExecuteBegin(ICodeSegment cs, IPhysicalTable lib, String dbmsRef);

  public ICodeSegment genExecuteEnd(ICodeSegment cs, IPhysicalTable lib, String dbmsRef) throws CodegenException;

  public ICodeSegment genGetNumRows(ICodeSegment cs, String tab, String tabLib, String numCols);

  public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment cs, IPhysicalTable lib) throws CodegenException;

  /**
   * This overload adds a StringBuffer of distinct columns to the begin call above.
   */
  public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment cs, IPhysicalTable lib, StringBuffer distinctCols) throws CodegenException;

  public ICodeSegment genEndSelectAllFromConnect(ICodeSegment cs, IPhysicalTable lib) throws CodegenException;

  public ICodeSegment genExecuteCommit(ICodeSegment cs, IPhysicalTable lib, String dbmsRef) throws CodegenException;

  public ICodeSegment genTruncate(ICodeSegment cs, IPhysicalTable lib) throws CodegenException, BadLibraryDefinitionException;

  public ICodeSegment genReplaceEntireTable(ICodeSegment cs, IPhysicalTable lib, boolean withConstraints, boolean withIndexes, boolean tempTabInput,
      String targetTabName, boolean createRereadExposure, ITransform trans) throws RemoteException, MdException, BadLibraryDefinitionException,
      BadServerDefinitionException, CodegenException, ServerException;

  /**
   * Builds query text as a StringBuffer instead of writing to a segment;
   * createNativeFunctionsFromQueryResults then reads the rows of an MVAResultSet and may throw
   * SQLException while doing so.
   */
  public StringBuffer getNativeFunctionSetsQuery(ILibrary lib, boolean quoteNames);

  public List createNativeFunctionsFromQueryResults(MVAResultSet rowIter) throws SQLException;

  /**
   * Also takes a list of native function sets, so this query can depend on them.
   */
  public StringBuffer getModelManagerFunctionSetsQuery(ILibrary lib, boolean quoteNames, List nativeFunctionSets);

  public StringBuffer getModelManagerProjectsQuery(ILibrary lib, boolean quoteNames);

  /**
   * Of the two getConnect overloads, only the table form declares BadLibraryDefinitionException.
   */
  public StringBuffer getConnect(ICodeSegment cs, IPhysicalTable lib) throws MdException, RemoteException, CodegenException, BadLibraryDefinitionException;

  public StringBuffer getConnect(ICodeSegment cs, ILibrary lib) throws MdException, RemoteException, CodegenException;

  public String getAdditionalConnectionOptions(ILibrary lib, String connectionType) throws MdException, RemoteException;

  /**
   * truncate declares a wider set of failures than genTruncate, including metadata, remote and
   * server exceptions.
   */
  public ICodeSegment truncate(ICodeSegment cs, IPhysicalTable lib) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
      CodegenException, ServerException;

  public ICodeSegment genscols(ICodeSegment cs, IPhysicalTable lib) throws CodegenException;

  public String getUnquotedTableNameAction();

  public String getDBCreateStatements(IPhysicalTable tab);
}
