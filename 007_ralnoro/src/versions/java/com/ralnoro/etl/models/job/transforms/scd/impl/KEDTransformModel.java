/*
 * Models a loader transform that keys target rows by business key and effective dates. It reports
 * missing key options and keeps the key columns in a mapping typed SCD2_KEYEFFDATE. From these
 * settings it emits a macro program with these steps: sort the cross-reference and the source by
 * key then from date, optionally map columns and convert dates, merge the two, and update the
 * target and any permanent cross-reference. The program then deletes its work tables and runs
 * itself. Loading always turns date tracking on, and saving writes nothing unless the model has
 * changed.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class KEDTransformModel extends AbstractSCDTransformModel {
	/**
	 * Also returned by the static getTransformTypeID, so the instance class and the type ID are
	 * the same string.
	 */
	private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.scd.KeyEffectiveDate";
	private static final String TRANSFORMATION_ROLE = "KeyEffDateLoader";
	private static final String ARM_DISPLAY_NAME = "KeyEffDate";
	/**
	 * Mapping type that marks which mapping holds the business key columns; loadBusinessKeyColumns
	 * and saveMappingsToOMR both find the mapping by this value.
	 */
	private static final String KEYEFFDT_TRANSFORMROLE = "SCD2_KEYEFFDATE";

	/**
	 * Work table names are shared by the sort steps, the merge step and the final delete step, so
	 * each name must stay the same across all of them.
	 */
	private static final String WORKSORTEDXREFNAME = "work.etls_sortedxref";
	private static final String WORKINPUTSOURCE = "work.etls_source";

	public KEDTransformModel(String sID, IModel oParent) {
		super(sID, oParent);
	}

	protected String getTransformClass() {
		return TRANSFORMATION_CLASS;
	}

	protected String getTransformRole() {
		return TRANSFORMATION_ROLE;
	}

	public static String getTransformTypeID() {
		return TRANSFORMATION_CLASS;
	}

	public String getDisplayType() {
		return RB.getStringResource("KeyEffectiveDateTransformModel.DisplayType.txt");
	}

	public String getAbsoluteName() {
		return ARM_DISPLAY_NAME;
	}

	protected String getDefaultName() {
		return RB.getStringResource("KeyEffectiveDateTransformModel.Name.txt");
	}

	// Verify that all required options have been specified for the transformation.
	public List getReasonsIncomplete() {
		// The superclass reasons come first, and the two checks below are independent, so both key
		// messages can be added together.
		List lReasons = super.getReasonsIncomplete();

		// Verify that the key columns are defined
		if (getBusinessKeyColumnsList().size() == 0) {
			lReasons.add(RB.getStringResource("KEDTransformModel.ReasonIncomplete.NoKeyColumns.txt"));
		}

		// Verify that key is complete (valid)
		if (!isBusinessKeyComplete()) {
			lReasons.add(RB.getStringResource("KEDTransformModel.ReasonIncomplete.InvalidKey.txt"));
		}

		return lReasons;
	}

	public void loadFromOMR(OMRAdapter omr) throws RemoteException, MdException {
		super.loadFromOMR(omr);

		// Runs after the superclass load, so it overrides any date-tracking value that load set.
		setTrackChangesByDates(true);
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
		// only update metadata if the transform is changed.
		if (!isChanged()) {
			return;
		}

		super.saveToOMR(omr);

		ClassifierMap mdoCM = getClassifierMapObject(omr);
		mdoCM.setTransformRole(TRANSFORMATION_ROLE);
	}

	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException,
			RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
		// The superclass code is emitted ahead of the macro; everything from the next line up to
		// %mend is inside etls_kedloader and runs only when the macro is invoked near the end.
		super.getGeneratedCode(codeSegment);

		// Only the first source and the first target are used; both are cast to physical tables.
		IPhysicalTable sourceTable = (IPhysicalTable) getDataSources()[0];
		IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];
		ILibrary targetLibrary = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
		String sTargetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment);
		// This flag decides whether the target update and the cross-reference update use
		// pass-through code.
		boolean usePassThru = isSQLPassThruEnabled(targetLibrary);

		codeSegment.addSourceCode("%macro etls_kedloader;" + "\n\n");
		codeSegment.indent();

		genCreateTargetTable(codeSegment);

		// The from-date column is removed because the sort steps append it after the by list. For
		// example, keys [ID, FROMDT] with from date FROMDT give the by list "ID" and the sort
		// order "ID FROMDT".
		List lKeyColumnsNoFromDate = new ArrayList(getBusinessKeyColumnsList());
		lKeyColumnsNoFromDate.remove(getFromDateColumn());
		String sByColumns = codeSegment.makeColumnList(lKeyColumnsNoFromDate, "   ", codeSegment.isQuoting());
		boolean isXrefPermanent = false;
		String sXrefTableName = this.getXrefTableName();
		String sXrefInputName = "";
		IPhysicalTable xRefTable = null;
		// An empty name means there is no permanent cross-reference; the else branch then builds a
		// temporary one from the target under the same work table name, so the merge reads one
		// name either way.
		if (sXrefTableName.length() > 0) // If permanent cross-reference table exists, then sort it first
		{
			isXrefPermanent = true;
			List lXrefColumns = new ArrayList();
			lXrefColumns.addAll(getBusinessKeyColumnsList());
			// The from date is added only when it is not already a key column, so the column is
			// never listed twice.
			if (!lXrefColumns.contains(getFromDateColumn())) {
				lXrefColumns.add(getFromDateColumn());
			}
			List lIndexColumns = new ArrayList();
			// The index columns are a separate list holding the same columns as the
			// cross-reference columns.
			lIndexColumns.addAll(lXrefColumns);

			// Creates the cross-reference table, including any primary key or indexes that are defined.
			xRefTable = genCreatePermanentXRefTable(codeSegment, lXrefColumns, lIndexColumns, false);

			sXrefInputName = xRefTable.getFullNameQuotedAsNeeded(codeSegment);
			// The sorted copy goes to a work table, and the permanent table itself is not
			// reordered; the &syserr return code is recorded after the step.
			codeSegment.addCommentLine("Sort the cross-reference table into key order").addSourceCode("proc sort data=")
					.addSourceCode(sXrefInputName).addSourceCode("\n").indent().addSourceCode("out=")
					.addSourceCode(WORKSORTEDXREFNAME).addSourceCode(";\n").addSourceCode("by ")
					.addSourceCode(sByColumns).addSourceCode(" ")
					.addSourceCode(getFromDateColumn().getColumnName(codeSegment)).addSourceCode(";\n").unIndent()
					.addSourceCode("run;\n").genRCSetCall("&syserr");
		} else {
			String sTargetTableType = "";
			sTargetTableType = targetTable.getDBMSProductName();
			genCreateTempXrefTable(targetTable.getFullNameQuotedAsNeeded(codeSegment), lKeyColumnsNoFromDate, null,
					null, null, false, false, null, WORKSORTEDXREFNAME, codeSegment, sTargetTableType, "");
		}
		String sFromDateExpr = "";
		// A null expression is treated as empty text, which selects the default begin date or end
		// date below.
		if (getFromDateExpression() != null)
			sFromDateExpr = getFromDateExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
		String sToDateExpr = "";
		if (getToDateExpression() != null)
			sToDateExpr = getToDateExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());

		if (sFromDateExpr.length() == 0) {
			// without a from date expression, the begin date is the current datetime
			codeSegment.addSourceCode("%let etls_begdate = DATETIME(); \n\n");
		} else {
			codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = ")
					.addSourceCode(sFromDateExpr).addSourceCode(";\n");
		}
		// With no to-date expression, genToDateExpression supplies the default &etls_enddate.
		if (sToDateExpr.length() == 0) {
			genToDateExpression(codeSegment); // default to create &etls_enddate
		} else {
			codeSegment.addCommentLine("Generate the to date expression").addSourceCode("%let ")
					.addSourceCode("etls_enddate").addSourceCode(" = ").addSourceCode(sToDateExpr)
					.addSourceCode(";\n\n");
		}

		boolean isMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), sourceTable, targetTable);
		String mappingStepOutputName = "";
		if (isMappingNeeded) {
			// The mapping output gets a unique work table name, which is kept so the table can be
			// deleted after the macro runs.
			mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);

			ITransformTableOptions sourceTableOptions = this.getTableOptionObject(sourceTable, true);
			String sSrcTableOptions = sourceTableOptions.getTableOptions(codeSegment.getCurrentServer());
			// The source table options are passed only as the &etls_tableOptions reference, and
			// only when they are non-empty; that variable is cleared after the step so later steps
			// do not reuse it.
			this.getOrdinaryMappingCode(codeSegment, sourceTable, targetTable, mappingStepOutputName, // Table Name
					sourceTable.getFullNameQuotedAsNeeded(codeSegment), // Source = input data set
					(sSrcTableOptions.length() > 0) ? "&etls_tableOptions" : "", // Table options
					null, // Input table name override
					true, // New Mapping
					true, // Passthru AIC
					false, // Apply Filter
					null, // Target is aic
					null, // Connect Table Sort
					false, // Ensure the Target Table always exists
					null, // Post map expression
					null, // total target types
					null);
			// &SYSLAST holds the last table created, here the mapping output.
			codeSegment.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
			codeSegment.addSourceCode("%let etls_tableOptions = ; \n\n");
		}

		codeSegment.genRCSetCall("&sqlrc"); // save the SQL return code

		String sFromDate = getFromDateColumn().getColumnName(codeSegment);
		String sToDate = getToDateColumn().getColumnName(codeSegment);
		String sourceTblName;
		// The sort reads &syslast, which relies on the mapping output still being the most
		// recently created table at this point.
		if (isMappingNeeded) {
			sourceTblName = "&syslast";
		} else {
			sourceTblName = sourceTable.getFullNameQuotedAsNeeded(codeSegment);
		}

		// nodupkey keeps one row for each combination of key and from date. For example, two rows
		// with ID=5 and the same FROMDT leave only the first one.
		codeSegment.addCommentLine("Sort the source table by the key").addSourceCode("proc sort data=")
				.addSourceCode(sourceTblName).addSourceCode("\n").indent().addSourceCode("out=")
				.addSourceCode(WORKINPUTSOURCE).addSourceCode(" nodupkey").addSourceCode(";\n").addSourceCode("by ")
				.addSourceCode(sByColumns).addSourceCode(" ").addSourceCode(sFromDate).addSourceCode(";\n").unIndent()
				.addSourceCode("run; \n").genRCSetCall("&syserr");
		// DHMS(d,0,0,0) turns a date into a datetime at midnight, and missing values (.) are left
		// alone. The step rewrites the work table in place, and its by statement needs the key
		// order from the sort above.
		if (getDateFormatType().equals("DATE")) {
			codeSegment
					.addCommentLine(
							"Automatically convert the dates if \"Format Type for Date\" option is set to DATE")
					.addSourceCode("data ").addSourceCode(WORKINPUTSOURCE).addSourceCode("; \n").indent()
					.addSourceCode("set ").addSourceCode(WORKINPUTSOURCE).addSourceCode("; \n").addSourceCode("by ")
					.addSourceCode(sByColumns).addSourceCode("; \n").addSourceCode("if ").addSourceCode(sFromDate)
					.addSourceCode(" ne . \n").indent().addSourceCode("then ").addSourceCode(sFromDate)
					.addSourceCode(" = DHMS(").addSourceCode(sFromDate).addSourceCode(",0,0,0);\n").unIndent()
					.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" ne . \n").indent()
					.addSourceCode("then ").addSourceCode(sToDate).addSourceCode(" = DHMS(").addSourceCode(sToDate)
					.addSourceCode(",0,0,0);\n").unIndent().unIndent().addSourceCode("run;\n")
					.genRCSetCall("&syserr");
		}
		// Merges the sorted source with the sorted cross-reference by the keys without the from
		// date.
		genDateDataMergeStep(lKeyColumnsNoFromDate, null, null, false, false, null, null, null, false,
				WORKINPUTSOURCE, WORKSORTEDXREFNAME, null, codeSegment);

		// Generate the code to indicate we are about to update the target table
		if (this.getJob().isSendJobStatusEnabled()) {
			codeSegment.genJobStatusUpdateBefore(targetTable);
		}

		// "kedldout" must match the %kedldout label that is emitted near the end of the macro.
		genCheckUpdateTableStats("kedldout", true, false, false, false, codeSegment);
		genDateUpdateTargetTable(lKeyColumnsNoFromDate, usePassThru, null, false, null, null, codeSegment);
		String sTargetEngine = "";
		sTargetEngine = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer()).getEngine();
		List lKeyColumns = new ArrayList();
		// The cross-reference is updated only when it is permanent, because the temporary one is a
		// work table; lKeyColumns is passed in empty.
		if (isXrefPermanent) {
			genUpdateXrefTable(sTargetEngine, sTargetDSName, xRefTable, lKeyColumnsNoFromDate, null, null, false,
					usePassThru, "", lKeyColumns, codeSegment);
		}
		// %nrquote masks special characters in the target name when it is stored in
		// etls_lastTable.
		codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(sTargetDSName).addSourceCode(");\n")
				.addSourceCode("\n");

		IDBMSType oDBMSType = targetTable.getDBMSType();
		oDBMSType.genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, targetTable);
		// Work tables are deleted only when &etls_debug is below 2, so higher debug levels keep
		// them for inspection.
		codeSegment.addSourceCode("%if &etls_debug lt 2 %then\n").addSourceCode("%do;\n\n").indent()
				.genTableDelete(WORKINPUTSOURCE).genTableDelete(WORKSORTEDXREFNAME).unIndent().addSourceCode("%end;\n\n");

		// The normal path jumps over the %error block. Code that reaches %error sets sysrc to
		// 9999, records it, and then falls through to %kedldout.
		codeSegment.addSourceCode("%goto kedldout;\n").addSourceCode("%error:\n").indent()
				.addSourceCode("%let sysrc = 9999;\n").genRCSetCall("&sysrc").unIndent().addSourceCode("%kedldout:\n");
		if (this.getJob().isSendJobStatusEnabled()) {
			codeSegment.indent().genJobStatusUpdateAfter(targetTable).unIndent();
		}
		// This unIndent closes the indent opened right after %macro.
		codeSegment.unIndent().addSourceCode("%mend etls_kedloader;\n\n");
		codeSegment.addCommentLine("Execute the Key Effective Date Loader").addSourceCode("%etls_kedloader;\n\n");
		// These condition checks run after the macro has been invoked, outside its body.
		oDBMSType.genCodeConditionCheck(codeSegment, "DIS_CSUCCESSFUL", this, targetTable);
		oDBMSType.genCodeConditionCheck(codeSegment, "DIS_CWARNINGS", this, targetTable);
		oDBMSType.genCodeConditionCheck(codeSegment, "DIS_CERRORS", this, targetTable);
		// The mapping work table is deleted only when mapping ran and the target is not a view.
		if (isMappingNeeded && !targetTable.isView()) {
			codeSegment.genTableDelete(mappingStepOutputName);
		}

		return codeSegment;
	}

	protected void loadBusinessKeyColumns(OMRAdapter omr) throws MdException, RemoteException {
		// The business keys are the targets of the mapping typed SCD2_KEYEFFDATE; if there is no
		// such mapping, no key columns are added.
		IMapping keyMapping = findTargetMapping(KEYEFFDT_TRANSFORMROLE);
		if (keyMapping != null) {
			IColumn[] aTargets = keyMapping.getTargets();
			for (int index = 0; index < aTargets.length; index++)
				this.addBusinessKeyColumn(aTargets[index]);
		}
	}

	protected void saveMappingsToOMR(OMRAdapter omr, ClassifierMap mdoCM, ITable tblTarget) throws MdException,
			RemoteException {
		IMapping mapping = findTargetMapping(KEYEFFDT_TRANSFORMROLE);
		// There are three cases: with keys and no mapping, a new mapping is created; with keys and
		// a mapping, its targets are replaced; with no keys, the mapping is removed, and it may be
		// null there.
		if (this.getBusinessKeyColumnsList().size() > 0) {
			if (mapping == null) {
				mapping = this.createNewMapping();
				mapping.setName("KED Key Columns");
				mapping.setType(KEYEFFDT_TRANSFORMROLE);
				IColumn[] aCols = this.getBusinessKeyColumns();
				for (int index = 0; index < aCols.length; index++)
					mapping.addTarget(aCols[index]);
				this.addMapping(mapping);
			} else // Remove old columns, and add new ones.
			{
				IColumn[] aCols = mapping.getTargets();
				// All old targets are removed before the current keys are added, so the mapping
				// ends up holding exactly the current key list.
				for (int index = 0; index < aCols.length; index++)
					mapping.removeTarget(aCols[index]);
				aCols = this.getBusinessKeyColumns();
				for (int index = 0; index < aCols.length; index++)
					mapping.addTarget(aCols[index]);
			}
		} else // Need to delete the mappings
		{
			this.removeMapping(mapping);
		}
		// The superclass save runs last, so it sees the key mapping in its updated state.
		super.saveMappingsToOMR(omr, mdoCM, tblTarget);
	}
}
