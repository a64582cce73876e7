package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransform;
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

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Interface for getting the DBMS-specific SAS code.
 * <p>Note: Methods that return ICodeSegment return the same object, so it's not
 * necessary to assign the result of these methods.</p> 
 */
public interface IDBMSType
{

	/**
	 * Replace type that deletes the rows. These values are compared as strings, so their spelling
	 * must not change.
	 */
	final static String REPLACE_ALL_ROWS_DELETE = "Delete";

	/**
	 * Replace type that uses the TRUNCATE statement. It is meaningful only where
	 * isTruncateSupported is true.
	 */
	final static String REPLACE_ALL_ROWS_TRUNCATE = "Truncate";

	/**
	 * Replace type that simulates truncation instead of issuing TRUNCATE. It applies where
	 * isSimulateTruncateSupported is true.
	 */
	final static String REPLACE_SIMULATE_TRUNCATE = "SimulateTruncate";
	
	/**
	 * Replace type that replaces the whole table, as genReplaceEntireTable does.
	 */
	final static String REPLACE_ENTIRE_TABLE = "EntireTable";

	/**
	 * Same value as REPLACE_ENTIRE_TABLE, so a comparison against either one matches.
	 */
	final static String DEFAULT_REPLACE_TYPE = REPLACE_ENTIRE_TABLE;
	
    /**
     * Fixed work table name for the index list. Every generated step that uses it shares the same
     * name.
     */
    static final String TEMP_INDEX_TABLE_NAME = "etls_CIList";
    //name of table used to store tablespaces while dropping and creating ci
    static final String TEMP_INDEX_TABLESPACE_TABLE = "etls_indexTablespace";
    //name of table used to load records to be inserted into a table
    static final String NEWROWS_TABLE = "etls_newrecords";
    //tablespace macro variable prefix (example: etls_TS00)
    static final String TABLESPACE_MACROVAR_PREFIX = "etls_TS";

    //the default actions for the DBMS for unquoted source code
    static final String UNQUOTED_ACTION_NOTHING = "N";
    /**
     * Unquoted names are upper-cased. The DB2 types set this.
     */
    static final String UNQUOTED_ACTION_UPCASE = "U";
    /**
     * Unquoted names are lower-cased. INFORMIXType sets this.
     */
    static final String UNQUOTED_ACTION_LOWERCASE = "L";

	/**
	 * Does this DBMSType support Indexes?
	 * 
	 * @return true if indexes are supported.
	 */
	public boolean isIndexSupported();
    /**
     * Does this DBMSType support Constraints?
     * 
     * @return true if Constraints are supported.
     */
	public boolean isConstraintSupported();
	/**
	 * Does this DBMS Type support the mechanism for issuing a Not Null 
     * constraint? Only applies if constraints are supported.
	 * @return true if DBMS supports explicit not-null constraints, otherwise
     * false 
	 */
	public boolean isNotNullIsConstraint();
    
    /**
     * Does the DBMS support Pass-through SQL?
     * returns true if supported, otherwise false.
     */
    public boolean isPassThroughSupported();
    /**
     * Does the DBMS support random access?
     * @return true if random access is supported.
     */
    public boolean isRandomAccessSupported();
    /**
     * Whether the DBMSSubType supports deleting all rows.
     * @return true if delete all rows is supported for this DBMS type.
     */
    public boolean isDeleteAllRowsSupported();
    /**
     * Does this DBMSType support Truncate? This does not refer to 
     * simulating truncate SQL, but to the *statement* truncate.
     * @return true if truncate is supported.
     */
    public boolean isTruncateSupported();
    /**
     * Does this DBMSType support simulating TRUNCATE?
     * @return true if simulating truncate is supported.
     */
    public boolean isSimulateTruncateSupported();

    /**
     * Does this DBMSType support Upsert?
     * @return true if upsert is supported.
     */
    public boolean isUpsertSupported();

	/**
	 * Get the keyword to alias a table in SQL.
	 * @param inProcedure if true, this keyword will be used in a procedure call.
	 * @return table alias keyword.
	 */
	public String getTableAliasKeyword(boolean inProcedure);

    /**
     * @return whether simple index name match is required, such as for the Drop Index statement
     */
    public boolean isMatchingSimpleIndexNameRequired();


    /**
     * Does this DBMS Type require a reread after dropping indexes?
     *
     * @return true if rereadexposure is required
     */
    public boolean isRereadExposureRequired();

