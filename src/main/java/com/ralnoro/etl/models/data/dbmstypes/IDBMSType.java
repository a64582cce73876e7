/*
 * Declares the contract each database-specific type implements, along with the constants its
 * implementations and callers share: numeric type IDs, display names, connection kinds, the four
 * ways to replace table rows, fixed temporary names, option keys with a pattern for one of them,
 * and codes for unquoted names. The methods fall into capability flags, name and query builders,
 * and code generators. Many generators take an ICodeSegment and the target IPhysicalTable and
 * return an ICodeSegment, while some return a boolean or StringBuffer instead. DBMSTypeFactory
 * hands out implementations by name.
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

/**
 * DBMSTypeFactory finds implementations by loading a class in this package named from the
 * upper-cased type name followed by Type, so a new implementation must follow that naming to be
 * reachable by name.
 */
public interface IDBMSType
{

    // DBMS types
    public static final int DB2_DBMS_TYPE = 1;
    /**
     * IDs run from 1 for DB2 up to 24; 2 and 8 are unassigned, so an array indexed by ID has empty
     * slots and a loop from 1 to 24 must skip those two.
     */
    public static final int EXCEL_DBMS_TYPE = 3;
    public static final int INFORMIX_DBMS_TYPE = 4;
    public static final int MYSQL_DBMS_TYPE = 5;
    public static final int ACCESS_DBMS_TYPE = 6;
    public static final int ORACLE_DBMS_TYPE = 7;
    public static final int SAS_DBMS_TYPE = 9;
    public static final int SQLSVR_DBMS_TYPE = 10;
    public static final int SYBASE_DBMS_TYPE = 11;
    public static final int TERADATA_DBMS_TYPE = 12;
    public static final int XML_DBMS_TYPE = 13;
    public static final int GENERIC_DBMS_TYPE = 14;
    public static final int SASSPDS_DBMS_TYPE = 15;
    public static final int NEOVIEW_DBMS_TYPE = 16;
    public static final int NETEZZA_DBMS_TYPE = 17;
    public static final int ASTER_DBMS_TYPE = 18;
    public static final int SYBASEIQ_DBMS_TYPE = 19;
    public static final int GREENPLUM_DBMS_TYPE = 20;
    public static final int HADOOP_DBMS_TYPE = 21;
    public static final int FEDERATION_SERVER_TYPE = 22;
    public static final int SASIOLA_TYPE = 23;
    public static final int SASHDAT_TYPE = 24;

    // DBMS type display names
    public static final String DB2_DBMS_TYPE_NAME = "DB2";
    public static final String EXCEL_DBMS_TYPE_NAME = "Excel";
    public static final String INFORMIX_DBMS_TYPE_NAME = "Informix";
    public static final String MYSQL_DBMS_TYPE_NAME = "My SQL";
    public static final String ACCESS_DBMS_TYPE_NAME = "Access";
    public static final String ORACLE_DBMS_TYPE_NAME = "Oracle";
    public static final String SAS_DBMS_TYPE_NAME = "SAS";
    /**
     * Display names such as this one are not factory keys: getDBMSType("SQL Server") builds a
     * class name ending in SQL SERVERType, finds no such class and returns a BaseDBMSType.
     */
    public static final String SQLSVR_DBMS_TYPE_NAME = "SQL Server";
    public static final String SYBASE_DBMS_TYPE_NAME = "Sybase";
    public static final String TERADATA_DBMS_TYPE_NAME = "Teradata";
    public static final String XML_DBMS_TYPE_NAME = "XML";
    public static final String GENERIC_DBMS_TYPE_NAME = "Other";
    public static final String SASSPDS_DBMS_TYPE_NAME = "SAS SPDS";
    public static final String NEOVIEW_DBMS_TYPE_NAME="NeoView";
    public static final String NETEZZA_DBMS_TYPE_NAME="Netezza";
    public static final String ASTER_DBMS_TYPE_NAME="Aster";
    public static final String SYBASEIQ_DBMS_TYPE_NAME = "Sybase IQ";
    public static final String GREENPLUM_DBMS_TYPE_NAME = "Greenplum";
    public static final String HADOOP_DBMS_TYPE_NAME = "Hadoop via Hive";
    public static final String FEDERATION_SERVER_TYPE_NAME ="Federation Server";
    public static final String SASIOLA_TYPE_NAME = "SAS LASR Analytic Server";
    public static final String SASHDAT_TYPE_NAME = "SAS Data in HDFS";

