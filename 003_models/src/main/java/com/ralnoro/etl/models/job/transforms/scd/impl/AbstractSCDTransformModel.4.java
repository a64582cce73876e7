package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Base for SCD loaders that builds the permanent cross-reference table and generates the SAS code
 * that fills the temporary cross-reference table and its MD5 digest values.
 */
public abstract class AbstractSCDTransformModel extends
		AbstractLoaderTransform implements ISCDTransformModel {

	// date columns used when changes are tracked by dates
	private IColumn m_fromDateColumn;
	private IColumn m_toDateColumn;

	/**
	 * Return true if constraints are supported and used in the loader
	 */
	private boolean isConstraintEnabled()
	{
		// Stays false when the transform has no data target, so callers need not check the target
		// count first.
		boolean bEnabled = false;
		
		// Determine if the target table has constraints defined
		if(getDataTargetsCount()>0)// get the table
		{
			IPhysicalTable dataTarget = (IPhysicalTable) getDataTargets()[0];
	
			// the DBMS must support constraints and the table must have some
			bEnabled = dataTarget.getDBMSType().isConstraintSupported() &&
								dataTarget.hasConstraints();
		}
		return bEnabled;
	}

	/**
	 * This will create and return the permanent xref table according to
	 * the given xref columns, optionally with a unique index on the given
	 * index columns and with the MD5 digest value column used to compare
	 * against the MD5 value of the incoming records.
	 * 
	 * @param codeSegment
	 * @param lXrefColumns list of columns to put in xref table
	 * @param lIndexColumns list of columns to put in index in xref table
	 * @param hasDigestValue true indicates whether the digest value column
	 *                  should be added to the xref table
	 * @return the physical table for the cross-reference table
	 * @throws RemoteException
	 * @throws MdException
	 * @throws BadLibraryDefinitionException
	 * @throws BadServerDefinitionException
	 * @throws CodegenException
	 * @throws ServerException 
	 */
	protected IPhysicalTable genCreatePermanentXRefTable(ICodeSegment codeSegment,
					List lXrefColumns,List lIndexColumns, boolean hasDigestValue) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
	{
		// get the name of the xref table
		// if have complete table name, only want last portion
		String sXrefTableName = getXrefTableName();
		// Keeps only the part after the first dot, so "mylib.xref" becomes "xref"; the library
		// comes from the target table instead.
		int iTwoLevel = sXrefTableName.indexOf(".");
		if (iTwoLevel > -1)
			sXrefTableName = sXrefTableName.substring(iTwoLevel+1);
		IPhysicalTable xRefTable;
	
		// create the xref table in the target table library
		boolean bEventsEnabled = getModel().isModelEventsEnabled();
		boolean bUndoSupported = getModel().isUndoSupported();
		
		// Events and undo are switched off while the in-memory table is built, and the finally
		// block always restores the saved settings, even when code generation throws.
		getModel().setModelEventsEnabled(false);
		getModel().setUndoSupported(false);
		try 
		{
			// create the new in memory table
			xRefTable = getModel().getObjectFactory().createNewPhysicalTable(getID());
			xRefTable.setCompressed(false);
			xRefTable.setEncrypted(false);
			xRefTable.setSASTableName(sXrefTableName);
	
			// determine the case used for xref table based on target table
			IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];
			xRefTable.setCaseSensitive(targetTable.isCaseSensitive());
			xRefTable.setSpecialCharacters(targetTable.isSpecialCharacters());
	
			// set the library 
			xRefTable.setLibrary(targetTable.getCodeGenLibrary(codeSegment.getCurrentServer()));
	
			// now add all of the columns to the in memory table
			for (int i=0;i<lXrefColumns.size();i++)
			{
				// get the next column from the source target table
				IColumn targetColumn = (IColumn) lXrefColumns.get(i);
	
				// now clone it and add our column in memory table
				IColumn xRefColumn = getModel().getObjectFactory().createNewColumn(getID());
				// Each xref column is a new column filled from the target column, so later changes
				// such as nullability on the index columns do not touch the target table's
				// columns.
				targetColumn.deepCopy(xRefColumn);
				xRefTable.addColumn(xRefColumn);
			}
	
			// add the digest column 
			if (hasDigestValue)
			{
				// add our digest column (character, length 32)
				IColumn newColumn = getModel().getObjectFactory().createNewColumn(getID());
				// Character column of length 32, which holds an MD5 digest (16 bytes) written as
				// 32 hex characters.
				newColumn.setName("DIGEST_VALUE");
				newColumn.setLength(32);
				newColumn.setType(0);
				newColumn.setInformat("$32.");
				newColumn.setFormat("$32.");
				newColumn.setNullable(true);
				xRefTable.addColumn(newColumn);
			}//if
	
			// build a unique index on the xref columns matching the index columns
			IIndex xRefIndex = null;
			// An empty index column list builds no index at all.
			if ( lIndexColumns.size()> 0 )
			{
				// create a new index in the xref table.
				xRefIndex = getModel().getObjectFactory().createNewIndex(getID());
				xRefIndex.setUnique(true);
				IColumn lNewXRefColumns[] = xRefTable.getColumns();
				for (int index=0 ; index < lIndexColumns.size() ; index++)
				{
					for (int xRefColsIndex=0; xRefColsIndex < lNewXRefColumns.length; xRefColsIndex++)
					{
						// Index columns are matched to xref columns by name, ignoring case; an
						// index column with no xref match is skipped without error.
						String indexName = ((IColumn)lIndexColumns.get(index)).getColumnName(false);
						String xrefColumnName = lNewXRefColumns[xRefColsIndex].getColumnName(false);
							
						if ( indexName.equalsIgnoreCase(xrefColumnName) )
						{
							IColumn indexColumn = lNewXRefColumns[xRefColsIndex];
							xRefIndex.getColumnsList().add(indexColumn);
							// Columns in the unique index are made non-nullable.
							indexColumn.setNullable(false);
						} 
					}//for
				}//for
				// A single-column index takes the column's name when the DBMS requires simple
				// index names to match; otherwise the name is "XRef" plus a unique work table
				// name.
				if (lIndexColumns.size() == 1 && xRefTable.getDBMSType().isMatchingSimpleIndexNameRequired())
					xRefIndex.setName(((IColumn)lIndexColumns.get(0)).getName());
				else
					xRefIndex.setName("XRef"+codeSegment.getUniqueWorkTableName());
					
				xRefTable.getIndexesList().add(xRefIndex);
			}//if
	
			// done with new table, now generate the code that creates it
			xRefTable.genTableExist(codeSegment); 
	
			// The two create calls differ only in the fifth flag, which isXrefTblIndexAdd decides.
			if (isXrefTblIndexAdd())
				xRefTable.getDBMSType().create(codeSegment,xRefTable,true,false,true,true,"",this); 
			else
				xRefTable.getDBMSType().create(codeSegment,xRefTable,true,false,false,true,"",this); 
	      
			// add our table to the delete table list
			addToDeletedObjects(xRefTable);
			if (xRefIndex != null)
				addToDeletedObjects(xRefTable);
		} finally {
			getModel().setModelEventsEnabled(bEventsEnabled);
			getModel().setUndoSupported(bUndoSupported);
		}
		
		// return a reference to our xreference file
		return xRefTable;
	}

	/**
	 * Creates a datastep that populates the temporary xreference file for
	 * a particular run. This does not write to the permanent
	 * xreference file, but rather it is cleared each run so it
	 * always represents the latest run. The where clause will 
	 * vary depending upon the type of target table.
	 * 
	 * @param targetDSName
	 * @param busKeyList
	 * @param primaryKeyList
	 * @param currentIndColumn
	 * @param versNumColumn
	 * @param isRetainedKey
	 * @param hasDigestValue
	 * @param digestValues
	 * @param sXrefDSName Name of Temp Xref file to be generated
	 * @param codeSegment
	 * @param sTargetEngine
	 * @param digestValuesType1
	 * @return fully qualified name of the temporary cross-reference table
	 * @throws MdException
	 * @throws RemoteException
	 * @throws BadLibraryDefinitionException
	 * @throws BadServerDefinitionException
	 * @throws CodegenException
	 * @throws ServerException 
	 */
	protected String genCreateTempXrefTable(String targetDSName,
			List busKeyList, List primaryKeyList,
			IColumn currentIndColumn,
			IColumn versNumColumn, boolean isRetainedKey, boolean hasDigestValue,
			String digestValues, String sXrefDSName, ICodeSegment codeSegment,
			String sTargetEngine,
			String digestValuesType1)
	throws MdException, RemoteException, BadLibraryDefinitionException,
			BadServerDefinitionException, CodegenException, ServerException 
		{
		boolean useByStmtProcessing = true;
		// if temp xref file is null then call it as work.etls_tempxref in scd code
		if(sXrefDSName == null)
		{
			// A null or empty name falls back to the default work table.
			sXrefDSName = "work.etls_tempxref";
		}
		else if(sXrefDSName.length() == 0)
		{
			sXrefDSName = "work.etls_tempxref";
		}
		
		// remove any existing temp xref file
		codeSegment.addCommentLine("Remove any existing temporary cross reference file")
		   			.genTableDelete(sXrefDSName);
		
		// business key columns used in the by statements
		String sByBusKey = codeSegment.makeColumnList(busKeyList, "      ", codeSegment.isQuoting());

		// get read only table options of the target table
		IPhysicalTable target = getTargetTable();
		String sTargetReadOnlyOptions = target.getReadTableOptions(true);
		// create our xref table with the digest value
		if (hasDigestValue)
		{
			// Version number takes precedence over the to date as the extra sort and by column;
			// the to date is used only when changes are tracked by dates.
			String extraByColumnName = "";
			if (versNumColumn != null) {
				extraByColumnName = versNumColumn.getColumnName(codeSegment);
			} else if ( isTrackChangesByDates() && m_toDateColumn != null) {
				extraByColumnName = getToDateColumn().getColumnName(codeSegment);
			}

			// By default the MD5 step reads the target directly with its read-only options; the
			// sort branches below replace this with the sorted temp xref copy.
			String sourceTableForMD5DataStep = targetDSName + " " + sTargetReadOnlyOptions;
			// For a non-BASE engine with sorting requested, current rows are sorted into the temp
			// xref file first so the MD5 step's by statement sees ordered input.
			if (!sTargetEngine.equalsIgnoreCase("BASE") &&  isSortTempXref()) { 
				codeSegment.addCommentLine("Sort target table records before creating the temporary cross reference table:");
				// note that the options supported are different from the original source table
				String targetTableReadOnlyOptions = getTargetTable().getReadTableOptions(false);
				// if there is currentInd column, get the current indicator records only.
				if (currentIndColumn != null) { 
					codeSegment.addSourceCode("proc sort data = "+targetDSName+"(where = ("+currentIndColumn.getColumnName(codeSegment)+" = 1" + ")");
					if (targetTableReadOnlyOptions!=null && targetTableReadOnlyOptions.trim().length()>0) {
						codeSegment.newLine();
						codeSegment.addSourceCode(targetTableReadOnlyOptions);
					}
					codeSegment.addSourceCode(")");
				} else {
					codeSegment.addSourceCode("proc sort data = "+targetDSName);
					if (targetTableReadOnlyOptions!=null && targetTableReadOnlyOptions.trim().length()>0) {
						codeSegment.addSourceCode("("+targetTableReadOnlyOptions+")");
					}
				} 
				codeSegment.newLine();
				codeSegment.indent().addSourceCode("\nout = ").addSourceCode(sXrefDSName).addSourceCode(";\n")
					.addSourceCode("by ").addSourceCode(sByBusKey).addSourceCode(" ");
				codeSegment.addSourceCode(extraByColumnName).addSourceCode(";\n")
					.unIndent()
					.addSourceCode("run;\n\n")
					.genRCSetCall("&syserr");
				sourceTableForMD5DataStep = sXrefDSName;
			}
			// sort a SAS target table read without an index by the business key
			// (plus version number or to date) into the temp xref file
			if (currentIndColumn == null) {
				// A BASE table read without an index has to be sorted before the MD5 step can use
				// a by statement.
				if (sTargetEngine.equalsIgnoreCase("BASE") && !isUseIndexIfReadingSasds()) {
					codeSegment.addCommentLine("Sort target table");
					codeSegment.addSourceCode("proc sort data = ").addSourceCode(targetDSName);
					if (sTargetReadOnlyOptions.length()>0) {
						codeSegment.addSourceCode("\n").addSourceCode(sTargetReadOnlyOptions)
						.addSourceCode("\n");
					}
					codeSegment.indent().addSourceCode("\nout = ").addSourceCode(sXrefDSName).addSourceCode(";\n")
					.addSourceCode("by ").addSourceCode(sByBusKey).addSourceCode(" ");
					codeSegment.addSourceCode(extraByColumnName).addSourceCode(";\n")
					.unIndent()
					.addSourceCode("run;\n\n")
					.genRCSetCall("&syserr");
					sourceTableForMD5DataStep = sXrefDSName;
				}
			} else {
				// no by-group processing; the temp xref file is sorted afterwards
				if (sTargetEngine.equalsIgnoreCase("BASE") && !isUseIndexIfReadingSasds()) {
					// With a current indicator on a BASE table read without an index, the MD5 step
					// runs without a by statement and the temp xref file is sorted afterwards.
					useByStmtProcessing = false;
				}
			}

			// parameters needed for generating digest value
			String keyList="" ;
			// keyList stays empty when there are no primary keys.
			if ((primaryKeyList != null) && (primaryKeyList.size() > 0) ) {
				keyList = codeSegment.makeColumnList(primaryKeyList, "   ", codeSegment.isQuoting());
			}
			boolean bGenType1Digest = false;
			// A null digestValuesType1 throws here; an empty value means no type 1 digest is
			// generated.
			if ((!digestValuesType1.equals("")) && (digestValuesType1.length() > 0) ) {
				bGenType1Digest = true;  
			}
				
			//add code for digest value
			genDigestValue(digestValues, sourceTableForMD5DataStep, sXrefDSName,keyList, busKeyList, currentIndColumn,
							versNumColumn, getFromDateColumn(), getToDateColumn(), true, codeSegment, bGenType1Digest, digestValuesType1, useByStmtProcessing);
			if (!useByStmtProcessing) {
				// sort the temp xref file by the business key
				codeSegment.addCommentLine("Sort temporary cross reference table");
				codeSegment.addSourceCode("proc sort data = ").addSourceCode(sXrefDSName).indent()
				.addSourceCode(";\n").addSourceCode("by ").addSourceCode(sByBusKey).addSourceCode(";\n")
				.unIndent()
				.addSourceCode("run;\n\n")
				.genRCSetCall("&syserr");
			}
		}//if 
		else
		{
			// generate a where with the current ind column
			if (currentIndColumn!=null) { 
				// Without a digest, a current indicator alone selects the rows: only records with
				// the indicator equal to 1 are copied.
				codeSegment.addSourceCode("data ").addSourceCode(sXrefDSName).addSourceCode(";\n")
				.indent()
				.addSourceCode("set ").addSourceCode(targetDSName);
				if (sTargetReadOnlyOptions.length()>0) {
					codeSegment.addSourceCode("\n").addSourceCode(sTargetReadOnlyOptions)
					.addSourceCode("\n");
				}
				codeSegment.addSourceCode(";\n")
				.addSourceCode("where ").addSourceCode(currentIndColumn.getColumnName(codeSegment))
				.addSourceCode(" eq 1;\n")
				.unIndent()
				.addSourceCode("run;\n\n");
			} //if
			else
			{
				// sort a SAS target table read without an index
				if(sTargetEngine.equals("BASE") && !isUseIndexIfReadingSasds())
				{
				// sort by the business key and then by version number or to date
				// into the temp xref file
				codeSegment.addCommentLine("Sort target table");
				codeSegment.addSourceCode("proc sort data = ").addSourceCode(targetDSName);
				if (sTargetReadOnlyOptions.length()>0) {
					codeSegment.addSourceCode("\n").addSourceCode(sTargetReadOnlyOptions)
					.addSourceCode("\n");
				}
				codeSegment.indent().addSourceCode("\nout = ").addSourceCode(sXrefDSName).addSourceCode(";\n")
				.addSourceCode("by ").addSourceCode(sByBusKey).addSourceCode(" ");
					
				// determine what column name
				String savedColumnName = "";
				if(versNumColumn != null){
				savedColumnName = versNumColumn.getColumnName(codeSegment);
				}
				else if (m_toDateColumn != null)
				{
				savedColumnName = getToDateColumn().getColumnName(codeSegment);
				}

				codeSegment.addSourceCode(savedColumnName).addSourceCode(";\n")
				.unIndent()
				.addSourceCode("run;\n\n")
				// just use &syserr as the return code of &RC
				.genRCSetCall("&syserr");
				}//if
			
				// busKeyList must not be empty; its last column drives the last. test that keeps
				// one row per business key.
				IColumn lastBKColumn = (IColumn)busKeyList.get(busKeyList.size()-1);
				String keyList="" ;
				// concatinating all the primary keys of source table
				if ((primaryKeyList != null) && (primaryKeyList.size() > 0) ) {
					keyList = codeSegment.makeColumnList(primaryKeyList, "   ", codeSegment.isQuoting());
				}
				
				// only need to get the last variable In the by data column list
				codeSegment.addCommentLine("Get the last key variable in each set of keys")
				.addSourceCode("data ").addSourceCode(sXrefDSName).addSourceCode("; \n")
				.indent(); 
				// Reads the sorted temp copy when the sort above was generated, otherwise the
				// target table with its read options.
				if(sTargetEngine.equals("BASE") && !isUseIndexIfReadingSasds())
					codeSegment.addSourceCode("set ").addSourceCode(sXrefDSName);
				else{
				codeSegment.addSourceCode("set ").addSourceCode(targetDSName);
				if (sTargetReadOnlyOptions.length()>0) {
					codeSegment.addSourceCode("\n").addSourceCode(sTargetReadOnlyOptions)
					.addSourceCode("\n");
				}
				}
				codeSegment.addSourceCode("(keep = ").addSourceCode(keyList);
				codeSegment.addSourceCode(" ")
				.addSourceCode(sByBusKey)
				.addSourceCode("\n");
				
				// keep the from date unless it is a retained key
				if(m_fromDateColumn != null){
					String fromDateName = getFromDateColumn().getColumnName(codeSegment);
					// The from date is not kept for a retained key.
					if(isRetainedKey == false)
					codeSegment.addSourceCode(" ")
							.addSourceCode(fromDateName)
							.addSourceCode("\n");
	
				}
				if(m_toDateColumn != null){
					String toDateName = getToDateColumn().getColumnName(codeSegment);
					codeSegment.addSourceCode(toDateName);
				}
				codeSegment.addSourceCode(");\n");
					codeSegment.addSourceCode("by ")
					.addSourceCode(sByBusKey);
					// if date tracking is in use, concatenate the TO_DATE onto the by statement
					if ( m_toDateColumn != null ) {
						codeSegment.addSourceCode(" ").addSourceCode(getToDateColumn().getColumnName(codeSegment));
					}
				codeSegment.addSourceCode(";\n");
					// With quoting on, the by-group flag is written as a SAS name literal
					// ("last.name"n) built from the unquoted column name.
					if (!codeSegment.isQuoting()) {
						codeSegment.addSourceCode("if last.")
									.addSourceCode(lastBKColumn.getColumnName(codeSegment))
									.addSourceCode(";\n");
					} else {
						codeSegment.addSourceCode("if \"last.")
						.addSourceCode(lastBKColumn.getColumnName(false))
						.addSourceCode("\"n;\n");
					}
				codeSegment.unIndent()
					.addSourceCode("run;\n\n")
					// just use &syserr as the return code of &RC
					.genRCSetCall("&syserr");
			}

		}
		return  sXrefDSName;
	}

	/**
	 * Generates a datastep that writes the kept key and date columns
	 * together with the MD5 digest value(s) to the output table.
	 * @param digestValues
	 * @param inputTableDSName
	 * @param outputTableDSName
	 * @param primaryKeys
	 * @param busKeyList
	 * @param currIndColumn
	 * @param versNumColumn
	 * @param fromDateColumn
	 * @param toDateColumn
	 * @param keepEndDate
	 * @param codeSegment
	 * @param genType1Digest
	 * @param digestValuesType1
	 * @param useByStmtProcessing
	 * @throws RemoteException
	 * @throws MdException
	 * @throws BadLibraryDefinitionException
	 * @throws BadServerDefinitionException
	 * @throws CodegenException
	 * @throws ServerException 
	 */
	protected void genDigestValue(String digestValues, String inputTableDSName, String outputTableDSName,
			String primaryKeys, List busKeyList,
			IColumn currIndColumn,IColumn versNumColumn, IColumn fromDateColumn,IColumn toDateColumn, 
			boolean keepEndDate, ICodeSegment codeSegment, boolean genType1Digest, String digestValuesType1,boolean useByStmtProcessing )
			throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
				
	{
		codeSegment.addCommentLine("Generate the MD5 value. ");
		String sByCols;
		String sBusKey = codeSegment.makeColumnList(busKeyList, "      ", codeSegment.isQuoting());
		IColumn lastBKColumn = (IColumn)busKeyList.get(busKeyList.size()-1);
		sByCols = sBusKey;
		
		// keep bus key, primary keys and any date columns
		String sKeepCols = primaryKeys + " " + sBusKey;
		
		// by bus-key and version and/or to date if needed 
		String sFromDateName;
		String sToDateName;
		sToDateName = "";
		sFromDateName = "";
		// The version number is always kept, but it is added to the by columns only when there is
		// no current indicator.
		if (versNumColumn != null) {
			String sVersColumnName = versNumColumn.getColumnName(codeSegment);
			// If I already sorted, no need for a by
			if (currIndColumn == null ) {
				sByCols += (" "+sVersColumnName);
			}
			sKeepCols += (" "+sVersColumnName);
		} else if (toDateColumn != null && isTrackChangesByDates() && currIndColumn == null) {
			sToDateName = toDateColumn.getColumnName(codeSegment);
			sByCols += (" "+sToDateName);
		}
		// from date goes to the keep columns
		if (fromDateColumn != null && isTrackChangesByDates()) {
			sFromDateName = fromDateColumn.getColumnName(codeSegment);
			sKeepCols +=(" " + sFromDateName);
		}//if
		// to date is kept if keepEndDate is set
		if (toDateColumn != null && isTrackChangesByDates() && keepEndDate) {
			sToDateName = toDateColumn.getColumnName(codeSegment);
			sKeepCols +=(" " + sToDateName);
		}//if


		codeSegment.addSourceCode("data ").addSourceCode(outputTableDSName);
		codeSegment.addSourceCode("(KEEP = ");
		codeSegment.addSourceCode(sKeepCols);
		
		codeSegment.addSourceCode(" DIGEST_VALUE");
		if (genType1Digest) {
			codeSegment.addSourceCode(" DIGEST_VALUE_TYPE1");
		}//if
			
		codeSegment.addSourceCode(" );\n")
				.indent();

		// read from the target table when an xref table name is set,
		// otherwise from the given input table
		String xrefTableName = getXrefTableName();
		// When an xref table name is set, the step reads the target table, not inputTableDSName.
		if (xrefTableName != null && xrefTableName.trim().length()>0) {
			String targetTableReadOnlyOptions = getTargetTable().getReadTableOptions(false);
			// The emptiness test uses the options for false, but the code writes the options for
			// true.
			if (targetTableReadOnlyOptions!=null && targetTableReadOnlyOptions.trim().length()>0) {
				String targetTableName = getTargetTable().getFullNameQuotedAsNeeded(codeSegment);
				codeSegment.addSourceCode("set "+targetTableName);
				codeSegment.addSourceCode(getTargetTable().getReadTableOptions(true) + ";");
				codeSegment.newLine();
			}
			else {
				String targetTableName = getTargetTable().getFullNameQuotedAsNeeded(codeSegment);
				codeSegment.addSourceCode("set ")
						.addSourceCode(targetTableName)
						.addSourceCode(";\n");		
			}
		} else {
			codeSegment.addSourceCode("set ").addSourceCode(inputTableDSName)
					.addSourceCode(";\n");
		}
		// The current-indicator filter is written here only when isSortTempXref is off.
		if (currIndColumn!=null && !isSortTempXref()) {
			String sWhereClause;
			sWhereClause = "where " + currIndColumn.getColumnName(codeSegment) + " = 1;\n";
			codeSegment .addSourceCode(sWhereClause);
		}
		if (useByStmtProcessing) {
			codeSegment .addSourceCode("by ").addSourceCode(sByCols)
			.addSourceCode(";\n");
		}
		// etls_md5 holds the raw 16-byte digest; DIGEST_VALUE holds its 32-character hex form.
		codeSegment .addSourceCode("length etls_md5 $16.;\n")
		.addSourceCode("length DIGEST_VALUE $32.;\n");
		if (genType1Digest)
			codeSegment.addSourceCode("length DIGEST_VALUE_TYPE1 $32.;\n");
		// Keeps only the last row of each business key group; with a version or to date among the
		// by columns, that is the row sorted last within the key.
		if (useByStmtProcessing) {
			codeSegment.addSourceCode("if last.").addSourceCode(lastBKColumn.getColumnName(false))
			.addSourceCode(";\n");
		}
		// digestValues must be a SAS character expression; the result is wrapped in double quotes
		// before hashing.
		codeSegment.addSourceCode("etls_str = '\"' ||")
				.addSourceCode(digestValues)
				.addSourceCode("|| '\"';\n")
				.addSourceCode("etls_md5 = MD5(etls_str);\n")
				.addSourceCode("DIGEST_VALUE=put(etls_md5, hex32.);\n");
		
		if (genType1Digest) {
			codeSegment.addSourceCode("etls_str_type1 = '\"' ||")
				.addSourceCode(digestValuesType1)
				.addSourceCode("|| '\"';\n")
				.addSourceCode("etls_md5 = MD5(etls_str_type1);\n")
				.addSourceCode("DIGEST_VALUE_TYPE1 = put(etls_md5, $hex32.);\n");
		}

		
		codeSegment.unIndent()
				.addSourceCode("run;\n\n")
				// just use &syserr as the return code of &RC
				.genRCSetCall("&syserr");
	}	

}
