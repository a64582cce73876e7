package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

/**
 * This type covers Oracle. Constraint queries use user_constraints and index queries use
 * user_indexes, both scoped to the connected user's schema.
 */
public class ORACLEType extends BaseDBMSType
{
	public ORACLEType()
	{
		super();
		// P, U and R match the constraint_type filter in queryConstraints, so every constraint
		// found there is droppable.
		setConstraintTypesDroppable("PUR");
		setUnquotedTableNameAction("U");
		setTableAliasKeyword(" ");	//NOTE:Oracle doesn't accept AS Keyword
		setTablespaceSupport(true);
	}	
	
    /** Generates SQL code to read the current Oracle indexes for the table. */
	public ICodeSegment queryIndexes(final ICodeSegment codeSegment, 
			final IPhysicalTable table) 
	throws CodegenException,BadLibraryDefinitionException
	{
		// Only the table part is used, because user_indexes stores bare names without a schema.
		// Single quotes are doubled below so the name stays a valid SQL literal.
		final String tableName = DBMSNamesUtil.getTableNamePart(
            table.getFullNameQuotedAsNeeded(
            codeSegment.getCurrentServer(), 
            codeSegment.isQuoting(), true, false, ""));
		if (tableName == null || tableName.length() == 0)
		{
			throw new CodegenException(
				RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"),
				table);			
		}
		// The leading comma continues the select list the caller has started. Dropping it breaks
		// the generated SELECT.
		codeSegment.indent()
			.addSourceCode("       ,tablespaceName length=100\n")	// Need to separately read the tablespace...
			.addSourceCode(
			new StringBuffer().append("from connection to ")
				.append(this.getNickName(codeSegment,table))
				.append("\n").toString())
							
			.addSourceCode("( \n")
			.indent()
				.addSourceCode("select index_name as idxname , \n")
				.addSourceCode("       table_name as tabName,  \n")		
				// The tablespace one
				.addSourceCode("       tablespace_name as tablespaceName \n")
				.indent()
				.addSourceCode("from user_indexes \n").indent()
			.addSourceCode(new StringBuffer()
					.append("where table_name = '")
					.append(tableName.replaceAll("'", "''"))
					.append("' \n").toString())
			// Indexes created with constraints are flagged as generated 'Y'
			// but indexes created with clause "using index ..." are flagged generated 'N'
			.addSourceCode("      and generated = 'N' \n")
			.unIndent()
			.unIndent()
		.unIndent()
		.addSourceCode("); \n")
		.unIndent();

		return codeSegment;		

	}

	//generates SQL to drop the given constraint.  The name of the constraint used is etls_constName
	//and the table is the given table
	public ICodeSegment dropSingleConstraint(final ICodeSegment codeSegment, 
			final IPhysicalTable table) 
	throws CodegenException,BadLibraryDefinitionException
	{
		// The ALTER runs as pass-through between execute begin and end. etls_constName must
		// already be set when this code runs.
		this.genExecuteBegin(codeSegment, table, "");
		codeSegment.addSourceCode(new StringBuffer().append("alter table ").append(table.getFullNameQuotedAsNeeded(codeSegment, true)).append(" drop constraint &etls_constName \n").toString());
		this.genExecuteEnd(codeSegment, table, "");
		return codeSegment;
	}
	
	//generates SQL which queries the DBMS and returns a table containing a constName and constType (P,U,R)
	//the query is run against the given table
	public ICodeSegment queryConstraints(ICodeSegment codeSegment, IPhysicalTable table) 
	throws CodegenException,BadLibraryDefinitionException
	{
		// Only the table part is used, because user_constraints holds bare names for the connected
		// user's schema.
		String tableName = DBMSNamesUtil.getTableNamePart(
            table.getFullNameQuotedAsNeeded(
            codeSegment.getCurrentServer(), 
            codeSegment.isQuoting(), true, false, ""));
		if (tableName == null || tableName.length() == 0)
		{
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);
		}

		//single quote inside single quote caused an error
		tableName = tableName.replaceAll("'", "''");
		
		// Descending order gives R, then U, then P. Foreign keys must go before the primary or
		// unique keys they reference, or Oracle refuses to drop those keys.
		codeSegment.indent()
			.addSourceCode(
				new StringBuffer().append("from connection to ").append(this.getNickName(codeSegment,table)).append("\n").toString())
			.addSourceCode("( \n")
			.indent()
				.addSourceCode("select constraint_name as constName, constraint_type as constType \n")
				.indent()
					.addSourceCode("from user_constraints \n").indent()
				.addSourceCode(new StringBuffer().append("where table_name = '").append(tableName).append("'").toString())
				.addSourceCode(" and constraint_type IN ('P','U','R') ")
				.addSourceCode(" \n")
				.unIndent()
			.unIndent()
		.unIndent()
		.addSourceCode(") order by consttype desc; /* sort R(eferential) before P(rimary) */ \n")
		.unIndent();

		return codeSegment;
	}
	
	/* Generates code to delete all rows from an Oracle table using TRUNCATE. */
	public ICodeSegment genDeleteAll(ICodeSegment codeSegment, IPhysicalTable table) 
	throws CodegenException,BadLibraryDefinitionException
	{
		// Oracle TRUNCATE is DDL. It commits implicitly and cannot be rolled back; genDeleteAll2
		// uses DELETE instead.
		String tableName = table.getFullNameQuotedAsNeeded(codeSegment, true);
		if (tableName == null || tableName.length() == 0)
		{
			throw new CodegenException(
				RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"),
				table);
		}
		codeSegment.addSourceCode("truncate table ")
			.addSourceCode(tableName)
			.addSourceCode("\n");
		return codeSegment;
	}
	
	/* Generates code to delete all rows from an Oracle table using DELETE. */
	public ICodeSegment genDeleteAll2(ICodeSegment codeSegment, IPhysicalTable table) 
	throws CodegenException,BadLibraryDefinitionException
	{
		// DELETE is transactional, unlike the TRUNCATE used by genDeleteAll.
		String tableName = table.getFullNameQuotedAsNeeded(codeSegment, true);
		if (tableName == null || tableName.length() == 0)
		{
			throw new CodegenException(
				RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"),
				table);
		}
		codeSegment.addSourceCode("delete from ")
			.addSourceCode(tableName)
			.addSourceCode("\n");
		return codeSegment;
	}
	
}