    /**
     * @return true if pass-through SQL is used to drop indexes.
     */
    public boolean isPassthruUsedForDropIndexes();

    /**
     * @return the quote type for use in pass-through SQL
     */
    public String getQuoteTypeForPassthru();

    /**
     * Get the constraint types droppable in a string.
     * @return the droppable constraint types
     */
    public String getConstraintTypesDroppable();

    /**
     * Get not null columns.
     * @param table
     * @return the not null columns
     */
    public IColumn[] getNotNullCols(IPhysicalTable table);

    /**
     * Get a preferred form of update statement.
     * @return preferred replace type.
     */
    public String getPreferredReplaceType();

    /**
     * Get the schema name for a table. Some DBMSTypes may alter the schema
     * name to be valid in SQL.
     * @param server
     * @param table
     * @param defaultquotingUsed
     * @return the schema name
     * @throws BadLibraryDefinitionException
     */
	public String getSchemaName(IServer server, IPhysicalTable table, boolean defaultquotingUsed)
    throws
        BadLibraryDefinitionException;

    /**
     * Load with upsert.
     *
     * @param cs
     * @param stagingTable
     * @param updateCols
     * @param replaceAllRows
     * @param matchValuesList
     * @param ROWMATCH_TABLE
     * @param xForm
     * @return Code segment
     */
    public ICodeSegment loadWithUpsert(
        ICodeSegment cs,
        IPhysicalTable stagingTable,
        List updateCols,
        boolean replaceAllRows,
        List matchValuesList,
        String ROWMATCH_TABLE,
        ITransform xForm)
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Things needed to be generated before doing the actual indexes
     * matching should be done here.
     * @param cs
     * @return Code segment
     */
    public ICodeSegment genMatchingRowsPrelim(ICodeSegment cs);

    /**
     * Generate the libname statement.
     *
     * @param cs
     * @param table
     * @param isRead
     * @return Code segment
     * @throws CodegenException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     */
    public ICodeSegment genLibname(
            ICodeSegment cs, IPhysicalTable table, boolean isRead)
    throws
        CodegenException,
        BadLibraryDefinitionException,
        BadServerDefinitionException;

    /**
     * Generate an option that causes a step to reread the table prior to
     * creating indexes.
     *
     * @param cs
     * @param table
     * @throws CodegenException
     * @throws BadLibraryDefinitionException
     * @return true if a rereadexposure statement was generated, otherwise
     * false.
     */
    public boolean genRereadExposure(ICodeSegment cs, IPhysicalTable table)
        throws  CodegenException,
                BadLibraryDefinitionException;

    /**
     * Generate a proc SQL call to read into a table using a keyed lookup
     * from another table.
     *
     * @param cs Code segment into which SAS code will be added
     * @param table Table with the needed data
     * @param keyCI CI to use to find needed data
     * @param orderBreakOnLast True if an ORDER BY should be added to the end
     * of the SELECT statement
     * @return Code segment
     * @throws CodegenException An exception with the SAS code or table
     * @throws BadLibraryDefinitionException An exception with the table's library
     */
    public ICodeSegment genKeyedLookupStatement(
        ICodeSegment cs, IPhysicalTable table, IIndex keyCI,
        boolean orderBreakOnLast, String rowLookupTableAlias )
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Get SQL Insert options specific to this DBMSType.
     * @return the SQL insert options
     */
    public String getSQLInsertOptions();
 
    /**
     * Drop an index from a table. Used when updating an index.
     *
     * @param cs Code segment into which SAS code will be added
     * @param table Table from which the index will be dropped
     * @return Code segment
     * @throws CodegenException                      An exception with the SAS code or table
     * @throws BadLibraryDefinitionException         An exception with the table's library
     */
    public ICodeSegment dropSingleIndex(
            ICodeSegment cs, IPhysicalTable table)
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Drop indexes from a table.
     *
     * @param cs Code segment into which SAS code will be added
     * @param table Table from which the index will be dropped
     * @return Code segment
     * @throws CodegenException                      An exception with the SAS code or table
     * @throws BadLibraryDefinitionException         An exception with the table's library
     */
    public ICodeSegment dropIndexes(
       ICodeSegment cs, IPhysicalTable table, IIndex keepThisIndex)
      throws
          CodegenException,
          BadLibraryDefinitionException;

