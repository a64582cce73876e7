/*
 * Teradata-specific code generation for the ETL job model: each method appends Teradata-flavoured
 * statement text to a caller-supplied ICodeSegment and returns that segment so calls can chain.
 * The text covers index drops, index creation, index catalog queries, delete-all, commit and an
 * upsert append step. Primary-index handling ties several methods together. getPrimaryIndex
 * chooses the index, getDBCreateStatements writes it into the table's create clause, and
 * getIndexesToCreate and getUniqueKeysToCreate (through getKeyMatchingPrimaryIndex) drop it from
 * the separately created objects so it is not emitted twice. Emitting methods keep their indent
 * and unIndent calls balanced so later text lines up.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModel;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * DBMS type for Teradata.
 */
public class TERADATAType extends BaseDBMSType
{
    /**
     * Option text written first inside the base table's option list by loadWithUpsert, ahead of
     * upsert_where and any keep list.
     */
    private static final String UPSERT_CMD = "multiload=yes upsert=yes";

    /**
     * Constructor
     */
    public TERADATAType()
    {
        // Capability flags on the base type: upsert supported, truncate not supported, one key
        // added per execute. Unquoted table names use action "U".
        setUpsertSupport(true);
        setTruncateSupport(false);
        setAddOneKeyPerExecute(true);
        setUnquotedTableNameAction("U");        
    }


    // ***********************************************************************
    // public API

    

    public ICodeSegment genTableDelete(final ICodeSegment codeSegment,
                                       final boolean isView,
                                       final String tableName,
                                       final String passwordOptions)
        throws BadLibraryDefinitionException, CodegenException,
                RemoteException, ServerException, MdException,
                BadServerDefinitionException
    {
        // Table deletion is routed to the base class's genTableProcDelete with the same arguments.
        return genTableProcDelete(codeSegment, isView, tableName, passwordOptions);
    }
    
 
    public int getDBMSTypeID()
    {
        return TERADATA_DBMS_TYPE;
    }


    public String getDBMSTypeName()
    {
        return "Teradata";
    }


    /**
     * The index name is not known at generation time; it is read from the macro variable
     * etls_indexName when the generated code runs.
     */
    public ICodeSegment dropSingleIndex(ICodeSegment codeSegment,
                                        IPhysicalTable table)
        throws CodegenException, BadLibraryDefinitionException
    {
        String tableName = table.getFullNameQuotedAsNeeded(codeSegment, true);

        boolean quoting =
            codeSegment.isQuoting();
        if (quoting)
        {
            // With quoting on, the resolved name is wrapped in %bquote and double quotes, so the
            // name is used as a quoted identifier.
            codeSegment.addSourceCode("drop index \"%bquote(&etls_indexName)\"");
        }
        else
        {
            codeSegment.addSourceCode("drop index &etls_indexName");
        }
        // The " on <table>" clause continues the same drop statement, using the table name
        // resolved above.
        return codeSegment.addSourceCode(
        		new StringBuffer().append(" on ").append(tableName).append(" \n").toString());
    }

    /**
     * The primary index is emitted inside the create-table clause by getDBCreateStatements, so it
     * is taken out of the list of standalone indexes here.
     */
    public List getIndexesToCreate(IPhysicalTable table)
    {
    	List indexList = table.getIndexesNotInUniqKeys();
    	IIndex primaryIndex = getPrimaryIndex(table);
    	
    	// The primary index is not created as a separate index.
    	// Also see getUniqueKeysToCreate
    	if (primaryIndex != null)
    	{
    		// remove() acts on the list returned by getIndexesNotInUniqKeys and relies on the
    		// index's equality; with no primary index the list is returned untouched.
    		indexList.remove(primaryIndex);
    	}
    	
    	return indexList;
    }

    /**
     * Joins column names (getColumnName(false, true)) in double quotes with bare commas: columns A
     * and B give "A","B". An empty array gives an empty string.
     */
    private String getDBQuotedColumnString(IColumn[] columns)
    {
        StringBuffer cols = new StringBuffer();
        for (int i = 0; i < columns.length; i++)
        {
            cols.append("\"")
                .append(columns[i].getColumnName(false, true))
                .append("\"");

            if (i < columns.length - 1)
            {
                cols.append(",");
            }
        }
        return cols.toString();
    }

