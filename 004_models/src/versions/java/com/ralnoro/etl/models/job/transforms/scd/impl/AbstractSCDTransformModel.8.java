/*
 * Generates SAS program text for dimension-style target loads into an ICodeSegment.
 * genUpdateUsingModify writes a MODIFY DATA step that closes changed target rows. It then calls
 * genType1ColumnnsModifyStep to write changed values onto existing rows, and ends with PROC APPEND
 * steps for matching and new rows. genUpdateXrefTable empties the cross-reference table, rebuilds
 * it in work.etls_tempxref from the target, and loads it by PROC APPEND or PROC SQL insert,
 * optionally through pass-through with an uploaded copy. Each generated block is guarded by macro
 * counts such as &etls_updatecnt and reads work tables such as work.etls_close, so the steps that
 * create them must be emitted before these methods run.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.dbmstypes.SASType;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the shared SAS code generators for the dimension-load transforms; subclasses supply the
 * key columns, column names and work tables that these generators expect.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel
{
    /**
     * Text placed right after "proc sql " when the non-SAS cross-reference insert is generated; it
     * is not set anywhere in the code shown here.
     */
    private String m_sSQLOptions; //The options for the proc sql
    private IColumn m_toDateColumn;
/**
 * Generates a DATA step that performs a SAS MODIFY against the target table
 * to close changed records, followed by the appends of the matching and new records.
 *
 *@param lKeyColumns Key columns that form the Insert/Update/delete key
 *@param sGenKeyColumnName The name of the new/old Generated key column
 *@param sFromDateColumnName From date column name
 *@param sToDateColumnName To date column name
 *@param sCurrentIndColumnName Current ind column name
 *@param sLoadTimeColumnName Load time column name
 *@param sTargetDSName The target dataset name
 *@param bHasFromDateRename is there a rename of the from date column
 *@param bIsVersionUpdate whether this is a version update
 *@param lType1Columns The type 1 columns
 *@param codeSegment The code segment the code is written to
 */
	protected void genUpdateUsingModify(List lKeyColumns, String sGenKeyColumnName, String sFromDateColumnName, String sToDateColumnName, String sCurrentIndColumnName, String sLoadTimeColumnName, String sTargetDSName, boolean bHasFromDateRename, boolean bIsVersionUpdate, List lType1Columns, ICodeSegment codeSegment)
	{
		// Only the first data target is used, so at least one data target must exist or the array
		// access throws.
		IPhysicalTable targetTable = (IPhysicalTable)getDataTargets()[0];
		// Table options are computed once and reused for the DATA statement and both PROC APPEND
		// base tables, so all three steps open the target the same way.
		StringBuffer sTbl_opts = new StringBuffer();
        ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false);
        sTbl_opts.append(targetOptions.getTableOptions(true, codeSegment.getCurrentServer()));


		//Determine if there is an index matching the key columns; if so use it in the key= syntax.
		List indexList = targetTable.getIndexesList();
		// Each index inspected overwrites this name, so after the loop it holds the matched index
		// or, with no match, the last index examined; that value is also passed to the type 1
		// step.
		String sIndexName = "";
		boolean wasIndexFound = false;
		for (int i = 0;i < indexList.size();i++)
		{
			IIndex index = (IIndex) indexList.get(i);

			sIndexName = index.getName();
			List colList = index.getColumnsList();

			int idxSize = colList.size();
			int keySize = lKeyColumns.size();

			// An index can match only if its column count equals the key count and each of its
			// columns is one of the key column objects, compared by reference. Example: keys (A,B)
			// match an index on (B,A), but an index on (A,C) stops at C.
			if (idxSize == keySize)
			{
				for (int j = 0;j < idxSize;j++)
				{
					boolean wasColumnFound = false;
					IColumn column = (IColumn) colList.get(j);

					for (int k = 0;k < keySize;k++)
					{
						IColumn keyColumn = (IColumn) lKeyColumns.get(k);
						if (keyColumn == column)
						{
							wasColumnFound = true;
							break;
						}
					}
					if (wasColumnFound == false)
						break;
					else
						wasColumnFound = false;

					// Because idxSize equals keySize, reaching j = keySize - 1 means every index
					// column was found. With zero keys and a zero-column index the inner loop
					// never runs, so no index is chosen.
					if (j == keySize - 1)
					{
						wasIndexFound = true;
					}
				}
				if (wasIndexFound)
					break;
			}
		}

		// The close step is generated only when changes are tracked by dates or a non-empty
		// current-indicator column name is given; otherwise only the type 1 step and the appends
		// follow.
		if (isTrackChangesByDates() || sCurrentIndColumnName != null && sCurrentIndColumnName.length() > 0)
		{

			String byList = codeSegment.makeColumnList(lKeyColumns,  "   ", codeSegment.isQuoting());
			StringBuffer rename = new StringBuffer();
			// The rename option maps the work table's ETLS_KEY and ETLS_FROMDATE onto the target
			// column names so they line up with the target. Example: key "SK" with a from-date
			// rename gives " (rename = (ETLS_KEY = SK" + newline + "ETLS_FROMDATE = FDATE))".
			// sGenKeyColumnName must not be null.
			if (sGenKeyColumnName.length() > 0)
			{
				//A generated key column is present
				if (bHasFromDateRename)
				{
					rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("\n").append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
				}
				else
				{
					rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("))");
				}
			}
			else
			{
				//Only the from date column is renamed
				rename.append(" (rename = (").append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
			}

            // The macro %if makes the DATA step run only when &etls_updatecnt is above 0;
            // otherwise the %else branch below just writes a message.
            codeSegment.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent().
			addSourceCode("data ").addSourceCode(sTargetDSName);
            if(sTbl_opts.length() > 0)
            {
                codeSegment.addSourceCode("\n").addSourceCode(sTbl_opts).addSourceCode("\n");
            }
            codeSegment.addSourceCode(";\n\n").indent();

			// With a matching index, SET reads each close row and MODIFY looks up its target row
			// through KEY= / unique. Without one, MODIFY uses work.etls_close as transaction data
			// matched BY the key columns; updatemode=nomissingcheck lets missing transaction
			// values replace target values.
			if (wasIndexFound)
			{
				codeSegment.addSourceCode("set ").addSourceCode("work.etls_close").addSourceCode("\n").addSourceCode(rename).addSourceCode(";\n\n").
						addSourceCode("modify ").addSourceCode(sTargetDSName).addSourceCode("\n").indent().
						addSourceCode("key = ").addSourceCode(sIndexName).addSourceCode(" / unique;\n\n").unIndent();
			}
			else
			{
				codeSegment.addSourceCode("modify ").addSourceCode(sTargetDSName).addSourceCode("\n").indent().
				addSourceCode("work.etls_close").addSourceCode("\n").addSourceCode(rename).addSourceCode("\n updatemode=nomissingcheck;\n\n").unIndent()
				.addSourceCode("by ").addSourceCode(byList).addSourceCode(";\n\n");
			}

			// The closing date comes from ETLS_CLSDATE in work.etls_close; a null to-date name
			// skips the assignment.
			if (sToDateColumnName != null)
			{
				codeSegment.addSourceCode(sToDateColumnName).addSourceCode(" = ").addSourceCode("ETLS_CLSDATE").addSourceCode(";\n\n");
			}

			// Setting the indicator to 0 marks the replaced row as no longer current.
			if (sCurrentIndColumnName != null && sCurrentIndColumnName.length() > 0)
			{
				codeSegment.addSourceCode(sCurrentIndColumnName).addSourceCode(" = 0;\n\n");
			}
			// sLoadTimeColumnName must be non-null; an empty name skips the load-time stamp.
			if (sLoadTimeColumnName.length() > 0)
			{
				codeSegment.addSourceCode(sLoadTimeColumnName).addSourceCode(" = ").addSourceCode("ETLS_LOADTIME").addSourceCode(";\n\n");
			}

			// The row is rewritten only when the lookup returned the success code. Resetting
			// _iorc_ and _error_ afterwards keeps a failed lookup from leaving error flags set on
			// the next iteration.
			codeSegment.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n").indent().
			addSourceCode("replace;\n\n").unIndent().addSourceCode("_iorc_ = 0; \n_error_ = 0;\n\n").unIndent().addSourceCode("run;\n\n").
			genRCSetCall("&syserr").unIndent().
			addSourceCode("%end;\n%else %do;\n\n").indent().genPercentPutStatement("No records were closed on target table.").addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");
		}

		// The type 1 step is emitted after the close step and before the appends, so it updates
		// rows that were already closed.
		if (lType1Columns != null && lType1Columns.size() > 0)
		{
			genType1ColumnnsModifyStep(lType1Columns, lKeyColumns, sGenKeyColumnName, sFromDateColumnName, sLoadTimeColumnName, sTargetDSName,  sIndexName,bHasFromDateRename, codeSegment);
		}

		codeSegment.addSectionComment("Append the new records and matching datasets");

		// Rows in work.etls_match are appended with FORCE; the base table gets the same options as
		// the DATA step, even when they are empty.
		codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent().addSourceCode("proc append base = ").addSourceCode(sTargetDSName).addSourceCode("\n").addSourceCode(sTbl_opts).addSourceCode("\n").indent().
		addSourceCode( "data = ").addSourceCode("work.etls_match").addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr", true).unIndent().addSourceCode("%end;\n");
		// The %else message for the match block is written only for version updates; otherwise the
		// %if block has no else branch.
		if (bIsVersionUpdate)
		{
			codeSegment.addSourceCode("%else %do;\n\n").indent().genPercentPutStatement("Append the new records and matching datasets").addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");
		}
		// New dimension rows in work.etls_newrcds are appended last, guarded by &etls_newcnt, with
		// a log message when the count is zero.
		codeSegment.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n").indent().addSourceCode("proc append base = ").addSourceCode(sTargetDSName).addSourceCode("\n").addSourceCode(sTbl_opts).addSourceCode("\n").indent().
		addSourceCode( "data = ").addSourceCode("work.etls_newrcds").addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr").unIndent().addSourceCode("%end;\n%else %do;\n\n").indent().genPercentPutStatement("No new dimension records were added to target table.").addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");
	}//end genUpdateUsingModify

	/**
	 * Assign type 1 columns to the original table and flow this processing on to the other
	 * matching records.
	 *
	 * @param lType1Columns
	 * @param lKeyColumns
	 * @param sGenKeyColumnName
	 * @param sFromDateColumnName
	 * @param sLoadTimeColumnName
	 * @param sTargetDSName
	 * @param sIndexName
	 * @param bHasFromDateRename
	 * @param codeSegment
	 */
	protected void genType1ColumnnsModifyStep(List lType1Columns, List lKeyColumns, String sGenKeyColumnName, String sFromDateColumnName, String sLoadTimeColumnName, String sTargetDSName,  String sIndexName, boolean bHasFromDateRename, ICodeSegment codeSegment)
	{
		//for each type 1 table record assign the updates that have occured to the main
		//original recored
		IPhysicalTable target = getTargetTable();
		// Options here come from getTargetTable() rather than from the first data target, and they
		// are recomputed for this step.
		StringBuffer sTbl_opts = new StringBuffer();
        ITransformTableOptions targetOptions = getTableOptionObject(target, false);
        sTbl_opts.append(targetOptions.getTableOptions(true, codeSegment.getCurrentServer()));

		String byList = codeSegment.makeColumnList(lKeyColumns, "   ", codeSegment.isQuoting());




		// Uses the same rename rules as the close step, so work.etls_type1 must carry ETLS_KEY
		// and/or ETLS_FROMDATE in the same way.
		StringBuffer rename = new StringBuffer();
		if (sGenKeyColumnName.length() > 0)
		{
			//A generated key column is present
			if (bHasFromDateRename)
			{
				rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("\n").append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
			}
			else
			{
				rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("))");
			}
		}
		else
		{
			//Only the from date column is renamed
			rename.append(" (rename = (").append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
		}


        // The whole step is skipped at run time unless &etls_type1cnt is above 0.
        codeSegment.addSourceCode("%if &etls_type1cnt gt 0 %then\n%do;\n\n").indent().
		addSourceCode("data ").addSourceCode(sTargetDSName);
        if(sTbl_opts.length() > 0)
        {
            codeSegment.addSourceCode("\n").addSourceCode(sTbl_opts).addSourceCode("\n");
        }
		codeSegment.addSourceCode(";\n\n").indent();




			// This step always matches BY the key columns with work.etls_type1 as transaction
			// data; missing values in it overwrite target values because of nomissingcheck.
			codeSegment.addSourceCode("modify ").addSourceCode(sTargetDSName).addSourceCode("\n").indent().
			addSourceCode("work.etls_type1").addSourceCode("\n").addSourceCode(rename).addSourceCode("\n updatemode=nomissingcheck;\n\n").unIndent()
			.addSourceCode("by ").addSourceCode(byList).addSourceCode(";\n\n");


		// Only the load time is stamped here; the to-date and current indicator are left
		// unchanged.
		if (sLoadTimeColumnName.length() > 0)
		{
			codeSegment.addSourceCode(sLoadTimeColumnName).addSourceCode(" = ").addSourceCode("ETLS_LOADTIME").addSourceCode(";\n\n");
		}

		codeSegment.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n").indent().
		addSourceCode("replace;\n\n").unIndent().addSourceCode("_iorc_ = 0; \n_error_ = 0;\n\n").unIndent().addSourceCode("run;\n\n").
		genRCSetCall("&syserr").unIndent().
		addSourceCode("%end;\n%else %do;\n\n").indent().genPercentPutStatement("No target table type 1 update records were found.").addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");



	} //end 	genType1ColumnnsModifyStep


	/**
	 * Updates the cross-reference table with new records
	 *@param sTargetEngine - the target table engine
	 *@param sTargetDSName - the target dataset name
	 *@param xrefTable The cross reference table
	 *@param lBusKeyColumnList The List of business keys
	 *@param currentIndColumn current indicator column
	 *@param versNumColumn version number column
	 *@param bHasDigestValue whether digest values are used for the track changes by columns process
	 *@param bUsePassThru - this is use pass thru
	 *@param sDigestValues - the digest values
	 *@param lPrimaryKeyList - the primary key columns
	 *@param codeSegment The code segment the code is written to
	 */
	protected void genUpdateXrefTable(String  sTargetEngine, String sTargetDSName, IPhysicalTable xrefTable, List lBusKeyColumnList, IColumn currentIndColumn, IColumn versNumColumn, boolean bHasDigestValue, boolean bUsePassThru, String sDigestValues, List lPrimaryKeyList, ICodeSegment codeSegment) throws MdException, RemoteException, BadLibraryDefinitionException, ServerException, BadServerDefinitionException, CodegenException
	{
		// The quoted form of the name depends on whether the statement will run through
		// pass-through.
		String xrefDSName = xrefTable.getFullNameQuotedAsNeeded(codeSegment, bUsePassThru);
		ILibrary library = xrefTable.getCodeGenLibrary(codeSegment.getCurrentServer());

		IDBMSType xrefDBMSType = xrefTable.getDBMSType();
		boolean needsQuotes = codeSegment.isQuoting();

		IColumn[] xrefColumns = xrefTable.getColumns();

		String byBusKey = codeSegment.makeColumnList(lBusKeyColumnList, "      ", needsQuotes);

		// All existing cross-reference rows are deleted first, so the table is fully rebuilt from
		// the target on every run.
		xrefDBMSType.deleteAllRows(codeSegment, xrefTable, true);

		// The digest route applies when digest values exist and the target engine is not BASE, or
		// is BASE with index reading enabled. Example: engine "ORACLE" with digests takes this
		// route, while "BASE" with index reading off takes the sort route and adds digests
		// afterwards.
		if (bHasDigestValue && (! (sTargetEngine.equals("BASE")) || (sTargetEngine.equals("BASE") && isUseIndexIfReadingSasds()) ))
		{
			// An empty primary-key list is passed on as an empty string.
			String sPrimaryKeyList = "";
			if (lPrimaryKeyList.size() > 0 )
				sPrimaryKeyList = codeSegment.makeColumnList(lPrimaryKeyList,  "      ", needsQuotes);

			// The from-date column is passed only when tracking by dates; otherwise it is null.
			IColumn sFromDateCol = null;
			if (isTrackChangesByDates() )
				sFromDateCol =  getFromDateColumn();


			genDigestValue(   sDigestValues,   sTargetDSName,   "work.etls_tempxref",  sPrimaryKeyList,   lBusKeyColumnList,    currentIndColumn, versNumColumn, sFromDateCol, getToDateColumn(),  false,  codeSegment, false, "",true);
		} //end if building xref table for digest values
		else
		{
			IPhysicalTable target = getTargetTable();
			String sTargetReadOnlyOptions = target.getReadTableOptions(true);
			// With a current indicator, the rows where the indicator equals 1 are the current
			// versions and form the cross-reference.
			if (currentIndColumn != null)
			{

				codeSegment.addSourceCode("data ").addSourceCode("work.etls_tempxref").addSourceCode(";\n").indent().addSourceCode("set ").addSourceCode(sTargetDSName).addSourceCode(" ").addSourceCode(sTargetReadOnlyOptions).addSourceCode(";\n").
				addSourceCode("where ").addSourceCode(currentIndColumn.getColumnName(codeSegment)).addSourceCode(" eq 1;\n").unIndent().addSourceCode("run;\n\n");
			}
			else
			{
			  	// Without an indicator, rows are sorted by business key and then by version number
			  	// or to-date, so the last row of each key group is the newest. If versNumColumn is
			  	// null, getToDateColumn() must not be null.
			  	codeSegment.addCommentLine("Sort target table").addSourceCode("proc sort data = ").addSourceCode(sTargetDSName).addSourceCode(" ").addSourceCode(sTargetReadOnlyOptions).indent().addSourceCode("\nout = ").addSourceCode("work.etls_tempxref").addSourceCode(";\n").addSourceCode("by ").addSourceCode(byBusKey).addSourceCode(" ");
        	String savedColumnName = "";
			if (versNumColumn != null )
			{
				savedColumnName =versNumColumn.getColumnName(codeSegment);
			}
			else
			{
				savedColumnName = getToDateColumn().getColumnName(codeSegment);
			}

            codeSegment.addSourceCode(savedColumnName).addSourceCode(";\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

            //get the last value;
            IColumn lastBKColumn = (IColumn)lBusKeyColumnList.get(lBusKeyColumnList.size() - 1);
            codeSegment.addCommentLine("Get the last key variable in each set of keys").
            addSourceCode("data ").addSourceCode("work.etls_tempxref").addSourceCode("; \n").
            indent().addSourceCode("set ").addSourceCode("work.etls_tempxref").addSourceCode(";\n").addSourceCode("by ").addSourceCode(byBusKey).addSourceCode(";\n");

            // When names need quoting, the flag is written as a name literal, e.g. "last.My Key"n.
            if(!(needsQuotes))
            {
            	codeSegment.addSourceCode("if last.").addSourceCode(lastBKColumn.getColumnName(false)).addSourceCode(";\n");
            }
            else
            {
                codeSegment.addSourceCode("if \"last.").addSourceCode(lastBKColumn.getColumnName(false, false)).addSourceCode("\"n;\n");
            }

		 codeSegment.indent().addSourceCode("output;\n").unIndent().unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");


            }

			// Digest values are computed in place over the filtered rows.
			if (bHasDigestValue)
			{
				genDigestValue(sDigestValues, "work.etls_tempxref", "work.etls_tempxref",  codeSegment,  false, "");
			}

		} //end table needs sorting for last key variables
		/* Depending on the engine each step is appropriately applied to
		 * the way the data is uploaded and inserted back into database.*/
		//Build a work table and pass thru insert the modify
		codeSegment.addCommentLine("Load the cross-reference table");

		String strWorkTable = "";
		ILibrary uploadLibrary = null;
		String ptTempTable = "";
		String uploadSchema = "";

		String engine = library.getEngine();

       // For a SAS-type cross-reference, PROC APPEND with KEEP= trims the work table to the
       // cross-reference columns, and FORCE allows structure differences.
       if(xrefDBMSType instanceof SASType)
       {
            String keepList = codeSegment.makeColumnList( xrefTable,false, "   ", false, " " , "",needsQuotes, "");

            codeSegment.addSectionComment("Append the new records and matching datasets").addSourceCode("proc append base = ").addSourceCode(xrefDSName).addSourceCode("\n").indent().
            addSourceCode("data = ").addSourceCode("work.etls_tempxref").addSourceCode("\n(keep = ").addSourceCode(keepList).addSourceCode(")\nforce;\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr", true);
            // The work table is kept when &etls_debug is 2 or more, so it can be inspected.
            codeSegment.addSourceCode("%if &etls_debug lt 2 %then\n").addSourceCode("%do;\n\n").indent().genTableDelete("work.etls_tempxref").unIndent().addSourceCode("%end;\n\n");

        }
       else
       {
            //lets upload
            uploadLibrary = getUploadLibrary();
            String uploadLibref = "";
            String sasTempTable = "";

        	// Under pass-through, the work table is first copied into a uniquely named table in a
        	// database library so that the INSERT can run inside the database.
        	if (bUsePassThru)
        	{

				//work table name
				String dbmsXrefTblNameUnquoted = codeSegment.getUniqueWorkTableName(100);
				sasTempTable = dbmsXrefTblNameUnquoted;

				if(needsQuotes)
				{
					sasTempTable = DBMSNamesUtil.getQuotedString(sasTempTable,  false);
				}

				// Upload target order: the configured upload library; else a temporary libref
				// etlstmp when useTempLibrary allows it; else the cross-reference table's own
				// library.
				if(uploadLibrary == null)
				{
					if (useTempLibrary(codeSegment))
					{
						genDBMSTempTableLibname(xrefTable, codeSegment);
					}
					else
					{
						//save off the current library to use for upload
						uploadLibrary = library;
					}
				}

				if(uploadLibrary != null)
				{
					uploadLibref = uploadLibrary.getLibref();
				}

				codeSegment.addSourceCode("proc sql;\n").indent().addSourceCode("create table ");

				if(uploadLibrary == null)
				{
					codeSegment.addSourceCode("etlstmp");
				}
				else
				{
					codeSegment.addSourceCode(uploadLibref);
				}

				codeSegment.addSourceCode(".").addSourceCode(sasTempTable);

				codeSegment.addSourceCode(" as\n").indent();
				codeSegment.addSourceCode("Select * from ").addSourceCode("work.etls_tempxref").addSourceCode(";\n").unIndent().unIndent().addSourceCode("quit;\n").genRCSetCall("&sqlrc");

				// The pass-through name is quoted with the second argument set to true, unlike the
				// SAS-side name, because it is used inside the database statement.
				if(needsQuotes)
				{
					ptTempTable = DBMSNamesUtil.getQuotedString(dbmsXrefTblNameUnquoted,  true);
				}
				else
				{
					ptTempTable = sasTempTable;
				}

				strWorkTable = ptTempTable;
        	}
        	else
        	{
        		strWorkTable = "work.etls_tempxref";
        	}


			// One PROC SQL block serves both routes; under pass-through the INSERT goes between
			// the generated execute-begin and execute-end.
			codeSegment.addSourceCode("proc sql ").addSourceCode(m_sSQLOptions).addSourceCode(";\n").indent();

			if (bUsePassThru)
			{

                // With an upload library, its schema qualifies the uploaded table in the
                // database-side SELECT.
                if(uploadLibrary != null)
                {
                    uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
                    uploadSchema = DBMSNamesUtil.getQuotedName(uploadSchema,needsQuotes, needsQuotes, bUsePassThru);
                }

                genConnectStatement(codeSegment, xrefTable);
				xrefDBMSType.genExecuteBegin(codeSegment, xrefTable, "");

			} //end if pass thru

            /* Add the insert statement */

			codeSegment.addSourceCode("insert into ").addSourceCode(xrefDSName).addSourceCode("\n").indent();
            //column lists for the insert and select statements
			String colList = codeSegment.makeColumnList(Arrays.asList(xrefColumns),  false,  "   ", bUsePassThru, ",", "", codeSegment.isQuoting(),  "", false);
            String selectList = codeSegment.makeColumnList(Arrays.asList(xrefColumns),  true,  "   ",  bUsePassThru,   ",",  "", codeSegment.isQuoting(),  "", false);

			codeSegment.addSourceCode("( ").addSourceCode(colList).addSourceCode(")\n\n").
			addSourceCode("select ").addSourceCode(selectList).unIndent().addSourceCode(" from ");

			// The FROM qualifier is the upload schema, or SESSION. for a DB2 temporary library;
			// otherwise the table name is used unqualified.
			if (bUsePassThru && (uploadLibrary != null))
			{
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			}
	        else if (bUsePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
	        {
	        	codeSegment.addSourceCode("SESSION.");
	        }

			codeSegment.addSourceCode(strWorkTable);

			// Pass-through ends the execute block, commits to release locks and disconnects; the
			// non-pass-through route just closes the INSERT with a semicolon.
			if (bUsePassThru)
			{
				xrefDBMSType.genExecuteEnd(codeSegment, xrefTable, "");
				xrefDBMSType.genExecuteCommitToUnlock(codeSegment, xrefTable);
				xrefDBMSType.genDisconnect(codeSegment, xrefTable);
			}
			else
			{
				codeSegment.addSourceCode(";\n");
			}

			codeSegment.unIndent().addSourceCode("quit;\n\n").genRCSetCall("&sqlrc");

			//Clean up upload tables
			if(bUsePassThru)
			{
				// The deleted name uses the same libref chosen when the upload table was created.
				String delTable = "";
				if(uploadLibrary == null)
				{
					delTable = new StringBuffer().append("etlstmp").append(".").append(sasTempTable).toString();
				}
				else
				{
					delTable = new StringBuffer().append(uploadLibref).append(".").append(sasTempTable).toString();
				}

				//Remove the temp table
				codeSegment.
				addCommentLine("Delete the uploaded temporary table").
				genTableDelete(delTable);

				// A libname is cleared only if it was assigned here (etlstmp) or is a separate
				// upload library, so the cross-reference table's own library stays assigned.
				if(uploadLibrary == null)
				{
					if (useTempLibrary(codeSegment))
					{
						codeSegment.
						addCommentLine("Clear the temporary upload library").
						addSourceCode("libname ").
						addSourceCode("etlstmp").
						addSourceCode(" clear;\n\n");
					}
				}
				else
				{

					if(uploadLibrary != library)
					{
						codeSegment.
						addCommentLine("Clear the temporary upload library").
						addSourceCode("libname ").
						addSourceCode(uploadLibref).
						addSourceCode(" clear;\n\n");
					}
				}
			}



			// As on the SAS route, work.etls_tempxref is kept when &etls_debug is 2 or more.
			codeSegment.
			addCommentLine("Delete the work tables").
			addSourceCode("%if &etls_debug lt 2 %then\n").
			addSourceCode("%do;\n\n").
			indent();
			codeSegment.genTableDelete("work.etls_tempxref");

			codeSegment.unIndent().addSourceCode("%end;\n\n");
        }

	} //end genUpdateXrefTable

} //end AbstractSCDTransformModel
