package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the settings of a type 2 slowly changing dimension transform and generates the
 * SAS code that loads it.
 */
public class  SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel
{

	// The list of columns from which the digest is created.
	private List m_mlDigestColumns = null;
	
	// The column in the target table used to track the version number for each record.
	private IColumn m_versionColumn = null;
	
	// The column in the target table used to track whether a row is current or not.
	private IColumn m_currentIndicatorColumn = null;

	// The column in the target table used to track the generated key.
	private IColumn m_generatedKeyColumn = null;
	
	// The list of columns where changes get written to every record
	private List m_mlType1Columns = null;
	
	/** This method creates the expression from which the digest value is created. The 
	 *  columns the user selects are in m_mlDigestColumns.  If the user did not select
	 *  any columns, all of the columns on the target table are used.  In both cases these are removed:
	 *  1.  Business key columns.
	 *  2.  The columns used to track the generated key, from date, to date, version number and current indicator.
	 *  3.  The type 1 columns.
	 *  4.  The load time column.
	 *     
	 * @param codeSegment The code segment used to get the column names
	 * @return A string representing the expression for the digest value
	 * @throws MdException
	 * @throws RemoteException
	 */
	public String createDigestParameter(ICodeSegment codeSegment) throws MdException, RemoteException
	{
		// Get the list of all columns from the first target table.
		IPhysicalTable table = (IPhysicalTable)getDataTargets()[0];
		// The columns go into a fresh list, so the removals below never change m_mlDigestColumns
		// or the table's column array.
		List lColumns = new ArrayList();

		// Start with all of the columns unless the user has selected certain ones
		if (m_mlDigestColumns.size() != 0)
		{
			lColumns.addAll(m_mlDigestColumns);  // The user's selections
		}
		else
		{
			IColumn[] aColumns = table.getColumns();
			for (int i = 0; i < aColumns.length; i++)
			{
				lColumns.add(aColumns[i]);  // All target table columns
			}
		}		
		
		// Remove the generated key, start date/time, and end date/time columns
		if (m_generatedKeyColumn != null) lColumns.remove(m_generatedKeyColumn);
		if (getFromDateColumn() != null) lColumns.remove(getFromDateColumn());
		if (getToDateColumn() != null) lColumns.remove(getToDateColumn());
		
		// If we track by version number, remove that column from the list
		if ((m_versionColumn != null) && isTrackChangesByVersionNumber())
			lColumns.remove(m_versionColumn);

		// If we track by current indicator, remove that column from the list
		if ((m_currentIndicatorColumn != null) && isTrackChangesByCurrentIndicator())
			lColumns.remove(m_currentIndicatorColumn);

		// Remove the business key columns from the digest list
		lColumns.removeAll(getBusinessKeyColumnsList());
		
		// Remove the type 1 columns
		if (m_mlType1Columns.size() > 0) lColumns.removeAll(m_mlType1Columns);

		// Remove the load time column
		if (getLoadTimeColumn() != null) lColumns.remove(getLoadTimeColumn());
		
		// Create an string representing the list of columns for the digest 
		StringBuffer sbDigest = new StringBuffer();
		int maxLineLength = 60;
		int nSize = lColumns.size();
		for (int i = 0; i < nSize; i++)
		{
			IColumn col = (IColumn)lColumns.get(i);
			
			String colName = col.getColumnName(codeSegment);
			// The 16 is the fixed text around each name after the first: "|| TRIM(LEFT(" is 13
			// characters and ")) " is 3. For example, with 50 characters written and an
			// 8-character name, 50 + 8 + 16 = 74 > 60, so a line break goes in and the limit rises
			// to 120. The limit is measured against the whole buffer, so each output line holds
			// roughly 60 characters.
			if (sbDigest.length() + colName.length() + 16 > maxLineLength)
			{
				sbDigest.append("\n      ");
				maxLineLength = maxLineLength + 60;
			}
			// The first column gets no "||" prefix. The columns are joined with no separator
			// between them, which is unlike createDigestType1.
			if (sbDigest.length() == 0)
			{
				sbDigest.append("TRIM(LEFT(").append(colName).append(")) ");
			}
			else
			{
				sbDigest.append("|| TRIM(LEFT(").append(colName).append(")) ");
			}
		}
		
		return sbDigest.toString();		
	}