    /**
     * Returns only the primary-index clause, or an empty string when there is none or when it is
     * the first column alone. Example: a unique index PI_X on B and C gives unique primary index
     * PI_X ("B","C").
     */
    public String getDBCreateStatements(IPhysicalTable table)
    {
        StringBuffer createIndex = new StringBuffer();
        IIndex primaryIndex = getPrimaryIndex(table);
        // add the primary index to the create table statement unless it is
        // only the first column
        if (primaryIndex != null)
        {
            // The first-column test compares object identity (==), not equals, so a different
            // instance for the same column still produces the clause.
            if (!(primaryIndex.getColumns().length == 1 && primaryIndex
                .getColumns()[0] == table.getColumns()[0]))
            {
                if (primaryIndex.isUnique())
                {
                    createIndex.append("unique ");
                }

                createIndex.append(
                		new StringBuffer().append("primary index ").append(
                        primaryIndex.getName()).append(" (").toString()).append(
                    getDBQuotedColumnString(primaryIndex.getColumns()))
                    .append(")");
            }
        }
        return createIndex.toString();
    }

    /**
     * Two passes: the first index flagged primary wins; failing that, a single-column index on the
     * first column is used. A null table or one without columns yields null before any index is
     * read.
     */
    public IIndex getPrimaryIndex(IPhysicalTable table)
    {
        if (table == null || table.getColumnCount() == 0)
        {
            return null;
        }

        IIndex[] inds = table.getIndexes();

        for (int i = 0; i < inds.length; i++)
        {
            if (inds[i].isPrimary())
            {
                return inds[i];
            }
        }

        // Otherwise, try to match the UPI to the PRI column as it can't be
        // always marked as primary

        IColumn col1 = table.getColumns()[0];


        // Scanning from the end means that when several single-column indexes sit on the first
        // column, the last one in the array is chosen. Here the match is by equals, unlike the
        // identity checks elsewhere in this class.
        for (int i = inds.length - 1; i >= 0; i--)
        {
            // a single-column index on the first column counts as the primary index
            if (inds[i].getColumnsList().size() == 1)
            {
            	IColumn indexCol = (IColumn) inds[i].getColumnsList().get(0);
            	if (col1.equals(indexCol))
            	{
                    return inds[i];
                }
            }
        }

        return null;
    }

    /**
     * Starts from the base class's unique keys and drops the one that duplicates the primary
     * index, mirroring getIndexesToCreate.
     */
    public List getUniqueKeysToCreate(IPhysicalTable table) throws CodegenException
    {
        List keyList = super.getUniqueKeysToCreate(table);

        // Only one key is removed; getKeyMatchingPrimaryIndex returns the first match.
        IKey primaryIndexKey = getKeyMatchingPrimaryIndex(table);
        if (primaryIndexKey != null)
        {
            keyList.remove(primaryIndexKey);
        }

        return keyList;
    }

    /**
     * With a primary index, a key matches when its column list equals the index's column list, so
     * order matters: (A,B) does not match (B,A). Without one, a key on the first column alone
     * matches by identity.
     */
    public IKey getKeyMatchingPrimaryIndex(IPhysicalTable table)
    {
        IKey[] keys = table.getKeys();
        List keyColumns;
        IIndex primaryIndex = getPrimaryIndex(table);
        for (int i = 0; i < keys.length; i++)
        {
            keyColumns = keys[i].getColumnsList();
            if (primaryIndex != null)
            {
                // Returns at the first key in getKeys() order whose columns equal the primary
                // index's; later matches are ignored.
                if (primaryIndex.getColumnsList().equals(keyColumns)) return keys[i];
            }
            else if ((keyColumns.size() == 1) && // We cant assume the PRI exists so we check col1

            keyColumns.get(0) == table.getColumns()[0])

            {
                // This key matches the Unique (PI) index
                return keys[i];
            }


        }
        // Null when no key matches, including when the table has no keys.
        return null;
    }

    /**
     * Removes every single-column key on the first column, comparing columns by getID rather than
     * by reference. A table with an empty column array makes getColumns()[0] throw.
     */
    public void removeUniqueKeyMatchingCol1(List keyList, IPhysicalTable table)
    {
        IColumn col1 = table.getColumns()[0];

        // Walking backwards keeps earlier positions valid after remove(i); a forward walk would
        // skip the element that shifts into the removed slot.
        for (int i = keyList.size() - 1; i >= 0; i--)
        {
            IKey thisKey = (IKey) keyList.get(i);
            if (thisKey.getColumnsList().size() == 1)
            {
                IColumn keyCol1 = (IColumn) thisKey.getColumnsList().get(0);
                if (col1.getID().equals(keyCol1.getID()))
                {
                    keyList.remove(i);
                }
            }
        }
    }

   

