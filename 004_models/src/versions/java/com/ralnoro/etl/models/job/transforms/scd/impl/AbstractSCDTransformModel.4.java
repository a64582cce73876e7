package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.text.SASFormat;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Shared code generation for SCD loader transforms. Each generator appends SAS code to the given
 * segment and ends each step with a return-code call on &syserr or &sqlrc.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel {

	/**
	 * The SQL options to use on SQL procedure steps.
	 */
	private String m_sSQLOptions;

	/**
	 * The "to date" column that must be set at run time.
	 */
	private IColumn m_toDateColumn;

	
	/**
	 * This method generates the code for a digest value.
	 * @param digestValues - the list of values to include in the digest computation
	 * @param inputTableDSName - the table or view name of the input dataset
	 * @param outputTableDSName - the table or view of the output dataset
	 * @param primaryKeys - the list of primary keys columns
	 * @param busKeyList - the list of business key columns
	 * @param currIndColumn - the current indicator column
	 * @param versNumColumn - the version number column
	 * @param fromDateColumn - the "from" date column
	 * @param toDateColumn - the "to" date column
	 * @param keepEndDate - true if the end date should be retained
	 * @param codeSegment - a code segment to add the generated code to
	 * @param genType1Digest - true if a type 1 digest should be generated
	 * @param digestValuesType1 - the list of values to include in the type 1 digest computation
	 * @param useByStmtProcessing - true if the "by" statement should be used
	 */
	protected void genDigestValue(String digestValues, String inputTableDSName, String outputTableDSName, 
			String primaryKeys, List busKeyList, IColumn currIndColumn, IColumn versNumColumn, 
			IColumn fromDateColumn, IColumn toDateColumn, boolean keepEndDate, 
			ICodeSegment codeSegment, boolean genType1Digest, String digestValuesType1, boolean useByStmtProcessing) {

		codeSegment.addCommentLine("Generate the MD5 value. ");
		
		String sBusKey = codeSegment.makeColumnList(busKeyList, "      ", codeSegment.isQuoting());
		// busKeyList must not be empty, or get throws IndexOutOfBoundsException. Its last column
		// drives the last. test below.
		IColumn lastBKColumn = (IColumn)busKeyList.get(busKeyList.size()-1);
		String sByCols = sBusKey;
		String sKeepCols = new StringBuffer().append(primaryKeys).append(" ").append(sBusKey).toString();	
		String sFromDateName = "";	
		String sToDateName = "";	
		
		// Add the version number to the by variables if no current indicator column
		if (versNumColumn != null) {
			String sVersColumnName = versNumColumn.getColumnName(codeSegment);	
			// With a current indicator column, the where clause below already limits the input to
			// current rows. The version number, or the to date below, is added to the BY list only
			// when there is no indicator, to order each key's rows.
			if (currIndColumn == null) {
				sByCols = new StringBuffer().append(sByCols).append(" ").append(sVersColumnName).toString();
			}
			sKeepCols = new StringBuffer().append(sKeepCols).append(" ").append(sVersColumnName).toString();
		} else if ((toDateColumn != null) && (isTrackChangesByDates())) {
			if (currIndColumn == null) {
				sToDateName = toDateColumn.getColumnName(codeSegment);
				sByCols = new StringBuffer().append(sByCols).append(" ").append(sToDateName).toString();
			}
		}
		
		if ((fromDateColumn != null) && (isTrackChangesByDates())) { 
			sFromDateName = fromDateColumn.getColumnName(codeSegment);
			sKeepCols = new StringBuffer().append(sKeepCols).append(" ").append(sFromDateName).toString(); 
		}
		
		// Keep the end date column if requested
		if (((toDateColumn != null) && (isTrackChangesByDates())) && (keepEndDate)) { 
			sToDateName = toDateColumn.getColumnName(codeSegment);
			sKeepCols = new StringBuffer().append(sKeepCols).append(" ").append(sToDateName).toString(); 
		}

		// Now generate code to create the digest value
		codeSegment.addSourceCode("data ").addSourceCode(outputTableDSName);
		// Only the key, version, date and digest columns listed here survive; every other input
		// column is dropped.
		codeSegment.addSourceCode("(KEEP = ");    
		codeSegment.addSourceCode(sKeepCols).addSourceCode(" DIGEST_VALUE");
		if (genType1Digest) {
			codeSegment.addSourceCode(" DIGEST_VALUE_TYPE1");
		}
		codeSegment.addSourceCode(" );\n").indent();
		codeSegment.addSourceCode("set ").addSourceCode(inputTableDSName).addSourceCode(";\n");
			
		if (currIndColumn != null) {
			codeSegment.addSourceCode("where ").addSourceCode(currIndColumn.getColumnName(codeSegment)).addSourceCode(" = 1;\n");
		}
		
		if (useByStmtProcessing) {
			codeSegment.addSourceCode("by ").addSourceCode(sByCols).addSourceCode(";\n");
		}	
		
		// MD5 returns 16 bytes and 32 hex digits encode them, which sets both lengths. etls_md5 is
		// reused for the type 1 digest and, like etls_str, is left out by the KEEP list.
		codeSegment.addSourceCode("length etls_md5 $16.;\n");
		codeSegment.addSourceCode("length DIGEST_VALUE $32.;\n");
		if (genType1Digest) {
			codeSegment.addSourceCode("length DIGEST_VALUE_TYPE1 $32.;\n");
		} 
		
		if (useByStmtProcessing) {		
			// With BY processing this keeps one row per business key. Because the version number
			// or to date follows the business key in the BY list, the kept row is the last in that
			// order, e.g. the highest version. The input must already be sorted by the BY columns.
			codeSegment.addSourceCode("if last.").addSourceCode(lastBKColumn.getColumnName(false));
			codeSegment.addSourceCode(";\n");
		}
		
		// Wrap the digest values in double quotes
		codeSegment.addSourceCode("etls_str = '\"' ||").addSourceCode(digestValues);
		codeSegment.addSourceCode("|| '\"';\n");
		codeSegment.addSourceCode("etls_md5 = MD5(etls_str);\n").addSourceCode("DIGEST_VALUE=put(etls_md5, hex32.);\n");
		
		if (genType1Digest) {
			// Wrap the type 1 digest values in double quotes
			codeSegment.addSourceCode("etls_str_type1 = '\"' ||").addSourceCode(digestValuesType1);
			codeSegment.addSourceCode("|| '\"';\n");
			codeSegment.addSourceCode("etls_md5 = MD5(etls_str_type1);\n");
			codeSegment.addSourceCode("DIGEST_VALUE_TYPE1 = put(etls_md5, $hex32.);\n");
		}
		
		codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

	}

	/**
	 * This method generates a DATA step that appends the digest value to each row of a dataset.
	 * @param digestValues - the list of values to include in the digest computation
	 * @param inputTableDSName - the table or view name of the input dataset
	 * @param outputTableDSName - the table or view of the output dataset
	 * @param codeSegment - a code segment to add the generated code to
	 * @param genType1Digest - true if a type 1 digest should be generated
	 * @param digestValuesType1 - the list of values to include in the type 1 digest computation
	 */
	protected void genDigestValue(String digestValues, String inputTableDSName, String outputTableDSName,
			ICodeSegment codeSegment, boolean genType1Digest, String digestValuesType1) {

		codeSegment.addCommentLine("Generate the MD5 value and append it to the dataset");
		// All input columns are kept and only the working variables are dropped. etls_md5 is
		// listed once because it is reused for the type 1 digest.
		codeSegment.addSourceCode("data ").addSourceCode(outputTableDSName).addSourceCode("(drop=etls_str etls_md5 ");
		if (genType1Digest) {
			codeSegment.addSourceCode(" etls_str_type1 ");
		}
		codeSegment.addSourceCode(");\n").indent();
		codeSegment.addSourceCode("set ").addSourceCode(inputTableDSName).addSourceCode(";\n");
		codeSegment.addSourceCode("length etls_md5 $16.;\n");
		codeSegment.addSourceCode("length DIGEST_VALUE $32.;\n");
		if (genType1Digest) {
			codeSegment.addSourceCode("length DIGEST_VALUE_TYPE1 $32.;\n");
		}

		// Wrap the digest values in double quotes
		codeSegment.addSourceCode("etls_str = '\"' ||").addSourceCode(digestValues);
		codeSegment.addSourceCode("|| '\"';\n");
		codeSegment.addSourceCode("etls_md5 = MD5(etls_str);\n").addSourceCode("DIGEST_VALUE=put(etls_md5, hex32.);\n");

		if (genType1Digest) {
			// Wrap the type 1 digest values in double quotes
			codeSegment.addSourceCode("etls_str_type1 = '\"' ||").addSourceCode(digestValuesType1);
			codeSegment.addSourceCode("|| '\"';\n");
			codeSegment.addSourceCode("etls_md5 = MD5(etls_str_type1);\n");
			codeSegment.addSourceCode("DIGEST_VALUE_TYPE1 =put(etls_md5, $hex32.);\n");
		}

		codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");
	}
	
	/**
	 * Generate a DATA step that computes a to date far in the future and stores
	 * it in the etls_enddate macro variable.
	 * @param codeSegment
	 */
	protected void genToDateExpression(ICodeSegment codeSegment) {
        
		boolean bUseDateTime = true;
		// m_toDateColumn must be non-null here. A date format on the column selects DATE9. and a
		// date value; no format, an unrecognised one or any other format selects a datetime.
		String sFormat = m_toDateColumn.getFormat();
		SASFormat sasFormat = null;
		if ((sFormat!=null) && (sFormat.length()>0)) {
			sasFormat = SASFormat.getInstance(sFormat);
		} 
		if ((sasFormat!=null) && (sasFormat.isDateFormat())) {
			bUseDateTime = false;
		}
			
		codeSegment.addCommentLine("Generate the to date expression");
		codeSegment.addSourceCode("data _null_;\n");
		codeSegment.addSourceCode("   format todate");
		if (bUseDateTime) {
			codeSegment.addSourceCode(" DATETIME20.");
		} else {
			codeSegment.addSourceCode(" DATE9.");
		}
		codeSegment.addSourceCode(";\n");      		
		// The end date is today moved 2000 years forward on the same month and day. DHMS turns it
		// into a datetime at midnight.
		codeSegment.addSourceCode("   makedate = intnx('year', DATE(), 2000, 'sameday');\n");

		if (bUseDateTime) {
			codeSegment.addSourceCode("   todate = DHMS(makedate,0,0,0);\n");
		} else {
			codeSegment.addSourceCode("  todate = makedate;\n");
		}

		// call symput is given the numeric todate, so etls_enddate holds the number, not the
		// formatted text.
		codeSegment.addSourceCode("   call symput(\"").addSourceCode("etls_enddate").addSourceCode("\", todate);\n");
		codeSegment.addSourceCode("run;\n\n").genRCSetCall("&syserr");
	}
	
	/**
	 * Generates code that sorts the source dataset and fixes the effective dates.
	 * @param codeSegment the segment to add the code to
	 * @param fromDateName the name of the from date
	 * @param toDateName the name of the to date
	 * @param busKeyColumns a list of the business key columns
	 * @param formatDateOption the format option for the beginning date column
	 * @param bMultiUpdatesPerDay true if the user can expect to have more than one
	 * update within a given period; this will affect how the effective dates 
	 * are assigned.
	 */
	protected static void genDateFixerUpperCode(ICodeSegment codeSegment, String fromDateName, String toDateName, List busKeyColumns,
			String formatDateOption, boolean bMultiUpdatesPerDay)
			throws MdException, RemoteException {

		String byBusKeyColumns = codeSegment.makeColumnList(busKeyColumns, "   ", codeSegment.isQuoting());
		// busKeyColumns must not be empty, or get throws IndexOutOfBoundsException. first. and
		// last. are tested on the last business key column, which marks the boundaries of the
		// whole composite key.
		IColumn lastBusKeyCol = (IColumn)busKeyColumns.get(busKeyColumns.size()-1);
		String lastBusKeyName = lastBusKeyCol.getColumnName(false);

		// sort the datasource by the business key and the beginning date column
		codeSegment.addCommentLine("Sort the source table by business key and beginning/from date columns.");
		
		codeSegment.addSourceCode("proc sort data=").addSourceCode("work.etls_source");
		codeSegment.addSourceCode(";\n").indent();
		// The DATA step below uses BY on the business key only and relies on this sort to order
		// each key's rows by from date. The look-ahead and lag logic both assume that order.
		codeSegment.addSourceCode("by ").addSourceCode(byBusKeyColumns).addSourceCode(" ");
		codeSegment.addSourceCode(fromDateName).addSourceCode(";\n");
		codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

		// This code will always exist.  Add
		// section comment for beginning date code
		codeSegment.addSectionComment("Set beginning dates and close out any history records ");  
		codeSegment.addSourceCode("data ").addSourceCode("work.etls_source");
		codeSegment.addSourceCode(" (drop = ");

		// etls_sameday is created only when multiple updates per day are not allowed, so it is
		// dropped only then.
		if (!bMultiUpdatesPerDay) {
			codeSegment.addSourceCode("etls_sameday").addSourceCode(" ");
		}
		codeSegment.addSourceCode("etls_cnt");
		codeSegment.addSourceCode(" ").addSourceCode("etls_closedate").addSourceCode(");\n\n");
		codeSegment.indent();
		codeSegment.addSourceCode("set ").addSourceCode("work.etls_source").addSourceCode(";\n");
		codeSegment.addSourceCode("by ").addSourceCode(byBusKeyColumns).addSourceCode(";\n\n");
		
		// Special processing for data is not datetime value
		if (formatDateOption.equals("DATE")) {
			codeSegment.addCommentLine("Convert the dates to datetimes if input dates are not null");
			codeSegment.addSourceCode("if ").addSourceCode(fromDateName).addSourceCode(" ne . then\n").indent();
     		codeSegment.addSourceCode(fromDateName).addSourceCode(" = ").addSourceCode("DHMS(").addSourceCode(fromDateName);
			codeSegment.addSourceCode(",0,0,0);\n");
	      	codeSegment.unIndent();
			codeSegment.addSourceCode("if ").addSourceCode(toDateName).addSourceCode(" ne . then\n").indent();
 		    codeSegment.addSourceCode(toDateName).addSourceCode(" = ").addSourceCode("DHMS(").addSourceCode(toDateName);
			codeSegment.addSourceCode(",0,0,0);\n\n");
   		    codeSegment.unIndent();
		}

		codeSegment.addCommentLine("Set beginning dates if null");
		codeSegment.addSourceCode("if ").addSourceCode(fromDateName).addSourceCode(" eq . then\n").indent(); 
     	codeSegment.addSourceCode(fromDateName).addSourceCode(" = &").addSourceCode("etls_begdate");
		codeSegment.addSourceCode(";\n\n");
		codeSegment.unIndent();
 	
		if (codeSegment.isQuoting()) {
			codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyCol.getColumnName(false)).addSourceCode("\"n then\n");
		} else {
			codeSegment.addSourceCode("if first.").addSourceCode(lastBusKeyName).addSourceCode(" then\n"); 
		}
		
		codeSegment.indent();
		codeSegment.addSourceCode("etls_cnt").addSourceCode(" = 0;\n");
		codeSegment.unIndent().addSourceCode("else\n").indent();
		// This is a SAS sum statement, which retains etls_cnt across rows. Together with the reset
		// on first. it numbers each key's rows 0, 1, 2, ... in from-date order.
		codeSegment.addSourceCode("etls_cnt").addSourceCode(" + 1;\n\n");

		codeSegment.unIndent().addCommentLine("Close out any history records if they exist");

		if (codeSegment.isQuoting()) {
			codeSegment.addSourceCode("if not \"last.").addSourceCode(lastBusKeyCol.getColumnName(false)).addSourceCode("\"n then\n");
		} else {
			codeSegment.addSourceCode("if not last.").addSourceCode(lastBusKeyName).addSourceCode(" then\n");
		}
		
		codeSegment.addSourceCode("do;\n\n");
		codeSegment.indent();
		// Reads the next row with a second SET and POINT=. Since the step reads one row per
		// iteration, _n_ + 1 is the next observation number, and the not last. test above ensures
		// that row belongs to the same business key. The POINT= variable is not written to the
		// output.
		codeSegment.addSourceCode("obsnum = _n_ + 1;\n");
		codeSegment.addSourceCode("set ").addSourceCode("work.etls_source").addSourceCode("(keep = ");
		codeSegment.addSourceCode(fromDateName).addSourceCode("\n").indent().indent().indent();
		codeSegment.addSourceCode("rename = (").addSourceCode(fromDateName).addSourceCode(" = ");
		codeSegment.addSourceCode("etls_closedate").addSourceCode("))\npoint = obsnum;\n\n").unIndent().unIndent().unIndent();
		
		// Special processing for data is not datetime value
		if (formatDateOption.equals("DATE")) {
			// Rows read through POINT= skip the conversion done at the top of the step, so the
			// look-ahead date is converted here too. The null default below mirrors the one for
			// the current row.
			codeSegment.addSourceCode("if ").addSourceCode("etls_closedate").addSourceCode(" ne . then\n").indent(); 
     		codeSegment.addSourceCode("etls_closedate").addSourceCode(" = DHMS(");
     		codeSegment.addSourceCode("etls_closedate").addSourceCode(",0,0,0);\n\n");
   		 	codeSegment.unIndent();
		}
		codeSegment.addSourceCode("if ").addSourceCode("etls_closedate").addSourceCode(" eq . then\n").indent(); 
     	codeSegment.addSourceCode("etls_closedate").addSourceCode(" = &").addSourceCode("etls_begdate");
		codeSegment.addSourceCode(";\n\n").unIndent();

       	if (!bMultiUpdatesPerDay) {
 				codeSegment.addSourceCode("if ").addSourceCode(fromDateName).addSourceCode(" eq ");	       
     			codeSegment.addSourceCode("etls_closedate").addSourceCode(" then\n").indent();      
    			codeSegment.addSourceCode("etls_closedate").addSourceCode(" = ").addSourceCode("etls_closedate");
    			// When multiple updates per day are not allowed and the next row has the same from
    			// date, the close date is pushed forward by etls_cnt + 1. The to date set below
    			// then equals this row's from date after the shift at the end of the step. Example
    			// for three rows of one key, all starting at T: row 1 runs from T to T, row 2 from
    			// T+1 to T+1, and row 3 starts at T+2 with its to date left as read.
    			codeSegment.addSourceCode(" + (").addSourceCode("etls_cnt").addSourceCode(" + 1);\n\n");
      			codeSegment.unIndent();
      	}
      	
		codeSegment.addSourceCode("if ").addSourceCode(toDateName).addSourceCode(" eq . then\n").indent();
     	codeSegment.addSourceCode(toDateName).addSourceCode(" = ").addSourceCode("etls_closedate");   
     	// Only a missing to date is filled in. One less than the next start ends the record just
     	// before the next one begins; with datetimes that is one second, e.g. a next start of
     	// 01JAN2020:00:00:00 gives 31DEC2019:23:59:59.
     	codeSegment.addSourceCode(" - 1;\n\n").unIndent().unIndent();       

    	codeSegment.addSourceCode("end;\n\n");
     	
		// Special processing for when multiple updates per day are not allowed
		if (!bMultiUpdatesPerDay) {

			codeSegment.addCommentLine("Fix the beginning dates if needed");	
			codeSegment.addSourceCode("etls_sameday").addSourceCode(" = ");
			// lag1 must run on every row, not inside a condition, so that its queue always returns
			// the previous row's from date. The first. test below keeps a previous key's date from
			// being matched. The value stored is taken before the shift below, so a run of equal
			// dates keeps matching.
			codeSegment.addSourceCode("lag1(").addSourceCode(fromDateName).addSourceCode(");\n");

			if (codeSegment.isQuoting()) {
				codeSegment.addSourceCode("if not \"first.").addSourceCode(lastBusKeyCol.getColumnName(false)).addSourceCode("\"n");	
			} else {
				codeSegment.addSourceCode("if not first.").addSourceCode(lastBusKeyName);
			}
			
			codeSegment.addSourceCode(" and ").addSourceCode("etls_sameday").addSourceCode(" eq ");	
			codeSegment.addSourceCode(fromDateName).addSourceCode(" then\n").indent();	
			codeSegment.addSourceCode(fromDateName).addSourceCode(" = ").addSourceCode(fromDateName);	
			codeSegment.addSourceCode(" + ").addSourceCode("etls_cnt").addSourceCode(";\n\n").unIndent();
		}

		// This code always exists
      	codeSegment.unIndent();
		codeSegment.addSourceCode("run;\n\n").genRCSetCall("&syserr");
	}
	
	/**
	 * Generate code that puts the largest generated key
	 * into the macro variable etls_maxkey.
	 *
	 * @param maxKeyColumn The column whose maximum value we will store
	 * @param maxKeyRowSelector An optional link to the maxKeyColumn's row selector
	 * @param isNextKeyValue Whether the max key value in the database
	 * is the next value for the variable's key <code>(True)</code>
	 * or if it is the currently assigned max key value <code>(False)</code>
	 */
	protected void genGeneratedKeyMaxKey(IColumn maxKeyColumn, ITextExpression maxKeyRowSelector, boolean isNextKeyValue, ICodeSegment codeSegment) 
    throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
	{
		IPhysicalTable table = (IPhysicalTable) maxKeyColumn.getTable();
		String sReadOnlyOptions = table.getReadTableOptions(true);
        
        // Get the maximum key value
		codeSegment.addCommentLine("Calculate the max generated key value and hold the value in the macro variable &etls_maxkey");
        codeSegment.addSourceCode("%let ").addSourceCode("etls_maxkey");
		// The -1 survives only if the query does not assign etls_maxkey. max over no rows yields
		// missing, which put writes as "." and the %if below turns into 0.
		codeSegment.addSourceCode(" = -1;\n\n");
		codeSegment.addSourceCode("proc sql noprint;\n").indent();
		codeSegment.addSourceCode("select compress(put(max(");
		codeSegment.addSourceCode(maxKeyColumn.getColumnName(codeSegment)); // note the no pass thru option
		// best32. right-aligns the number, and compress strips the padding so the macro variable
		// holds e.g. "42".
		codeSegment.addSourceCode("), best32.))\n").indent();
     	codeSegment.addSourceCode("into :").addSourceCode("etls_maxkey").addSourceCode("\n").indent();
     	codeSegment.addSourceCode(" from ").addSourceCode(table.getFullNameQuotedAsNeeded(codeSegment));

     	if (sReadOnlyOptions.length()>0) {
     		codeSegment.addSourceCode("\n").addSourceCode(sReadOnlyOptions).addSourceCode("\n");
     	}
        
        // Apply the row selector; only generate a where clause if its text is not empty
        if (maxKeyRowSelector != null) {
    		String whereClause = maxKeyRowSelector.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
    		// A selector whose text is empty adds no where clause; genUpdateMaxKeyLookupTable
    		// applies the same rule.
    		if (whereClause.length()>0) {
    			codeSegment.addSourceCode("\nwhere ").addSourceCode(whereClause);
    		}
        }
        codeSegment.addSourceCode(";\n").unIndent().unIndent();
        codeSegment.addSourceCode("quit;\n\n");
        
		codeSegment.addCommentLine("If \"etls_maxkey\" does not have a value, then set it to zero.");
        codeSegment.addSourceCode("%if (&").addSourceCode("etls_maxkey").addSourceCode(" eq .)\n").indent();
        codeSegment.addSourceCode("%then %let ").addSourceCode("etls_maxkey");
		codeSegment.addSourceCode(" = 0;\n\n");
        codeSegment.unIndent();
        // If isNextKeyValue is TRUE, then we need to subtract 1 from the current etls_maxkey value.
        if (isNextKeyValue) {
			codeSegment.addCommentLine("The key value returned is the next key to be used, subtract 1 to get the maximum key value");
	        codeSegment.addSourceCode("%let ").addSourceCode("etls_maxkey");
			// Example: a stored next key of 101 gives etls_maxkey 100; an empty table gives 0,
			// then -1.
			codeSegment.addSourceCode(" = %eval(&").addSourceCode("etls_maxkey");
			codeSegment.addSourceCode(" - 1);\n\n");
        }
        
        // Closes the last of the three levels opened for the select, so the segment leaves at the
        // indent it started with.
        codeSegment.unIndent();
	}

	/**
	 * This method updates the xref table for surrogate key transformations.
	 * 
	 * @param busKeyColumns
	 * @param maxKeyColumn
	 * @param maxKeyRowSelector
	 * @param fromDateColumn
	 * @param xrefDSName
	 * @param isRetainedKey
	 * @param hasDigestValue
	 * @param digestValues - the digest values
	 * @param usePassThru 
	 * @param sourceDSName 
	 * @param codeSegment
	 * @throws ServerException 
	 * @throws BadLibraryDefinitionException 
	 * @throws BadServerDefinitionException 
	 */
	protected void genUpdateMaxKeyLookupTable(List busKeyColumns, IColumn maxKeyColumn, 
	       ITextExpression maxKeyRowSelector, IColumn fromDateColumn, String xrefDSName,
	       boolean isRetainedKey, boolean hasDigestValue,  String digestValues, 
	       boolean usePassThru, String sourceDSName, ICodeSegment codeSegment) 
	throws BadServerDefinitionException, CodegenException, MdException, RemoteException, BadLibraryDefinitionException, ServerException {
		
	    String selectList = codeSegment.makeColumnList(busKeyColumns, false, "   ", false, ", ", "A", codeSegment.isQuoting(), "   ", false);
		String joinClause = makeAnEqualJoinWhereClause(busKeyColumns, false, "   ", "A", "B", codeSegment, false);
		String whereCls = makeAnEqualJoinWhereClause(busKeyColumns, false, "   ", "A", "", codeSegment);
		
		// If using a retained generated key, get the number of new keys that need generation
		if (isRetainedKey) {
			codeSegment.addCommentLine("Determine the number of retained keys being used");	
			codeSegment.addSourceCode("proc sql noprint;\n").indent();
			codeSegment.addSourceCode("select compress(put(count(*), best32.))\n").indent();
			codeSegment.addSourceCode("into :").addSourceCode("etls_numberused").addSourceCode(" \n");
			codeSegment.addSourceCode("from \n").indent();
			codeSegment.addSourceCode("(select distinct ").addSourceCode(selectList).addSourceCode("\n").indent();
			codeSegment.addSourceCode("from ").addSourceCode(sourceDSName).addSourceCode(" as A\n");
			codeSegment.addSourceCode("where not exists \n").indent();
			codeSegment.addSourceCode("(select ").addSourceCode(selectList).indent();
			codeSegment.addSourceCode("\nfrom ").addSourceCode(xrefDSName).addSourceCode("\n ");
			codeSegment.addSourceCode(whereCls).addSourceCode("));\n");
			codeSegment.unIndent().unIndent().unIndent().unIndent().unIndent().unIndent();
			codeSegment.addSourceCode("quit;\n\n").genRCSetCall("&sqlrc");
		} else {
			// This code uses the digest value
			// If using a surrogate key, get the number of new keys that need generation
			codeSegment.addCommentLine("Determine the number of surrogate keys being used");
			codeSegment.addSourceCode("proc sql noprint;\n").indent();
			codeSegment.addSourceCode("select compress(put(count(*), best32.))\n").indent();
	    	codeSegment.addSourceCode("into :").addSourceCode("etls_numberused").addSourceCode("\n");
	    	codeSegment.addSourceCode("from ").addSourceCode(sourceDSName).addSourceCode(" as A left join ").addSourceCode(xrefDSName).addSourceCode(" as B\n");
	    	codeSegment.addSourceCode("on ").addSourceCode(joinClause);
	    	// Count the rows whose digest value changed
    		codeSegment.addSourceCode("where A.DIGEST_VALUE ne B.DIGEST_VALUE");		
    		
    		if ((fromDateColumn != null) && (isTrackChangesByDates())) {
				String fromDateName = fromDateColumn.getColumnName(codeSegment,false);
		    	// With date tracking, a changed row is counted only when its from date is later
		    	// than the one in the xref table. For unmatched rows B's date is missing, which
		    	// SAS orders below any number, so they still count.
		    	codeSegment.addSourceCode("\n").indent().addSourceCode(" and A.").addSourceCode(fromDateName);
				codeSegment.addSourceCode(" > B.").addSourceCode(fromDateName).unIndent();
    		} 		
	    	codeSegment.addSourceCode(";\n").unIndent().unIndent();
			codeSegment.addSourceCode("quit;\n\n").genRCSetCall("&sqlrc");
		}
		
		codeSegment.addCommentLine("Update the generated key lookup table with number used");	
		codeSegment.addSourceCode("%if &").addSourceCode("etls_numberused");
		// When no keys were used, the key table is not touched at all.
		codeSegment.addSourceCode(" gt 0 %then\n");
		codeSegment.addSourceCode("%do;\n").indent();
		codeSegment.addSourceCode("proc sql ").addSourceCode(m_sSQLOptions == null ? "" : m_sSQLOptions).addSourceCode(";\n");		
	
		IPhysicalTable maxKeyTable = (IPhysicalTable) maxKeyColumn.getTable();
		if (usePassThru) {
			genConnectStatement(codeSegment, maxKeyTable);
			maxKeyTable.getDBMSType().genExecuteBegin(codeSegment, maxKeyTable, "");
		}
	
		String maxKeyName = maxKeyColumn.getColumnName(codeSegment.isQuoting(), usePassThru);
		codeSegment.indent().addSourceCode("update ").addSourceCode(maxKeyTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru));
		codeSegment.addSourceCode("\n").indent();
		String sMaxKeyWriteOptions = maxKeyTable.getWriteTableOptions(true,"");
		// Under pass-through the statement runs in the database, where SAS table options do not
		// apply, so they are added only for SAS SQL.
		if ((!usePassThru) && (sMaxKeyWriteOptions.length()>0)) {
			codeSegment.addSourceCode(sMaxKeyWriteOptions).addSourceCode("\n");
		}
		// Advances the stored key by the number just counted, e.g. 100 plus 5 new keys gives 105.
		codeSegment.addSourceCode("set ").addSourceCode(maxKeyName).addSourceCode(" = ").addSourceCode(maxKeyName);
		codeSegment.addSourceCode(" + &").addSourceCode("etls_numberused").addSourceCode("\n");
		if ( (maxKeyRowSelector != null) && (!"".equals(maxKeyRowSelector.getText(null,codeSegment.isQuoting()))) ) {
			codeSegment.addSourceCode("where ");
			maxKeyRowSelector.getGeneratedCode(codeSegment, usePassThru);
		}
		
		if (usePassThru) {
			maxKeyTable.getDBMSType().genExecuteEnd(codeSegment, maxKeyTable, "");
			maxKeyTable.getDBMSType().genDisconnect(codeSegment,maxKeyTable);
		} else {
			// With pass-through, the execute end code closes the statement; otherwise this
			// semicolon does.
			codeSegment.addSourceCode(";\n");
		}
			
		codeSegment.unIndent().unIndent().addSourceCode("quit;\n\n").genRCSetCall("&sqlrc");
		
		// Closes the %do opened above; the indents opened at the update are undone just before
		// quit.
		codeSegment.unIndent().addSourceCode("%end;\n\n");		
	}
	
	/**
	 * This method generates code to determine if an old variable name 
	 * is being used, and to switch that to the etls_maxkey variable.
	 * 
	 * @param codeSegment
	 */
	protected void genCheckForOldMaxKeyMacroUsed(ICodeSegment codeSegment) {
		codeSegment.addCommentLine("Check to see if the old macro variable was used and set to new macro variable");
		// Macro variable names are case-insensitive, so &maxkey and &maxKey are the same variable.
		// Only a non-blank, positive value is copied; otherwise etls_maxkey is left as it was.
		codeSegment.addSourceCode("%if &maxkey ne %str() %then\n").indent();
		codeSegment.addSourceCode("%if &maxKey > 0 %then\n").indent(); 
		codeSegment.addSourceCode("%let ").addSourceCode("etls_maxkey").addSourceCode(" = &maxkey;\n\n");
		codeSegment.unIndent().unIndent();
		
	}	

}