    /**
     * Drop constraints from a table.
     * @param cs
     * @param table
     * @return Code segment
     */
    public ICodeSegment dropConstraints(ICodeSegment cs, IPhysicalTable table)
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Create indexes for a table.
     *
     * @param cs Code segment into which SAS code will be added
     * @param table Table to get the indexes from
     * @param indexes alternative list of indexes
     * @param tempTableName alternative table name
     * @return Code segment
     * @throws CodegenException An exception with the SAS code or table
     * @throws BadLibraryDefinitionException An exception with the table's library
     */
    public ICodeSegment createIndexes2(
            ICodeSegment cs,
            IPhysicalTable table,
            List indexes,
            String tempTableName)
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Create constraints for a table.
     * @param cs
     * @param table
     * @return Code segment
     */
    public ICodeSegment createConstraints(ICodeSegment cs, IPhysicalTable table)
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Delete all rows from a table. This is called during Replace.
     * 
     * @param cs
     * @param table
     * @param supportsTruncate Whether truncate is to be used.
     * @return Code segment
     * @throws CodegenException
     * @throws BadLibraryDefinitionException
     */
    public ICodeSegment deleteAllRows(ICodeSegment cs, IPhysicalTable table, boolean supportsTruncate)
        throws CodegenException,
               BadLibraryDefinitionException;

    /**
	 * Generate code to drop a table.
	 * 
	 * @param cs
	 *            Code segment into which SAS code will be added
	 * @param table
	 *            Table to drop
     * @param forceDelete Force the table to be deleted
	 * @return Code segment
	 * @throws CodegenException
	 *             An error with the SAS job or table
	 * @throws BadLibraryDefinitionException
	 *             An error with the library
	 */
    public ICodeSegment drop(ICodeSegment cs, IPhysicalTable table, boolean forceDelete)
	    throws CodegenException, BadLibraryDefinitionException;

    /**
     * Get the indexes to create for a table.
     * @param table
     * @return list of indexes
     */
    public List getIndexesToCreate(IPhysicalTable table);

    /**
     * Drop a composite index.
     *
     * @param cs
     * @param table
     * @param dropPreLoad Whether to drop the index pre load or post load.
     * @param forReplace Whether this is part of a replace operation.
     * @param index
     * @throws CodegenException
     * @throws BadLibraryDefinitionException
     * @return Code segment
     */
    public ICodeSegment dropCI(
             ICodeSegment cs, IPhysicalTable table,
             boolean dropPreLoad,
             boolean forReplace,
             IIndex index)
         throws  CodegenException,
                 BadLibraryDefinitionException;

    /**
     * Drops indexes and constraints before loading data to the table.
     * @param cs
     * @param table
     * @param dropIndexes
     * @param dropConstraints
     * @param forLoad
     * @param forReplace
     * @return Code segment
     * @throws CodegenException
     * @throws BadLibraryDefinitionException
     */
    public ICodeSegment syncCIPreLoad(
             ICodeSegment cs, IPhysicalTable table,
             boolean dropIndexes,
             boolean dropConstraints,
             boolean forLoad,
             boolean forReplace)
         throws CodegenException, BadLibraryDefinitionException;

    /**
     * Recreate CIs and constraints after load.
     * @param cs
     * @param table
     * @param keyCI
     * @param recreateIndexes
     * @param recreateConstraints
     * @param isDropRationalizationEnabled
     * @param isInLoadEvent
     * @param forReplace
     * @param isTempCIRequired
     * @return Code segment
     * @throws CodegenException
     * @throws BadLibraryDefinitionException
     */
    public ICodeSegment syncCIPostLoad(ICodeSegment cs, IPhysicalTable table,
            IIndex keyCI,
            boolean recreateIndexes, boolean recreateConstraints,
            boolean isDropRationalizationEnabled, boolean isInLoadEvent,
            boolean forReplace, 
            boolean isTempCIRequired)
    throws
        CodegenException, BadLibraryDefinitionException;

    /**
     * Setup code for dropping and creating indexes, DBMS-specific.
     * @param cs
     * @param table
     * @param keyCI
     * @param objName
     * @return true if setup code was generated
     */
    public boolean syncCISetup(ICodeSegment cs, IPhysicalTable table,
                            IIndex keyCI, String objName)
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Generate the native SQL (wrapped in a proc SQL call) to query 
     * for the names of indexes in a particular table.
     * 
     * @return Code segment
     */
    public ICodeSegment genQueryIndexesSQL(ICodeSegment cs, 
    		 								 IPhysicalTable pt,
    										 String objName,
    										 boolean useLst,
    										 boolean onlyTableAndColumns)
    throws CodegenException, BadLibraryDefinitionException;
    