	/**
	 * This method creates the expression for the digest for the list of type 1 columns to enable the changes in those
	 * columns to be picked up even if there are no changes in the type 2 columns.
	 * 
	 * @param lColumns The list of type 1 columns
	 * @param sColumnAlias The target table alias or an empty string if no alias defined.
	 * @param codeSegment The code segment used to get the column names
	 * @return A string representing the SQL expression for the digest value
	 */
	public String createDigestType1(List lColumns, String sColumnAlias, ICodeSegment codeSegment) throws MdException, RemoteException
	{
		// Create an string representing the list of columns for the digest 
		StringBuffer sbDigest = new StringBuffer();
		int maxLineLength = 60;
		int nSize = lColumns.size();
		for (int i = 0; i < nSize; i++)
		{
			IColumn col = (IColumn)lColumns.get(i);
			String colName = col.getColumnName(codeSegment);
			// A null alias and an empty alias both leave the column name without a prefix.
			if ((sColumnAlias != null) && (sColumnAlias.length() > 0))
			{
				colName = sColumnAlias + "." + colName;
			}
			if (sbDigest.length() + colName.length() + 16 > maxLineLength)
			{
				sbDigest.append("\n      ");
				maxLineLength = maxLineLength + 60;
			}
			// Columns whose getType() is 1 are passed through PUT with best32. before they are
			// trimmed. All other columns are trimmed as they are.
			int colType = col.getType();
			// Type 1 columns are converted to text with PUT before trimming
			if (colType == 1)
			{
				if (sbDigest.length() == 0)
				{
					sbDigest.append("TRIM(LEFT(PUT(").append(colName).append(",best32.))) ");
				}
				else
				{
					// The type 1 digest puts a single space between values.
					sbDigest.append("|| ' ' || TRIM(LEFT(PUT(").append(colName).append(",best32.))) ");
				}
			}
			else
			{
				if (sbDigest.length() == 0)
				{
					sbDigest.append("TRIM(LEFT(").append(colName).append(")) ");
				}
				else
				{
					sbDigest.append("|| ' ' || TRIM(LEFT(").append(colName).append(")) ");
				}
			}
		}
		
		return sbDigest.toString();		
	}
	
	/*
	 * Generates the data step that merges the source and cross-reference tables when tracking
	 * changes by current indicator, followed by the sorts and record count steps.
	 */
	protected void genCurrIndDataMergeStep(
	   List busKeyColumns, 
	   IColumn currIndColumn, 
	   IColumn versionColumn,
	   IColumn ldTimeColumn,
	   IColumn generatedKeyColumn, String chgRcdExp, String newRcdExp,
	   boolean needsQuotes,
	   String sourceDSName, String xrefDSName, ICodeSegment codeSegment)
					throws MdException, RemoteException
	{
		// Prepare the column names
		String currIndName = currIndColumn.getColumnName(codeSegment);
		// busKeyColumns must not be empty. The first. and last. flags of the last BY column mark
		// where each full business key group starts and ends.
		IColumn lastBusKeyColumn = (IColumn)busKeyColumns.get(busKeyColumns.size()-1);
		String lastBusKey = lastBusKeyColumn.getColumnName(codeSegment);

		// Create the business key columns list for the by statement
		String strBusKeyColumns = codeSegment.makeColumnList(busKeyColumns, " ", needsQuotes);

		String ldTimeName = "";

		if (ldTimeColumn != null)
		{
			ldTimeName = ldTimeColumn.getColumnName(codeSegment);
		}

		String generatedKeyName = generatedKeyColumn.getColumnName(codeSegment);
		StringBuffer digestValueName = new StringBuffer();
		if (needsQuotes)
		{
			// When quoting is on, the digest variable is written as a name literal.
			digestValueName.append("\"").append("DIGEST_VALUE").append("\"n");
		}
		else
		{
			digestValueName.append("DIGEST_VALUE");
		}
		
		// Build the drop list and the retain clause for the maximum key variable.
		List dropList = new ArrayList();
		StringBuffer retainClause = new StringBuffer();
		// NewMaxKey is retained and starts from &etls_maxkey, so each generated key builds on the
		// previous row's value instead of being reset on every iteration.
		retainClause.append("NewMaxKey").append(" &etls_maxkey");
		
		// These are the columns we keep in the ETLS_type1 data set.
		List lKeepType1 = new ArrayList();
		lKeepType1.add("ETLS_KEY");
		
		// Build the column list for the drop and keep data set parameters.
		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
			// Keep the type 1 columns and drop the type 1 digest variables.
			lKeepType1.addAll(m_mlType1Columns);
			dropList.add("ETLS_TYPE1DIGEST");
			dropList.add("DIGEST_VALUE_TYPE1");
		}
		dropList.add("ETLS_STGDIGEST");
		dropList.add("DIGEST_VALUE");
		dropList.add("NewMaxKey");
		dropList.add("ETLS_KEY");
		
