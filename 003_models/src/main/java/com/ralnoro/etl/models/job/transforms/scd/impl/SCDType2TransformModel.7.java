package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel
{
	// list of type I table columns for updating
	private List m_mlType1Columns;
	
	
		
	protected void genVersNumDataMergeStep(List busKeyColumns, IColumn versionColumn, 
	                                           IColumn ldTimeColumn, IColumn generatedKeyColumn, 
	                                           String chgRcdExp, String newRcdExp, boolean needsQuotes, 
	                                           String sourceDSName, String xrefDSName, String saveToLibRef,
	                                           ICodeSegment codeSegment) throws MdException, java.rmi.RemoteException
	{
		// busKeyColumns must not be empty. The last business key is the innermost BY variable, so
		// its first. and last. flags mark the start and end of each full key group.
		IColumn lastBusKeyColumn = (IColumn)busKeyColumns.get(busKeyColumns.size() - 1);
		String  lastBusKey       = lastBusKeyColumn.getColumnName(codeSegment);
		
		String strBusKeyColumns = codeSegment.makeColumnList(busKeyColumns, " ", needsQuotes);
		
		String ldTimeName = "";	
		if(ldTimeColumn != null) {
			ldTimeName = ldTimeColumn.getColumnName(codeSegment);	
		}
		
		String generatedKeyName = generatedKeyColumn.getColumnName(codeSegment);
		
		StringBuffer digestValueName = new StringBuffer();
		if (needsQuotes) {
			digestValueName.append("\"").append("DIGEST_VALUE").append("\"n");
		} else {
			digestValueName.append("DIGEST_VALUE");
		}

		// Columns dropped from the match and new record output tables
		List dropList = new ArrayList();
		dropList.add("ETLS_STGDIGEST");
		dropList.add("DIGEST_VALUE");
		dropList.add("NewMaxKey");
		dropList.add("ETLS_NEWVERS");
		
		
		StringBuffer retainClause = new StringBuffer();
		// NewMaxKey starts from the etls_maxkey macro value and is retained across rows, so each
		// new key assigned builds on the previous one. ETLS_NEWVERS is retained so the version
		// carries through the rows of one key group.
		retainClause.append("NewMaxKey").append(" &").append("etls_maxkey").append(" ").append("ETLS_NEWVERS");


		List lKeepType1 = new ArrayList();
		lKeepType1.add( "ETLS_KEY" );
		// ETLS_KEY exists only through the cross-reference rename emitted when type 1 columns are
		// present. In that case it, and the type 1 digests, are kept for work.etls_type1 and
		// dropped from the other two outputs.
		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) { 
			lKeepType1.addAll(m_mlType1Columns);
			dropList.add("ETLS_KEY");
			dropList.add("ETLS_TYPE1DIGEST");
			dropList.add("DIGEST_VALUE_TYPE1");
		}
		// ETLS_LOADTIME goes to the type 1 table only when there are type 1 columns and a load
		// time column.
		if (getLoadTimeColumn() != null && m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			lKeepType1.add("ETLS_LOADTIME");
			dropList.add("ETLS_LOADTIME");
		}
		
		String sKeepType1Clause = codeSegment.makeColumnList(lKeepType1, "           ", codeSegment.isQuoting());

		String dropClause = codeSegment.makeColumnList(dropList, "            ", needsQuotes);		

		codeSegment.addCommentLine("Data merge the cross-reference and source tables")
			.addSourceCode("data ")
			.addSourceCode("work.etls_newrcds")
			.addSourceCode(" (drop = ")
			.addSourceCode(dropClause)
			.addSourceCode(")\n");
		
		codeSegment.indent().addSourceCode("work.etls_match")
			.addSourceCode(" (drop = ")
			.addSourceCode(dropClause)
			.addSourceCode(")\n");			

		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			codeSegment.addSourceCode("work.etls_type1").addSourceCode("\n")
						.indent()
						.addSourceCode(" (keep = ").addSourceCode(sKeepType1Clause).addSourceCode(")\n")
						.unIndent();
		}
		codeSegment.addSourceCode(";\n")
			.addSourceCode("retain ").addSourceCode(retainClause).addSourceCode(";\n\n");

		
		codeSegment.addSourceCode("merge ").addSourceCode(sourceDSName).addSourceCode("(in=inSort ")
			.addSourceCode("rename=(").addSourceCode(digestValueName).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST");
		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			//rename so that it doesn't conflict with the type 1 digest value from the cross-reference
			codeSegment.addSourceCode(" ").addSourceCode("DIGEST_VALUE_TYPE1").addSourceCode(" = ").addSourceCode("ETLS_TYPE1DIGEST");
		} 
		codeSegment.addSourceCode("))\n")
			.indent()
			.addSourceCode(xrefDSName).addSourceCode(" (in=inXref ");
		
		//rename the generated key column in the cross-reference to ETLS_KEY
		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			codeSegment.addSourceCode("rename=(").addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode(")\n");
		}
		// This closes the cross-reference data set option list opened with "(in=inXref ".
		codeSegment.addSourceCode(");\n")
			.unIndent()
			.addSourceCode("by " + strBusKeyColumns + ";\n\n"); 

		

		String ldTimeFormat = "";
		String ldTimeInformat = "";
		
		//Load time format and informat, defaulting to datetime20.
		if (ldTimeColumn != null) {
			ldTimeFormat = ldTimeColumn.getFormat();
			if (ldTimeFormat.length() < 1) {
				ldTimeFormat = "datetime20.";
			}
			
			ldTimeInformat = ldTimeColumn.getInformat();
			if (ldTimeInformat.length() < 1) {
				ldTimeInformat = "datetime20.";
			}
		}

		codeSegment.addCommentLine("Process changes made to existing records")
			.addSourceCode("if inSort and inXref then\n")
			.addSourceCode("do;\n\n")
			.indent();

		// On the first row of a key group, the version is seeded from the cross-reference so
		// increments continue from the stored version.
		if (versionColumn != null) {
			if (codeSegment.isQuoting()) {
				// The unquoted name is used because the whole first. reference is wrapped in a
				// single name literal.
				codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n"); 
			} else {
				codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
			}
			codeSegment.addSourceCode(" then\n")
					.indent()
					.addSourceCode("ETLS_NEWVERS")
					.addSourceCode(" = ")
					.addSourceCode(versionColumn.getColumnName(codeSegment))
					.addSourceCode(";\n\n")
					.unIndent();

		}

		// A digest mismatch means the type 2 columns changed. A new row with a new key is written
		// to work.etls_match.
		codeSegment.addSourceCode("if ").addSourceCode("ETLS_STGDIGEST")
			.addSourceCode(" NE ").addSourceCode(digestValueName)
			.addSourceCode(" then\ndo;\n\n")
			.indent();
		
		if (ldTimeName.length() > 0) {			

			codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n\n");
		}
		
		codeSegment.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(chgRcdExp).addSourceCode(";\n")
			.addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n")
			.addCommentLine("Overwrite the values to compare new records with from cross-reference ")
			.addCommentLine("variable values to the new current values from source")
			.addSourceCode(digestValueName).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST")
			.addSourceCode(";\n");

		if (versionColumn != null) {	
			genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);			
		}

		codeSegment.addSourceCode("output ")
				.addSourceCode("work.etls_match").addSourceCode(";\n\n");

		codeSegment.unIndent()
			.addSourceCode("end;\n\n");


		
		// If there was no change in the digest value (above) then it wouldn't have executed the do loop above.
		// Instead, output to the type 1 changes table if there was a change in the type 1 columns.
		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			// This else must follow the preceding end; directly so it pairs with the digest
			// comparison.
			codeSegment.addSourceCode("else do;\n\n")
						.indent()
						.addCommentLine("Output to the type 1 work table if there are type 1 column changes")
						.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST")
								.addSourceCode(" NE ")
								.addSourceCode("DIGEST_VALUE_TYPE1")
								.addSourceCode(" then\n")
								.indent();
			
			if( codeSegment.isQuoting() ) {
				// Only the last row of a key group is output, giving at most one type 1 row per
				// key.
				codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n"); 
			} else {
				codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
			}
			codeSegment.addSourceCode(" then\ndo;\n")
						.indent();

			if (ldTimeName.length() > 0) {			
				codeSegment.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n");
			}
								
			codeSegment.addSourceCode("output ")
						.addSourceCode("work.etls_type1").addSourceCode(";\n")
						.unIndent()
						.addSourceCode("end;\n\n")
						.unIndent(2)
						.addSourceCode("end; ")
						.addCommentLine("End of no changes in type 2 columns")
						.addSourceCode("\n");
		}
	
		
		codeSegment.unIndent()
			.addSourceCode("end;").addCommentLine("End of inSort and inXref").addSourceCode("\n\n");			
			
		// Rows found only in the cross-reference match neither branch and produce no output.
		codeSegment.addCommentLine("Process new records")
			.addSourceCode("else if inSort and not inXref then \n")
			.addSourceCode("do;\n\n")
			.indent()			
			.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(newRcdExp).addSourceCode(";\n")
			.addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");

		if (codeSegment.isQuoting()) {
			codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
		} else {
			codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
		}
		
		// For a new key the version restarts from 0 before it is incremented.
		codeSegment.addSourceCode(" then \n")
			.indent()
			.addSourceCode("ETLS_NEWVERS")
			.addSourceCode(" = 0;\n")
			.unIndent();
		
		

		// This uses the model's version column, not the versionColumn argument.
		IColumn versColumn = getVersionColumn();
		genVersionIncrement(versColumn, lastBusKeyColumn, lastBusKey, codeSegment);
		
		if (ldTimeName.length() > 0) {			
			codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode("datetime20.").addSourceCode(");\n\n");
		}
	
		codeSegment.addSourceCode("output ")
					.addSourceCode("work.etls_newrcds").addSourceCode(";\n\n")
					.unIndent()
					.addSourceCode("end;\n\n")
					.unIndent()
					.addSourceCode("run;\n\n")
					.genRCSetCall("&syserr");
		
		 

		
		// nodupkey leaves one row per ETLS_KEY in work.etls_type1.
		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			codeSegment.addCommentLine("Sort the output from the data merge step")
						.addSourceCode("proc sort data=").addSourceCode("work.etls_type1").addSourceCode(" nodupkey;\n")
						.indent()
						.addSourceCode("by ").addSourceCode("ETLS_KEY").addSourceCode(";\n")
						.unIndent()
						.addSourceCode("run;\n")
						.genRCSetCall("&syserr");
		}

		genSaveWorkTableToPermanentLibref(m_mlType1Columns, codeSegment, true);
		
		// The row counts go into macro variables etls_matchcnt and etls_newcnt. etls_type1cnt is
		// set only when the type 1 table was built.
		codeSegment.addCommentLine("Save record counts into macros")
					.genGetNumRows("work.etls_match", null, "etls_matchcnt", true)
					.genRCSetCall("&syserr")
					.genGetNumRows("work.etls_newrcds", null, "etls_newcnt", true)
					.genRCSetCall("&syserr");

		if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
			codeSegment.genGetNumRows("work.etls_type1", null, "etls_type1cnt", true)
					.genRCSetCall("&syserr");
		}
						
	}
}
