package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.CodegenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DBMS Metadata for Teradata
 *
 */
public class TERADATAType extends BaseDBMSType {

    private static final String UPSERT_CMD = "multiload=yes upsert=yes";
 
    /**
     *  Teradata supports Upsert, but not Truncate
     */
    public TERADATAType()
    {
        // Of these capabilities, only upsert is enabled. Truncate requests must take another path.
        setUpsertSupport(true);
        setTruncateSupport(false);
        setAddOneKeyPerExecute(true);
		setUnquotedTableNameAction("U");
    }
    
    /**
     * Generates the code to drop an individual index.  This just generates the code to drop one index.
     * There must be a variable named etls_indexName that gives the name of the index to be dropped.
     * 
     * @param codeSegment - The code segment to add that code to.
     * @param table - The physical table to drop an index on.
     * @return - The code segment you passed in after the code has been updated.
     * @throws CodegenException - thrown if information is missing. 
     */
    public ICodeSegment dropSingleIndex(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
    {
        String tableName = table.getFullNameQuotedAsNeeded(codeSegment, true);

        boolean quoting = codeSegment.isQuoting();

        if (quoting) {
            // The index name comes from the etls_indexName macro variable at run time. When
            // quoting, %bquote masks special characters and %trim strips blanks before the name is
            // wrapped in double quotes.
            codeSegment.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\"");
        }
        else {
            codeSegment.addSourceCode("drop index &etls_indexName");
        }

        // Both branches leave the statement open, so this suffix finishes it as "drop index X on
        // table".
        return codeSegment.addSourceCode(" on "+tableName+" \n");
    }
    
    /**
     * Gets the indexes for this table that are not part of unique keys, leaving out
     * any index that consists of only the first column.
     *
     * @param table
     * @return a list that contains all the Indexes that are being generated.
     */
    public List getIndexesToCreate(IPhysicalTable table)
    {
        // The list returned here is filtered in place by the next call, and that same object is
        // returned.
        List indexList = table.getIndexesNotInUniqKeys();
        
        removeIndexMatchingCol1(indexList, table);
        
        return indexList;
    }

    /**
     * This removes indexes from the list that appear to be duplicates of Col1.
     *
     * @param indexList
     * @param table
     */
    public void removeIndexMatchingCol1(List indexList, IPhysicalTable table)
    {
        // A table with no columns leaves the list unchanged. Without this check, the indexing
        // below would throw.
        if (table.getColumns().length == 0) return;
        
        IColumn col1 = table.getColumns()[0];
        
        // Walks backwards so that remove(i) only shifts entries already checked. A forward loop
        // would skip the entry after each one removed.
        for(int i = indexList.size()-1; i >= 0; i--) {
            IIndex index = (IIndex)indexList.get(i);
            
            if (index.getColumnsList().size() == 1) {
                IColumn indexCol = (IColumn)index.getColumnsList().get(0);
                
                // Matches on column ID, not object identity. Only an index whose single column is
                // the table's first column is dropped. A multi-column index that starts with that
                // column is kept.
                if (col1.getID().equals(indexCol.getID())) {
                    indexList.remove(i);
                }
            }            
        }
    }
    
    /**
     * Retrieves the unique keys that are to be created, leaving out any key
     * that consists of only the first column.
     * 
     * @returns a list that contains all the IKeys that are being generated
     * @param table a table that is being dropped
     */
    public List getUniqueKeysToCreate(IPhysicalTable table) throws CodegenException
    {        
        List keyList = super.getUniqueKeysToCreate(table);
        
        removeUniqueKeyMatchingCol1(keyList, table);
        
        return keyList;
    }

    /**
     * This removes Unique Keys from the list that appear to be duplicates of Col1.
     *
     * @param keyList
     * @param table
     */
    public void removeUniqueKeyMatchingCol1(List keyList, IPhysicalTable table)
    {
        // A table with no columns leaves the key list unchanged instead of failing on the
        // first-column lookup.
        if (table.getColumns().length == 0) return;
        
        IColumn col1 = table.getColumns()[0];
        
        // Runs in reverse for the same reason as removeIndexMatchingCol1: removal by int index
        // must not shift unvisited keys.
        for(int i = keyList.size()-1; i >= 0; i--) {
            IKey thisKey = (IKey)keyList.get(i);
            
            if (thisKey.getColumnsList().size() == 1) {
                IColumn keyCol1 = (IColumn)thisKey.getColumnsList().get(0);
                
                // As with indexes, only a key of exactly one column whose ID equals the first
                // column's ID is removed. Composite keys always stay.
                if (col1.getID().equals(keyCol1.getID())) {
                    keyList.remove(i);
                }
            }
        }
    }