    /**
     * Produces create <options> / index <name> / (col, col) / on <table>. Example: options
     * "unique" and columns A, B give create unique, index IX, (A, B) and on T on successive lines,
     * with the comma followed by a line break.
     */
    public ICodeSegment genSingleIndex(final ICodeSegment codeSegment,
                                       final IPhysicalTable table,
                                       final IIndex index)
        throws CodegenException, BadLibraryDefinitionException
    {
    	
        // Text from getPreIndexOptions goes directly after "create".
        String pre_opts = getPreIndexOptions(index);
       
        String tableName =
            table.getFullNameQuotedAsNeeded(codeSegment, true);
        // Each check below throws CodegenException with a resource message before any text is
        // added, so a failed call leaves the segment unchanged.
        if ( tableName == null || tableName.length() == 0 )
        {
            throw new CodegenException(
                RB.getStringResource(
                    "BaseDBMSType.NoTableReference.msg.txt"), table);
        }
        String idxname = getIndexName(codeSegment, index, true);
        if ( idxname == null || idxname.length() == 0 )
        {
            throw new CodegenException(
                RB.getStringResource(
                    "BaseDBMSType.IndexNameUndefined.msg.txt"), index);
        }
        List cols = index.getColumnsList();
        int cols_length = cols.size();

        // Fail if there are no columns
        if ( cols_length <= 0 )
        {
            throw new CodegenException(
                RB.getStringResource("BaseDBMSType.NoColumnsDefined.msg.txt"),
                table);
        }
        // Opens two indent levels (here and before the column list); the two unIndent calls after
        // the loop close them so the on clause returns to the starting level.
        codeSegment.addSourceCode(
        		new StringBuffer().append("create ").append(pre_opts).append(
                "\n").toString())
            .indent()
            .addSourceCode(
            		new StringBuffer().append("index ").append(idxname).append("\n").toString());

        // Add column names, separated by commas.
        codeSegment.indent().addSourceCode("(");
        for (int i = 0; i < cols_length; i++)
        {
            IColumn col = (IColumn) cols.get(i);
            
            // Get name and apply filter
            String colName = getIndexColumnName(codeSegment, col);
            
            // A separator goes before every column except the first, so one column produces (A)
            // with no trailing comma.
            if (i > 0)
            {
                // Unless this is the first guy, add a comma.
                codeSegment.addSourceCode(", \n ");
            }
            // The column name comes from getIndexColumnName, which may alter it for the segment.
            codeSegment.addSourceCode(colName);
        }
        codeSegment.addSourceCode(")\n").unIndent();
        codeSegment.unIndent().addSourceCode(
        		new StringBuffer().append("on ").append(tableName).append(
                "\n").toString());
        

        
        return codeSegment;
    }
    
    /**
     * Builds a pass-through query over the Teradata catalog view DBC.IndicesX that lists distinct
     * index and table names for one table. Rows with blank index names and rows of type 'P' are
     * excluded. The output begins at the from connection to clause.
     */
    public ICodeSegment queryIndexes(ICodeSegment codeSegment,
                                     IPhysicalTable table) throws CodegenException,
                                                                  BadLibraryDefinitionException
    {
        // Table and schema names are upper-cased because the where clause compares them against
        // upper(TableName) and upper(DataBaseName).
        String tableName = 
            table.getTableName(false, true).toUpperCase();
        if ( tableName == null || tableName.length() == 0 )
        {
            throw new CodegenException(
                RB.getStringResource(
                    "BaseDBMSType.NoTableReference.msg.txt"), table);
        }
        String schema =  
            getSchemaName(codeSegment.getCurrentServer(),
                          table, 
                          false).toUpperCase();

        /* Issue select statement to query the indexes */
        codeSegment.indent()
            .addSourceCode(new StringBuffer().append(
        		"from connection to ").append(getNickName(codeSegment, table)).append("\n").toString())
            .addSourceCode("( \n")
            .indent()
            .addSourceCode("select distinct IndexName as idxname, \n")
            .addSourceCode("       TableName as tabname \n")
            .indent()
            .addSourceCode("from DBC.IndicesX\n")
            .indent();

        // Make sure to quote quotes in the table name (catalog name can't
        // contain a quote)
        tableName = tableName.replaceAll("'", "''");
        // The table name has already had each single quote doubled, so O'Neil becomes 'O''NEIL'
        // inside the literal.
        codeSegment.addSourceCode("where upper(TableName) eq '" + tableName 
            + "' and \n")
            .addSourceCode(new StringBuffer().append("      upper(DataBaseName) eq '").append(
            schema).append("' and \n").toString())
            .addSourceCode("      IndexName ne ' ' and IndexType ne 'P' \n")
            .unIndent()
            .unIndent()
            .unIndent()
            .addSourceCode(");\n")
            .unIndent();

        // Four indents were opened above and four unIndents are applied, leaving the segment's
        // indent level as it was on entry.
        return codeSegment;
    }

   
   
