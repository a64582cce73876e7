/*
 * Builds the SAS code for one date-based SCD load step and appends it to an ICodeSegment.
 * genDateDataMergeStep match-merges a source table with a cross-reference table by business key.
 * Each merged row is routed by SAS if/else logic into work.etls_newrcds, work.etls_match,
 * work.etls_close and, when type 1 columns are given, work.etls_type1. Each of these tables is
 * then sorted with nodupkey, handed to genSaveWorkTableToPermanentLibref, and its row count stored
 * in a macro variable. The from-date and to-date column fields must be set before the call. The
 * close-not-in-source flag and the inherited load-time, multi-update and role settings decide
 * which branches are emitted.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.text.SASFormat;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract loader base that holds the date-column settings read by genDateDataMergeStep;
 * subclasses supply the business keys, key expressions and dataset names as arguments.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel {
	/**
	 * When true, the merge step gets an extra branch that closes cross-reference rows with no
	 * matching source row; as a Java boolean field it is false until assigned.
	 */
	private boolean m_bCloseRecsNotInSource;
	/**
	 * Source begin-date column; in the merge the cross-reference copy is renamed to ETLS_FROMDATE,
	 * so the bare name always means the source value.
	 */
	private IColumn m_fromDateColumn;
	/**
	 * Source end-date column; its format and informat are copied onto ETLS_CLSDATE, and its format
	 * decides whether closed-out rows get DATE() or DATETIME().
	 */
	private IColumn m_toDateColumn;

	// Generates the SAS data merge step that compares source and cross-reference records
	// and writes the new, match, close and type 1 work tables.
	protected void genDateDataMergeStep(List lBusKeyColumns, IColumn currentIndColumn, IColumn versionColumn, 
										boolean bIsRetainedKey, boolean bIsUniqueRetainedKey, IColumn generatedKeyColumn, 
			  						    String sChgRcdExpr, String sNewRcdExpr, boolean bHasDigest, String sSourceDSName, 
			  						    String sXrefDSName, List lType1Columns, ICodeSegment codeSegment)
			throws MdException, RemoteException {

		// Both date fields are dereferenced without a null check, so they must be set before this
		// method runs; names are resolved through codeSegment so its quoting setting applies.
		String sFromDate = m_fromDateColumn.getColumnName(codeSegment);
		String sToDate = m_toDateColumn.getColumnName(codeSegment);
		
		// Keys and generated keys
		IColumn firstBusKeyColumn = (IColumn)lBusKeyColumns.get(0);
		// lBusKeyColumns must hold at least one column, since get(0) throws on an empty list; the
		// first key is used only for the non-unique retained-key test further down.
		String firstBusKey = firstBusKeyColumn.getColumnName(codeSegment);
		// The last key's first./last. flags mark by-group boundaries for the whole key, because
		// SAS sets them whenever any earlier by variable changes as well.
		IColumn lastBusKeyColumn = (IColumn)lBusKeyColumns.get(lBusKeyColumns.size() - 1);
		String lastBusKey = lastBusKeyColumn.getColumnName(codeSegment);
		// Space-separated key list reused for the by statement of the merge and of every sort on
		// business keys.
		String strBusKeyColumns = codeSegment.makeColumnList(lBusKeyColumns, " ", codeSegment.isQuoting());

		// An empty string means no load-time column; every later load-time block tests this length
		// instead of calling getLoadTimeColumn again.
		String sLoadTimeColumnName = "";
		if (getLoadTimeColumn() != null) {
			sLoadTimeColumnName = getLoadTimeColumn().getColumnName(codeSegment);
		}
		String sGeneratedKeyColumnName = "";
		// A null generatedKeyColumn selects the business-key path: no NewMaxKey, no ETLS_KEY
		// rename, and sorts by business keys.
		boolean hasGeneratedKey = false;
		if (generatedKeyColumn != null) {
			hasGeneratedKey = true;
			sGeneratedKeyColumnName = generatedKeyColumn.getColumnName(codeSegment);
		}

		// With quoting on, the digest variable is written as a SAS name literal ("DIGEST_VALUE"n);
		// the same text is used in the rename and in every digest comparison.
		StringBuffer sbDigestValue = new StringBuffer();
		if (codeSegment.isQuoting()) {
			sbDigestValue.append("\"").append("DIGEST_VALUE").append("\"n");
		} else {
			sbDigestValue.append("DIGEST_VALUE");
		}
		
		// dropList applies to etls_newrcds and etls_match, keepList to etls_close, and lKeepType1
		// to etls_type1. Example: with a non-retained generated key, a digest and a load time, the
		// drop list becomes ETLS_STGDIGEST DIGEST_VALUE NewMaxKey ETLS_KEY ETLS_FROMDATE
		// ETLS_CLSDATE ETLS_TODATE ETLS_LOADTIME, and the keep list becomes ETLS_KEY ETLS_CLSDATE
		// ETLS_LOADTIME.
		List dropList = new ArrayList();
		List keepList = new ArrayList();
		List lKeepType1 = new ArrayList();
		StringBuffer retainClause = new StringBuffer();
		
		// The staging digest and the cross-reference digest are only compare variables, so they
		// are kept out of the new and match tables.
		if (bHasDigest) {
			dropList.add("ETLS_STGDIGEST");
			dropList.add("DIGEST_VALUE");
		}
		
		// genKeyed
		if (hasGeneratedKey) {
			// Produces "retain NewMaxKey &etls_maxkey", so the key counter starts from that macro
			// value and keeps its value from row to row.
			retainClause.append("NewMaxKey")
						.append(" ")
						.append("&etls_maxkey");
			dropList.add("NewMaxKey");
			dropList.add("ETLS_KEY");
			dropList.add("ETLS_FROMDATE");
			keepList.add("ETLS_KEY");
			lKeepType1.add("ETLS_KEY");
			// With a retained key, several versions share one ETLS_KEY, so close and type 1 rows
			// also carry ETLS_FROMDATE to pick out the version.
			if(bIsRetainedKey){
				// retained keyed
				keepList.add("ETLS_FROMDATE");
				keepList.add("ETLS_CLSDATE");
				dropList.add("ETLS_FROMDATE");
				lKeepType1.add("ETLS_FROMDATE");
			}else{
				// not retained keyed
				keepList.add("ETLS_CLSDATE");
			}
		}else{
			// no generated key
			keepList.addAll(lBusKeyColumns);
			// Without a generated key, the business key columns themselves identify the target
			// rows in the close and type 1 tables.
			lKeepType1.addAll(lBusKeyColumns);
			dropList.add("ETLS_FROMDATE");
			keepList.add("ETLS_FROMDATE");
			lKeepType1.add("ETLS_FROMDATE");
			keepList.add("ETLS_CLSDATE");
		}

		// ETLS_CLSDATE only matters in etls_close, so it is dropped from the new and match tables
		// on every path.
		dropList.add("ETLS_CLSDATE");
		if(bHasDigest){
			dropList.add("ETLS_TODATE");
		}
		if(getLoadTimeColumn() != null){
			dropList.add("ETLS_LOADTIME");
			keepList.add("ETLS_LOADTIME");
			lKeepType1.add("ETLS_LOADTIME");
		}
		
		// ETLS_NEWVERS goes into the retain list so a version number set on the first row of a
		// group carries on to the later rows of that group.
		if (versionColumn != null) {
			dropList.add("ETLS_NEWVERS");
			retainClause.append(" ")
				.append("ETLS_NEWVERS");
		}

		// Type 1 handling is on only when the list is non-null and non-empty; that same test
		// guards every later type 1 block.
		if ((lType1Columns!=null) &&
			(lType1Columns.size()>0)) {
			lKeepType1.addAll(lType1Columns);
			dropList.add("ETLS_TYPE1DIGEST");
			dropList.add("DIGEST_VALUE_TYPE1");
		} 
		
		// recordClosed is emitted only for multi-update loads outside the KeyEffDateLoader role,
		// matching the guarded close output further down.
		if (isMultiUpdatesPerDayAllowed() && !getTransformRole().equalsIgnoreCase("KeyEffDateLoader")) {
			dropList.add("recordClosed");
		}	
		
		// The three clauses are built once here and then written into the data statement below.
		String dropClause = codeSegment.makeColumnList(dropList, "            ", codeSegment.isQuoting());
		String keepClause = codeSegment.makeColumnList(keepList, "            ", codeSegment.isQuoting());
		String sKeepType1Clause = codeSegment.makeColumnList(lKeepType1, "           ", codeSegment.isQuoting());

		//Now data merge the cross-reference and source tables.
		codeSegment.addCommentLine("Data merge the cross-reference and source tables")
						.addSourceCode("data ")
						.addSourceCode("work.etls_newrcds")
						.addSourceCode("\n").indent().indent()
						.addSourceCode(" (drop = ").addSourceCode(dropClause).addSourceCode(")\n")
						.unIndent()
						.addSourceCode("work.etls_match")
						.addSourceCode("\n").indent()
						.addSourceCode(" (drop = ").addSourceCode(dropClause).addSourceCode(")\n").unIndent()
						.addSourceCode("work.etls_close")
						.addSourceCode("\n").indent()
						.addSourceCode(" (keep = ").addSourceCode(keepClause).addSourceCode(")\n").unIndent();

		if ((lType1Columns!=null) &&
				(lType1Columns.size()>0)) {
				codeSegment.addSourceCode("work.etls_type1")
						.addSourceCode("\n").indent()
						.addSourceCode(" (keep = ").addSourceCode(sKeepType1Clause).addSourceCode(")\n").unIndent();
			} 

		// The semicolon ends the list of output datasets. The retain statement is skipped when
		// there is neither a generated key nor a version column, because retainClause then stays
		// empty.
		codeSegment.addSourceCode(";\n");
		if(retainClause.length() > 0){
			codeSegment.addSourceCode("retain ").addSourceCode(retainClause).addSourceCode(";\n\n");				
		}
		// inSort flags rows contributed by the source. Renaming the source digests to
		// ETLS_STGDIGEST and ETLS_TYPE1DIGEST keeps them from overwriting the cross-reference
		// digests of the same name.
		codeSegment.addSourceCode("merge ").addSourceCode(sSourceDSName).addSourceCode("(in=inSort ");
		if(bHasDigest){
			codeSegment.addSourceCode("rename=(").addSourceCode(sbDigestValue)
						.addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST");
			if ((lType1Columns!=null) &&
					(lType1Columns.size()>0)) {
					codeSegment.addSourceCode(" ").addSourceCode("DIGEST_VALUE_TYPE1")
							.addSourceCode(" = ").addSourceCode("ETLS_TYPE1DIGEST");					
				}
			codeSegment.addSourceCode("))\n");
		}else if ((lType1Columns!=null) &&
				(lType1Columns.size()>0)) {
			codeSegment.addSourceCode("rename=(").addSourceCode("DIGEST_VALUE_TYPE1")
					.addSourceCode(" = ").addSourceCode("ETLS_TYPE1DIGEST").addSourceCode("))\n");
		}else{
			codeSegment.addSourceCode(")\n");
		}
		// The cross-reference key and dates are renamed to ETLS_ names, so after the merge the
		// bare column names hold source values and the ETLS_ names hold cross-reference values.
		codeSegment.indent()
					.addSourceCode(sXrefDSName)
					.addSourceCode(" (in=inXref ").addSourceCode("rename=(\n");

		if (hasGeneratedKey) {
			codeSegment.addSourceCode(sGeneratedKeyColumnName)
						.addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode("\n");
		} 
		codeSegment.indent().indent()
					.addSourceCode(sFromDate).addSourceCode(" = ").addSourceCode("ETLS_FROMDATE").addSourceCode("\n");

		// The to-date is renamed only in the digest path; without a digest, the source and
		// cross-reference to-dates share one variable.
		if(bHasDigest){
			codeSegment.addSourceCode(sToDate).addSourceCode(" = ").addSourceCode("ETLS_TODATE");
		}
		// The three unIndent calls undo the indent before the cross-reference name and the two
		// before the from-date rename.
		codeSegment.addSourceCode("));\n").unIndent().unIndent().unIndent().addSourceCode("by ").addSourceCode(strBusKeyColumns).addSourceCode(";\n\n");

		// Set Format and informat of the close out date to the todate column's format
		codeSegment.addSourceCode("attrib ").addSourceCode("ETLS_CLSDATE").addSourceCode(" length=8");
		// getFormat is called without a null check here, so the to-date column must return a
		// string; an empty string simply leaves out the format clause.
		String sToDateFormat = m_toDateColumn.getFormat();
		if (sToDateFormat.length()>0){
			codeSegment.addSourceCode(" format = ").addSourceCode(sToDateFormat); 
		}
		String sToDateInformat = m_toDateColumn.getInformat();
		if (sToDateInformat.length()>0){
			codeSegment.addSourceCode(" informat = ").addSourceCode(sToDateInformat);
		}
		codeSegment.addSourceCode(";\n");			

		String sLoadTimeColumnFormat = "";
		String sLoadTimeColumnInformat = "";
		// If the load-time column has no format or informat, datetime20. is used. The informat
		// chosen here is the one passed to input() in every later load-time assignment.
		if(getLoadTimeColumn() != null){
			codeSegment.addSourceCode(";\n").addSourceCode("attrib ").addSourceCode("ETLS_LOADTIME").addSourceCode(" length=8");					
			sLoadTimeColumnFormat = getLoadTimeColumn().getFormat();
			if (sLoadTimeColumnFormat.length()<1){
				sLoadTimeColumnFormat = "datetime20.";
			}
			codeSegment.addSourceCode(" format = ").addSourceCode(sLoadTimeColumnFormat);				
			sLoadTimeColumnInformat = getLoadTimeColumn().getInformat();
			if (sLoadTimeColumnInformat.length()<1){
				sLoadTimeColumnInformat = "datetime20.";
			}
			codeSegment.addSourceCode(" informat = ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(";\n");						
		}
		codeSegment.addSourceCode("\n");
		
		// Resets recordClosed at the start of each business-key group, so at most one close row
		// per group is written in the changed-digest branch below.
		if (isMultiUpdatesPerDayAllowed() && !getTransformRole().equalsIgnoreCase("KeyEffDateLoader")) {
			codeSegment.addCommentLine("For each new business key, initialize the record closed to false.")
								.addSourceCode("retain recordClosed;")
								.addSourceCode("\n");

			if (codeSegment.isQuoting()) {
				codeSegment.addSourceCode("if ").addSourceCode("\"").addSourceCode("first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
			} else {
				codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
			}			
			codeSegment.addSourceCode(" then")
			.addSourceCode("\n").indent().addSourceCode(" recordClosed = 0;")
			.addSourceCode("\n\n").unIndent();
		}
		
		// Now, work through the changed records, if any.
		codeSegment.addCommentLine("Process changes made to existing records")
						.addSourceCode("if inSort and inXref then\n")
						.addSourceCode("do;\n\n").indent();

	    // on the first row for the business keys, start the new version from the current version
		if (versionColumn != null) {
			// On the first row of a group, the new version starts from the cross-reference version
			// value.
			if (codeSegment.isQuoting()) {
				codeSegment.addSourceCode("if ").addSourceCode("\"").addSourceCode("first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
			} else {
				codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
			}			
			codeSegment.addSourceCode(" then\n").indent()
					.addSourceCode("ETLS_NEWVERS").addSourceCode(" = ").addSourceCode(versionColumn.getColumnName(codeSegment)).addSourceCode(";\n\n").unIndent();
		}

	    // if row with currentIndColumn is the last row for the business keys, then set indicator to 1 else 0.
		if (currentIndColumn != null) {
			// Only the last row of a business-key group is flagged current (1); every earlier row
			// in the group gets 0.
			if (codeSegment.isQuoting()) {
				codeSegment.addSourceCode("if ").addSourceCode("\"").addSourceCode("last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
			} else {
				codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
			}			
			// If it is the last row for the bus key, then set indicator
			String sCurrIndColumnName = currentIndColumn.getColumnName(codeSegment);
			codeSegment.addSourceCode(" then \n")
						.indent().addSourceCode(sCurrIndColumnName).addSourceCode(" = 1;\n")
						.unIndent().addSourceCode("else\n ").indent().addSourceCode(sCurrIndColumnName).addSourceCode(" = 0;\n\n").unIndent();
		}

		// Compares the source digest (renamed ETLS_STGDIGEST) with the cross-reference
		// DIGEST_VALUE; a difference means tracked columns changed.
		if(bHasDigest){
			codeSegment.addSourceCode("if ").addSourceCode("ETLS_STGDIGEST").addSourceCode(" NE ").addSourceCode(sbDigestValue)
						.addSourceCode(" then\ndo;\n\n").indent();

			//Now process those changed records, where digest values are not equal
			//if (sFromDate) is null then(if either xref or source table contains null in the effective date col, use the beginning date in the following code)
			codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then\n").indent()
							.addSourceCode(sFromDate).addSourceCode(" = &").addSourceCode("etls_begdate").addSourceCode(";\n\n").unIndent();

			// Ignore a history record insert where the beginning date is greater then the xref effective date
			codeSegment.addCommentLine("Ignore history records, only accept changes where the cross reference beginning date is less than the source beginning date")
							.addSourceCode("if ").addSourceCode("ETLS_FROMDATE");
			// Multi-update loads also accept a source begin date equal to the cross-reference one.
			// Example: both dates 100 passes with <= but is skipped as history with <.
			if (isMultiUpdatesPerDayAllowed()) {			
				codeSegment.addSourceCode(" <= ");
			} else {
				codeSegment.addSourceCode(" < ");				
			}
			codeSegment.addSourceCode(sFromDate).addSourceCode(" then\ndo;\n\n").indent();

			// A missing source end date becomes &etls_enddate, so the new version is open-ended.
			codeSegment.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" eq . then\n").indent()
							.addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n\n").unIndent();
			// The load time is stamped on both the target column and ETLS_LOADTIME, so match rows
			// and close rows carry the same value.
			if(sLoadTimeColumnName.length() > 0){
				codeSegment.addSourceCode(sLoadTimeColumnName).addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");\n")
						.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");\n\n");
			}

			// Recall digest value contains the existing digest value
			// Need to check if the record previously was open-ended and now set to close
			codeSegment.addCommentLine("Save off the close date")
							.addSourceCode("if ").addSourceCode("ETLS_TODATE").addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(" or ").addSourceCode("ETLS_TODATE")
							.addSourceCode(" > ").addSourceCode(sFromDate).addSourceCode(" then\ndo;\n\n").indent()
							// if the xref begin date is earlier than the source begin date, close one day before it, else close on the xref begin date
							.addSourceCode("if ").addSourceCode("ETLS_FROMDATE").addSourceCode(" < ").addSourceCode(sFromDate).addSourceCode(" then\n").indent()
							.addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(" - 1;\n")
							.unIndent().addSourceCode("else ").addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n\n");

			// The close date emitted just above is the day before the source begin date when the
			// cross-reference version started earlier; for example, cross-reference 100 and source
			// 150 give 149. Otherwise the close date equals the cross-reference begin date.
			if (isMultiUpdatesPerDayAllowed() && !getTransformRole().equalsIgnoreCase("KeyEffDateLoader")) {
	            codeSegment.addSourceCode("if recordClosed = 0 then\ndo;\n\n").indent().addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n").addSourceCode("recordClosed = 1;\n\n").unIndent().addSourceCode("end;\n\n");
			} else {
	            codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n");					
			}

            // Closes the "save off the close date" do block; the key and version assignments below
            // run for every accepted change, whether or not a close row was written.
            codeSegment.unIndent().addSourceCode("end;\n\n");
 
			// Set generated key value  (at least once for retained keyed applies to all recs part of change chain)
			if (hasGeneratedKey) {
	            // A retained key reuses the cross-reference ETLS_KEY for the new version.
	            // Otherwise each changed row evaluates sChgRcdExpr into NewMaxKey and takes that
	            // as its key.
	            if(bIsRetainedKey){
	            	codeSegment.addSourceCode(sGeneratedKeyColumnName)
					.addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode(";\n\n");
	            }else {
					//generated key for every changed record
			        codeSegment.addSourceCode("NewMaxKey")
						.addSourceCode(" = ").addSourceCode(sChgRcdExpr).addSourceCode(";\n").addSourceCode(sGeneratedKeyColumnName)
						.addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");		            	
		            } 
			}

			// Because SAS merge keeps these values for later rows of the same group, later source
			// rows are compared with the version just written rather than the stored one.
			codeSegment.addCommentLine("Overwrite the values to compare new records with from cross-reference ")
							.addCommentLine("variable values to the new current values from source")
							.addSourceCode(sbDigestValue).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST").addSourceCode(";\n")
							.addSourceCode("ETLS_FROMDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(";\n")
							.addSourceCode("ETLS_TODATE").addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(";\n\n");
			
			//  Increment the versioning number for new records
			if (versionColumn != null) {
				// Emitted after the key and date updates, so the version step sees the new values.
				genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
			}

			// Writes the changed row as a new version, then closes the history-check and
			// digest-differs blocks; the else that follows handles equal digests.
			codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n\n").unIndent()
							.addSourceCode("end;\n\n")
							.unIndent()
							.addSourceCode("end;")
							.addCommentLine(" End of digest values not equal ")
							.addSourceCode("\n\n").addSourceCode("else do;\n\n").indent();
						
			// Check if the source record has an end date
			codeSegment.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" ne . then\ndo;\n\n").indent()
							.addCommentLine("If the cross-reference end date is greater then the source end date then close out the target record with the source end date");

			// Among rows with equal digests, only the last row of the group may close out the
			// target with the source end date.
			if (codeSegment.isQuoting()) {
				codeSegment.addSourceCode("if ").addSourceCode("\"").addSourceCode("last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
			} else {
				codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
			}			
			codeSegment.addSourceCode(" then\n").indent()
							.addSourceCode("if ").addSourceCode("ETLS_TODATE").addSourceCode(" gt ").addSourceCode(sToDate).addSourceCode(" then\ndo;\n\n").indent()
							.addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(";\n");

			// Set load time
			if(sLoadTimeColumnName.length() > 0){
				codeSegment.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");\n\n");
			}
			// A close row is written only when the cross-reference end date is later than the
			// source end date, e.g. 200 against 180 closes on 180.
			codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n").unIndent().addSourceCode("end;\n\n").unIndent();

			// Reactivation applies only when the source begins after both cross-reference dates,
			// e.g. cross-reference 100 to 120 and source from 130.
			codeSegment.unIndent()
							.addSourceCode("end;\n\n").addCommentLine("If the source beginning date is greater then both the cross-reference beginning and end date, then reactivate the closed out record")
							.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" gt ").addSourceCode("ETLS_FROMDATE").addSourceCode(" and\n").indent()
							.addSourceCode(sFromDate).addSourceCode(" gt ").addSourceCode("ETLS_TODATE").addSourceCode(" then\n")
							.unIndent()
							.addSourceCode("do;\n\n").indent()
							.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" eq . then\n").indent()
							.addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n\n").unIndent();
			if(sLoadTimeColumnName.length() > 0){
				codeSegment.addSourceCode(sLoadTimeColumnName).addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");\n");
			}
	 	
			// Set generated key value  (at least once for retained keyed applies to all recs part of change chain)
			if (hasGeneratedKey){
	            // Same key rule as the changed-digest branch: reuse ETLS_KEY when retained,
	            // otherwise take a fresh key from sChgRcdExpr.
	            if(bIsRetainedKey){
	            	codeSegment.addSourceCode(sGeneratedKeyColumnName)
					.addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode(";\n\n");
	            }else {
					//generated key for every changed record
			        codeSegment.addSourceCode("NewMaxKey")
						.addSourceCode(" = ").addSourceCode(sChgRcdExpr).addSourceCode(";\n").addSourceCode(sGeneratedKeyColumnName)
						.addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");		            	
		            } 
			}
	        
			// The reactivated row becomes the comparison base for later rows in the group, as in
			// the changed-digest branch.
			codeSegment.addCommentLine("Update the cross-reference variables to the new current values")
							.addSourceCode(sbDigestValue).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST").addSourceCode(";\n")
							.addSourceCode("ETLS_FROMDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(";\n") 
							.addSourceCode("ETLS_TODATE").addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(";\n\n");
			
			//  Increment the versioning number for new records
			if (versionColumn != null) {
				genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
			}

			// Outputs the reactivated row as a new version and closes the reactivation do block.
			codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n\n").unIndent()
							.addSourceCode("end;\n\n").unIndent();

			// With type 1 columns, rows that are neither closed nor reactivated fall into this
			// else block, which writes a type 1 row on a type 1 digest change.
			if ((lType1Columns!=null) &&
					(lType1Columns.size()>0)) {
				codeSegment.indent().addSourceCode("else do;\n\n").indent()
							.addCommentLine("Output to the type 1 work table if there are type 1 column changes");
									// if there are type 1 columns, and the digest value for them has changes, then output
					codeSegment.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST").addSourceCode(" NE ").addSourceCode("DIGEST_VALUE_TYPE1").addSourceCode(" then\n").indent();
					// The raw unquoted name goes inside the quotes so the whole "last.name"n
					// literal stays one SAS name.
					if (codeSegment.isQuoting()) {
						codeSegment.addSourceCode("if ").addSourceCode("\"").addSourceCode("last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
					} else {
						codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
					}			
					codeSegment.addSourceCode(" then\ndo;\n").indent();
					if(sLoadTimeColumnName.length() > 0){
						codeSegment.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");\n");
					}
					// unIndent(2) undoes both the indent after the digest test and the indent of
					// the else do block.
					codeSegment.addSourceCode("output ").addSourceCode("work.etls_type1").addSourceCode(";\n").unIndent().addSourceCode("end;\n\n")
							.unIndent(2).addSourceCode("end;\n\n ").unIndent();
				}

			// Ends the equal-digest else block and then the inSort-and-inXref do block.
			codeSegment.addSourceCode("end;  ").addCommentLine("End of digest values are equal")
							.addSourceCode("\n").unIndent().addSourceCode("end;  ").addCommentLine("End of inSort and inXref").addSourceCode("\n");
	
		}else{ // has no digest 
			// Without a digest there is no change test, so every matched row is handled by date
			// comparison alone, starting with the load-time stamp.
			if(sLoadTimeColumnName.length() > 0){
				codeSegment.addSourceCode(sLoadTimeColumnName).addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");\n")
						.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");\n\n");
			}