    /**
     * Generates the code to create a single Index.
     *  
     * @param codeSegment - The code segment to add that code to
     * @param table - The physical table that supports this index
     * @param index - The index to declare
     * @return the codeSegment you passed in.
     */
    public ICodeSegment genSingleIndex(ICodeSegment codeSegment, IPhysicalTable table, IIndex index) 
        throws CodegenException, BadLibraryDefinitionException 
    {
        String pre_opts = getPreIndexOptions(index);
        
        String tableName = table.getFullNameQuotedAsNeeded(codeSegment, true);
        
        if ((tableName == null) || (tableName.length() == 0)) {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);
        }
        
        // The returned name already ends in a space, so the emitted line is "index NAME \n".
        String idxname = getIndexName(codeSegment, index, true /* include trailing space sep */);

        if ((idxname == null) || (idxname.length() == 0)) {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.IndexNameUndefined.msg.txt"), index);
        }

        // construct set of column names
        List cols = index.getColumnsList();
        int cols_length = cols.size();
        if (cols_length <= 0) {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoColumnsDefined.msg.txt"), table);
        }
                
        // create command...
        codeSegment.addSourceCode("create "+pre_opts+"\n").indent().
                       addSourceCode("index "+idxname+"\n");
        codeSegment.indent().addSourceCode("(");

        for (int i = 0; i < cols_length; i++) {
            IColumn col = (IColumn)cols.get(i);
        		
            String colName = getIndexColumnName(codeSegment, col);

            // The separator goes before every column except the first. One column gives "(A)" and
            // two give "(A, \n B)".
            if (i > 0)
                codeSegment.addSourceCode(", \n ");

            codeSegment.addSourceCode(colName);
        }

        // Together with line 192, this undoes the two indents opened at lines 176 and 178, so "on
        // table" prints at the level where "create" began.
        codeSegment.addSourceCode(")\n").unIndent();
        codeSegment.unIndent().addSourceCode("on "+tableName+"\n");