    //DBMS types for connection strings
    public static final String ODBC_CONNECTION_TYPE = "ODBC";
    /**
     * getConnectionType returns a String, so callers compare its result with these constants using
     * equals rather than ==.
     */
    public static final String OLEDB_CONNECTION_TYPE = "OLEDB";

    // the ways we can truncate DBMS tables
    public static final String REPLACE_ALL_ROWS_DELETE = "Delete";
    public static final String REPLACE_ALL_ROWS_TRUNCATE = "Truncate";
    public static final String REPLACE_SIMULATE_TRUNCATE = "SimulateTruncate";
    public static final String REPLACE_ENTIRE_TABLE = "EntireTable";
    /**
     * Aliases REPLACE_ENTIRE_TABLE, so it holds EntireTable, and changing that constant changes
     * the default as well.
     */
    public static final String DEFAULT_REPLACE_TYPE = REPLACE_ENTIRE_TABLE;

    /**
     * Fixed names not derived from any table, so every caller that uses one of them gets the same
     * text.
     */
    public static final String TEMP_INDEX_TABLE_NAME = "etls_CIList";
    public static final String TEMP_INDEX_TABLESPACE_TABLE = "etls_indexTablespace";
    public static final String NEWROWS_TABLE = "etls_newrecords";
    public static final String TABLESPACE_MACROVAR_PREFIX = "etls_TS";

    // DBMS specific table options
    public static final String OPTION_ADDITIONAL_OPTIONS = "OPTIONSTRING";
    // DBMS Temporary Storage Location
    public static final String OPTION_DBMSTEMP = "DBMSTEMP";
    /**
     * Group 1 captures the keyword dbmstemp in any case, matching OPTION_DBMSTEMP, and needs a
     * word boundary before it, so mydbmstemp=1 does not match. Group 2 captures the value after an
     * equals sign with optional spaces: a double-quoted run with its quotes, or else the
     * characters up to the first whitespace or asterisk. In DBMSTEMP=yes COMMIT=10 group 2 is yes;
     * in dbmstemp = "a b" it is "a b" with quotes; after a bare dbmstemp= it is empty.
     */
    public static final Pattern DBMSTEMP_PATTERN = Pattern.compile (
        "(?i)\\b(dbmstemp)" +
        "\\s*=\\s*" +
        "(\\\"[^\\\"]*\\\"|[^\\s*]*)"
        );

    /**
     * The three one-letter codes are distinct strings, and getUnquotedTableNameAction returns a
     * String, so tests against them use equals.
     */
    public static final String UNQUOTED_ACTION_NOTHING = "N"; 
    public static final String UNQUOTED_ACTION_UPCASE = "U";
    public static final String UNQUOTED_ACTION_LOWERCASE = "L";
    
    /**
     * Returns whether this DBMS type supports indexes.
     */
    public boolean isIndexSupported();
    /**
     * Declared apart from isIndexSupported, so a type can report indexes without constraints or
     * the reverse; code that emits constraints should check this flag itself.
     */
    public boolean isConstraintSupported();
    public String getDBMSTypeName();
    public int getDBMSTypeID();
    /**
     * Takes the library as well as the bare table name, plus a pass-through flag, so the returned
     * name can depend on all three; callers pass the flag that matches the code they are building.
     */
    public String getDBMSTableName(ILibrary library, String sTableName, boolean isPassthru);

