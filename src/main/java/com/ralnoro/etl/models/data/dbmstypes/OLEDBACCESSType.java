package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

import java.util.List;

public class OLEDBACCESSType extends BaseDBMSType
{
	public OLEDBACCESSType()
	{
		super();
		setTruncateSupport(false);
		setAddOneKeyPerExecute(true);
		setQuoteTypeForPassthru("BACK"); // Changes the quote character for passthrough SQL code to "`" (back tick)
	}
	
	// This method generates the SQL code to drop one index on a table.
	// The index name is taken from etls_indexName and the table from etls_indexTable.
	public ICodeSegment dropSingleIndex(final ICodeSegment codeSegment, 
			final IPhysicalTable table) 
	throws CodegenException,BadLibraryDefinitionException
	{
		// Back ticks quote both names for this type. %bquote masks special characters in the macro
		// values. etls_indexName and etls_indexTable must be set before this code runs.
		codeSegment.addSourceCode("drop index `%bquote(&etls_indexName)` on `%bquote(&etls_indexTable)` \n");
		return codeSegment;
	}
	
    /**
     * Builds a comma list of back-tick-quoted names, one per line after the first. For example,
     * ["a", "b"] becomes "`a`,\n   `b`". Elements may be Strings or IColumns. An empty list
     * returns "".
     */
    public String makeColumnListInDBMSTypeFormat(final ICodeSegment codeSegment, 
    		final List lColumns) throws CodegenException
    {
    	final String delimiter = ",";
    	final String spacesToIndentNextLines = "   ";
    	if (lColumns.size() == 0)
		{
			return "";
		}
		final StringBuffer columnString = new StringBuffer();
		for (int i = 0; i < lColumns.size(); i++)
		{
			Object obj = lColumns.get(i);
			String columnName = "";
			if (obj instanceof String)
			{
				// Each ' becomes %str(%') so that the macro processor does not read it as an
				// unbalanced quote.
				columnName = new StringBuffer().append("`")
					.append(obj.toString().replaceAll("'", "%str(%')"))
					.append("`")
					.toString();
			} else if (obj instanceof IColumn)
			{
				IColumn column = (IColumn) obj;
				columnName = new StringBuffer().append("`")
					.append(column.getColumnName(false).replaceAll("'", "%str(%')"))
					.append("`")
					.toString();
			}
			if (i > 0) //For every column after the first, add this
			{
				columnString.append(delimiter)
					.append("\n")
					.append(spacesToIndentNextLines);
			}
			columnString.append(columnName);
		}
		return columnString.toString();
    }

}