        return codeSegment;
    }

    /**
     * Generates a pass-through query against DBC.IndicesX for the indexes of the table.
     * 
     * @param codeSegment Code segment to write the index on
     * @param table The table to query the indexes from
     * @throws CodegenException A condition that prevented the process from completing
     * @throws BadLibraryDefinitionException A condition with the physical table that prevented the process from completing
     * @return The code segment that was passed in
     */
    public ICodeSegment queryIndexes(ICodeSegment codeSegment, IPhysicalTable table) 
        throws CodegenException, BadLibraryDefinitionException 
    {
        String tableName = table.getTableName(false, true).toUpperCase();

        if ((tableName == null) || (tableName.length() == 0)) {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);
        }

        String schema = getSchemaName(codeSegment.getCurrentServer(), table, codeSegment.isQuoting()).toUpperCase();
        
        codeSegment.indent().addSourceCode("from connection to "+getNickName(codeSegment, table)+"\n").
                       addSourceCode("( \n");
        codeSegment.indent().addSourceCode("select distinct IndexName as idxname, \n");
        codeSegment.addSourceCode("       TableName as tabname \n");
        codeSegment.indent().addSourceCode("from DBC.IndicesX\n");
        codeSegment.indent();

        // Doubles embedded single quotes so the name stays inside the quoted literal, e.g. O'HARA
        // becomes O''HARA.
        tableName = tableName.replaceAll("'", "''");

        codeSegment.addSourceCode("where upper(TableName) eq '"+tableName+"' and \n");
        codeSegment.addSourceCode("      upper(DataBaseName) eq '"+schema+"' and \n");
        // Rows with a blank index name and rows of IndexType 'P' are left out of the result.
        codeSegment.addSourceCode("      IndexName ne ' ' and IndexType ne 'P'\n");

        // Four indents were opened above (from, select, DBC.IndicesX, where). Three close here and
        // the fourth after ");", so the segment returns to its starting level.
        codeSegment.unIndent().unIndent().unIndent();

        codeSegment.addSourceCode(");\n").unIndent();

        return codeSegment;
    }

    /**
     * Generates code to delete all of the rows out of the specified table.
     * 
     * @param codeSegment Code segment to write the code to delete all the rows in the table
     * @param table The table that you created to delete all the rows in
     * @return the code segment that was passed in
     * @throws CodegenException A condition that prevented the process from completing
     * @throws BadLibraryDefinitionException A condition with the physical table that prevented the process from completing
     */
    public ICodeSegment genDeleteAll(ICodeSegment codeSegment, IPhysicalTable table) 
        throws CodegenException, BadLibraryDefinitionException 
    {
        String tableName = table.getFullNameQuotedAsNeeded(codeSegment, true);

        if ((tableName == null) || (tableName.length() == 0)) {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);
        }

        // The ALL suffix deletes every row of the table in one statement.
        codeSegment.addSourceCode("delete from "+tableName+" ALL"+"\n");

        return codeSegment;
    }
    
    /**
     * Generates an explicit commit through the pass-through connection of the table.
     * 
     * @param codeSegment - The code segment that the code will be added to.
     * @param table - The physical table that this is connected to.
     * @param prefix - Not used.
     * @return The code segment passed in with the updated code.
     */
    public ICodeSegment genExecuteCommit(ICodeSegment codeSegment, IPhysicalTable table, String prefix) throws CodegenException {
    	
        // Ignores prefix and always commits through the table's pass-through nickname.
        return codeSegment.addSourceCode("execute (commit) by "+getNickName(codeSegment, table)+"; \n");
    }

     /**
     * This generates code to do a load - but as an UPSERT operation for a given SQL table.
     * 
     * @param codeSegment the code segment to write code to
     * @param table - The table that is going to be inserted into
     * @param matchColList - The column list used for the upsert condition
     * @param unmappedEqMissingInUpdate - true if unmapped columns should be treated as missing during an update
     * (i.e., leave values in these columns untouched if they're omitted from the incoming data).
     * @param unmappedColList a list of columns that appear on the target table that are UNMAPPED. 
     * These columns should NOT be touched in an update unless unmappedEqMissingInUpdate is true. 
     * Only use unmappedColList if unmappedEqMissingInUpdate is FALSE.
     * @param additionalTableOptions - A string of options for the table.
     * @param transform - The Transformation that will provide the information for columns for the key.
     * @return The codeSegment passed in, with the update performed to the code.
     * @throws CodegenException - thrown if information is missing. 
     * @throws BadLibraryDefinitionException - thrown if the library that refers to the table is no longer valid. 
     */
    public ICodeSegment loadWithUpsert(ICodeSegment codeSegment, IPhysicalTable table, 
            List matchColList, boolean unmappedEqMissingInUpdate, List unmappedColList,
            String additionalTableOptions, ITransform transform) 
            throws CodegenException, BadLibraryDefinitionException
    {
        String tableNameFull = table.getFullNameQuotedAsNeeded(codeSegment);
        
        StringBuffer gen_opts = new StringBuffer();
        gen_opts.append(table.getTableOptions(false, null, additionalTableOptions));
        
        List columnList = Arrays.asList(table.getColumns());        
        String matchColStr = codeSegment.makeColumnList(matchColList, false, "   ", false, ",", "", codeSegment.isQuoting(), "", false);
        
        String colsToKeepStr = "";
        // A keep list is built only when unmapped columns are not treated as missing and at least
        // one unmapped column exists. Otherwise no keep= option is written.
        if (!unmappedEqMissingInUpdate && unmappedColList != null && unmappedColList.size() > 0) {
            // We should specify KEEP statement in upsert.  This statement saves as much as possible 
            // from the target table (i.e., target cols that are not in the upsert data set).
            
            List colsToKeep = new ArrayList();
            
            for (int i=0; i<columnList.size(); i++) {
                IColumn col = (IColumn)columnList.get(i);

                DBMSNamesUtil.getQuotedColumnName(col, codeSegment.isQuoting(), false);
                // Membership uses the list's contains, so a column is kept unless it appears in
                // unmappedColList.
                if ( !unmappedColList.contains(col)) {
                    colsToKeep.add(col.getColumnName(codeSegment.isQuoting()));                    
                }                
            }            
            
            // If every column is unmapped, colsToKeep is empty and no keep= option is written.
            if (colsToKeep.size() > 0) {
                colsToKeepStr = new StringBuffer().append("keep = ").append( 
                    codeSegment.makeColumnList(colsToKeep, false, "     ", false, " ", "", codeSegment.isQuoting(), "", false)
                ).toString();
            }
        }

        String optionIndent = "            ";
        
        //comment block
        codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.UpsertRequirements.msg.notrans"));
        
        codeSegment.addSourceCode("proc append base = "+tableNameFull+" ( \n");
        // Writes the fixed options "multiload=yes upsert=yes" into the base= table options.
        codeSegment.addSourceCode(optionIndent+UPSERT_CMD +"\n");
        codeSegment.addSourceCode(optionIndent+"upsert_where="+"(");
        codeSegment.addSourceCode(matchColStr+")\n");
        // The same keep list, e.g. "keep = A B", is written both as a base= option and, at line
        // 340, as a data= option.
        if (!colsToKeepStr.equals("")) {
            codeSegment.addSourceCode(optionIndent+colsToKeepStr+"\n");
        }
        codeSegment.addSourceCode(optionIndent+gen_opts.toString()+") \n");
        codeSegment.addSourceCode(optionIndent+"data = &etls_lastTable (");
        if (!colsToKeepStr.equals("")) {
            // The trailing newline and indent put &etls_tableOptions on its own line after the
            // keep list.
            codeSegment.addSourceCode("\n" + optionIndent + colsToKeepStr + "\n" + optionIndent);
        }
        codeSegment.addSourceCode("&etls_tableOptions) force; \n");
        codeSegment.addSourceCode("run;\n\n");
        // The return code is taken from &syserr right after run; so the following condition check
        // sees the status of this append.
        codeSegment.genRCSetCall("&syserr");
        genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", transform, table);

        return codeSegment;
    }
}