//Now process those changed records
//if (sFromDate) is null then(if either xref or source table contains null in the effective date col, use the beginning date in the following code)
			codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then\n").indent()
							.addSourceCode(sFromDate).addSourceCode(" = &").addSourceCode("etls_begdate").addSourceCode(";\n\n").unIndent();

			// A cross-reference begin date after the source end date marks the source row as
			// history: it is written to the match table but never closes anything.
			codeSegment.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" ne . then \n").addSourceCode("do;\n\n").indent()
							.addSourceCode("if ").addSourceCode("ETLS_FROMDATE").addSourceCode(" gt ").addSourceCode(sToDate).addSourceCode(" then /* history record */\n")
								.addSourceCode("do;\n\n").indent();

			//  Increment the versioning number for new records
			if (versionColumn != null) {
				genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
			}
            // The source begin date was already defaulted to &etls_begdate above. If it is still
            // missing, it is set to the day before the end date, e.g. end 300 gives begin 299.
            codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" ne . then \n")
            	.addSourceCode("do;\n\n").indent()
            		.addSourceCode("output ETLS_MATCH;\n\n").unIndent().addSourceCode("end;\n\n")
            	.addSourceCode("else do;\n\n").indent()
            		.addSourceCode(sFromDate).addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(" - 1;\n")
            		.addSourceCode("output ETLS_MATCH;\n\n").unIndent().addSourceCode("end;\n\n").unIndent().addSourceCode("end;\n\n")
         	.addSourceCode("else do; /* check if close out */\n\n").indent()
            	.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then \n").indent().addSourceCode(sFromDate).addSourceCode(" = &").addSourceCode("etls_begdate").addSourceCode(";\n").unIndent()
            		.addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(" - 1; \n")
            		.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" ne ").addSourceCode("ETLS_FROMDATE").addSourceCode(" then\n")
            		.addSourceCode("do; /* close out */\n\n").indent();

			// The close-out path increments the version only when the begin dates differ, so an
			// unchanged begin date writes nothing.
			if (versionColumn != null) {
				genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
			}

			// A close-out writes both the new version and the close row. Example: source from 200,
			// cross-reference from 100 gives close date 199.
			codeSegment.addSourceCode("output ETLS_MATCH;\n").addSourceCode("output ETLS_CLOSE;\n\n").unIndent().addSourceCode("end;\n\n").unIndent().addSourceCode("end;\n\n").unIndent().addSourceCode("end;\n\n") 
 	       	.addSourceCode("/* end date is missing */\n")
            .addSourceCode("else if ").addSourceCode(sFromDate).addSourceCode(" ne . then\ndo;\n\n").indent()
                		.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" ne ").addSourceCode("ETLS_FROMDATE").addSourceCode(" then\n")
                		.addSourceCode("do; /* different beg dates so close out */\n\n").indent()
						.addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n")
	            		.addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(" - 1; \n\n");

			// With no end date, a different begin date also opens a new open-ended version ending
			// on &etls_enddate.
			if (versionColumn != null) {
				genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
			}

			// Closes the different-begin-dates block and the end-date-missing block.
			codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n")
						  	.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n")
		                    .unIndent().addSourceCode("end;\n\n")
							.unIndent();
							
							// Matches the type 1 block of the digest path and is only reached when
							// neither close-out condition applied.
							if ((lType1Columns!=null) &&
									(lType1Columns.size()>0)) {
									codeSegment.addSourceCode("else do;\n\n").indent()
												.addCommentLine("Output to the type 1 work table if there are type 1 column changes");
														// if there are type 1 columns, and the digest value for them has changes, then output
												codeSegment.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST").addSourceCode(" NE ").addSourceCode("DIGEST_VALUE_TYPE1").addSourceCode(" then\n").indent();
												if (codeSegment.isQuoting()) {
													codeSegment.addSourceCode("if ").addSourceCode("\"").addSourceCode("last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
												} else {
													codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
												}			
												codeSegment.addSourceCode(" then\ndo;\n").indent();
												if(sLoadTimeColumnName.length() > 0){
													codeSegment.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");");
												}
							                    codeSegment.addSourceCode("output ").addSourceCode("work.etls_type1").addSourceCode(";\n").unIndent().addSourceCode("end;\n\n")
														.unIndent(2).addSourceCode("end; ").addSourceCode("\n").unIndent();
								}

							// Ends the type 1 else (or the end-date-missing chain) and the
							// inSort-and-inXref block.
							codeSegment.addSourceCode("end;\n\n").unIndent().addSourceCode("end;\n\n");