    public String getConnectionType();
    public boolean isNotNullIsConstraint();
    public boolean isPassThroughSupported();
    public boolean isRandomAccessSupported();
    /**
     * Three of the four replace constants have a support flag among these, Delete, Truncate and
     * SimulateTruncate, while EntireTable, the default, has none.
     */
    public boolean isDeleteAllRowsSupported();
    public boolean isTruncateSupported();
    public boolean isSimulateTruncateSupported();
    public boolean isUpsertSupported();
    public boolean isNativeFunctionSetsSupported();
    public boolean isModelManagerFunctionSetsSupported();
    public String getTableAliasKeyword(boolean bOnUpdate);
    public boolean isMatchingSimpleIndexNameRequired();
    public boolean isRereadExposureRequired();
    public boolean isPassthruUsedForDropIndexes();
    public String getQuoteTypeForPassthru();
    public String getConstraintTypesDroppable();
    public IColumn[] getNotNullCols(IPhysicalTable proxTable);
    /**
     * Returns a plain String, so a result is only usable for choosing a strategy if it equals one
     * of the four replace constants.
     */
    public String getPreferredReplaceType();
    /**
     * Takes the server explicitly instead of reading it from the table, and fails with
     * BadLibraryDefinitionException when the library definition cannot be resolved.
     */
    public String getSchemaName(IServer mdoServer, IPhysicalTable physicalTable, boolean bUseMacroVar) throws BadLibraryDefinitionException;
    /**
     * attributeList and vKeys are raw Lists, so their element types are not checked at compile
     * time; a wrong element type surfaces only when an implementation casts it.
     */
    public ICodeSegment loadWithUpsert(ICodeSegment csLoadCode, IPhysicalTable physicalTable, List attributeList,
        boolean bCalledFromFirst, List vKeys, String sTableAlias, IDataTransform mdoTransformObject) throws
        RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;
    public ICodeSegment genMatchingRowsPrelim(ICodeSegment csTransform);
    public ICodeSegment genLibname(ICodeSegment csTransform, IPhysicalTable physicalTable, boolean bCalledByFirst) throws
        CodegenException, BadLibraryDefinitionException, BadServerDefinitionException;
    /**
     * Returns a boolean rather than the segment, so any code it writes reaches the caller only
     * through the segment passed in.
     */
    public boolean genRereadExposure(ICodeSegment csTransform, IPhysicalTable physicalTable)
        throws CodegenException, BadLibraryDefinitionException;
    public ICodeSegment genKeyedLookupStatement(ICodeSegment csGnbCode, IPhysicalTable physicalTable, IIndex index,
        boolean isRead, String sIdxDSName) throws CodegenException, BadLibraryDefinitionException;
    public String getSQLInsertOptions();

    /**
     * Takes only the table, whereas dropIndexes below also takes an IIndex.
     */
    public ICodeSegment dropSingleIndex(ICodeSegment csTransform, IPhysicalTable physicalTable)
        throws CodegenException, BadLibraryDefinitionException;

    public ICodeSegment dropIndexes(ICodeSegment csTransform, IPhysicalTable physicalTable, IIndex index)
        throws CodegenException, BadLibraryDefinitionException;

    public ICodeSegment dropConstraints(ICodeSegment csCode, IPhysicalTable physicalTable) throws 
          RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;
    /**
     * The table name is passed apart from physicalTable, so the name used need not be the table's
     * own.
     */
    public ICodeSegment createIndexes2(ICodeSegment cs, IPhysicalTable physicalTable,
        List vColumnsList, String sTableName)
        throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException;
    public ICodeSegment createConstraints(ICodeSegment cs, IPhysicalTable physicalTable)
        throws RemoteException, MdException, BadLibraryDefinitionException, 
            BadServerDefinitionException, CodegenException, ServerException;
    public ICodeSegment deleteAllRows(ICodeSegment csTransform, IPhysicalTable physicalTable, boolean isPassthru)
        throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException;
    public ICodeSegment drop(ICodeSegment csLoadCode, IPhysicalTable physicalTable,
        boolean isPassthru) throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException;
    /**
     * Returns a raw List whose element type the signature does not fix.
     */
    public List getIndexesToCreate(IPhysicalTable physicalTable);