    /**
     * Emits delete from <table> ALL, removing every row with a delete statement.
     */
    public ICodeSegment genDeleteAll(final ICodeSegment codeSegment,
                                     final IPhysicalTable table)
        throws CodegenException, BadLibraryDefinitionException
    {
       
        
        String tableName =
            table.getFullNameQuotedAsNeeded(codeSegment, true);
        if ( tableName == null || tableName.length() == 0 )
        {
            throw new CodegenException(
                RB.getStringResource(
                    "BaseDBMSType.NoTableReference.msg.txt"), table);
        }
                
        codeSegment.addSourceCode(
        		new StringBuffer().append("delete from ").append(
                tableName).append(" ALL").append("\n").toString());
            
        
        return codeSegment;
    }

    /**
     * Emits execute (commit) by <nickname>; using the connection nickname from getNickName. The
     * prefix argument does not affect the output.
     */
    public ICodeSegment genExecuteCommit(ICodeSegment codeSegment,
                                             IPhysicalTable table, String prefix)
            throws CodegenException
    {        
        return codeSegment.addSourceCode(
            new StringBuffer().append("execute (commit) by ")
                .append(getNickName(codeSegment, table))
                .append("; \n")
                .toString());
    }

        /**
         * Writes an append step with upsert options: the base table carries the upsert command,
         * upsert_where with the match columns and an optional keep list. The data side reads
         * &etls_lastTable with the same keep list plus &etls_tableOptions. A return-code call and
         * the DIS_CDATAMODIFIED condition check follow.
         */
        public ICodeSegment loadWithUpsert(ICodeSegment codeSegment,
                                       IPhysicalTable table,
                                       List matchColList,
                                       boolean unmappedEqMissingInUpdate,
                                       List unmappedColList,
                                       String additionalTableOptions, IDataTransform transform
                                       ) throws RemoteException,
                                                MdException,
                                                BadLibraryDefinitionException,
                                                BadServerDefinitionException,
                                                CodegenException,
                                                ServerException
                                                
