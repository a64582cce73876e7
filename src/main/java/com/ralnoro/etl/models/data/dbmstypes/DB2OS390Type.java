package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * DB2 on OS/390. Unquoted table names are upper-cased and the TRUNCATE statement is not offered.
 * The index query reads the SYSIBM catalog.
 */
public class DB2OS390Type extends BaseDBMSType
{

    public DB2OS390Type()
    {
        setUnquotedTableNameAction(BaseDBMSType.UNQUOTED_ACTION_UPCASE);
        setTruncateSupport(false);        
    }
    
    /**
     * Query the indexes in the DBMS for a table. A result set will be 
     * created with the columns, IDXNAME and TABNAME.
     * @param cs Code segment.
     * @param table Table to query for indexes.
     * @return Code segment
     * @throws CodegenException
     * @throws BadLibraryDefinitionException 
     */
    public ICodeSegment queryIndexes(ICodeSegment cs, IPhysicalTable table)
        throws CodegenException,
               BadLibraryDefinitionException
    {
        // Only the table part of the name is kept, because tbname in the catalog is compared
        // without a schema. With quoting off and the name MYSCHEMA.ORDERS, ORDERS is matched.
        String tabname = DBMSNamesUtil.getTableNamePart(
                table.getFullNameQuotedAsNeeded(cs.getCurrentServer(),
                                                cs.isQuoting(),
                                                true,
                                                false,
                                                ""));
        // Fails before anything is written, so the code segment is never left with a half-built
        // query.
        if ((tabname == null) || (tabname.length() == 0))
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"),
                                       table);
        // Four indents are opened here and closed below. Keep them paired, or the code that
        // follows is misaligned.
        cs.indent();
        cs.addSourceCode("from connection to " + getNickName(cs, table)
                         + "\n");
        cs.addSourceCode("( \n");
        cs.indent();
        cs.addSourceCode("select name as idxname, \n");
        cs.addSourceCode("       tbname as tabname \n");
        cs.indent();
        cs.addSourceCode("from sysibm.sysindexes \n");
        cs.indent();
        // Quote the table name literal by doubling the single quotes.
        tabname = tabname.replaceAll("\'", "\'\'");
        // The name is emitted as a string literal. For example, O'HARE becomes 'O''HARE'.
        cs.addSourceCode("where tbname = '"
                         + tabname + "' \n");
        cs.unIndent();
        cs.unIndent();
        cs.unIndent();
        cs.addSourceCode("); \n");
        cs.unIndent();
        return cs;
    }

	/**
     * Return the connection options of the table's library for this DBMS. 
     * @param codeSegment CodeSegment used to determine the library 
     * @param table PhysicalTable used to determine the library 
     * @return StringBuffer containing the connection options, empty if there is no library 
     */
    @Override
    public StringBuffer getConnect(ICodeSegment codeSegment, IPhysicalTable table)
            throws MdException, RemoteException, CodegenException
    {
        // Stays empty when the table has no client library, so callers get an empty buffer rather
        // than null.
        StringBuffer returnVal = new StringBuffer();
        String additionalConnectionOptions = "";

    	ILibrary cl;
    	try{
			cl = table.getClientLibrary(codeSegment);
		}catch (BadLibraryDefinitionException e){
            // Library errors are rethrown as CodegenException, which ties the failure to the
            // table.
            throw new CodegenException(e, table);
        }
        if (cl==null){
            return returnVal;
        }                
        additionalConnectionOptions = cl.getConnectionOptions();
        String originalDBName = getNickName(codeSegment, table);
        // A null nickname means the library has no engine. That is an error even though the
        // options come from the library itself.
        if (originalDBName==null){
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"),
                    cl);
        }                        

        // Only non-empty options are returned, each block ending in a newline.
        if (additionalConnectionOptions.length() > 0)
            returnVal
                .append(new StringBuffer().append(additionalConnectionOptions).append("\n").toString());        
        return returnVal;
	}

}