    public ICodeSegment dropCI(ICodeSegment csTransform, IPhysicalTable physicalTable,
        boolean bAfterLoad, boolean bPassthru, IIndex mdoIndex) throws
            RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException;
    public ICodeSegment syncCIPreLoad(ICodeSegment csTransform, IPhysicalTable physicalTable,
        boolean bPassthru, boolean bReplaceAll, boolean bEntireTable, boolean isRestart)
        throws RemoteException, MdException, BadLibraryDefinitionException, 
            BadServerDefinitionException, CodegenException, ServerException;
    /**
     * Six booleans follow the index in a fixed order: pass-through, replace-all, entire-table,
     * unique, create-index, create-index-last; swapping two of them still compiles, so callers
     * must keep that order by hand.
     */
    public ICodeSegment syncCIPostLoad(ICodeSegment csTransform, IPhysicalTable physicalTable,
        IIndex index, boolean isPassthru, boolean isReplaceAll,
        boolean isEntireTable, boolean isUnique, boolean isCreateIndex, boolean isCreateIndexLast)
        throws RemoteException,  MdException, BadLibraryDefinitionException, 
            BadServerDefinitionException, CodegenException, ServerException;
    /**
     * Like genRereadExposure it returns a boolean, so its code goes only into the segment
     * argument.
     */
    public boolean syncCISetup(ICodeSegment csTransform, IPhysicalTable physicalTable,
        IIndex index, String sLibraryName) throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException;
    public ICodeSegment genQueryIndexesSQL(ICodeSegment code, IPhysicalTable physicalTable,
        String cppCursorName, boolean isPassthru, boolean bCreateMacroVariable) throws CodegenException, BadLibraryDefinitionException;

    /**
     * The two create overloads differ only in the trailing sPreloadCreateTemp string.
     */
    public ICodeSegment create(ICodeSegment csCode, IPhysicalTable physicalTable, 
        boolean isPassthru, boolean isTemp, boolean isPreLoad, 
        boolean bVerifyTableExists, String sTableName, ITransform mdoTransform)
        throws RemoteException, MdException,
        BadLibraryDefinitionException, BadServerDefinitionException,    
        CodegenException, ServerException;
    public ICodeSegment create(ICodeSegment csCode, IPhysicalTable physicalTable, 
        boolean isPassthru, boolean isTemp, boolean isPreLoad, 
        boolean bVerifyTableExists, String sTableName, ITransform mdoTransform, String sPreloadCreateTemp)
        throws RemoteException, MdException,
        BadLibraryDefinitionException, BadServerDefinitionException,    
        CodegenException, ServerException;

    // Indexes and Constraints
    public String wrapInBackQuotes(String sName);
    public String getIndexNamePrefix(IPhysicalTable physicalTable);
    public boolean hasConstraints(IPhysicalTable physicalTable);
    public boolean hasSingleConstraint(IPhysicalTable physicalTable);
    public boolean hasIndexes(IPhysicalTable physicalTable);
    /**
     * Declares the widest exception list here, eight types; FileNotFoundException and
     * RemoteException both extend IOException, so one catch of IOException covers three of them.
     */
    public PhysicalTablePromptModelCollection getTableOptionCollectionInstance(IModel mdlTable, IObject mdoDefinition)
        throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
            RemoteException, MdException, ServerConnectionException, ServiceException;
    public ICodeSegment createIndexAndConstraintsConditionally(ICodeSegment csCode, IPhysicalTable physicalTable)
        throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException;
    
    public boolean isDeleteTableSupported();
    public boolean isTablespaceSupported();
    /**
     * Takes the table and library as plain name strings rather than an IPhysicalTable, so it can
     * target a table that has no metadata object.
     */
    public ICodeSegment genTableDelete(ICodeSegment csTransform, boolean isTemp, String tableName, String libraryName)
            throws BadLibraryDefinitionException, CodegenException, RemoteException, ServerException, MdException, BadServerDefinitionException;
    public boolean isDBMSTempSupported();
    public boolean isCreateTempIndexAndConstraintAfterLoad ();
    public ICodeSegment genIndexTablespaceOptionMacroVariables(ICodeSegment cs, IPhysicalTable physicalTable, String sChoice) throws CodegenException, BadLibraryDefinitionException;
    public ICodeSegment genIndexTablespaceOption(ICodeSegment cs, IIndex index);