	/**
	 * Creates a table.
	 *
	 * @param cs Code segment
	 * @param table Table being created
	 * @param inStatement If true, include all keywords (such as create)
	 * @param needToQuoteColumns True if the code needs to quote column names
	 * @param isTempTable If true, the table is a temporary table
	 * @param wantLabels If true, the SAS code labels the columns
	 * @return Code segment
	 * @throws BadLibraryDefinitionException An exception with the table's library
     */
    public ICodeSegment create(
                 ICodeSegment cs, IPhysicalTable table,
                 boolean inStatement,
                 boolean needToQuoteColumns,
                 boolean isTempTable,
                 boolean wantLabels,
                 String optStatement,
                 ITransform xForm)
         throws CodegenException,
                BadLibraryDefinitionException;

    /**
     * If a name requires quoting, put it in quotes or back quotes
     * as appropriate.
     * @param name
     * @return the quoted name
     */
    public String wrapInBackQuotes(String name);

    /**
     * Get the constraints information of this table for this DBMS. 
     * @return boolean (true) if this table has constraints
     */
	public boolean hasConstraints(IPhysicalTable table);

    /**
     * Get the constraints information of this table for this DBMS. 
     * @return boolean (true) if this table has a single constraint
     */
	public boolean hasSingleConstraint(IPhysicalTable table);

	/**
	 * Get the indexes information of this table for this DBMS. 
	 * @return boolean (true) if this table has indexes
	 */
	public boolean hasIndexes(IPhysicalTable table);

    /**
     * Get a collection of Table Option prompts for DBMS specific tables.
     * @return IPromptModelCollection
     */
    public IPromptModelCollection getTableOptionCollection(
            IModel model, IPhysicalTable table)
    throws
        IOException,
        ParserConfigurationException,
        SAXException,
        FileNotFoundException,
        RemoteException,
        MdException,
        ServerConnectionException, ServiceException;

	/**
	 * Create indexes and constraints based on whether target is a temp or
	 * a regular table.
	 * 
	 * @param cs The code segment
	 * @param table The target table
	 * @return the code segment
	 * @throws CodegenException
	 * @throws BadLibraryDefinitionException
	 */
	public ICodeSegment createIndexAndConstraintsConditionally(
			ICodeSegment cs, IPhysicalTable table)
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Does this DBMS support DROP TABLE?
     * @return true if supported
     */
	public boolean isDeleteTableSupported();

    /**
     * Does this DBMS support tablespaces? 
     * @return true if tablespaces are supported
     */
	public boolean isTablespaceSupported();

    /**
     * Does this DBMS support DBMS temporary tables? 
     * @return true if supported
     */
	public boolean isDBMSTempSupported();

    /**
     * Generate macro variables containing the index tablespace options.
     *
     * @param cs The code segment
     * @param table The table that determines the tablespace
     * @param tablespaceName Name that might be assigned to a macro variable
     * @return code segment
     * @throws com.ralnoro.etl.models.job.impl.CodegenException
     * @throws com.ralnoro.etl.models.data.BadLibraryDefinitionException
     */
    public ICodeSegment genIndexTablespaceOptionMacroVariables(
                               ICodeSegment cs, IPhysicalTable table,
                               String tablespaceName)
        throws CodegenException,
               BadLibraryDefinitionException;

    /**
     * Generate an index option to specify a tablespace in
     * the DBMS.
     *
     * @param cs The code segment
     * @param key The index
     * @return code segment
     */
    public ICodeSegment genIndexTablespaceOption(ICodeSegment cs, IIndex key);

    /**
     * Generate a connect statement for this DBMS. 
     */

    public ICodeSegment genConnect(ICodeSegment cs, IPhysicalTable table)
    throws
        CodegenException;

    /**
     * Generate a disconnect statement for this DBMS. 
     */
    public ICodeSegment genDisconnect(ICodeSegment cs, IPhysicalTable table)
    throws
        CodegenException;

    /**
     * Generate a condition check in
     * code for this DBMS.
     *
     * @return code segment
     */
    public ICodeSegment genCodeConditionCheck(ICodeSegment cs, String condition,
                                              ITransform tf,
                                              IPhysicalTable table)
        throws
            CodegenException,
            BadLibraryDefinitionException;

    /**
     * Generate the beginning of the pass-through execute statement.
     *
     * @param connectAlias the connection alias
     */
    public ICodeSegment genExecuteBegin(
            ICodeSegment cs, IPhysicalTable table, String connectAlias);

