package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel {

	// connection property name
	protected static final String CONNECTION_PROPERTY_NAME = "CONNECTION";
	// connection group property name
	protected static final String CONNECTION_GROUP_PROPERTY_NAME = "CONNECTION_GROUP";
	// if connection value is not found, assume the default value
	protected static final String CONNECTION_PROPERTY_DEFAULT = "GLOBAL";
	/**
	 * This group name is used when no connection group value is found.
	 */
	protected static final String INFORMIX_CONNECTION_GROUP_DEFAULT ="ETLSGRP";

	// default names of the from and to date columns
	private static final String DEFAULT_FROMDTTM_NAME = "VALID_FROM_DTTM";
	private static final String DEFAULT_FROMDT_NAME = "VALID_FROM_DT";
	private static final String DEFAULT_TODTTM_NAME = "VALID_TO_DTTM";
	private static final String DEFAULT_TODT_NAME = "VALID_TO_DT";

	/**
	 * This macro call is resolved when the generated code runs, so the From date is the load time,
	 * not the design time.
	 */
	public static final String DEFAULT_FROMDATE_EXP = "%SYSFUNC(DATETIME())";
	/**
	 * This is a SAS datetime literal, a far-future To date used as the default end date.
	 */
	private static final String DEFAULT_TODATE_EXP = "'01JAN5999:00:00:00'DT";

	private static final String TO_DATE_TRANSFORMROLE = "SCD2_TODATE";
	private static final String TO_DATE_MAP_NAME = "SCD Type 2 To Date Map";
	private static final String TO_DATE_MAP_DESC = "Contains Slowly Changing Dimension Type 2 To or End Date Column.";

	private static final String FROM_DATE_TRANSFORMROLE = "SCD2_FROMDATE";
	private static final String FROM_DATE_MAP_NAME = "SCD Type 2 From Date Map";
	private static final String FROM_DATE_MAP_DESC = "Contains Slowly Changing Dimension Type 2 From or Begin Date Column.";

	// option display names
	private static final String NAME_XREF_TABLE_NAME = "Cross-Reference Table Name";
	private static final String NAME_DATE_FORMAT_TYPE = "Format Type for Date";
	private static final String NAME_SQL_OPTIONS = "SQL Options";
	private static final String NAME_SQL_PASSTHRU = "Use SQL Pass-thru";

	private static final String NAME_TEMP_TABLE_LIBREF = "Libref to save insert and update temporary tables";

	private static final String NAME_CLOSE_RECS_NOT_IN_SOURCE = "Close out records not in source table";

	private static final String NAME_MULTI_UPDATE_ALLOWED = "Multiple updates allowed per day";
	private static final String NAME_ADD_INDEX_TEMP_TABLE = "Add an index to the update temp table";
	private static final String NAME_USE_PERM_XREF_INDEX_IF_SASDS = "Use index on permanent xreference sas dataset instead of proc sort";
	private static final String NAME_USE_BULKLOAD = "Use Bulkload";
	private static final String NAME_SORT_TEMP_XREF = "Sort target table records prior to creating temporary cross reference table:";
	private static final String NAME_TARGET_TABLE_INDEX_ADD = "Create an index on the target table";
	private static final String NAME_XREF_TABLE_INDEX_ADD = "Create an index on the permanent cross reference table";
	private static final String NAME_SPDS_UPDATE_TECHNIQUE = "SPDS update technique";

	// option names
	private static final String OPTION_NAME_XREF_TABLE_NAME = "XrefTableName";
	private static final String OPTION_NAME_DATE_FORMAT_TYPE = "FMTTypeForDate";
	private static final String OPTION_NAME_SQL_OPTIONS = "SQLOptions";
	private static final String OPTION_NAME_USE_SQL_PASSTHRU = "SQLPassThru";
	private static final String OPTION_NAME_TEMP_TABLE_LIBREF = "SaveWorkTables";
	private static final String OPTION_NAME_CLOSE_RECS_NOT_IN_SOURCE = "CloseRecsNotInSource";
	private static final String OPTION_NAME_ALLOW_MULTI_UPDATES_PER_DAY = "MultiUpdatesPerDay";
	private static final String OPTION_NAME_TEMP_TABLE_INDEX_ADD = "TempTblIndex";
	private static final String OPTION_NAME_UPLOAD_LIBRARY = "UploadLibrary";
	private static final String OPTION_NAME_USE_PERM_XREF_INDEX_IF_SASDS = "UseIndexIfReadingSasds";
	private static final String OPTION_NAME_USE_BULKLOAD = "Bulkload";
	private static final String OPTION_NAME_SORT_TEMP_XREF = "SortTempXref";
	private static final String OPTION_NAME_TARGET_TABLE_INDEX_ADD = "TargetTblIndex";
	private static final String OPTION_NAME_XREF_TABLE_INDEX_ADD = "XrefTblIndex";
	private static final String OPTION_NAME_SPDS_UPDATE_TECHNIQUE = "SPDSUpdateTechnique";
	private static final String OPTION_NAME_SPDS_UPDATE_TECHNIQUE_DATASTEPMODIFY = "DataStepModify";
	private static final String OPTION_NAME_SPDS_UPDATE_TECHNIQUE_SQLSET = "SQLSet";


	// property role names
	private static final String PROPERTY_ROLE_XREF_TABLE_NAME = "XREFTABLE";
	private static final String PROPERTY_ROLE_DATE_FORMAT_TYPE = "DATEFmtType";

	// used to generate unique names
	private static final int MAX_SUFFIX = 99999;
	private static Random rand = new Random();
	private static final String SCD_INDEX_PREFIX = "SCDIDX";

	private String m_sXrefTableName;
	private String m_sDateFormatType;
	private String m_sSQLOptions;
	private boolean m_bUseSQLPassthru;
	private String m_sTempTableLibref;
	private ILibrary m_uploadLibrary;
	private boolean m_bUseBulkload;
	private boolean m_bSortTempXref;
	private boolean m_bTargetTblIndexAdd;
	private boolean m_bXrefTblIndexAdd;
	private String m_sSPDSUpdateTechnique;
	
	private boolean m_bCloseRecsNotInSource;
	private boolean m_bMultiUpdatesPerDay;
	private boolean m_bTempUpdateTblIndex;
	private boolean m_bUseIndexIfReadingSasds;
	private boolean m_bTrackChangesByDates;

	private IColumn m_fromDateColumn;
	private IColumn m_toDateColumn;

	private ITextExpression m_fromDateExpression;
	private ITextExpression m_toDateExpression;

	private List m_mlBusinessKeyColumns;

	private static final int LINE_LENGTH = 80;

	// macro names
	protected static final String MAXKEYMACRO = "etls_maxkey";

	protected static final String BEGDATEEXPMACRO = "etls_begdate";

	protected static final String ENDDATEEXPMACRO = "etls_enddate";

	// temporary column names
	protected static final String TEMPCLOSEDATE = "ETLS_CLSDATE";
	protected static final String TEMPNEWMAXKEY = "NewMaxKey";
	protected static final String TEMPGENKEY = "ETLS_KEY";

	protected static final String TEMPFROMDATE = "ETLS_FROMDATE";
	protected static final String TEMPTODATE = "ETLS_TODATE";
	protected static final String TEMPLOADTIME = "ETLS_LOADTIME";
	protected static final String TEMPSTGDIGEST = "ETLS_STGDIGEST";
	protected static final String TEMPTYPE1DIGEST = "ETLS_TYPE1DIGEST";
	protected static final String TEMPNEWVERSNUM = "ETLS_NEWVERS";
	protected static final String DIGESTCOLNAME = "DIGEST_VALUE";
	protected static final String TYPE1DIGESTCOLNAME = "DIGEST_VALUE_TYPE1";

	protected static final String WORKETLSMATCH = "work.etls_match";
	protected static final String TEMPMATCHTBLNAME = "ETLS_MATCH";

	protected static final String WORKETLSNEWRCD = "work.etls_newrcds";
	protected static final String TEMPNEWRCDTBLNAME = "ETLS_NEWRCDS";

	protected static final String WORKETLSCLOSE = "work.etls_close";
	protected static final String TEMPCLOSETBLNAME = "ETLS_CLOSE";

	protected static final String TEMPTYPE1TBLNAME = "ETLS_TYPE1";
	protected static final String WORKETLSTYPE1 = "work.etls_type1";

	protected static final String WORKTEMPXREF = "work.etls_tempxref";
	protected static final String TEMPXREFTBLNAME = "ETLS_TEMPXREF";

	// libref/engine used for temp cross reference tables that are used as inputs
	protected static final String DBMSTEMPLIBREF = "etlstmp";

	// option values for yes and no
	private static final String SCD_OPTION_TRUE = "YES";
	private static final String SCD_OPTION_FALSE = "NO";

	private static final String DEFAULT_DATE_FORMAT_TYPE = "NONE";

	// name of temporary work source table
	private static final String WORKSOURCENAME = "work.etls_source";

	private static final String DATE = "DATE";

	// column names used to detect 'load time' column in target table
	private static final String[] DEFAULT_LOAD_TIME_NAMES = { "PROCESSED_DTTM", "_LOADTM" };

	// bulkload options
	private static final String BULKLOAD_OPTION = "BULKLOAD=YES";
	private static final String DB2_BULKLOAD_OPTION = "BL_METHOD=CLILOAD";

	protected static final String SPDS_UPDATE_TECHNIQUE_MODIFY = "DataStepModify";
	protected static final String SPDS_UPDATE_TECHNIQUE_SQL = "SQLSet";

	public AbstractSCDTransformModel(String sID, IModel model) {
		super(sID, model);
		// This call runs from the constructor, so an override runs before the fields of this class
		// and of any subclass are initialised below.
		this.createConditionActionSetTemplates();
		m_sXrefTableName = "";
		m_sDateFormatType = DEFAULT_DATE_FORMAT_TYPE;
		m_sSQLOptions = "";
		// SQL pass-through and creation of target and cross-reference indexes are on by default.
		// Bulkload and sorting the temporary cross-reference are off.
		m_bUseSQLPassthru = true;
		m_sTempTableLibref = "";
		m_bCloseRecsNotInSource = false;
		m_bTrackChangesByDates = true;
		m_bMultiUpdatesPerDay = false;
		m_bTempUpdateTblIndex = false;
		m_bUseIndexIfReadingSasds = false;
		m_bUseBulkload = false;
		m_bSortTempXref = false;
		m_bTargetTblIndexAdd = true;
		m_bXrefTblIndexAdd= true;
		// The SQL set technique is the default for SPDS updates, and the DATA step modify
		// technique is the alternative.
		m_sSPDSUpdateTechnique = SPDS_UPDATE_TECHNIQUE_SQL;

		// The list accepts IColumn elements and fires the named events when a business key is
		// added, removed or moved.
		m_mlBusinessKeyColumns = new ModelList(this, new String[] { "SCDTransformModel:BusinessKeyAdded", "SCDTransformModel:BusinessKeyRemoved", "SCDTransformModel:BusinessKeyMoved" }, 0, IColumn.class);

		setDefaultLoadTimeColumnNames(DEFAULT_LOAD_TIME_NAMES);

		// Only new objects get default From and To expressions. Otherwise both stay null here.
		if (isNew()) {
			m_fromDateExpression = getModel().getObjectFactory().createNewTextExpression(getID());
			m_fromDateExpression.setText(DEFAULT_FROMDATE_EXP, new IColumn[0]);
			m_fromDateExpression.addNotifyListener(this);
			m_toDateExpression = getModel().getObjectFactory().createNewTextExpression(getID());
			m_toDateExpression.setText(DEFAULT_TODATE_EXP, new IColumn[0]);
			m_toDateExpression.addNotifyListener(this);
		}
	}

	@Override
	public void addDefaultSettings() throws MdException, RemoteException {

		// The condition-action set templates registered by createConditionActionSetTemplates are
		// loaded from metadata when default settings are applied.
		loadConditionActionSetTemplatesFromOMR();

	}

	protected void createConditionActionSetTemplates() {
		getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETDATAMODIFIED");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETTABLECREATED");
	}

	@Override
	protected void postAddDataTarget(IDataObject target) {
		super.postAddDataTarget(target);
		// The target must be an ITable, or the cast throws. Name matching is case-insensitive, and
		// if several columns match, the last one wins.
		IColumn[] aCols = ((ITable) target).getColumns();

		for (int index = 0; index < aCols.length; index++) {
			IColumn col = aCols[index];
			String sName = col.getColumnName(false);
			if (sName.equalsIgnoreCase(DEFAULT_FROMDTTM_NAME) || sName.equalsIgnoreCase(DEFAULT_FROMDT_NAME)) {
				setFromDateColumn(col);
			} else if (sName.equalsIgnoreCase(DEFAULT_TODTTM_NAME) || sName.equalsIgnoreCase(DEFAULT_TODT_NAME)) {
				setToDateColumn(col);
			}
		}
	}

	@Override
	protected void preRemoveDataTarget(IDataObject target) {
		super.preRemoveDataTarget(target);
		// The date columns and business keys refer to the columns of the target being removed, so
		// they are cleared with it.
		setFromDateColumn(null);
		setToDateColumn(null);
		m_mlBusinessKeyColumns.clear();
	}

	@Override
	public boolean isComplete() {
		// A transform with no business key column is never complete, whatever the other settings
		// are.
		return ((super.isComplete()) && (isTrackChangesByDatesComplete()) && (m_mlBusinessKeyColumns.size() > 0) && (isBusinessKeyComplete()));
	}

	protected boolean isBusinessKeyComplete() {
		// A single business key that is the From date column is rejected while changes are tracked
		// by dates. With two or more keys, one of them may be that column.
		if (m_mlBusinessKeyColumns.size() == 1) {
			IColumn busKeyCol = this.getBusinessKeyColumns()[0];
			if ((busKeyCol == m_fromDateColumn) && (this.isTrackChangesByDates())) {
				return false;
			}
		}
		return true;
	}

	protected boolean isTrackChangesByDatesComplete() {
		if (isTrackChangesByDates()) {
			// If reading the expression text throws any of these exceptions, the error is logged
			// and the check passes, returning true.
			try {
				// valid iff both From and To date columns are set and each
				// expression is missing, incomplete or has non-empty text
				return ((m_fromDateColumn != null) 
						&& (m_toDateColumn != null) 
						&& ((m_fromDateExpression == null)
						|| (!m_fromDateExpression.isComplete())
						|| (m_fromDateExpression.getText(null, false).length() > 0)) 
						&& ((m_toDateExpression == null) || (!m_toDateExpression.isComplete()) || (m_toDateExpression.getText(null, false).length() > 0)));
			} catch (RemoteException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			} catch (CodegenException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			} catch (MdException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			} catch (BadServerDefinitionException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			} catch (BadLibraryDefinitionException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			} catch (ServerException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			}
		} else {
			// When changes are not tracked by dates, date columns and expressions are not
			// required.
			return true;
		}
		return true;
	}

	@Override
	public List getReasonsIncomplete() {
		List lReasons = super.getReasonsIncomplete();
		if (isTrackChangesByDates()) {
			if ((m_fromDateColumn == null) || (m_toDateColumn == null)) {
				lReasons.add(RB.getStringResource("AbstractSCDTransformModel.ReasonIncomplete.NoDates.txt"));
			}
			if (m_fromDateExpression == null) {
				lReasons.add(RB.getStringResource("AbstractSCDTransformModel.ReasonIncomplete.NoFromDateExpression.txt"));
			}
			if (m_toDateExpression == null) {
				lReasons.add(RB.getStringResource("AbstractSCDTransformModel.ReasonIncomplete.NoToDateExpression.txt"));
			}

			try {
				// A null expression and one with empty text are mutually exclusive, so each
				// message is added at most once per expression.
				if ((m_fromDateExpression != null) && (m_fromDateExpression.getText(null, false).length() == 0)) {
					lReasons.add(RB.getStringResource("AbstractSCDTransformModel.ReasonIncomplete.NoFromDateExpression.txt"));
				}
				if ((m_toDateExpression != null) && (m_toDateExpression.getText(null, false).length() == 0)) {
					lReasons.add(RB.getStringResource("AbstractSCDTransformModel.ReasonIncomplete.NoToDateExpression.txt"));
				}
			} catch (RemoteException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			} catch (CodegenException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			} catch (MdException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			} catch (BadServerDefinitionException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			} catch (BadLibraryDefinitionException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			} catch (ServerException e) {
				ModelLogger.getDefaultLogger().error("Exception", e);
			}

			// Reasons from the expressions themselves are appended after this transform's own
			// reasons.
			if (m_fromDateExpression != null && m_fromDateExpression.isComplete() == false) {
				lReasons.addAll(m_fromDateExpression.getReasonsIncomplete());
			}
			if (m_toDateExpression != null && m_toDateExpression.isComplete() == false) {
				lReasons.addAll(m_toDateExpression.getReasonsIncomplete());
			}
		}
		return lReasons;
	}

	@Override
	public void notify(NotifyEvent ev) {
		IObject source = (IObject) ev.getSource();

		// event type 0 on an assigned column or target table unassigns the columns
		if (ev.getType() == 0) {
			if (source instanceof IColumn) {
				IColumn column = (IColumn) source;
				// Both checks run, because the same column may be assigned as both the From and
				// the To date column.
				if (m_fromDateColumn == column) {
					setFromDateColumn(null);
				}
				if (m_toDateColumn == column) {
					setToDateColumn(null);
				}
				// Remove from the list
				if (m_mlBusinessKeyColumns.contains(column)) {
					this.removeBusinessKeyColumn(column);
				}
			} else if (source instanceof IDataObject) {
				IDataObject dataObject = (IDataObject) source;
				// Only a data object that is one of this transform's targets clears the
				// assignments. Events from other data objects are ignored here.
				if (this.getDataTargetList().contains(dataObject)) {
					setFromDateColumn(null);
					setToDateColumn(null);
					m_mlBusinessKeyColumns.clear();
				}
			}
		}

		// Content changes in either date expression are re-fired as a change of this transform so
		// listeners see it.
		if ((ev.getType() == 1) && ((source == m_toDateExpression) || (source == m_fromDateExpression))) {
			fireModelChangedEvent("SCDTransfromModel:TranformChanged", source);
		}

		// The superclass handles the event only after the assignments above have been cleared.
		super.notify(ev);
	}

	/**
	 * Replaces a target table in the transform.
	 * 
	 * @param oldTable
	 *            the old table
	 * @param newTable
	 *            the new table
	 * @param columnsMap
	 *            the map from the old table columns to the new table columns
	 * @param portIndexes
	 *            the port indexes
	 */
	@Override
	public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap, Integer[] portIndexes) {
		// Grouping the replacement as one compound undoable lets a single undo revert the
		// date-column and business-key reassignments together; the finally block always closes the
		// group, even when an exception escapes.
		this.startCompoundUndoable();
		try {
			// The old date columns are captured before the replacement so they can be matched by
			// name against the new table's columns afterwards.
			IColumn oldFromColumn = m_fromDateColumn;
			IColumn oldToColumn = m_toDateColumn;

			// This is a snapshot copy, because addBusinessKeyColumn below changes
			// m_mlBusinessKeyColumns while the new columns are being matched, and the old keys are
			// needed for matching after the replacement.
			List lOldBusCols = new ArrayList();
			for (int iBusCol = 0; iBusCol < m_mlBusinessKeyColumns.size(); iBusCol++) {
				lOldBusCols.add(m_mlBusinessKeyColumns.get(iBusCol));
			}

			// Expression column references are moved to the new table before the superclass
			// replacement runs.
			if (m_fromDateExpression != null) {
				// make sure any column references are replaced!
				m_fromDateExpression.replaceTableColumns(oldTable, newTable);
			}
			if (m_toDateExpression != null) {
				m_toDateExpression.replaceTableColumns(oldTable, newTable);
			}

			super.replaceTargetTable(oldTable, newTable, columnsMap, portIndexes);

			// Name matching is case-sensitive only when quoting is needed or the new table is
			// quoted; otherwise "Valid_From_Dttm" matches "VALID_FROM_DTTM".
			boolean bCaseSensitive = isQuotingNeeded() || newTable.isQuoted();
			// try to match old columns to new columns
			IColumn[] newColumns = newTable.getColumns();
			for (int iCol = 0; iCol < newColumns.length; iCol++) {
				IColumn newColumn = newColumns[iCol];
				if ((oldFromColumn != null) && (newColumn.equalsName(oldFromColumn, bCaseSensitive))) {
					// check types to ensure date type maintained.
					if (newColumn.getType() == oldFromColumn.getType()) {
						setFromDateColumn(newColumn);
					}
				}
				if ((oldToColumn != null) && (newColumn.equalsName(oldToColumn, bCaseSensitive))) {
					if (newColumn.getType() == oldToColumn.getType()) {
						setToDateColumn(newColumn);
					}
				}
				for (int iBusCol = 0; iBusCol < lOldBusCols.size(); iBusCol++) {
					IColumn oldBusColumn = (IColumn) lOldBusCols.get(iBusCol);
					if (newColumn.equalsName(oldBusColumn, bCaseSensitive) && newColumn.getType() == oldBusColumn.getType()) {
						this.addBusinessKeyColumn(newColumn);
						// Stop at the first matching old key so each new column is added at most
						// once.
						break;
					}
				}
			}
		} finally {
			this.endCompoundUndoable();
		}
	}


}
