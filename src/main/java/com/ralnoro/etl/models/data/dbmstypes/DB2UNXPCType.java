package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

/**
 * DB2 on UNIX/PC. Unquoted table names are upper-cased. The index query reads SYSCAT.INDEXES.
 */
public class DB2UNXPCType extends BaseDBMSType
{

    /**
     * Creates an instance of DB2UNXPCType.
     */
    public DB2UNXPCType()
    {
        setUnquotedTableNameAction(BaseDBMSType.UNQUOTED_ACTION_UPCASE);
    }

	/**
	 * Query the indexes in the DBMS for a table. A result set will be created
	 * with the columns, IDXNAME and TABNAME.
	 * 
	 * @param cs
	 *            Code segment.
	 * @param table
	 *            Table to query for indexes.
	 * @return Code segment
	 * @throws CodegenException
     * @throws BadLibraryDefinitionException 
	 */
	public ICodeSegment queryIndexes(ICodeSegment cs, IPhysicalTable table)
			throws CodegenException,
	        BadLibraryDefinitionException {
		// Only the table part of the name is compared with the tabname catalog column.
		String tabname = DBMSNamesUtil.getTableNamePart(
                table.getFullNameQuotedAsNeeded(cs.getCurrentServer(),
                                                cs.isQuoting(),
                                                true,
                                                false,
                                                ""));
		// Fails before any code is written to the segment.
		if ((tabname == null) || (tabname.length() == 0))
			throw new CodegenException(RB
					.getStringResource("BaseDBMSType.NoTableReference.msg.txt"),
					table);
		// The indents and unIndents in this method must stay paired, four of each.
		cs.indent();
		cs.addSourceCode("from connection to " + getNickName(cs, table) + " \n");
		cs.addSourceCode("( \n");
		cs.indent();
		cs.addSourceCode("select indname as idxname, \n");
		cs.addSourceCode("       tabname as tabname \n");
		cs.indent();
		cs.addSourceCode("from syscat.indexes \n");
		cs.indent();
		// Quote the table name literal by doubling the single quotes.
		tabname = tabname.replaceAll("\'", "\'\'");
		// The doubled quotes above keep a name such as O'HARE a single literal, 'O''HARE'.
		cs.addSourceCode("where tabname = '" + tabname + "' \n");
		// Lists only indexes whose schema equals their table's schema. The tabname filter itself
		// matches that name in any schema.
		cs.addSourceCode("and indschema=tabschema \n");
		cs.unIndent();
		cs.unIndent();
		cs.unIndent();
		cs.addSourceCode("); \n");
		cs.unIndent();
		return cs;
	}
	
    /**
     * Generate SAS code for truncating a table by activating
     * NOT LOGGED INITIALLY WITH EMPTY TABLE.
     *
     * @param cs         Code segment into which SAS code will be added
     * @param table      Table to truncate
     * @return Code segment
     * @throws CodegenException         An error with the SAS job or table
     * @throws BadLibraryDefinitionException An error with the library
     */

    public ICodeSegment genTruncate(ICodeSegment cs, IPhysicalTable table)
                throws CodegenException,
                       BadLibraryDefinitionException
    {
        // Here the full name, including the schema, is used, unlike the index query.
        String tabname = table.getFullNameQuotedAsNeeded(cs, true);
        if ((tabname == null) || (tabname.length() == 0))
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"),
                 table);
        // Empties the table through an ALTER TABLE rather than a TRUNCATE statement.
        cs.addSourceCode("ALTER TABLE " + tabname +
                         " ACTIVATE NOT LOGGED INITIALLY WITH EMPTY TABLE \n");
        return cs;

    }

    @Override
    public ICodeSegment genDeleteAll(ICodeSegment cs, IPhysicalTable table)
          throws CodegenException,
                 BadLibraryDefinitionException, RemoteException, MdException, BadServerDefinitionException, ServerException {
        // The where clause is appended after the base output, so that output must end where a
        // where clause may follow.
        super.genDeleteAll(cs, table);
        cs.addSourceCode(" where 1=1 \n");
        return cs;
    }
}