    public ICodeSegment genConnect(ICodeSegment cs, IPhysicalTable table) throws CodegenException;
    /**
     * Yields the connect text as a StringBuffer, while genConnect yields an ICodeSegment.
     */
    public StringBuffer getConnectUnformatted(ICodeSegment cs, IPhysicalTable table) throws CodegenException;
    public ICodeSegment genDisconnect(ICodeSegment cs, IPhysicalTable table) throws CodegenException;
    public ICodeSegment genCodeConditionCheck(ICodeSegment csTransform, String sName, ITransform transform, IPhysicalTable physicalTable)
        throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException;
    /**
     * Declares no checked exceptions, while its partner genExecuteEnd may throw CodegenException.
     */
    public ICodeSegment genExecuteBegin(ICodeSegment csTransform, IPhysicalTable physicalTable,
        String sName);
    public ICodeSegment genExecuteEnd(ICodeSegment csTransform, IPhysicalTable physicalTable, String sVariable) throws CodegenException;
    public ICodeSegment genGetNumRows(ICodeSegment csTransform, String sName, String sVariable, String sOptions);
    public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment csCode, IPhysicalTable physicalTable) throws CodegenException;
    /**
     * Same as the overload above plus a filter buffer.
     */
    public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment csCode, IPhysicalTable physicalTable, StringBuffer sbFilter) throws CodegenException;
    public ICodeSegment genEndSelectAllFromConnect(ICodeSegment csCode, IPhysicalTable physicalTable) throws CodegenException;
    public ICodeSegment genExecuteCommit(ICodeSegment csCode, IPhysicalTable physicalTable, String sVariable) throws CodegenException;
    public ICodeSegment genTruncate(ICodeSegment csCode, IPhysicalTable physicalTable) throws CodegenException, BadLibraryDefinitionException;
    public ICodeSegment genReplaceEntireTable(ICodeSegment csCode, IPhysicalTable physicalTable, boolean isPassthru, 
        boolean isTemp, boolean isPreLoad, String sTableName, boolean bVerifyTableExists, ITransform mdoTransform) throws RemoteException, MdException, 
        BadLibraryDefinitionException,  BadServerDefinitionException, CodegenException, ServerException;

    public StringBuffer getNativeFunctionSetsQuery(ILibrary library, boolean isUnique);
    /**
     * Pairs with the query builder by type: one returns query text, this one reads an MVAResultSet
     * and may throw SQLException while doing so.
     */
    public List createNativeFunctionsFromQueryResults(MVAResultSet rsResult) throws SQLException;

    /**
     * Needs a List of earlier results besides the library and uniqueness flag, unlike
     * getModelManagerProjectsQuery, which takes only those two.
     */
    public StringBuffer getModelManagerFunctionSetsQuery(ILibrary library, boolean isUnique, List modelManagerProjectsQueryResults);
    public StringBuffer getModelManagerProjectsQuery(ILibrary library, boolean isUnique);

    /**
     * The table overload also declares BadLibraryDefinitionException, which the library overload
     * does not.
     */
    public StringBuffer getConnect(ICodeSegment cs, IPhysicalTable table) throws MdException, RemoteException, CodegenException, BadLibraryDefinitionException;
    public StringBuffer getConnect(ICodeSegment cs, ILibrary library) throws MdException, RemoteException, CodegenException;
    public String getAdditionalConnectionOptions(ILibrary library, String addOptions) throws MdException, RemoteException;

    /**
     * Declares the full six-exception list, while genTruncate declares only CodegenException and
     * BadLibraryDefinitionException.
     */
    public ICodeSegment truncate(ICodeSegment csTransform, IPhysicalTable physicalTable)
        throws RemoteException, MdException, BadLibraryDefinitionException,
               BadServerDefinitionException, CodegenException, ServerException;

    public ICodeSegment genscols(ICodeSegment csTransform, IPhysicalTable physicalTable)
        throws CodegenException;

    /**
     * Compare the result with the UNQUOTED_ACTION constants using equals.
     */
    public String getUnquotedTableNameAction();
    /**
     * Returns a String and declares no exceptions, so any failure inside an implementation must
     * surface as an unchecked exception or in the returned text.
     */
    public String getDBCreateStatements(IPhysicalTable physicalTable);
}
