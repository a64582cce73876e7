/*
 * Generates SAS code for ODBC sources that have no type of their own: dropping one index named by
 * macro variables, and listing a table's indexes through an ODBC::SQLStatistics pass-through
 * query. Both methods append to the given code segment and return it. The index query begins with
 * a FROM clause, so it continues a select statement that the caller has already started.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

/**
 * Contains ODBC-to-OTHER-specific implementations.  This is a special
 * type that is applied to any sub-DBMS ODBCs that do not have their
 * own implementation.
 *
 */
public class ODBCOTHERType extends BaseDBMSType
{
    public ODBCOTHERType()
    {
        super();
    }

    public ICodeSegment dropSingleIndex(ICodeSegment codeSegment, IPhysicalTable table)
     throws CodegenException, BadLibraryDefinitionException
    {
        //note: some ODBCs require you to quote the index name; some require no quotes
        boolean quoting = codeSegment.isQuoting();
        if (quoting)
        {
            // In quoting mode each name is trimmed and masked with %bquote before being wrapped in
            // double quotes. This keeps blanks and special characters in the names from breaking
            // the statement. The unquoted form writes the bare macro references.
            codeSegment.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\" on \"%trim(%bquote(&etls_indexTable))\" \n");
        }
        else
        {
            codeSegment.addSourceCode("drop index &etls_indexName on &etls_indexTable \n");
        }
        return codeSegment;
    }
    
    public ICodeSegment queryIndexes(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
    {
        // The full name is written as a quoted literal in the tabname column, not used as a table
        // reference.
        String tableName = table.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), codeSegment.isQuoting(), true, false, "");
        String dsName = table.getSASTableName();
        String user = "";
        // split "owner.table" into the owner and the table name
        if (dsName != null && dsName.indexOf('.')> 0)
        {
            // A dot at position 0 is not treated as an owner separator. For example, "dbo.orders"
            // gives user "\"dbo\"" and dsName "orders". With no owner part, user stays empty.
            user = new StringBuffer().append("\"").append(dsName.substring(0,dsName.indexOf('.'))).append("\"").toString();
            dsName = dsName.substring(dsName.indexOf('.') + 1);
        }
        
        codeSegment.indent().addSourceCode("from \n").addSourceCode("( \n").indent();
        codeSegment.addSourceCode("select distinct index_name as idxname, \n").addSourceCode(new StringBuffer().append("      \"").append(tableName)
         .append("\" as tabname \n").toString());
        codeSegment.indent().addSourceCode(new StringBuffer().append("from connection to ").append(getNickName(codeSegment, table)).append("\n").toString()).indent();
        codeSegment.addSourceCode(new StringBuffer().append("(ODBC::SQLStatistics( \"\", ").append(user).append(", \"").append(dsName)
         .append("\")) \n").toString());
        
        // ODBC SQLStatistics rows of type 0 are table statistics rather than index entries, so
        // they are filtered out.
        codeSegment.addSourceCode("where type ne 0 \n");
        // The three unIndents plus the final one undo the four indents added above.
        codeSegment.unIndent().unIndent().unIndent().addSourceCode("); \n").unIndent();
        return codeSegment;
    }
}