//End if inSort and inXref
		}

		// Source rows with no cross-reference row are new business keys and always go to
		// etls_newrcds.
		codeSegment.addCommentLine("Process new records")
                        .addSourceCode("else if inSort and not inXref then \n")
                        .addSourceCode("do;\n\n").indent();

		// Set Generated key
		if (hasGeneratedKey) {
	        // A retained key gives every row of a group one key, because NewMaxKey is retained and
	        // only recalculated on a group start.
	        if(bIsRetainedKey){
				//generated key only for the first new combination of business keys
				if(bIsUniqueRetainedKey){
					// a new key starts whenever any business key column starts a new group
					codeSegment.addSourceCode("if ");
					// The "if first.x or first.y ..." test is wrapped by a character count that
					// starts at 3 for "if ". Only the fixed widths are counted: 6 per column (8
					// when quoted) plus 4 per " or ". Unquoted, the count reaches 73 after the
					// seventh column, so a line break follows it.
					int maxLength = 70;
					int line = 3; 
					int lastColumn = lBusKeyColumns.size()-1;
					for(int i = 0; i < lBusKeyColumns.size(); i++){
						IColumn col = (IColumn)lBusKeyColumns.get(i);
						String name = col.getColumnName(codeSegment);
						int length = name.length() + 1;
						if (codeSegment.isQuoting()) {
							codeSegment.addSourceCode("\"").addSourceCode("first.").addSourceCode(col.getColumnName(false)).addSourceCode("\"n ");
							length = 8;// "first.""n space
						} else {
							codeSegment.addSourceCode("first.").addSourceCode(name).addSourceCode(" ");
							length = 6; // "first."
						}
						line += length;
						if(i != lastColumn){
							codeSegment.addSourceCode(" or ");
							line += 4;
						}
						// After a break, the count restarts at 3 to match the three-space indent
						// written on the new line.
						if(line > maxLength){
							codeSegment.addSourceCode("\n   ");
							line = 3;
						}
					}
				} else {
					// Non-unique retained keys start a new key only when the first business key
					// changes, so rows that differ only in later key columns share a key.
					if (codeSegment.isQuoting()) {
						codeSegment.addSourceCode("if ").addSourceCode("\"").addSourceCode("first.").addSourceCode(firstBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
					} else {
						codeSegment.addSourceCode("if first.").addSourceCode(firstBusKey);
					}			
				}
				// Rows that are not group starts reuse the retained NewMaxKey from the earlier
				// row.
				codeSegment.addSourceCode(" then\n").indent()
								.addSourceCode("NewMaxKey")
								.addSourceCode(" = ").addSourceCode(sNewRcdExpr).addSourceCode(";\n\n").unIndent()
			    			.addSourceCode(sGeneratedKeyColumnName)
								.addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
			} else {
				//generated key for every new record
		        codeSegment.addSourceCode("NewMaxKey")
					.addSourceCode(" = ").addSourceCode(sNewRcdExpr).addSourceCode(";\n\n").addSourceCode(sGeneratedKeyColumnName)
					.addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
			}
		}

		// if row with currentIndColumn is the last row for the business keys, then set indicator to 1 else 0.
		if (currentIndColumn != null) {
			// If it is the last row for the bus key, then set indicator
			if (codeSegment.isQuoting()) {
				// As for matched rows, only the last row of a new business key is flagged current.
				codeSegment.addSourceCode("if ").addSourceCode("\"").addSourceCode("last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
			} else {
				codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
			}			
			String sCurrIndColumnName = currentIndColumn.getColumnName(codeSegment);
			codeSegment.addSourceCode(" then \n")
							.indent().addSourceCode(sCurrIndColumnName).addSourceCode(" = 1;\n")
							.unIndent().addSourceCode("else\n").indent().addSourceCode(sCurrIndColumnName).addSourceCode(" = 0;\n\n").unIndent();
		}

	    // on the first row for the business keys, reset the new version to 0
		if (versionColumn != null) {
			// New keys restart versioning at 0, and the version step follows.
			if (codeSegment.isQuoting()) {
				codeSegment.addSourceCode("if ").addSourceCode("\"").addSourceCode("first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
			} else {
				codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
			}			
			codeSegment.addSourceCode(" then \n")
						.indent().addSourceCode("ETLS_NEWVERS").addSourceCode(" = 0;\n")
							.unIndent();

			genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
		}

		//Now process the new records
		//if (sFromDate) is null then(if source table contains null in the effective date col, use the beginning date in the following code)
		codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then\n").indent()
						.addSourceCode(sFromDate).addSourceCode(" = &").addSourceCode("etls_begdate").addSourceCode(";\n")
					.unIndent().addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" eq . then \n").indent()
						.addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n\n").unIndent();
		
		// Set load time
		if(sLoadTimeColumnName.length() > 0){
			// New rows take the same load timestamp as matched rows, read with the chosen
			// informat.
			codeSegment .addSourceCode(sLoadTimeColumnName).addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");\n\n");
		}
		// Closes the new-records do block; the optional close-not-in-source branch attaches to the
		// same if/else chain.
		codeSegment .addSourceCode("output ").addSourceCode("work.etls_newrcds").addSourceCode(";\n\n")
					.unIndent().addSourceCode("end;\n\n");//end of new records from source
		
		// Cross-reference rows absent from the source are closed with today's date or datetime
		// instead of a source date.
		if(m_bCloseRecsNotInSource){
			codeSegment.addCommentLine("Close out any records that are in the xref table but not in the source.")
			                 .addSourceCode("else if inXref and not inSort then\n")
			                 .indent()
			                     .addSourceCode("do;\n\n")
			                     .indent()
			                         .addSourceCode("ETLS_CLSDATE").addSourceCode(" = ");
	
			String sFormat = m_toDateColumn.getFormat();
			String sDateExpression = "DATETIME()";
			SASFormat sasFormat = null;
			if (sFormat != null && sFormat.length() > 0)
				sasFormat = SASFormat.getInstance(sFormat);
	
			// DATE() is used only when the to-date format is non-empty and SASFormat recognises it
			// as a date format; otherwise the close value is DATETIME().
			if (sasFormat != null && sasFormat.isDateFormat())
				sDateExpression = "DATE()";
			
			codeSegment .addSourceCode(sDateExpression).addSourceCode(";\n\n");
						 	
			// The target load-time column and ETLS_LOADTIME are both set before the close row is
			// written.
			if(sLoadTimeColumnName.length() > 0){
				codeSegment.addSourceCode(sLoadTimeColumnName).addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");\n")
				                .addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&").addSourceCode("etls_loadtime").addSourceCode("\", ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(");\n\n");
			}
			codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n").unIndent().addSourceCode("end;\n\n");
			
		}
	
		// Ends the data step; genRCSetCall receives the step's &syserr, and the same call follows
		// each later step.
		codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

		//sort work.etls_close by key
		codeSegment.addCommentLine("Sort the output from the data merge step")
						.addSourceCode("proc sort data=").addSourceCode("work.etls_close").addSourceCode(" nodupkey;\n").indent()
						.addSourceCode("by ");
		// nodupkey keeps one close row per sort key. With a non-retained key that is one row per
		// ETLS_KEY; otherwise it is one row per key and begin date, ordered newest first.
		if (hasGeneratedKey) {			
        	if(bIsRetainedKey){
				codeSegment.addSourceCode("ETLS_KEY")
							.addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");
			}else {
		        codeSegment.addSourceCode("ETLS_KEY").addSourceCode(";\n");
		    }
		}else{// no generated key, by business keys and beginning date
			codeSegment.addSourceCode(strBusKeyColumns)
							.addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");			
		}
		
		codeSegment.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
		
		//sort work.etls_type1 by key so that type 1 insert records can be found by searching on key
		if ((lType1Columns!=null) &&
			(lType1Columns.size()>0)) {
			// Type 1 rows use the same sort keys as the close table, so they can be looked up by
			// key.
			codeSegment.addSourceCode("proc sort data=").addSourceCode("work.etls_type1").addSourceCode(" nodupkey;\n").indent()
							.addSourceCode("by ");
			if (hasGeneratedKey) {	
	        	if(bIsRetainedKey){
					codeSegment.addSourceCode("ETLS_KEY")
								.addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");
				}else {
			        codeSegment.addSourceCode("ETLS_KEY").addSourceCode(";\n");
			    }
			}else{// no generated key, by business keys and beginning date
				codeSegment.addSourceCode(strBusKeyColumns)
								.addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");			
			}
			codeSegment.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
	    } 

		// sort work.etls_match by key and beginning date
		// for t2 retained keyed only retain first set of records for the set of business keys
		if(bIsRetainedKey || !hasGeneratedKey){
			// The match table is deduplicated only for retained keys or business keys. A
			// non-retained generated key skips this sort, and the by line then ends up with one of
			// the two forms below.
			codeSegment.addSourceCode("proc sort data=").addSourceCode("work.etls_match").addSourceCode(" nodupkey").addSourceCode(";\n").indent()
							.addSourceCode("by ");
			if (hasGeneratedKey) {			
	        	if(bIsRetainedKey){		
					codeSegment.addSourceCode(sGeneratedKeyColumnName)
								.addSourceCode(" descending ").addSourceCode(sFromDate).addSourceCode(";\n");
				}
			}else{// no generated key, by business keys and beginning date
				codeSegment.addSourceCode(strBusKeyColumns)
								.addSourceCode(" descending ").addSourceCode(sFromDate).addSourceCode(";\n");			
			}
			codeSegment.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
		}
		// The save step runs after the sorts, so deduplicated tables are what get saved.
		genSaveWorkTableToPermanentLibref(lType1Columns, codeSegment);
		// Row counts go into etls_updatecnt for closes, etls_matchcnt for matches and etls_newcnt
		// for new rows.
		codeSegment.addCommentLine("Save record counts into macros")
                   .genGetNumRows("work.etls_close", null, "etls_updatecnt", true).genRCSetCall("&syserr")
                   .genGetNumRows("work.etls_match", null, "etls_matchcnt", true).genRCSetCall("&syserr")
                   .genGetNumRows("work.etls_newrcds", null, "etls_newcnt", true).genRCSetCall("&syserr");
		// etls_type1cnt is produced only when type 1 columns exist, since only then is
		// work.etls_type1 created.
		if ((lType1Columns!=null) &&
			(lType1Columns.size()>0)) {
				codeSegment.genGetNumRows("work.etls_type1", null, "etls_type1cnt", true).genRCSetCall("&syserr");			
			} 
	}
}