    {
        // If unmappedEqMissingInUpdate is false, create a keep list
        // without the unmapped columns so we can preserve them.
        // Otherwise no keep list is generated and all columns are used.

        String tableNameFull =
            table.getFullNameQuotedAsNeeded(codeSegment);
        
        // Get the table options information
        StringBuffer gen_opts = new StringBuffer();
        // Table options come from the transform's table option object for this table and are
        // rendered for the segment's current server.
        gen_opts.append(transform.getTableOptionObject(table,false).getTableOptions(false, null, "", codeSegment.getCurrentServer
    	()));
        
        List columnList = Arrays.asList(table.getColumns());

        // Make a list of the columns to match on.
        String matchColStr =  codeSegment.makeColumnList(matchColList, false, 
                "   ", false, ",", "",
                  codeSegment.isQuoting(),
                 "",
                false);
        
        String colsToKeepStr = "";
        // A keep list is built only when unmapped columns are not treated as missing and the
        // unmapped list is non-empty; otherwise both keep= texts are skipped and all columns flow
        // through.
        if ((! unmappedEqMissingInUpdate) &&
            unmappedColList != null && unmappedColList.size() > 0)
        {
            List colsToKeep = new ArrayList();
            for (int i = 0; i < columnList.size(); i++)
            {
                IColumn col = (IColumn)columnList.get(i);
                // Example: columns A, B, C with B unmapped and no load-time column give keep = A
                // C. If B were the load-time column, it would stay and the keep list would be A B
                // C.
                if (! unmappedColList.contains(col))
                {	                
                	colsToKeep.add(col.getColumnName(false));
                }
                 else
                {
                    // The unmapped col is in the list. It must be still kept if it 
                    // is the loadtime column for the target table. Otherwise the by default
                    // the column would be set to null
                    IColumn loadTimeColumn = ((ILoaderTransform)transform).getLoadTimeColumn();
                    // Reached only for unmapped columns, and it casts the transform to
                    // ILoaderTransform; any other transform type fails with ClassCastException
                    // here.
                    if  ( loadTimeColumn != null && loadTimeColumn.equals(col) )
                    {
                        colsToKeep.add(col.getColumnName(false));
                    }
                }
            }
            // If every column is unmapped and none is the load-time column, colsToKeepStr stays
            // empty and no keep= option is written.
            if (colsToKeep.size() > 0)
            {
                colsToKeepStr =  new StringBuffer().append("keep = ")
                    .append(codeSegment.makeColumnList(colsToKeep, false, 
                        "     ", false, " ", "",
                          codeSegment.isQuoting(),
                         "",
                        false)).toString();
            }
        }
        // Twelve-space indent shared by every option line in the step.
        String optionIndent = "            ";
        codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.UpsertRequirements.msg.notrans"))
            .addSourceCode(
                new StringBuffer().append("proc append base = ")
                    .append(tableNameFull)
                    .append(" ( \n")
                    .toString())
            .addSourceCode(
                new StringBuffer().append(optionIndent)
                    .append(TERADATAType.UPSERT_CMD)
                    .append("\n")
                    .toString())
            .addSourceCode(
                new StringBuffer().append(optionIndent)
                    .append("upsert_where=(")
                    .toString())
            .addSourceCode(
                new StringBuffer().append(matchColStr)
                    .append(")\n")
                    .toString());
        // The same keep list is written on the base table and again on the data set below.
        if (!colsToKeepStr.equals(""))
        {
            codeSegment.addSourceCode(
                new StringBuffer().append(optionIndent)
                    .append(colsToKeepStr)
                    .append("\n")
                    .toString());
        }
        // The generated table options end without a newline, so the closing parenthesis, or a line
        // break before the additional options, follows directly.
        codeSegment.addSourceCode(new StringBuffer().append(optionIndent).append(gen_opts.toString()).toString());
        
        
        if (additionalTableOptions != null &&
            additionalTableOptions.length() > 0)
        {
            codeSegment.addSourceCode(
                new StringBuffer().append("\n").append(optionIndent).toString())
                .addSourceCode(additionalTableOptions)
                .addSourceCode(") \n");
        }
        else 
        {
            codeSegment.addSourceCode(") \n");
        }  
       
        // The data-set option list stays open until &etls_tableOptions and the closing parenthesis
        // are written below.
        codeSegment.addSourceCode(new StringBuffer().append(optionIndent).append("data = &etls_lastTable (").toString());

        if (!colsToKeepStr.equals(""))
        {
            codeSegment.addSourceCode(
                new StringBuffer().append("\n")
                    .append(optionIndent)
                    .append(colsToKeepStr)
                    .append("\n")
                    .append(optionIndent)
                    .toString());
        }
        codeSegment.addSourceCode("&etls_tableOptions) force; \n")
            .addSourceCode("run;\n\n");
        
        


        // Update rc/error information
        codeSegment.genRCSetCall("&syserr");
       
        // The DIS_CDATAMODIFIED condition check is generated with this transform and table after
        // the &syserr return-code call.
        genCodeConditionCheck(codeSegment,"DIS_CDATAMODIFIED", transform, table);
        
        return codeSegment;
    }
    
    /**
     * You can't add the Teradata table options property set to the target pane
     * so this method adds a generic table options panel that with the properties defined
     * in res/Options_TeradataTable_Template.xml
     */
    public PhysicalTablePromptModelCollection getTableOptionCollection(
                                               IModel model,
                                               IObject table)
        throws IOException, ParserConfigurationException, SAXException,
        FileNotFoundException, RemoteException, MdException,
        ServerConnectionException, ServiceException
    {
        PhysicalTablePromptModel optionModel =
            new PhysicalTablePromptModel(model, table);
        
        // The template is looked up relative to this class's package through getResource.
        optionModel.setPromptGroup(optionModel.createPromptGroup(
            getClass().getResource("res/Options_TeradataTable_Template.xml")));
        // The prompt model is built from the template alone, with property sets turned off and an
        // empty set role.
        optionModel.setUsePropertySet(false);
        optionModel.setSetRole("");
        PhysicalTablePromptModelCollection collection;
        // The Teradata panel is added to whatever collection the base class builds, under the key
        // table_options_tera with a resource title.
        collection =
                super.getTableOptionCollection(model, table);
        collection.addModel(
            optionModel,
        "table_options_tera",
        RB.getStringResource("TERADATAType.Options.title.txt"));
        // Values in the returned collection are saved as strings.
        collection.setSaveValuesAsStrings(true);
       return collection;
    }

}