		// Drop and retain the new version variable when tracking by version number.
		if (versionColumn != null)
		{
			dropList.add("ETLS_NEWVERS");
			retainClause.append(" ").append("ETLS_NEWVERS");
		}
		
		// These are the columns we keep in the ETLS_close data set.
		List keepList = new ArrayList();
		keepList.add("ETLS_KEY");
		
		// Add the load time columns
		if (ldTimeColumn != null)
		{
			// ETLS_LOADTIME is dropped from work.etls_newrcds and work.etls_match but kept in the
			// close and type 1 data sets.
			dropList.add("ETLS_LOADTIME");
			keepList.add("ETLS_LOADTIME");
			lKeepType1.add("ETLS_LOADTIME");
		}
		
		String dropClause = codeSegment.makeColumnList(dropList, "            ", needsQuotes);
		String keepClause = codeSegment.makeColumnList(keepList, "            ", needsQuotes);
		String sKeepType1Clause = codeSegment.makeColumnList(lKeepType1, "           ", codeSegment.isQuoting());

		// A single DATA step writes up to four data sets. The same drop list applies to both
		// work.etls_newrcds and work.etls_match.
		codeSegment.addCommentLine("Data merge the cross-reference and source tables").addSourceCode("data ").addSourceCode("work.etls_newrcds")
			.addSourceCode(" (drop = ").addSourceCode(dropClause).addSourceCode(")\n").indent()
			.addSourceCode("work.etls_match").addSourceCode(" (drop = ").addSourceCode(dropClause).addSourceCode(")\n")
			.addSourceCode("work.etls_close").addSourceCode(" (keep = ").addSourceCode(keepClause).addSourceCode(")\n");

		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
			// Generate the type 1 data set with its keep parameter.
			codeSegment.addSourceCode("work.etls_type1").addSourceCode("\n")
			   .indent().addSourceCode(" (keep = ").addSourceCode(sKeepType1Clause).addSourceCode(")\n").unIndent();		
		}
		   
		codeSegment.addSourceCode(";\n\n").addSourceCode("retain ")
				.addSourceCode(retainClause).addSourceCode(";\n\n");
		
		// The source digest is renamed to ETLS_STGDIGEST so that it can sit next to the
		// cross-reference DIGEST_VALUE in the same row, and the two can then be compared.
		codeSegment.addSourceCode("merge ").addSourceCode(sourceDSName).addSourceCode("(in=inSort ")
		    .addSourceCode("rename=(").addSourceCode(digestValueName).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST");
		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
			codeSegment.addSourceCode(" ").addSourceCode("DIGEST_VALUE_TYPE1")
				.addSourceCode(" = ").addSourceCode("ETLS_TYPE1DIGEST");
		}
		// The cross-reference generated key is renamed to ETLS_KEY. That keeps the existing key
		// apart from the new key written to the generated key column.
		codeSegment.addSourceCode("))\n")
			.indent().addSourceCode(xrefDSName).addSourceCode(" (in=inXref ")
			.addSourceCode("rename=(").addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("ETLS_KEY")
			.addSourceCode("\n").addSourceCode("));\n")
			.unIndent().addSourceCode("by " + strBusKeyColumns + ";\n\n");

		// Add the load time column
		String ldTimeFormat = "";
		String ldTimeInformat = "";
		
		if (ldTimeColumn != null)
		{
		  codeSegment.addSourceCode("attrib ").addSourceCode("ETLS_LOADTIME").addSourceCode(" length=8");
		  
		  ldTimeFormat = ldTimeColumn.getFormat();
		  // If the column has no format or informat, datetime20. is used. getFormat() and
		  // getInformat() must not return null.
		  if (ldTimeFormat.length() < 1) ldTimeFormat = "datetime20.";
		  codeSegment.addSourceCode(" format = ").addSourceCode(ldTimeFormat);
		  
		  ldTimeInformat = ldTimeColumn.getInformat();
		  if (ldTimeInformat.length() < 1) ldTimeInformat = "datetime20.";
		  codeSegment.addSourceCode(" informat = ").addSourceCode(ldTimeInformat).addSourceCode(";\n\n");

		}
		codeSegment.addCommentLine("Process changes made to existing records").addSourceCode("if inSort and inXref then\n")
				.addSourceCode("do;\n\n").indent();
		// On the first row of a business key group, ETLS_NEWVERS is seeded from the version stored
		// in the cross-reference, so the increment continues from that value.
		if (versionColumn != null)
		{
			if (codeSegment.isQuoting())
			   codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
			else
			   codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
			codeSegment.addSourceCode(" then\n").indent().addSourceCode("ETLS_NEWVERS")
					.addSourceCode(" = ").addSourceCode(versionColumn.getColumnName(codeSegment)).addSourceCode(";\n\n").unIndent();
		}

		codeSegment.addSourceCode("if ").addSourceCode("ETLS_STGDIGEST").addSourceCode(" NE ").addSourceCode(digestValueName)
				.addSourceCode(" then\ndo;\n\n").indent();

		// Within a business key group, only the last row is marked current and every earlier row
		// is marked not current.
		if (needsQuotes)
		{
		   codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
		}
		else
		{
		   codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
		}
		codeSegment.addSourceCode(" then");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorYesValue() + ";");
		codeSegment.newLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("else");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorNoValue() + ";");
		codeSegment.newLine(2);
		codeSegment.unIndent();

		// Save the load time column
		if (ldTimeName.length() > 0)
		{
		  // Both the target load time column and ETLS_LOADTIME are read from the &etls_loadtime
		  // macro value with datetime20.
		  codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n")
		    .addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n\n");
		    
		}
		
		// The close row is written before the new key is assigned, so work.etls_close keeps the
		// old key under ETLS_KEY. The key for the new version then comes from chgRcdExp and is
		// stored back through the retained NewMaxKey.
		codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n")
				.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(chgRcdExp).addSourceCode(";\n")
				.addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
		// The stored digest is replaced with the staged one, so the row written to work.etls_match
		// carries the new value.
		codeSegment.addCommentLine("Update the cross-reference variables to the new current values")
				.addSourceCode(digestValueName).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST")
				.addSourceCode(";\n");
		if (versionColumn != null)
		{
			genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
		}
		codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n");
		codeSegment.unIndent().addSourceCode("end;\n");
		// This branch runs only when the type 2 digests are equal. Type 1 changes are output only
		// for the last row of the group and only when the type 1 digest differs.
		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
		   codeSegment.addSourceCode("else do;\n\n").indent().addCommentLine("Output to the type 1 work table");
		   codeSegment.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST").addSourceCode(" NE ").addSourceCode("DIGEST_VALUE_TYPE1")
			  .addSourceCode(" then\n").indent();
		   if (codeSegment.isQuoting())
			  codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
		   else
			  codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
		   codeSegment.addSourceCode(" then\ndo;\n").indent();
		   // Add the load time column
		   if (ldTimeName.length() > 0)
		   {
			  codeSegment.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n");
		   }
   		   // unIndent(2) undoes both the indent of the inner if and the indent of the else do
   		   // block.
   		   codeSegment.addSourceCode("output ").addSourceCode("work.etls_type1").addSourceCode(";\n").unIndent().addSourceCode("end;\n\n").unIndent(2)
		     .addSourceCode("end; ").addCommentLine("End of no changes in type 2 columns").addSourceCode("\n");
		}
		codeSegment.unIndent().addSourceCode("end; ").addCommentLine("End of inSort and inXref").addSourceCode("\n\n");
		codeSegment.addCommentLine("Process new records").addSourceCode("else if inSort and not inXref then \n").addSourceCode("do;\n\n").indent()
				.addSourceCode("NewMaxKey").addSourceCode(" = ")
				.addSourceCode(newRcdExp).addSourceCode(";\n").addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("NewMaxKey")
				.addSourceCode(";\n\n");
		if (versionColumn != null)
		{
			if (codeSegment.isQuoting())
			   codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
			else
			   codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
			// A business key that is not yet in the cross-reference starts its version count at 0.
			codeSegment.addSourceCode(" then \n").indent().addSourceCode("ETLS_NEWVERS").addSourceCode(" = 0;\n").unIndent();
			genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
		}

		if (codeSegment.isQuoting())
		   codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
		else
		   codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
		codeSegment.addSourceCode(" then");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorYesValue() + ";");
		codeSegment.newLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("else");
		codeSegment.newLine();
		codeSegment.indent();
		codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorNoValue() + ";");
		codeSegment.newLine(2);
		codeSegment.unIndent();
		
		// Add the load time column
		if (ldTimeName.length() > 0)
		{
		  codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n\n");
		}

		codeSegment.addSourceCode("output ").addSourceCode("work.etls_newrcds").addSourceCode(";\n\n").unIndent()
				.addSourceCode("end;\n\n");
		// Rows found only in the cross-reference are closed only when this option is set.
		// Otherwise they produce no output at all.
		if (isCloseRecsNotInSource())
		{
			codeSegment
					.addCommentLine("Close out any records that are in the xref table but not in the source.")
					.addSourceCode("else if inXref and not inSort then\n").indent()
					.addSourceCode("do;\n\n").indent();
			// Set the current indicator to the "no" value
			codeSegment.addSourceCode(currIndName).addSourceCode(" = " + getCurrentIndicatorNoValue() + ";");
			codeSegment.newLine(2);
			// Add the load time column
			if (ldTimeName.length() > 0)
			{
			  codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n")
				.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n\n");
			}
			codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n").unIndent()
					.addSourceCode("end;\n\n");
		}
		// The return code is set from &syserr after every step, so a failure in any one step is
		// recorded.
		codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

		// Sort the output so that each record is unique and sorted by the xref key.
		codeSegment.addCommentLine("Sort the output from the data merge step").addSourceCode("proc sort data=").addSourceCode("work.etls_close")
				.addSourceCode(" nodupkey;\n").indent().addSourceCode("by ").addSourceCode("ETLS_KEY").addSourceCode(";\n").unIndent()
				.addSourceCode("run;\n").genRCSetCall("&syserr");
		
		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
			// Sort the output from type 1 so that each record is unique and sorted by the xref key.
			codeSegment.addSourceCode("proc sort data=").addSourceCode("work.etls_type1")
				.addSourceCode(" nodupkey;\n").indent().addSourceCode("by ")
				.addSourceCode("ETLS_KEY").addSourceCode(";\n")
				.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
				
		}
		// Generate the steps that save the work tables to a permanent library
		genSaveWorkTableToPermanentLibref(m_mlType1Columns, codeSegment);

		// Row counts go into macro variables. etls_type1cnt is set only when there are type 1
		// columns.
		codeSegment.addCommentLine("Save record counts into macros")
		  .genGetNumRows("work.etls_close", null, "etls_updatecnt", true).genRCSetCall("&syserr")
		  .genGetNumRows("work.etls_match", null, "etls_matchcnt", true).genRCSetCall("&syserr")
		  .genGetNumRows("work.etls_newrcds", null, "etls_newcnt", true).genRCSetCall("&syserr");
		if ((m_mlType1Columns != null) && (m_mlType1Columns.size() > 0))
		{
		   codeSegment.genGetNumRows("work.etls_type1", null, "etls_type1cnt", true).genRCSetCall("&syserr");
		}

	}
}
