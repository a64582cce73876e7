/*
 * Generates SAS code that loads one source table into one target table as a Type 2 slowly changing
 * dimension, wrapped in a macro named etls_scdloader. The single method first creates the target
 * table, briefly attaching a unique cross-reference index when no existing index matches. It then
 * prepares a cross-reference table, either permanent or temporary, and writes a mapped, digested
 * copy of the source to work.etls_source. After setting the date macro variables and the maximum
 * generated key, it emits one merge-and-update branch chosen by tracking mode: dates first, then
 * current indicator, then version number. Finally it deletes temporary tables, closes the macro,
 * invokes it and emits the DBMS condition checks.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.text.SASFormat;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fields hold Type 2 settings read during code generation; column fields may be null when the
 * matching tracking mode or feature is off.
 */
public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel {
	private IColumn m_versionColumn;

	private IColumn m_currentIndicatorColumn;

	/**
	 * A null generated key column sets hasGeneratedKey to false, so the cross-reference index
	 * falls back to the business keys plus the from date.
	 */
	private IColumn m_generatedKeyColumn;

	/**
	 * When null, the new-record key expression defaults to sum(NewMaxKey, 1).
	 */
	private ITextExpression m_newRecordGenKeyExpression;

	/**
	 * When null, the changed-record key expression also defaults to sum(NewMaxKey, 1).
	 */
	private ITextExpression m_changedRecordGenKeyExpression;

	/**
	 * Only consulted when the max key column belongs to a lookup table other than the target; then
	 * genUpdateMaxKeyLookupTable writes the new maximum back.
	 */
	private boolean m_bUpdateTableWithMaxKey;

	private ITextExpression m_maxKeyRowSelectorExpression;

	/**
	 * When null, or the same object as the generated key column, the maximum is taken from the
	 * generated key column rather than from a lookup table.
	 */
	private IColumn m_maxKeyColumn;

	/**
	 * Used instead of generated max-key code only when non-null and isUseMaxKeyUserWrittenCode is
	 * true.
	 */
	private IUserWrittenCodeContainer m_maxKeyUserWrittenCodeContainer;

	/**
	 * When non-empty, the sorted cross reference gains ETLS_STR and DIGEST_VALUE_TYPE1, and the
	 * update statistics step receives a true type 1 flag.
	 */
	private List m_mlType1Columns;

	/**
	 * Appends everything to the given segment and returns that same segment; only the first data
	 * source and the first data target are used, and both are cast to IPhysicalTable.
	 */
	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
		BadLibraryDefinitionException, ServerException {
		// The superclass runs first, so whatever it appends comes before the macro definition.
		super.getGeneratedCode(codeSegment);
		IPhysicalTable sourceTable = (IPhysicalTable)getDataSources()[0];
		IPhysicalTable targetTable = (IPhysicalTable)getDataTargets()[0];
		String targetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment);
		ILibrary targetLibrary = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
		IDBMSType targetTableDBMSType = targetTable.getDBMSType();
		// Opens the macro and indents; the matching unIndent and %mend are at the end of the
		// method, so every step in between lands inside the macro body.
		codeSegment.addSourceCode("%macro etls_scdloader;\n\n").indent();
		String engine = targetLibrary.getEngine();
		boolean usePassThru = isSQLPassThruEnabled(engine);

		List lSCDColumns = new ArrayList();
		boolean hasGeneratedKey = true;
		if (m_generatedKeyColumn == null) {
			hasGeneratedKey = false;
		} else
			lSCDColumns.add(m_generatedKeyColumn);

		if (isTrackChangesByDates())
			lSCDColumns.add(getFromDateColumn());
		if (isTrackChangesByCurrentIndicator())
			lSCDColumns.add(m_currentIndicatorColumn);
		if (isTrackChangesByVersionNumber())
			lSCDColumns.add(m_versionColumn);

		// These stay null unless the matching tracking mode is on, so the helpers below receive
		// null for an unused column.
		IColumn codegenVersionCol = null;
		if (isTrackChangesByVersionNumber())
			codegenVersionCol = m_versionColumn;
		IColumn codegenCurrentIndCol = null;
		if (isTrackChangesByCurrentIndicator())
			codegenCurrentIndCol = m_currentIndicatorColumn;

		lSCDColumns.addAll(this.getBusinessKeyColumnsList());

		// Two forms of the business key list: space separated for BY statements, and comma
		// separated with the B qualifier for ORDER BY clauses.
		String byBusinessCols = codeSegment.makeColumnList(getBusinessKeyColumnsList(), false, "   ", false, " ", "", codeSegment.isQuoting(), "", false);
		String orderByBusinessCols = codeSegment.makeColumnList(getBusinessKeyColumnsList(), false, "   ", false, ", ", "B", codeSegment.isQuoting(), "", false);

		String strDigestValues = createDigestParameter(codeSegment);

		List l_type1ColumnsList = getType1ColumnsList();
		boolean genType1Digest = false;
		String strDigestValuesType1 = "";
		// The type 1 digest is built only for a non-null, non-empty list; otherwise
		// strDigestValuesType1 stays empty and genDigestValue gets false.
		if (l_type1ColumnsList != null && l_type1ColumnsList.size() > 0) {
			genType1Digest = true;
			strDigestValuesType1 = createDigestType1(l_type1ColumnsList, null, codeSegment);
		}

		// Temporary tables to delete at the end
		List tempTblList = new ArrayList();

		// Always verify the cross reference index
		List lIndexColumns = new ArrayList();

		// for both history and no history have the same index
		if (hasGeneratedKey) {
			lIndexColumns.add(m_generatedKeyColumn);
			if (isGenerateRetainedKey())
				lIndexColumns.add(getFromDateColumn());
		} else {
			lIndexColumns.addAll(getBusinessKeyColumnsList());
			lIndexColumns.add(getFromDateColumn());
		}

		boolean wasAnIndexMatchFound = false;
		// Arrays.equals compares element by element in order, so an existing index on the same
		// columns in a different order does not count as a match.
		IColumn[] aCompareToIndexColumns = (IColumn[])lIndexColumns.toArray(new IColumn[lIndexColumns.size()]);
		IIndex[] aIndexes = targetTable.getIndexes();

		for (int index = 0; index < aIndexes.length; index++) {
			IColumn[] aIndexCols = aIndexes[index].getColumns();

			if (Arrays.equals(aIndexCols, aCompareToIndexColumns)) {
				wasAnIndexMatchFound = true;
				break;
			}
		}
		IIndex xRefIndex = null;

		// Model events and undo are switched off while the temporary index is attached; the
		// finally block restores both saved values.
		boolean bEventsEnabled = getModel().isModelEventsEnabled();
		boolean bUndoSupported = getModel().isUndoSupported();

		getModel().setModelEventsEnabled(false);
		getModel().setUndoSupported(false);

		// Saving the changed flag lets the finally block undo the side effect of adding and
		// removing the temporary index.
		boolean bTargetTableChanged = targetTable.isChanged();

		try {
			if (wasAnIndexMatchFound == false) // if no match was found above then we make one for the cross refs
			{
				xRefIndex = getModel().getObjectFactory().createNewIndex(this.getID());
				xRefIndex.setUnique(true);

				for (int index = 0; index < lIndexColumns.size(); index++) {
					IColumn indexColumn = (IColumn)lIndexColumns.get(index);
					xRefIndex.getColumnsList().add(indexColumn);
				}

				// A single-column index takes the column's name when the DBMS type requires
				// matching simple index names; otherwise it is named XRef plus a unique work table
				// name.
				if (lIndexColumns.size() == 1 && targetTable.getDBMSType().isMatchingSimpleIndexNameRequired()) {
					xRefIndex.setName(((IColumn)lIndexColumns.get(0)).getName());
				} else {
					xRefIndex.setName("XRef" + codeSegment.getUniqueWorkTableName());
				}

				// The index is attached before genCreateTargetTable so the create code includes
				// it; the finally block detaches and disposes it even when generation throws.
				targetTable.getIndexesList().add(xRefIndex);
			}

			genCreateTargetTable(codeSegment);
		} finally {
			if (xRefIndex != null) {
				targetTable.getIndexesList().remove(xRefIndex);
				xRefIndex.getColumnsList().clear();
				xRefIndex.dispose();
			}
			targetTable.setChanged(bTargetTableChanged);
			getModel().setModelEventsEnabled(bEventsEnabled);
			getModel().setUndoSupported(bUndoSupported);
		}

		// Emits the table-created condition check right after the create code.
		targetTable.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CTABLECREATED", this, targetTable);

		String sXRefTblName = getXrefTableName();

		IPhysicalTable xRefTable = null;
		String sXrefInputName = "";
		boolean isXrefPermanent = false;

		String sTargetEngine = "";
		sTargetEngine = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer()).getEngine();

		// Use a permanent cross reference table when one is defined
		if (sXRefTblName.trim().length() > 0)
		{
			isXrefPermanent = true;
			List lXrefColumns = new ArrayList();

			// Column order is generated key, optional from date for retained keys, business keys,
			// version, then the from date when tracking by dates and it is still missing.
			if (hasGeneratedKey) // has a code column
			{
				lXrefColumns.add(m_generatedKeyColumn);
				if (isGenerateRetainedKey()) {
					lXrefColumns.add(getFromDateColumn());
				}
			}

			lXrefColumns.addAll(this.getBusinessKeyColumnsList());

			if (isTrackChangesByVersionNumber())
				lXrefColumns.add(m_versionColumn);

			// Example: a retained generated key already added the from date above, so hasfromDate
			// is true and the column is not added twice.
			boolean hasfromDate = isFromDateColumnInList(lXrefColumns, getFromDateColumn());
			if (isTrackChangesByDates() && (!hasGeneratedKey || isGenerateRetainedKey()) && (hasfromDate == false))
				lXrefColumns.add(getFromDateColumn());

			// create the permanent table.
			xRefTable = genCreatePermanentXRefTable(codeSegment, lXrefColumns, lIndexColumns, true);
			sXRefTblName = xRefTable.getFullNameQuotedAsNeeded(codeSegment);

			// For date tracking, the cross reference A is joined with the target B to bring in the
			// to date, and the from date when needed, as work.etls_sortedxref.
			if (isTrackChangesByDates()) {
				String selectList = codeSegment.makeColumnList(lXrefColumns, true, "   ", false, ",", "A", codeSegment.isQuoting(), " ", true);
				String fromDateName = getFromDateColumn().getColumnName(codeSegment);
				String toDateName = getToDateColumn().getColumnName(codeSegment);

				codeSegment.addCommentLine("Add date to the cross reference file for detecting history records").addSourceCode("proc sql;\n").indent();

				codeSegment.addSourceCode("create table ").addSourceCode("work.etls_sortedxref");

				// ETLS_STR only feeds the MD5 call, so it is dropped from the created table.
				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
					codeSegment.addSourceCode(" ( drop = ETLS_STR )");

				codeSegment.addSourceCode(" as\n").indent().addSourceCode("select ").addSourceCode(selectList).addSourceCode(",\n").indent().addSourceCode(
					"A.DIGEST_VALUE,\n");

				// SCD Type 2 need the new From Date ;
				if (hasGeneratedKey && !(isGenerateRetainedKey())) {
					codeSegment.addSourceCode("B.").addSourceCode(fromDateName).addSourceCode(",\n");
				}

				codeSegment.addSourceCode("B.").addSourceCode(toDateName);

				if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
					String t1Digest = createDigestType1(m_mlType1Columns, "B", codeSegment);
					// The type 1 values are concatenated between double quotes into ETLS_STR, then
					// hashed with MD5 and written as a 32-character hex DIGEST_VALUE_TYPE1.
					codeSegment.addSourceCode(",\n").addSourceCode("'\"' || ").addSourceCode(t1Digest).addSourceCode(" || '\"'").addSourceCode(" as ").addSourceCode(
						"ETLS_STR").addSourceCode(",\n").addSourceCode("put(MD5(calculated ETLS_STR ), $hex32. ) as DIGEST_VALUE_TYPE1 format=$32.");
				}

				codeSegment.addSourceCode("\n").unIndent().addSourceCode("from ").addSourceCode(sXRefTblName).addSourceCode(" A, ");

				String sTargetReadOptions = targetTable.getReadTableOptions(true);
				// A line break goes before the target name only when read options follow it.
				if (sTargetReadOptions.length() > 0) {
					codeSegment.addSourceCode("\n");
				}

				codeSegment.addSourceCode(targetDSName).addSourceCode(" ").addSourceCode(sTargetReadOptions).addSourceCode(" B\n");

				if (hasGeneratedKey) { // if there is a generated key we just need to add to date
					codeSegment.addSourceCode("where ");

					String genKeyName = m_generatedKeyColumn.getColumnName(codeSegment);

					if (isGenerateRetainedKey()) {
						codeSegment.addSourceCode("A.").addSourceCode(genKeyName).addSourceCode(" = B.").addSourceCode(genKeyName).addSourceCode("\n").indent()
							.addSourceCode(" and A.").addSourceCode(fromDateName).addSourceCode(" = B.").addSourceCode(fromDateName);
						// ORDER BY is emitted unless the engine is BASE and index use is off; that
						// case gets the PROC SORT below instead.
						if ((sTargetEngine.equals("BASE") == false) || ((isUseIndexIfReadingSasds()) && sTargetEngine.equals("BASE"))) {
							codeSegment.addSourceCode(" \n").unIndent().addSourceCode("order by ").addSourceCode(orderByBusinessCols).addSourceCode(" , ").addSourceCode(
								" A.").addSourceCode(fromDateName);
						}
					} else {
						codeSegment.addSourceCode("A.").addSourceCode(genKeyName).addSourceCode(" = B.").addSourceCode(genKeyName);

						if ((sTargetEngine.equals("BASE") == false) || ((isUseIndexIfReadingSasds()) && sTargetEngine.equals("BASE"))) {
							codeSegment.addSourceCode(" \n").unIndent().addSourceCode("order by ").addSourceCode(orderByBusinessCols).addSourceCode(" , ").addSourceCode(
								" B.").addSourceCode(fromDateName);
						}
					}

				} else {
					// Without a generated key, rows are matched on every business key plus the
					// from date.
					String sbWhereClause = makeAnEqualJoinWhereClause(getBusinessKeyColumnsList(), false, "", "A", "B", codeSegment, false);

					codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause).indent().addSourceCode("and A.").addSourceCode(fromDateName).addSourceCode(
						" = B.").addSourceCode(fromDateName);

					if ((sTargetEngine.equals("BASE") == false) || ((isUseIndexIfReadingSasds()) && sTargetEngine.equals("BASE"))) {
						codeSegment.addSourceCode(" \n").unIndent().addSourceCode("order by ").addSourceCode(orderByBusinessCols).addSourceCode(" , ").addSourceCode(
							" A.").addSourceCode(fromDateName);
					}

				}
				// The SQL return code is stored through genRCSetCall so later checks can see a
				// failed step.
				codeSegment.addSourceCode(";\n").unIndent().addSourceCode("quit;\n\n").genRCSetCall("&sqlrc");

				// Sort the cross reference by business key order when a BASE table is not read through its index
				if ((sTargetEngine.equals("BASE") == true) && ((isUseIndexIfReadingSasds()) == false))
				{
					codeSegment.addCommentLine("Sort the cross-reference table into business key order").
						addSourceCode("proc sort data=").addSourceCode("work.etls_sortedxref").addSourceCode("\n").indent().addSourceCode("out=").addSourceCode(
							"work.etls_sortedxref").addSourceCode(";\n").addSourceCode("by ").addSourceCode(byBusinessCols).addSourceCode(" ").addSourceCode(
							getFromDateColumn().getColumnName(codeSegment)).addSourceCode(";\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

				}

				// Later steps read the cross reference through this name instead of the permanent
				// table.
				sXrefInputName = "work.etls_sortedxref";
			} else if (m_mlType1Columns.size() > 0) {
				String selectList = codeSegment.makeColumnList(lXrefColumns, true, "   ", false, ",", "A", codeSegment.isQuoting(), " ", true);

				codeSegment.addCommentLine("Add type 1 digest to the cross reference file for detecting history records").addSourceCode("proc sql;\n").indent();

				codeSegment.addSourceCode("create table ").addSourceCode("work.etls_sortedxref").addSourceCode(" ( drop = ETLS_STR )").addSourceCode(" as\n")
					.indent().addSourceCode("select ").addSourceCode(selectList).addSourceCode(",\n").indent().addSourceCode("A.DIGEST_VALUE,\n");

				// add the type 1 digest value column
				String t1Digest = createDigestType1(this.m_mlType1Columns, "B", codeSegment);
				codeSegment.addSourceCode("'\"' || ").addSourceCode(t1Digest).addSourceCode(" || '\"'").addSourceCode(" as ").addSourceCode("ETLS_STR").addSourceCode(
					",\n").addSourceCode("put(MD5(calculated ETLS_STR ), $hex32. ) as DIGEST_VALUE_TYPE1 format=$32.").addSourceCode("\n").unIndent().addSourceCode(
					"from ").addSourceCode(sXRefTblName).addSourceCode(" A, ").addSourceCode(targetDSName).addSourceCode(" B\n");

				codeSegment.addSourceCode("where ");

				String genKeyName = m_generatedKeyColumn.getColumnName(codeSegment);
				codeSegment.addSourceCode("A.").addSourceCode(genKeyName).addSourceCode(" = B.").addSourceCode(genKeyName);
				codeSegment.addSourceCode(" \n").unIndent().addSourceCode("order by ").addSourceCode(orderByBusinessCols);
				codeSegment.addSourceCode(";\n").unIndent().addSourceCode("quit;\n\n").genRCSetCall("&sqlrc");

				sXrefInputName = "work.etls_sortedxref";
			} else {
				// Sort the cross reference by business key order when a BASE table is not read through its index
				if ((sTargetEngine.equals("BASE") == true) && ((isUseIndexIfReadingSasds()) == false))
				{
					codeSegment.addCommentLine("Sort the cross-reference table into business key order").
						addSourceCode("proc sort data=").addSourceCode(sXRefTblName).addSourceCode("\n").indent().addSourceCode("out=").addSourceCode(
							"work.etls_sortedxref").addSourceCode(";\n").addSourceCode("by ").addSourceCode(byBusinessCols).addSourceCode(";\n").unIndent().addSourceCode(
							"run;\n\n").genRCSetCall("&syserr");

					sXrefInputName = "work.etls_sortedxref";
					tempTblList.add("work.etls_sortedxref");
				} else
					sXrefInputName = sXRefTblName;
			}

			// Create the temporary cross reference
		} else {
			// genCreateTempXrefTable builds the cross reference from the target and returns its
			// name, which is also queued for deletion.
			codeSegment.addSectionComment("Temporary cross-reference table being used");

			List lKeyColumns = new ArrayList();
			if (hasGeneratedKey) // has a code column for temp
				lKeyColumns.add(m_generatedKeyColumn);

			sXrefInputName = genCreateTempXrefTable(targetDSName, getBusinessKeyColumnsList(), lKeyColumns, codegenCurrentIndCol, codegenVersionCol,
				isGenerateRetainedKey(), true, strDigestValues, "work.etls_sortedxref", codeSegment, sTargetEngine, strDigestValuesType1);

			tempTblList.add(sXrefInputName);
		}

		// When a mapping step is needed, its output goes to a unique work table, and
		// &etls_tableOptions is passed only when the source has table options.
		boolean isMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), sourceTable, targetTable);
		String mappingStepOutputName = "";

		if (isMappingNeeded) // only if needed
		{
			ITransformTableOptions sourceTableOptions = getTableOptionObject(sourceTable, true);
			String sSrcTableOptions = sourceTableOptions.getTableOptions(codeSegment.getCurrentServer());
			mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);

			getOrdinaryMappingCode(codeSegment, sourceTable, targetTable, mappingStepOutputName, sourceTable.getFullNameQuotedAsNeeded(codeSegment), sSrcTableOptions
				.length() > 0 ? "&etls_tableOptions" : "", null, true,
				true,
				false, null, null, false, null, null, null);

			// Records the mapping output as the last table, then clears etls_tableOptions so later
			// steps do not pick up the source options.
			codeSegment.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
			codeSegment.addSourceCode("%let etls_tableOptions = ; \n\n");
		}

		codeSegment.genRCSetCall("&sqlrc");

		boolean bGenType1Digest = false;
		if (strDigestValuesType1.equals("") == false && strDigestValuesType1.length() > 0) {
			bGenType1Digest = true;
		}

		String sourceTblName;

		// After a mapping step the source is read from &syslast, which SAS sets to the most
		// recently created table.
		if (isMappingNeeded)
			sourceTblName = "&syslast";
		else
			sourceTblName = sourceTable.getFullNameQuotedAsNeeded(codeSegment);

		// genDigestValue writes the digested source to work.etls_source, which every merge branch
		// reads.
		genDigestValue(strDigestValues, sourceTblName, "work.etls_source", codeSegment, genType1Digest, strDigestValuesType1);

		// etls_begdate and etls_enddate come from the user expressions when given; otherwise
		// defaults are generated.
		if (isTrackChangesByDates()) {
			String sFromDateExpr = "";
			if (getFromDateExpression() != null)
				sFromDateExpr = getFromDateExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());

			String sToDateExpr = "";
			if (getToDateExpression() != null)
				sToDateExpr = getToDateExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());

			codeSegment.addCommentLine("Generate the from date expression");
			// Without an expression, a from-date column whose format SASFormat reports as a date
			// format gets today's date as DATE9; any other column gets a DATETIME20 stamp.
			if (sFromDateExpr.length() == 0) { // We have to check to see if its a datetime or date stamp
				String sFormat = getFromDateColumn().getFormat();
				SASFormat sasFormat = null;
				if (sFormat != null && sFormat.length() > 0)
					sasFormat = SASFormat.getInstance(sFormat);

				if (sasFormat != null && sasFormat.isDateFormat())
					codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = %sysfunc(date(), date9.); \n\n");
				else
					codeSegment.genDatetimeMacrovarAssignment("etls_begdate", "datetime20.");
			} else
				codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = ").addSourceCode(sFromDateExpr).addSourceCode(";\n");

			codeSegment.addCommentLine("Generate the default to date expression");
			if (sToDateExpr.length() == 0)
				genToDateExpression(codeSegment);
			else
				codeSegment.addSourceCode("%let ").addSourceCode("etls_enddate").addSourceCode(" = ").addSourceCode(sToDateExpr).addSourceCode(";\n\n");

			String fromDateName = getFromDateColumn().getColumnName(codeSegment);
			String toDateName = getToDateColumn().getColumnName(codeSegment);

			// Runs after both date macro variables are set, since the generated code uses them.
			genDateFixerUpperCode(codeSegment, fromDateName, toDateName, getBusinessKeyColumnsList(), getDateFormatType(), isMultiUpdatesPerDayAllowed());
		}

		// Generate the new and changed record value expressions
		String sGenChgKeyExpr = "";
		String sGenNewKeyExpr = "";

		// The maximum key comes from user-written code first, else generated code when enabled,
		// from a lookup table or from the generated key column.
		if (hasGeneratedKey) {
			codeSegment.addSectionComment("Generate the maximum generated key");
			if (m_maxKeyUserWrittenCodeContainer != null && isUseMaxKeyUserWrittenCode()) {
				codeSegment.addCommentLine("Start max key user written code").addSourceCode(m_maxKeyUserWrittenCodeContainer.getCode()).addSourceCode("\n")
					.addCommentLine("End of max key user written code");
				genCheckForOldMaxKeyMacroUsed(codeSegment);// check for the max key macro used in old user written code
			} else if (this.isGenerateMaxKeyCode()) {
				if (m_maxKeyColumn != null) {
					// This is a reference comparison, so only the very same column object counts
					// as the generated key.
					if (!(m_maxKeyColumn == m_generatedKeyColumn)) {
						codeSegment.addSectionComment("Use a lookup table to retrieve the maximum generated key");
						IPhysicalTable maxKeyTable = (IPhysicalTable)m_maxKeyColumn.getTable();
						// A lookup column on the target itself falls back to the generated key
						// column with no row selector.
						if (maxKeyTable != targetTable) {
							maxKeyTable.genAccessPath(codeSegment, null);
							codeSegment.addCommentLine("Verify that the lookup table exists");
							maxKeyTable.genTableExist(codeSegment);
							// If the lookup table is missing, the emitted code logs an error and
							// jumps to the %error label near the end of the macro.
							codeSegment.addCommentLine("if table does not exist").addSourceCode("%if &etls_tableExist = 0 %then \n%do; ").indent().genPercentPutStatement(
								"Generated key lookup table does not exist", "ERROR%QUOTE(:)").addSourceCode("%goto error;\n").unIndent().addSourceCode("%end;\n\n");
							genGeneratedKeyMaxKey(m_maxKeyColumn, m_maxKeyRowSelectorExpression, isNextKeyValueInGenKey(), codeSegment);
							if (m_bUpdateTableWithMaxKey) {
								ILibrary mkLibrary = maxKeyTable.getCodeGenLibrary(codeSegment.getCurrentServer());
								boolean usePassThruMK = isSQLPassThruEnabled(mkLibrary.getEngine());
								genUpdateMaxKeyLookupTable(getBusinessKeyColumnsList(), m_maxKeyColumn, m_maxKeyRowSelectorExpression, getFromDateColumn(), sXrefInputName,
									isGenerateRetainedKey(), true, strDigestValues, usePassThruMK, "work.etls_source", codeSegment);
							}
						} else
							genGeneratedKeyMaxKey(m_generatedKeyColumn, null, false, codeSegment);
					} else {
						genGeneratedKeyMaxKey(m_maxKeyColumn, m_maxKeyRowSelectorExpression, isNextKeyValueInGenKey(), codeSegment);
					}
				} else
					genGeneratedKeyMaxKey(m_generatedKeyColumn, null, false, codeSegment);
			}

			if (m_newRecordGenKeyExpression != null) {
				sGenNewKeyExpr = m_newRecordGenKeyExpression.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
			} else {
				// SAS sum ignores missing values, so a missing NewMaxKey yields 1, and a NewMaxKey
				// of 41 yields 42.
				sGenNewKeyExpr = "sum(NewMaxKey, 1)";
			}

			if (m_changedRecordGenKeyExpression != null) {
				sGenChgKeyExpr = m_changedRecordGenKeyExpression.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
			} else {
				sGenChgKeyExpr = "sum(NewMaxKey, 1)";
			}
		}

		// Space-separated business keys for the BY statements of the sorts below.
		String strBusinessKey = codeSegment.makeColumnList(getBusinessKeyColumnsList(), " ", codeSegment.isQuoting());
		List lKeyColumns = new ArrayList();
		if (hasGeneratedKey) // has a code column for the xref table
			lKeyColumns.add(m_generatedKeyColumn);

		// The three branches do not overlap: dates win over current indicator, which wins over
		// version number; if none is tracked, no merge or update is emitted.
		if (isTrackChangesByDates()) {
			codeSegment.addSectionComment("Slowly Changing Dimension Type 2 Beginning/End Date Method");
			genDateDataMergeStep(getBusinessKeyColumnsList(), codegenCurrentIndCol, codegenVersionCol, isGenerateRetainedKey(), isGenerateUniqueRetainedKey(),
				m_generatedKeyColumn, sGenChgKeyExpr, sGenNewKeyExpr, true, "work.etls_source", sXrefInputName, m_mlType1Columns, codeSegment);

			if (getJob().isSendJobStatusEnabled())
				codeSegment.genJobStatusUpdateBefore(targetTable);

			// The type 1 flag is true only for a non-null, non-empty type 1 list.
			genCheckUpdateTableStats("scdldout", isTrackChangesByDates(), isTrackChangesByCurrentIndicator(), isTrackChangesByVersionNumber(),
				(m_mlType1Columns == null || m_mlType1Columns.size() <= 0) ? false : true, codeSegment);
			genDateUpdateTargetTable(getBusinessKeyColumnsList(), usePassThru, m_generatedKeyColumn, isGenerateRetainedKey(), codegenCurrentIndCol,
				m_mlType1Columns, codeSegment);

			// Update the cross reference table as needed
			if (isXrefPermanent)
				genUpdateXrefTable(sTargetEngine, targetDSName, xRefTable, getBusinessKeyColumnsList(), codegenCurrentIndCol, codegenVersionCol, true, usePassThru,
					strDigestValues, lKeyColumns, codeSegment);

			// %nrquote masks special characters in the target name while it is stored as the last
			// table.
			codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(targetDSName).addSourceCode(");\n\n");
			targetTableDBMSType.genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, targetTable);
		}

		if (isTrackChangesByCurrentIndicator() && !isTrackChangesByDates()) {
			// Unlike the date branch, the current-indicator merge sorts work.etls_source by
			// business key first.
			codeSegment.addCommentLine("Sort input source table by the business key").addSourceCode("proc sort data=").addSourceCode("work.etls_source").addSourceCode(";\n")
				.indent().addSourceCode("by ").addSourceCode(strBusinessKey).addSourceCode(";\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

			codeSegment.addSectionComment("Slowly Changing Dimension Type 2 Current Indicator Method");
			genCurrIndDataMergeStep(getBusinessKeyColumnsList(), codegenCurrentIndCol, codegenVersionCol, getLoadTimeColumn()
				, getGenerateKeyColumn(), sGenChgKeyExpr, sGenNewKeyExpr, codeSegment.isQuoting(), "work.etls_source", sXrefInputName, codeSegment);

			if (getJob().isSendJobStatusEnabled())
				codeSegment.genJobStatusUpdateBefore(targetTable);

			genCheckUpdateTableStats("scdldout", isTrackChangesByDates(), isTrackChangesByCurrentIndicator(), isTrackChangesByVersionNumber(),
				(m_mlType1Columns == null || m_mlType1Columns.size() <= 0) ? false : true, codeSegment);
			genCurrIndUpdateTargetTable(usePassThru, targetTable, codeSegment);

			// Update the cross reference table as needed
			if (isXrefPermanent)
				genUpdateXrefTable(sTargetEngine, targetDSName, xRefTable, getBusinessKeyColumnsList(), codegenCurrentIndCol, codegenVersionCol, true, usePassThru,
					strDigestValues, lKeyColumns, codeSegment);

			codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(targetDSName).addSourceCode(");\n\n");
			targetTableDBMSType.genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, targetTable);
		}

		// Version-number tracking runs only when neither dates nor the current indicator are
		// tracked.
		if (isTrackChangesByVersionNumber() && !isTrackChangesByDates() && !isTrackChangesByCurrentIndicator()) {
			codeSegment.addCommentLine("Sort input source table by the business key").addSourceCode("proc sort data=").addSourceCode("work.etls_source").addSourceCode(";\n")
				.indent().addSourceCode("by ").addSourceCode(strBusinessKey).addSourceCode(";\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

			codeSegment.addSectionComment("Slowly Changing Dimension Type 2 Version Number");
			genVersNumDataMergeStep(getBusinessKeyColumnsList(), getVersionColumn(), getLoadTimeColumn(), getGenerateKeyColumn(), sGenChgKeyExpr, sGenNewKeyExpr,
				codeSegment.isQuoting(), "work.etls_source", sXrefInputName, getTempTableLibref(), codeSegment);

			if (getJob().isSendJobStatusEnabled())
				codeSegment.genJobStatusUpdateBefore(targetTable);

			genCheckUpdateTableStats("scdldout", isTrackChangesByDates(), isTrackChangesByCurrentIndicator(), isTrackChangesByVersionNumber(),
				(m_mlType1Columns == null || m_mlType1Columns.size() <= 0) ? false : true, codeSegment);
			genVersNumUpdateTargetTable(usePassThru, targetTable, codeSegment);

			// Update the cross reference table as needed
			if (isXrefPermanent)
				genUpdateXrefTable(sTargetEngine, targetDSName, xRefTable, getBusinessKeyColumnsList(), null, codegenVersionCol, true, usePassThru, strDigestValues,
					lKeyColumns, codeSegment);

			codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(targetDSName).addSourceCode(");\n\n");
			targetTableDBMSType.genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, targetTable);
		}

		// work.etls_source is always queued, whichever branch ran.
		tempTblList.add("work.etls_source");

		// At an etls_debug level of 2 or higher the intermediate tables are kept for inspection.
		codeSegment.addSourceCode("%if &etls_debug lt 2 %then\n").addSourceCode("%do;\n\n").indent().genTableDelete(tempTblList).unIndent().addSourceCode("%end;\n\n");

		// The normal path jumps over %error; the error path sets sysrc to 9999 and falls through
		// to %scdldout, so both end at the same label.
		codeSegment.addSourceCode("%goto scdldout;\n").addSourceCode("%error:\n").indent().addSourceCode("%let sysrc = 9999;\n").genRCSetCall("&sysrc").unIndent()
			.addSourceCode("%scdldout:\n");

		if (getJob().isSendJobStatusEnabled())
		{
			// Placed after the %scdldout label, so the after-status update runs on both the
			// success and the error paths.
			codeSegment.indent().genJobStatusUpdateAfter(targetTable).unIndent();
		}

		// Closes the indent opened with the %macro line.
		codeSegment.unIndent().addSourceCode("%mend etls_scdloader;\n\n");

		// The macro is invoked right after its definition, followed by the success, warning and
		// error condition checks.
		codeSegment.addCommentLine("Execute the SCD Type 2 Loader").addSourceCode("%etls_scdloader;\n\n");
		targetTableDBMSType.genCodeConditionCheck(codeSegment, "DIS_CSUCCESSFUL", this, targetTable);
		targetTableDBMSType.genCodeConditionCheck(codeSegment, "DIS_CWARNINGS", this, targetTable);
		targetTableDBMSType.genCodeConditionCheck(codeSegment, "DIS_CERRORS", this, targetTable);

		// The mapping output is deleted outside the macro, and only when the target is not a view.
		if (isMappingNeeded && targetTable.isView() == false) {
			codeSegment.genTableDelete(mappingStepOutputName);
		}

		return codeSegment;
	}

}
