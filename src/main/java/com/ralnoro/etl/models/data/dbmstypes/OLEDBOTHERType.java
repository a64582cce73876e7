/*
 * Generates pass-through code for a generic OLE DB source. It emits a drop of one index named by
 * the macro variables etls_indexName and etls_indexTable. It also emits a query listing a table's
 * distinct index names from OLEDB::SQLStatistics through the connection.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

public class OLEDBOTHERType extends BaseDBMSType
{
 	//generates SQL to drop specified index.  The name of the index used is etls_indexName
 	//and the table name is etls_indexTable.
	public ICodeSegment dropSingleIndex(final ICodeSegment codeSegment, 
			final IPhysicalTable table) 
	throws CodegenException,BadLibraryDefinitionException
	{
		// With quoting on, both names get double quotes around %trim(%bquote(...)) so blanks and
		// special characters survive; otherwise they are emitted bare.
		boolean quoteValue = codeSegment.isQuoting();
		if (quoteValue)
		{
			codeSegment.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\" on \"%trim(%bquote(&etls_indexTable))\" \n");
		}
		else
		{
			codeSegment.addSourceCode("drop index &etls_indexName on &etls_indexTable \n");
		}
		return codeSegment;
	}
	
	//using OLEDB::SQLStatistics generate SQL that will list all indices
	public ICodeSegment queryIndexes(final ICodeSegment codeSegment, 
			final IPhysicalTable table) 
	throws CodegenException,BadLibraryDefinitionException
	{
		String tableName = table.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), codeSegment.isQuoting(), true, false, "");
		
		// User and table for SQLStatistics come from the SAS table name: text before the first dot
		// becomes the quoted user, e.g. sales.orders gives user "sales" and dsName orders. A name
		// with no dot, or one starting with a dot, leaves user empty.
		String dsName = table.getSASTableName();
		String user = "";
		if (dsName != null && dsName.indexOf('.') > 0)
		{
			user = new StringBuffer().append("\"").append(dsName.substring(0, dsName.indexOf('.'))).append("\"").toString();
			dsName = dsName.substring(dsName.indexOf('.') + 1);
		}
		
		// Output starts at from, so it continues a select already in the segment.
		codeSegment.indent()
			.addSourceCode("from \n")
			.addSourceCode("( \n")
			.indent()
				.addSourceCode("select distinct index_name as idxname, \n")
				.addSourceCode(new StringBuffer().append("      \"").append(tableName).append("\" as tabname \n").toString())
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
