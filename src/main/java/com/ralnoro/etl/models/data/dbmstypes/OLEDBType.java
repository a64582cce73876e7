/*
 * Emits a drop of one index named by the macro variables etls_indexName and etls_indexTable. It
 * also emits a query listing a table's distinct index names from OLEDB::SQLStatistics through the
 * connection, with user and table taken from the table part of the fully quoted name.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

public class OLEDBType extends BaseDBMSType
{
	public OLEDBType()
	{
		super();
	}
	
	public ICodeSegment dropSingleIndex(
		final ICodeSegment codeSegment, 
		final IPhysicalTable table) 
	throws CodegenException
	{
		// Quoting wraps each name in double quotes around %trim(%bquote(...)); without it the
		// macro references go in bare.
		boolean quoteValue = codeSegment.isQuoting();
		if (quoteValue)
		{
			codeSegment.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\" on \"%trim(%bquote(&etls_indexTable))\" \n");
		}else{
			codeSegment.addSourceCode("drop index &etls_indexName on &etls_indexTable \n");
		}
		return codeSegment;	
	}
	
	public ICodeSegment queryIndexes(final ICodeSegment codeSegment, 
			final IPhysicalTable table) 
	throws CodegenException,BadLibraryDefinitionException
	{
		String encylopediaQueryLibName;
		final String quotedTableName = table.getFullNameQuotedAsNeeded(
            codeSegment.getCurrentServer()
			, codeSegment.isQuoting(), true,false,"");
		encylopediaQueryLibName = DBMSNamesUtil.getTableNamePart(quotedTableName);

		// Both the quoted full name and its table part must be non-empty, or a CodegenException is
		// thrown before anything is written.
		if (quotedTableName == null || quotedTableName.length() == 0 || encylopediaQueryLibName == null || encylopediaQueryLibName.length() == 0)
		{
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);
		}		
		
		// A dot left in the table part splits it: dbo.orders gives user "dbo" and dsName orders;
		// with no dot, user stays empty.
		String dsName = encylopediaQueryLibName;
		String user = "";
		if (dsName != null && dsName.indexOf('.') > 0)
		{
			user = new StringBuffer().append("\"").append(dsName.substring(0, dsName.indexOf('.'))).append("\"").toString();
			dsName = dsName.substring(dsName.indexOf('.') + 1);
		}
				
		// The text starts at from, continuing a select already in the segment, and each row is
		// labelled with the full quoted name as tabname.
		codeSegment.indent()
			.addSourceCode("from \n")
			.addSourceCode("( \n")
			.indent()
				.addSourceCode("select distinct index_name as idxname, \n")
				.addSourceCode(new StringBuffer().append("      \"").append(quotedTableName).append("\" as tabname \n").toString())
				.indent()
					.addSourceCode(new StringBuffer().append("from connection to ").append(this.getNickName(codeSegment,table)).append("\n").toString())
					.indent()
					.addSourceCode(new StringBuffer().append("(OLEDB::SQLStatistics( \"\", ").append(user)
							.append(", \"").append(dsName).append("\")) \n").toString())				
				.addSourceCode("where type ne 0 \n")				
				.unIndent()
			.unIndent()
		.unIndent()
		.addSourceCode("); \n")
		.unIndent();

		return codeSegment;		
	}
}