    /**
     * Generate the end of the pass-through execute statement.
     *
     * @param cs the code segment
     * @param table the table
     * @param connectAlias the connection alias
     */
    public ICodeSegment genExecuteEnd(
            ICodeSegment cs, IPhysicalTable table, String connectAlias)
    throws
        CodegenException;

    /**
     * Generate code to get the number of rows.
     *
     * @param cs (Code segment).
     * @param libname (Library name of the target table)
     * @param dsname (Dataset name of the target table)
     * @param ss specifies the name of the macro variable to
     *  hold the value
     */
    public ICodeSegment genGetNumRows(ICodeSegment cs, String libname, String dsname,
                                      String ss);

    /**
     * Generate the head of a select statement for a pass-through
     * connection.
     *
     * @param cs (Code segment)
     * @param table (Table that needs to be queried)
     * @param forUpdateClause
     */
    public ICodeSegment genBeginSelectAllFromConnect(
       ICodeSegment cs,
       IPhysicalTable table,
       StringBuffer forUpdateClause)
    throws
        CodegenException;

    /**
     * Generate the head of the select statement for a pass-through
     * interface.
     * @param cs
     * @param table
     */
    public ICodeSegment genBeginSelectAllFromConnect(
       ICodeSegment cs, IPhysicalTable table)
     throws  CodegenException;

    /**
     * Generate the end of the select statement for a pass-through
     * connection.
     */
    public ICodeSegment genEndSelectAllFromConnect(
                                                ICodeSegment cs,
                                                IPhysicalTable table)
    throws
        CodegenException;

    /**
     * Issue a commit statement.
     *
     * @param cs
     * @param table
     * @param connectAlias
     */
    public ICodeSegment genExecuteCommit(ICodeSegment cs,
            IPhysicalTable table, String connectAlias)
        throws  CodegenException;

    /**
     * Issue a commit statement to release locks.
     *
     * @param cs (Code segment)
     * @param table
     */
    public ICodeSegment genExecuteCommitToUnlock(ICodeSegment cs,
                                               IPhysicalTable table)
    throws
        CodegenException;

    /**
     * Generate code truncating the entire table.
     *
     * @param cs The code segment
     * @param table The table to truncate
     * @return The code segment
     */
    public ICodeSegment genTruncate(ICodeSegment cs, IPhysicalTable table)
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Replace all rows in a table with data from another table.
     *
     * @param cs The code segment
     * @param table The table to replace
     * @param createIndexes True to create all indexes on table
     * @param keepIndexes True to retain all existing indexes on table
     * @param sqlOptions
     * @return The code segment
     * @throws CodegenException
     * @throws BadLibraryDefinitionException
     */
    public ICodeSegment genReplaceEntireTable(
                                ICodeSegment cs,
                                IPhysicalTable table,
                                boolean createIndexes,
                                boolean avoidDisruption,
                                boolean keepIndexes,
                                String sqlOptions,
                                boolean isBulkLoadEnabled,
                                ITransform tf)
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Get the connect string to connect to the DBMS and library
     * represented by this table.
     * @param cs
     * @param sourceTable
     * @throws MdException
     * @throws RemoteException
     * @throws CodegenException
     */
    public StringBuffer getConnect(ICodeSegment cs, IPhysicalTable sourceTable)
         throws MdException, RemoteException, CodegenException,
             BadLibraryDefinitionException;

    /**
     * Get the connect string to connect to the DBMS and library
     * represented for the ILibrary.
     * @throws RemoteException
     * @throws MdException
     * @throws CodegenException
     */
    public StringBuffer getConnect(ICodeSegment cs, ILibrary cl)
         throws MdException, RemoteException, CodegenException;

    /**
     * Get additional connection options for this connection.
     */
    public String getAdditionalConnectionOptions(
            ILibrary cl,
            String optionName)
            throws
                MdException,
                RemoteException;

    /**
     * Generate code to truncate a table.
     * @param cs
     * @param table
     * @return Code segment
     * @throws CodegenException
     * @throws BadLibraryDefinitionException 
     */
    public ICodeSegment truncate(ICodeSegment cs, IPhysicalTable table)
    throws
        CodegenException,
        BadLibraryDefinitionException;

    /**
     * Generate code for getting a list of columns.
     */
    public ICodeSegment genscols(
       ICodeSegment cs, IPhysicalTable table)
      throws CodegenException;

    /**
     * Return the default action for handling unquoted values for this DBMS.
     * @return the unquoted table name action
     */
    public String getUnquotedTableNameAction();


}
