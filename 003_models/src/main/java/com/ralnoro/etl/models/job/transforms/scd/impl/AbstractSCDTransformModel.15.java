package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base model for SCD transforms. Builds the generated SAS code for the temporary
 * cross-reference table and the change digest values.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel
{
    private IColumn					m_fromDateColumn;
    private IColumn					m_toDateColumn;
	
	/**
     * Generate code to create a temporary cross-reference table from the target table.
     * 
     * If a current indicator column is given, only the current records are read using a WHERE
     * condition. Otherwise the last record of each business key group is selected.
     * When a digest value is requested, the change digest is computed into the cross-reference table.
     * 
     * @return the name of the temporary cross-reference table
     */
    protected String genCreateTempXrefTable(String targetDSName, List busKeyList, List primaryKeyList,
    		IColumn currentIndColumn, IColumn versNumColumn, boolean isRetainedKey,
    		boolean hasDigestValue, String digestValues, String sXrefDSName, ICodeSegment codeSegment, String sTargetEngine, String digestValuesType1, 
    		List type1Columns, List type2Columns, String currentIndicatorYesValue, String currentIndicatorNoValue) 
    throws  MdException, RemoteException, BadLibraryDefinitionException, 
           BadServerDefinitionException, CodegenException, ServerException
    {
    	boolean preSortTargetTable = isSortTempXref();  // If true, use PROC SORT, else use DATA step processing
    	boolean useByStmtProcessing = true;	// if false, no BY statement is used and the result is sorted afterwards
        // BY processing is turned off only for a BASE target when index use is off, a current
        // indicator column exists and no presort is done. In that case the digest step gets no BY
        // statement and the cross-reference table is sorted by business key afterwards. The engine
        // name is compared without regard to case here.
        if (sTargetEngine.equalsIgnoreCase("BASE") && ( !isUseIndexIfReadingSasds() && ( currentIndColumn != null && ! preSortTargetTable ))) 
        	{
        		useByStmtProcessing = false;
        	}
        
        // If no temp table name is present, use a default of work.etls_tempxref
        if (sXrefDSName == null || sXrefDSName.length() == 0)
        {
            sXrefDSName = "work.etls_tempxref";
        }

        // Delete any existing temporary cross-reference table
        codeSegment.addCommentLine("Delete any existing temporary cross-reference table");
        codeSegment.genTableDelete(sXrefDSName);

        // busKeyList must hold at least one column. Its last element is taken further down, and an
        // empty list throws IndexOutOfBoundsException.
        String sByBusKey = codeSegment.makeColumnList (busKeyList, " ", codeSegment.isQuoting()).trim();

        // Get the read-only options of the Target to be used in all
        // steps below where we read the Target
        IPhysicalTable target = getTargetTable();
        // This string is checked with length() but never against null, so it must not be null. The
        // PROC SORT and SET paths that need the options in another form fetch their own with
        // false.
        String sTargetReadOnlyOptions = target.getReadTableOptions(true);

        // Generate the "keep list" of B/K columns plus current Indicator and From/ToDate variables and primary key, if any
        StringBuffer sbKeepList = new StringBuffer();
        if (primaryKeyList != null)
        {
            sbKeepList.append (codeSegment.makeColumnList (primaryKeyList, " ", codeSegment.isQuoting()));
        }
        // The separator is added only when primary key text was produced, so the keep list never
        // starts with a space.
        if (sbKeepList.length() > 0)
        {
            sbKeepList.append (" ");
        }
        sbKeepList.append (codeSegment.makeColumnList (busKeyList, " ", codeSegment.isQuoting()));
        if (getFromDateColumn() != null && isTrackChangesByDates())
        {
            sbKeepList.append (" ");
            sbKeepList.append (getFromDateColumn().getColumnName(codeSegment));
        }
        if (getToDateColumn() != null && isTrackChangesByDates())
        {
            sbKeepList.append (" ");
            sbKeepList.append (getToDateColumn().getColumnName(codeSegment));
        }
        if (versNumColumn != null)
        {
            sbKeepList.append (" ");
            sbKeepList.append (versNumColumn.getColumnName(codeSegment));
        }
        if (currentIndColumn != null)
        {
            sbKeepList.append (" ");
            sbKeepList.append (currentIndColumn.getColumnName(codeSegment));
        }
        
        // Add columns that will be needed for digest value computation
        if (type1Columns != null)
        {
            sbKeepList.append (" ");
            sbKeepList.append (codeSegment.makeColumnList (type1Columns, " ", codeSegment.isQuoting()));
        }
        if (type2Columns != null)
        {
            sbKeepList.append (" ");
            sbKeepList.append (codeSegment.makeColumnList (type2Columns, " ", codeSegment.isQuoting()));
        }
        
        // The same string is passed to genDigestValue as keepTargetColumnList. There it becomes
        // the KEEP list when the target is read directly.
        String sKeepList = sbKeepList.toString();
        
        // This list is the set of columns kept in the sorted cross-reference table
        String[] sDataKeepColumns = sKeepList.split(" ");
    	List<String> lDataKeepColumns = Arrays.asList(sDataKeepColumns);
        // The entries are names already formatted by makeColumnList, so quoting is passed as false
        // here.
        String dataKeepColumns = codeSegment.makeColumnList (lDataKeepColumns, " ", false);
        
        // Generate code based on whether a digest value has been specified
        if (hasDigestValue)
        {
            // The extra column of the BY statement is the version number or, if tracking by dates, the end date
            String extraByColumnName = "";  

            // The version number wins over the end date. If neither applies, the name stays empty
            // and the presort BY statement holds the business key only.
            if (versNumColumn != null)
            {
                extraByColumnName = versNumColumn.getColumnName(codeSegment);
            }
            else if (isTrackChangesByDates() && m_toDateColumn != null)
            {
                extraByColumnName = getToDateColumn().getColumnName(codeSegment);
            }

            // When presorting, the target table is sorted into the xref table first
            // and the digest is then built from there.
            String sourceTableForMD5DataStep = targetDSName + " " + sTargetReadOnlyOptions;
            if (preSortTargetTable)
            {
                // Sort the target records into a temp table
            	codeSegment.addCommentLine("Sort target table records before creating the temporary cross reference table:");
            	
            	// Get the target table's read-only options to add to the proc sort statement
            	String targetTableReadOnlyOptions = getTargetTable().getReadTableOptions(false);  
            	
            	// if there is a currentIndColumn, add a where clause to select only those records where the column is "Yes"
            	// Otherwise, use PROC SORT with the read-only options if there are any
            	if (currentIndColumn != null)  // add a where clause
            	{
            		// The yes value is inserted verbatim, so it must already be a valid SAS
            		// literal. For example, column CURR_IND with yes value 'Y' gives "(where =
            		// (CURR_IND = 'Y')".
            		codeSegment.addSourceCode("proc sort data = " + targetDSName + "(where = ("+ currentIndColumn.getColumnName(codeSegment) + " = " + currentIndicatorYesValue + ")");
            		if (targetTableReadOnlyOptions != null && targetTableReadOnlyOptions.trim().length() > 0)
            		{
            			codeSegment.newLine();
            			codeSegment.addSourceCode (targetTableReadOnlyOptions);
            		}
            		// This closes the outer data set option parenthesis opened above. The inner
            		// one was closed right after the yes value, so read-only options sit beside
            		// where=.
            		codeSegment.addSourceCode(")");  // end of the data set options
            	}
            	else
            	{
            		codeSegment.addSourceCode("proc sort data = " + targetDSName); // no where clause
	        		if (targetTableReadOnlyOptions != null && targetTableReadOnlyOptions.trim().length() > 0)
	        		{
	        			// Without a WHERE clause, the options get their own parentheses, and only
	        			// when some are present.
	        			codeSegment.addSourceCode("(" + targetTableReadOnlyOptions + ")");
	        		}
            	}                      
            	
            	codeSegment.newLine();
	            codeSegment.indent();
	            codeSegment.addSourceCode("out = " + sXrefDSName);  
	            
	            // Add the data set option to keep only needed columns if it is a type 2 table
	            if (type2Columns != null && type2Columns.size() > 0)
	            {
	            	// The KEEP option and the terminating semicolon are written together.
	            	// Otherwise the semicolon alone ends the PROC SORT statement.
	            	codeSegment.addSourceCode("(keep=" + dataKeepColumns + ");");
	            }
	            else
	            {
	            	codeSegment.addSourceCode("; ");  // semi-colon only
	            }
	            
	            codeSegment.newLine();
	            
	            // Add the "by" statement; include the extra column if there is no current indicator
	            if (currentIndColumn != null)
	            {
	            	// With a current indicator, only current rows are sorted, so the business key
	            	// alone orders them.
	            	codeSegment.addSourceCode("by " + sByBusKey + ";");
	            }
	            else
	            {
	            	// Without a current indicator, the extra column orders each key group, so the
	            	// last row carries the highest version number or end date.
	            	codeSegment.addSourceCode("by " + sByBusKey + " " + extraByColumnName + ";");
	            }
	            codeSegment.unIndent();
	            codeSegment.newLine();
	            
	            codeSegment.addSourceCode("run;");
	            codeSegment.newLine(2);
	            
	            // call rcSet macro
	            codeSegment.genRCSetCall("&syscc");
	            

	            // The digest step now reads the presorted table and writes a table of the same
	            // name.
	            sourceTableForMD5DataStep = sXrefDSName;
	            
            }  // end if (preSortTargetTable)
            
            // Generate the code to calculate the digest value
            String keyList = ""; 
             // With no primary keys, keyList stays empty, and the digest keep list then starts
             // with a space.
             if (primaryKeyList != null && primaryKeyList.size() > 0)
            {
                 keyList = codeSegment.makeColumnList (primaryKeyList, " ", codeSegment.isQuoting());
            }
            boolean bGenType1Digest = false;
            // digestValuesType1 must not be null. The type 1 digest is generated only for a
            // non-empty expression.
            if (!digestValuesType1.equals("") && digestValuesType1.length() > 0) {
                bGenType1Digest = true;
            }

            // keepEndDate and isTempXREF are both true for the cross-reference table. type2Columns
            // decides whether the digest step reads the target directly.
            genDigestValue (digestValues, sourceTableForMD5DataStep, sXrefDSName, keyList, busKeyList, 
                            currentIndColumn, versNumColumn, getFromDateColumn(), getToDateColumn(), true, 
            				codeSegment, bGenType1Digest, digestValuesType1, useByStmtProcessing, true, sKeepList, currentIndicatorYesValue, 
            				currentIndicatorNoValue, preSortTargetTable, type2Columns);
            
            // Add code to sort the digest table if not using BY processing
            if  (useByStmtProcessing == false) 
            {
	            // Sort the digest table by B/K
	            codeSegment.addCommentLine("Sort temporary cross reference table");
	            // Without BY processing, the digest step keeps every current row in read order, so
	            // this sort restores business key order.
	            codeSegment.addSourceCode("proc sort data = " + sXrefDSName + ";");
	            codeSegment.indent();
	            codeSegment.newLine();
	            codeSegment.addSourceCode("by " + sByBusKey + ";");
	            codeSegment.newLine();
	            codeSegment.unIndent();
	            codeSegment.addSourceCode("run;");
	            codeSegment.newLine(2);
	            
	            // call rcSet macro
	            codeSegment.genRCSetCall("&syscc");
	            
            }  // end if not using BY processing

            // The code below runs only when no digest value is requested.
            return sXrefDSName;
        }

        // Code below here executes if there's no Digest Value calculation

        // If the target has a current indicator, create the temp xref table using a read of that table filtered by the current indicator
        if (currentIndColumn != null)
        {
            // Create the temp table by reading the target
            // Using a WHERE condition to read only the current records, which
            // should greatly reduce the size of the table holding the temp cross reference.
            codeSegment.addSourceCode("data ").addSourceCode(sXrefDSName).addSourceCode(";\n").indent().addSourceCode(
                "set ").addSourceCode(targetDSName);
            if (sTargetReadOnlyOptions.length() > 0)
            {
                codeSegment.addSourceCode ("\n")
                    .addSourceCode (sTargetReadOnlyOptions)
                    .addSourceCode("\n");
            }
            // Only rows whose indicator equals the yes value reach the cross-reference table.
            codeSegment.addSourceCode(";\n").addSourceCode("where ")
                .addSourceCode(currentIndColumn.getColumnName(codeSegment)).addSourceCode(
                    " eq " + currentIndicatorYesValue + ";\n").unIndent().addSourceCode(
                        "run;\n\n");
        }
        else
        // There's no current indicator value.  Use the 'most current record' criteria
        {
            // A BASE target without index processing is presorted into the temp xref table
            if (sTargetEngine.equals("BASE") && ! isUseIndexIfReadingSasds())
            {
                codeSegment.addCommentLine("Sort target table")
                    .addSourceCode("proc sort data = ").addSourceCode(targetDSName);
                if (sTargetReadOnlyOptions.length() > 0)
                {
                    codeSegment.addSourceCode ("\n")
                        .addSourceCode (sTargetReadOnlyOptions)
                        .addSourceCode("\n");
                }

                codeSegment.indent()
                    .addSourceCode("\nout = ").addSourceCode(sXrefDSName).addSourceCode(";\n")
                    .addSourceCode ("by ").addSourceCode(sByBusKey).addSourceCode (" ");

                // Here the end date is used whenever the column exists, without the date-tracking
                // check made in the digest branch.
                String savedColumnName = "";

                if (versNumColumn != null)
                { 
                    savedColumnName = versNumColumn.getColumnName (codeSegment);
                }
                else if (m_toDateColumn != null)
                {
                    savedColumnName = getToDateColumn().getColumnName (codeSegment);
                }

                // When the saved name is empty, the sort is by business key only.
                codeSegment.addSourceCode (savedColumnName)
                    .addSourceCode (";\n")
                    .unIndent()
                    .addSourceCode("run;\n\n")
                    .genRCSetCall ("&syserr");
            } // end if presort required

            // Build the temp table, selecting the last record in each BK group
            IColumn lastBKColumn = (IColumn) busKeyList.get(busKeyList.size()-1);

            String keyList = "";
            if (primaryKeyList != null && primaryKeyList.size() > 0)
            {
                keyList = codeSegment.makeColumnList (primaryKeyList, "   ", codeSegment.isQuoting());
            }
            codeSegment.addCommentLine("Get the last key variable in each set of keys").
                addSourceCode ("data ")
                .addSourceCode(sXrefDSName).addSourceCode("; \n")
                .indent();
            // This condition must match the presort condition above so that the sorted copy is
            // read instead of the target.
            if (sTargetEngine.equals("BASE") && ! isUseIndexIfReadingSasds())
            {
            	 codeSegment.addSourceCode ("set ").addSourceCode(sXrefDSName);  // read the pre-sorted target
            } 
            else // read from the target with its read-only options
            {
            	codeSegment.addSourceCode ("set ") 
                .addSourceCode(targetDSName);
            	if (sTargetReadOnlyOptions.length() > 0) 
            	{
            		 codeSegment.addSourceCode ("\n")
                     .addSourceCode (sTargetReadOnlyOptions)
                     .addSourceCode("\n");
            	}
            }
            codeSegment.addSourceCode ("(KEEP = ").addSourceCode(keyList);
            codeSegment.addSourceCode (" ").addSourceCode(sByBusKey).addSourceCode("\n");

            // Keep the from date unless a retained key is used
            if (m_fromDateColumn != null)
            {
                String fromDateName = getFromDateColumn().getColumnName(codeSegment);
                // The from date is left out of the KEEP list when a retained key is used.
                if (! isRetainedKey)
                { 
                	codeSegment.addSourceCode(" ").addSourceCode(fromDateName).addSourceCode("\n");
                }
            }

            if (m_toDateColumn != null)
            {
                String toDateName = getToDateColumn().getColumnName(codeSegment);
                codeSegment.addSourceCode (toDateName);
            }
            codeSegment.addSourceCode (");\n");
            codeSegment.addSourceCode ("by ").addSourceCode (sByBusKey);
                 // The end date follows the business key in the BY statement, so within each key
                 // the last row has the greatest end date.
                 if (m_toDateColumn != null) {
                         codeSegment.addSourceCode (" ").addSourceCode (
                                 getToDateColumn().getColumnName (codeSegment));
                 }
                 codeSegment.addSourceCode (";\n");
                 // Without quoting, the plain last. variable is used.
                 if( !codeSegment.isQuoting()) {
                         codeSegment.addSourceCode ("if last.").addSourceCode (
                             lastBKColumn.getColumnName (codeSegment)).
                             addSourceCode (";\n");
                 }
                 else {
                         // With quoting, a SAS name literal is built around the unquoted name. For
                         // example, column My Key gives "last.My Key"n.
                         codeSegment.addSourceCode ("if \"last.").addSourceCode (
                             lastBKColumn.getColumnName(false)).addSourceCode("\"n;\n");
                 }
                 codeSegment.unIndent()
                 .addSourceCode("run;\n\n")
             .genRCSetCall ("&syserr");
        }
        
        return sXrefDSName;
    }
	
    /**
     * Generate a digest value that can be used to compare two patterns of data
     * for differences during Change Data Capture. Delegates to the full variant
     * without type 2 columns.
     */
    
    private void genDigestValue (String digestValues, String inputTableDSName, String outputTableDSName, String primaryKeys,
    		List busKeyList, IColumn currIndColumn, IColumn versNumColumn, IColumn fromDateColumn, 
    		IColumn toDateColumn, boolean keepEndDate, ICodeSegment codeSegment, boolean genType1Digest, String digestValuesType1, boolean useByStmtProcessing, 
    		boolean isTempXREF, String keepTargetColumnList, String currentIndicatorYesValue, String currentIndicatorNoValue, boolean preSortTargetTable)
    		throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
	{
    	// type2Columns is passed as null, so the SET statement always reads inputTableDSName.
    	genDigestValue(digestValues, inputTableDSName, outputTableDSName, primaryKeys, busKeyList, currIndColumn,
    			versNumColumn, fromDateColumn, toDateColumn, keepEndDate, codeSegment, genType1Digest,
    			digestValuesType1, useByStmtProcessing, isTempXREF, keepTargetColumnList, currentIndicatorYesValue,
    				currentIndicatorNoValue, preSortTargetTable, null);
	}
   
    /**
     * Generate a digest value that can be used to compare two patterns of data
     * for differences during Change Data Capture.
     * 
     * The output table receives a LENGTH statement for the digest value,
     * after which the input table is read and the digest value is populated. Use of a BY statement for the input table is optional.
     * 
     * @param inputTableDSName name of the table read in the process
     * @param outputTableDSName name of the table written in the process
     * @param primaryKeys a list of the primary key columns that will be output
     * @param busKeyList list of IColumns making up the business key
     * @param currIndColumn the current indicator column, if any
     * @param fromDateColumn the column holding the begin date
     * @param toDateColumn the column holding the end date
     * @param keepEndDate if false, the end date is not kept in the output table
     */
    
    protected void genDigestValue (String digestValues, String inputTableDSName, String outputTableDSName, String primaryKeys,
    		List busKeyList, IColumn currIndColumn, IColumn versNumColumn, IColumn fromDateColumn, 
    		IColumn toDateColumn, boolean keepEndDate, ICodeSegment codeSegment, boolean genType1Digest, String digestValuesType1, boolean useByStmtProcessing, 
    		boolean isTempXREF, String keepTargetColumnList, String currentIndicatorYesValue, String currentIndicatorNoValue, boolean preSortTargetTable, List type2Columns)
    		throws MdException, RemoteException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
	{
    	System.out.println(keepTargetColumnList);
    	codeSegment.addCommentLine("Generate the change digest");
    	
    	// Collect the B/K columns; the last BK column marks the end of a key group
    	// for the by group processing when there is no current indicator column
        
    	String sBusKey = codeSegment.makeColumnList (busKeyList, " ", codeSegment.isQuoting());
        // busKeyList must be non-empty. This column drives the last. test when there is no current
        // indicator.
        IColumn lastBKColumn = (IColumn) busKeyList.get(busKeyList.size()-1);

        String sByCols = sBusKey;  // the BY list starts with the business key
        String sKeepCols = primaryKeys + " " + sBusKey; // the keep list starts with the primary and business keys
        
        String sFromDateName = "";
        String sToDateName = "";

        if (versNumColumn != null )
        {
            String sVersColumnName = versNumColumn.getColumnName(codeSegment);
            // With a current indicator, the WHERE clause already limits rows to current ones, so
            // the version number goes only into the KEEP list.
            if (currIndColumn == null)
            {
                sByCols += " " + sVersColumnName;   // add Version Num to the BY list when there is no current indicator
            }
            sKeepCols += " " + sVersColumnName;
        }
        else if (toDateColumn != null && isTrackChangesByDates() )
        {
            if (currIndColumn == null)
            {
                // The end date joins the BY list independently of keepEndDate. It can order the
                // rows even when it is not kept.
                sToDateName = toDateColumn.getColumnName(codeSegment);
                sByCols += " " + sToDateName; // add the end date to the BY list when there is no current indicator
            }
        }

        // Keep the from date when tracking changes by dates
        if (fromDateColumn != null && isTrackChangesByDates() )
        {
            sFromDateName = fromDateColumn.getColumnName(codeSegment);
            sKeepCols += " " + sFromDateName;
        }
        
                
       // The end date is kept only when the caller asks for it.
       if (toDateColumn != null  && isTrackChangesByDates() && keepEndDate) // keep the end date only if requested
        {
            sToDateName = toDateColumn.getColumnName(codeSegment);
            sKeepCols = sKeepCols + " " + sToDateName;
        }
        
        // This list is the set of columns that will be kept in the output table
        String[] sDataKeepColumns = sKeepCols.split(" ");
    	List<String> lDataKeepColumns = Arrays.asList(sDataKeepColumns);
        String dataKeepColumns = codeSegment.makeColumnList (lDataKeepColumns, " ", false);
        
        // keepTargetColumnList must not be null. It becomes the KEEP option when the target is
        // read directly.
        String[] sSetKeepColumns = keepTargetColumnList.split(" ");
    	List<String> lSetKeepColumns = Arrays.asList(sSetKeepColumns);
        String setKeepColumns = codeSegment.makeColumnList (lSetKeepColumns, " ", false);
        
        // Create the data statement and its file options such that the DIGEST_VALUE is present
        codeSegment.addSourceCode("data ");
        codeSegment.addSourceCode(outputTableDSName.trim());
        codeSegment.addSourceCode("(keep = ");
        codeSegment.addSourceCode(dataKeepColumns);
        codeSegment.addSourceCode(" DIGEST_VALUE");
        
        if (genType1Digest)
        {
            codeSegment.addSourceCode(" DIGEST_VALUE_TYPE1");
        }
        
        codeSegment.addSourceCode(");");
        codeSegment.newLine(2);      
        codeSegment.indent();
        // md5 returns a 16-byte binary value, and hex32. turns it into 32 hexadecimal characters,
        // which matches the $32 length of DIGEST_VALUE.
        codeSegment.addSourceCode("length etls_md5 $16.;");
        codeSegment.newLine();
        codeSegment.addSourceCode("length DIGEST_VALUE $32.;");
        codeSegment.newLine();
        if (genType1Digest)
        {
            codeSegment.addSourceCode("length DIGEST_VALUE_TYPE1 $32.;");
            codeSegment.newLine();
        }      

        codeSegment.newLine();        
        
        // read either from target keeping only needed columns or from the input table
        codeSegment.addSourceCode("set ");
        // When not presorted and type 2 columns exist, the target itself is read with only the
        // needed columns. Otherwise the given input table is read.
        if (! preSortTargetTable && (type2Columns != null && type2Columns.size() > 0))
        {
        	String targetTableName = getTargetTable().getFullNameQuotedAsNeeded(codeSegment);
        	codeSegment.addSourceCode (targetTableName);
        	codeSegment.addSourceCode("(keep = " + setKeepColumns);
        	
        	// Get the target table's read-only options to add to the set statement
        	String targetTableReadOnlyOptions = getTargetTable().getReadTableOptions(false);  
        	    	
        	if (targetTableReadOnlyOptions != null && targetTableReadOnlyOptions.trim().length() > 0)
        	{
        			codeSegment.newLine();
        			codeSegment.addSourceCode (targetTableReadOnlyOptions);
        	}             	
        	// This closes the "(keep =" opened above. Read-only options go inside the same
        	// parentheses.
        	codeSegment.addSourceCode(")");  // end of the data set options
        }
        else
        {   	
        	codeSegment.addSourceCode(inputTableDSName.trim());
        }
        codeSegment.addSourceCode(";");

       if (useByStmtProcessing){
            // Apply the calculated BY list
            codeSegment.newLine(2);
            codeSegment.addSourceCode("by ");
            codeSegment.addSourceCode(sByCols).addSourceCode(";");
             codeSegment.newLine();
            
        }
       
        // Select only the current records unless the temp xref table is presorted
        if (currIndColumn != null && ! isSortTempXref()) {
        	codeSegment.newLine();
        	codeSegment.addSourceCode("where ").addSourceCode(currIndColumn.getColumnName(codeSegment));
        	codeSegment.addSourceCode(" = ").addSourceCode(currentIndicatorYesValue + ";");
        	codeSegment.newLine();
        } 
        
        // The last. filter needs a BY statement. With a current indicator, the WHERE clause
        // selects the rows instead.
        if (useByStmtProcessing && currIndColumn == null)
        	{
        	codeSegment.newLine();
		        	// Keep only the last record of each business key group
		        	codeSegment.addSourceCode("if last.");
		        	codeSegment.addSourceCode(lastBKColumn.getColumnName(false)).addSourceCode(";");
		        	codeSegment.newLine();
        	}
                   
        // build the text string and calculate its summary value
        codeSegment.newLine();
        // digestValues must be a SAS character expression. It is wrapped in double-quote
        // characters at both ends before hashing, e.g. '"' || A || B || '"'.
        codeSegment.addSourceCode("etls_str = '\"' ||").addSourceCode(digestValues).addSourceCode("|| '\"';");
        codeSegment.newLine();
        codeSegment.addSourceCode("etls_md5 = md5(etls_str);");
        codeSegment.newLine();
        codeSegment.addSourceCode("DIGEST_VALUE = put(etls_md5, hex32.);");
        codeSegment.newLine();
        
        if (genType1Digest)
        {
            codeSegment.addSourceCode("etls_str_type1 = '\"' ||").addSourceCode(digestValuesType1).addSourceCode("|| '\"';");
            codeSegment.newLine();
            // etls_md5 is reused for the type 1 hash, which is safe because DIGEST_VALUE has
            // already been filled from it.
            codeSegment.addSourceCode("etls_md5 = md5(etls_str_type1);");
            codeSegment.newLine();
            codeSegment.addSourceCode("DIGEST_VALUE_TYPE1 = put(etls_md5, $hex32.);");
            codeSegment.newLine();
        }
        codeSegment.unIndent();
        codeSegment.newLine();
        codeSegment.addSourceCode("run;");
        codeSegment.newLine(2);
        
        // call rcSet macro
        codeSegment.genRCSetCall("&syscc");        
	}
    
    /* Undoable edit for changing the xref table index add option */
    private class SetXrefTblIndexAddUndoable extends AbstractUndoableEdit
    {
        private boolean     m_bOldOption;
        private boolean     m_bNewOption;

        public SetXrefTblIndexAddUndoable (boolean oldOption, boolean newOption)
        {
            this.m_bOldOption = oldOption;
            this.m_bNewOption = newOption;
        }

        /* (non-Javadoc)
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        @Override
        public void undo ()
        {
            // super.undo() throws CannotUndoException when the edit cannot be undone, so the
            // option is never changed in that case.
            super.undo ();
            AbstractSCDTransformModel.this.setXrefTblIndexAdd (m_bOldOption);
        }

        /* (non-Javadoc)
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        @Override
        public void redo ()
        {
            // super.redo() throws CannotRedoException when redo is not allowed, before the new
            // option is set again.
            super.redo ();
            AbstractSCDTransformModel.this.setXrefTblIndexAdd (m_bNewOption);
        }

    }

}
