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
import java.util.regex.Pattern;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.metadata.remote.ClassifierMap;
import java.util.Arrays;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.text.SASFormat;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRPCType;
import com.ralnoro.etl.models.data.dbmstypes.ODBCSQLSVRType;
import com.ralnoro.etl.models.data.dbmstypes.DB2UNXPCType;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.data.dbmstypes.DB2OS390Type;
import com.ralnoro.etl.models.data.dbmstypes.SASType;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.job.impl.BaseLoaderModelListener;
import com.ralnoro.etl.models.job.impl.BaseLoaderPromptModel;
import com.ralnoro.etl.models.job.impl.BaseLoaderTransformValueChangedListener;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.impl.BaseDatabaseSchema;
import com.ralnoro.etl.models.data.impl.BaseLibrary;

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
    // The options written on the proc sql statement
	/**
	 * Emitted verbatim after "proc sql".
	 */
	private String m_sSQLOptions;
	private boolean m_bUseSQLPassthru;
	private String m_sTempTableLibref;
	private ILibrary m_uploadLibrary;
	private boolean m_bUseBulkload;
	private boolean m_bSortTempXref;
	private boolean m_bTargetTblIndexAdd;
	private boolean m_bXrefTblIndexAdd;
	private String m_sSPDSUpdateTechnique;
	
    /**
     * When true, the merge step also closes cross-reference records that have no matching source
     * row.
     */
    private boolean m_bCloseRecsNotInSource;
	private boolean m_bMultiUpdatesPerDay;
	
	private boolean m_bTempUpdateTblIndex = false; // add an index to the temp update table
	private boolean m_bUseIndexIfReadingSasds;
	private boolean m_bTrackChangesByDates;

	// date columns used when changes are tracked by dates
	private IColumn m_fromDateColumn;
    // SCD to date column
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
	/*
 * Base model for SCD loader transforms. Each option setter follows one pattern. It returns early
 * when the value is unchanged. It records an undoable edit holding the old and new values when
 * undo is supported. It assigns the field, then fires a model-changed event so listeners see the
 * new value.
 */
    
    /**
     * Undo and redo edit for the xref table name. It restores a value by calling the public
     * setter, so the unchanged check and the event run again.
     */
    /**
     * Each Set...Undoable below keeps the value before and after one setter call. Undo reapplies
     * the old value and redo the new one through the enclosing model's setter.
     */
    private class SetXrefTableNameUndoable extends AbstractUndoableEdit {
        private String m_oldXrefTableName;
        private String m_newXrefTableName;
         
        public SetXrefTableNameUndoable(String oldXrefTableName, String newXrefTableName) {
            m_oldXrefTableName = oldXrefTableName;
            m_newXrefTableName = newXrefTableName;
        }
        
         /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            // super.undo() comes first because it throws CannotUndoException when the edit cannot
            // be undone, which leaves the value untouched.
            super.undo();
            setXrefTableName(m_oldXrefTableName);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            // super.redo() comes first because it throws CannotRedoException when the edit cannot
            // be redone, which leaves the value untouched.
            super.redo();
            setXrefTableName(m_newXrefTableName);
        }
    }

    private class SetDateFormatTypeUndoable extends AbstractUndoableEdit {
        private String m_sOldOption;
        private String m_sNewOption;
         
        public SetDateFormatTypeUndoable(String oldOption, String newOption) {
            m_sOldOption = oldOption;
            m_sNewOption = newOption;
        }
        
         /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            super.undo();
            setDateFormatType(m_sOldOption);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            super.redo();
            setDateFormatType(m_sNewOption);
        }
    }
    
    private class SetSQLOptionsUndoable extends AbstractUndoableEdit {
		private String m_sOldOption;
		private String m_sNewOption;
		 
		public SetSQLOptionsUndoable(String oldOption, String newOption) {
			m_sOldOption = oldOption;
			m_sNewOption = newOption;
		}
		
		 /*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		public void undo() {
			super.undo();
			setSQLOptions(m_sOldOption);
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		public void redo() {
			super.redo();
			setSQLOptions(m_sNewOption);
		}
	}
	
    /**
     * The edits that hold booleans keep no object references, so they do not override die().
     */
    private class SetUseSQLPassthruUndoable extends AbstractUndoableEdit {
		private boolean m_bOldOption;
		private boolean m_bNewOption;
		 
		public SetUseSQLPassthruUndoable(boolean oldOption, boolean newOption) {
			m_bOldOption = oldOption;
			m_bNewOption = newOption;
		}
		
		 /*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		public void undo() {
			super.undo();
			setUseSQLPassthru(m_bOldOption);
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		public void redo() {
			super.redo();
			setUseSQLPassthru(m_bNewOption);
		}
	}
    
    private class SetUseBulkloadUndoable extends AbstractUndoableEdit {
        private boolean m_bOldOption;
        private boolean m_bNewOption;
         
        public SetUseBulkloadUndoable(boolean oldOption, boolean newOption) {
            m_bOldOption = oldOption;
            m_bNewOption = newOption;
        }
        
         /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            super.undo();
            setUseBulkload(m_bOldOption);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            super.redo();
            setUseBulkload(m_bNewOption);
        }
    }
    private class SetSortTempXrefUndoable extends AbstractUndoableEdit {
        private boolean m_bOldOption;
        private boolean m_bNewOption;
         
        public SetSortTempXrefUndoable(boolean oldOption, boolean newOption) {
            m_bOldOption = oldOption;
            m_bNewOption = newOption;
        }
        
         /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            super.undo();
            setSortTempXref(m_bOldOption);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            super.redo();
            setSortTempXref(m_bNewOption);
        }
    }
    
    private class SetTargetTblIndexAddUndoable extends AbstractUndoableEdit {
        private boolean m_bOldOption;
        private boolean m_bNewOption;
         
        public SetTargetTblIndexAddUndoable(boolean oldOption, boolean newOption) {
            m_bOldOption = oldOption;
            m_bNewOption = newOption;
        }
        
         /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo() {
            super.undo();
            setTargetTblIndexAdd(m_bOldOption);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo()
         */
        public void redo() {
            super.redo();
            setTargetTblIndexAdd(m_bNewOption);
        }
    }
    
    /**
     * @return Returns a new instance of SCD option model
     */
    protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException {
    	// Creates a new option model on every call; nothing is cached.
    	return new cSCDOptionModel();
    }

    /**
     * @return Returns the xref table name.
     */
    public String getXrefTableName() {
        return m_sXrefTableName;
    }

    /**
     * @param sOption The xref table name to set.
     */
    public void setXrefTableName(String sOption) {
        // This comparison is case-sensitive, unlike the other string options. The current name
        // must be non-null, because equals is called on it.
        if (m_sXrefTableName.equals(sOption)) {
            return;
        }
        if(isUndoSupported()){
            // The edit is built from the field before it is overwritten, so undo restores the
            // previous name.
            undoableEditHappened(new SetXrefTableNameUndoable(m_sXrefTableName, sOption));
        }
        m_sXrefTableName = sOption;
        fireModelChangedEvent("SCDTransform:XrefTableChanged", m_sXrefTableName);
    }
    
    /**
     * @return Returns the date format type option.
     */
    public String getDateFormatType() {
        return m_sDateFormatType;
    }

    /**
     * @param sOption The date format type value to set.
     */
    public void setDateFormatType(String sOption) {
        // This comparison is case-insensitive. A value that differs only in letter case counts as
        // unchanged, so it is not stored, not recorded for undo and not announced. The current
        // value must be non-null.
        if (m_sDateFormatType.equalsIgnoreCase(sOption)) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetDateFormatTypeUndoable(m_sDateFormatType, sOption));
        }
        m_sDateFormatType = sOption;
        fireModelChangedEvent("SCDTransform:DateFormatTypeChanged", m_sDateFormatType);
    }
	
	public String getSQLOptions() {
		return m_sSQLOptions;
	}

	/**
	 * This method sets SQL options.
	 * 
	 * @see com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel#setSQLOptions(java.lang.String)
	 */
	public void setSQLOptions(String sOptions) {
		// Case-insensitive, as for the date format type: a change only in letter case is ignored.
		// The current value must be non-null.
		if (m_sSQLOptions.equalsIgnoreCase(sOptions)) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetSQLOptionsUndoable(m_sSQLOptions, sOptions));
        }
        m_sSQLOptions = sOptions;
        fireModelChangedEvent("SCDTransform:SQLOptionsChanged", m_sSQLOptions);
	}
	
	/**
	 * @see com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel#isSQLPassthru()
	 */
	public boolean isSQLPassthru() {
		return m_bUseSQLPassthru;
	}

	/**
	 * @see com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel#setUseSQLPassthru(boolean)
	 */
	public void setUseSQLPassthru(boolean bOption) {
		 if (m_bUseSQLPassthru==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetUseSQLPassthruUndoable(m_bUseSQLPassthru, bOption));
        }
        m_bUseSQLPassthru=bOption;
        // Boolean options fire with a null payload, so listeners must read the new state through
        // the getter.
        fireModelChangedEvent("SCDTransform:UseSQLPassthruChanged", null);
	}  
    
    /**
     * @return Returns the use bulk loading option.
     */
    public boolean isUseBulkload() {
        return m_bUseBulkload;
    }
    
    /**
     * @param Specifies whether to bulk load the output table.
     */
    public void setUseBulkload(boolean bOption) {
        if (m_bUseBulkload==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetUseBulkloadUndoable(m_bUseBulkload, bOption));
        }
        m_bUseBulkload=bOption;
        fireModelChangedEvent("SCDTransform:UseBulkloadChanged", null);
    }
    
    /**
     * @return Returns the sort temp xref option.
     */
    public boolean isSortTempXref() {
        return m_bSortTempXref;
    }
    
    /**
     * @param Specifies whether to sort temp xref table.
     */
    public void setSortTempXref(boolean bOption) {
        if (m_bSortTempXref==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetSortTempXrefUndoable(m_bSortTempXref, bOption));
        }
        m_bSortTempXref=bOption;
        fireModelChangedEvent("SCDTransform:SortTempXrefChanged", null);
    }
    
    /**
     * @return Returns the targeted table index add option.
     */
    public boolean isTargetTblIndexAdd() {
        return m_bTargetTblIndexAdd;
    }
    
    /**
     * @param Specifies whether to add index to targeted table.
     */
    public void setTargetTblIndexAdd(boolean bOption) {
        if (m_bTargetTblIndexAdd==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetTargetTblIndexAddUndoable(m_bTargetTblIndexAdd, bOption));
        }
        m_bTargetTblIndexAdd=bOption;
        fireModelChangedEvent("SCDTransform:TargetTblIndexAddChanged", null);
    }

    /**
     * @return Returns the xref table index add option.
     */
    public boolean isXrefTblIndexAdd() {
        return m_bXrefTblIndexAdd;
    }
    
    /**
     * @param Specifies whether to add index to xref table.
     */
    public void setXrefTblIndexAdd(boolean bOption) {
        if (m_bXrefTblIndexAdd==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetXrefTblIndexAddUndoable(m_bXrefTblIndexAdd, bOption));
        }
        m_bXrefTblIndexAdd=bOption;
        fireModelChangedEvent("SCDTransform:XrefTblIndexAddChanged", null);
    }

    /**
     * @return Returns the SPDSUpdateTechnique option.
     */
    public String getSPDSUpdateTechnique() {
        return m_sSPDSUpdateTechnique;
    }
    
    /**
     * @param Specifies SPDSUpdateTechnique.
     */
    public void setSPDSUpdateTechnique(String sOption) {
        // Case-insensitive comparison, so a change only in letter case is ignored. The current
        // value must be non-null.
        if (m_sSPDSUpdateTechnique.equalsIgnoreCase(sOption)) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetSPDSUpdateTechniqueUndoable(m_sSPDSUpdateTechnique, sOption));
        }
        m_sSPDSUpdateTechnique = sOption;
        fireModelChangedEvent("SCDTransform:SPDSUpdateTechniqueChanged", m_sSPDSUpdateTechnique);
     }
    
    /**
     * @return true if the first source is a physical table and the data target is a SAS SPDS table.
     */
    public boolean isSPDS() {
        // The result is false when there are no sources, when the first source is not a physical
        // table, or when there is no target.
        boolean bSPDS = false;
        List lSources = getDataSourceList();
        if(lSources!=null){
            if(lSources.size()>0){
                Object table = lSources.get(0);
                if(table instanceof IPhysicalTable) {
                	if (getDataTarget() == null) return false;
                	// The DBMS type name must match "SAS SPDS" exactly, including case.
                	if ("SAS SPDS".equals(((IPhysicalTable)getDataTarget()).getDBMSType().getDBMSTypeName())){
                		bSPDS = true;
                	}
                	else
                	{
                		bSPDS = false;
                	}
                    
                }
            }
        }
        return bSPDS;
    }

    /**
     * @return the first data target.
     */
    public IDataObject getDataTarget() {
        // Only the first target is used. Returns null when the transform has no targets.
        if(getDataTargetsCount()>0){
            return getDataTargets()[0];
        }
        else{
            return null;
        }
    }
    

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel#getTempTableLibref()
     */
    public String getTempTableLibref() {
        return m_sTempTableLibref;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel#setTempTableLibref(java.lang.String)
     */
    public void setTempTableLibref(String sOption) {
       // Case-insensitive comparison, so a change only in letter case is ignored. The current
       // value must be non-null.
       if (m_sTempTableLibref.equalsIgnoreCase(sOption)) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetTempTableLibrefUndoable(m_sTempTableLibref, sOption));
        }
        m_sTempTableLibref = sOption;
        fireModelChangedEvent("SCDTransform:TempTableLibrefChanged", m_sTempTableLibref);
    }

    /**
     * @return whether close records that are not in source is true
     */
    public boolean isCloseRecsNotInSource() {
        return m_bCloseRecsNotInSource;
    } 
    
    public void setCloseRecsNotInSource(boolean bOption) {
        if (m_bCloseRecsNotInSource==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetCloseRecsNotInSourceUndoable(m_bCloseRecsNotInSource, bOption));
        }
        m_bCloseRecsNotInSource = bOption;
        fireModelChangedEvent("SCDTransform:CloseRecsNotInSourceChanged", null);
    }

    /**
     * @return Returns the upload library.
     */
    public ILibrary getUploadLibrary() {
        return m_uploadLibrary;
    }

    /**
     * @param library The upload library to set.
     */
    public void setUploadLibrary(ILibrary library) {
        // Identity comparison: a distinct library object counts as a change even if it is equal.
        if (m_uploadLibrary==library) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetUploadLibraryUndoable(m_uploadLibrary, library));
        }
        m_uploadLibrary = library;
        // This event name uses the "SCDTransformModel." prefix rather than "SCDTransform:", so
        // listeners must match it as written.
        fireModelChangedEvent("SCDTransformModel.UploadLibraryChanged", null);
    }

    /**
     * @return whether multiple updates per day are allowed
     */
    public boolean isMultiUpdatesPerDayAllowed() {
        return m_bMultiUpdatesPerDay;
    }

    public void setMultiUpdatesPerDayAllowed(boolean bOption) {
        if (m_bMultiUpdatesPerDay==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetMultiUpdatesPerDayAllowedUndoable(m_bMultiUpdatesPerDay, bOption));
        }
        m_bMultiUpdatesPerDay = bOption;
        fireModelChangedEvent("SCDTransform:MultiUpdatesPerDayAllowedChanged", null);
    }

    /**
     * @return whether indexed is added to the update temp table
     */
    public boolean isIndexAddedToUpdateTempTable() {
        return m_bTempUpdateTblIndex;
    }

    public void setIndexAddedToUpdateTempTable(boolean bOption) {
        if (m_bTempUpdateTblIndex==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetIndexAddedToUpdateTempTableUndoable(m_bTempUpdateTblIndex, bOption));
        }
        m_bTempUpdateTblIndex = bOption;
        // Listeners must match this event name exactly as it is spelled here.
        fireModelChangedEvent("SCDTransform:TempUpdateTableIndexChnaged", null);
    }
    
    /**
     * @return whether an index is used when reading a SAS dataset
     */
    public boolean isUseIndexIfReadingSasds() {
        return m_bUseIndexIfReadingSasds;
    }

    public void setUseIndexIfReadingSasds(boolean bOption) {
        if (m_bUseIndexIfReadingSasds==bOption) {
            return;
        }
        if(isUndoSupported()){
            undoableEditHappened(new SetUseIndexIfReadingSasdsUndoable(m_bUseIndexIfReadingSasds, bOption));
        }
        m_bUseIndexIfReadingSasds = bOption;
        // This event name also uses the "SCDTransformModel." prefix, and its wording differs from
        // the option name, so listeners must match it as written.
        fireModelChangedEvent("SCDTransformModel.UsePermXrefIndexIfSasdsChanged", null);
    }
	
	/**
	 * @return Returns the trackChangesByDates.
	 */
	public boolean isTrackChangesByDates() {
		return m_bTrackChangesByDates;
	}
	/**
	 * @param bValue The trackChangesByDates to set.
	 */
	public void setTrackChangesByDates(boolean bValue) {
		if (m_bTrackChangesByDates == bValue) return;
		if (isUndoSupported()) {
			this.undoableEditHappened(new SetTrackChangesByDatesUndoable(m_bTrackChangesByDates, bValue));
		}
		m_bTrackChangesByDates = bValue;
		fireModelChangedEvent("SCDTransform:TrackByDatesChanged", null);		
	}

	/**
	 * @return Returns the fromDateColumn.
	 */
	public IColumn getFromDateColumn() {
		return m_fromDateColumn;
	}
	/**
	 * @param column The fromDateColumn to set.
	 */
	public void setFromDateColumn(IColumn column) {
		// Identity comparison: a different column object always counts as a change.
		if (this.m_fromDateColumn == column) return;
		if (isUndoSupported()) {
			this.undoableEditHappened(new SetFromDateColumnUndoable(m_fromDateColumn, column));
		}
		m_fromDateColumn = column;
		fireModelChangedEvent("SCDTransform:FromDateColumnChanged", m_fromDateColumn);	
	}

	/**
	 * @return Returns the fromDateExpression.
	 */
	public ITextExpression getFromDateExpression() {
		return m_fromDateExpression;
	}
	/**
	 * @param expression The fromDateExpression to set.
	 */
	public void setFromDateExpression(ITextExpression expression) {
		 // When the current expression is null, even a null argument passes this check, so an
		 // undoable edit is recorded and an event is fired although nothing changes.
		 if ( m_fromDateExpression != null && m_fromDateExpression.equals(expression)) {
	            return;
	        }
	        // The replaced expression is marked deleted and stops notifying this model, so it is
	        // dropped later unless it is set again.
	        if ( m_fromDateExpression != null ) {
	            this.addToDeletedObjects(m_fromDateExpression);
	            m_fromDateExpression.removeNotifyListener(this);
	        }
	        if( isUndoSupported() ) {
	            this.undoableEditHappened( new SetFromDateExpressionUndoable     (
	            		m_fromDateExpression, expression ) );
	        }
	        if ( expression != null )
	        {
	            // The incoming expression may be one that was replaced earlier, for example one
	            // restored by undo. Taking it off the deleted list keeps it from being removed.
	            this.removeFromDeletedObjects(expression);
	        }
	        m_fromDateExpression = expression;
	        // Subscribe only after assigning, so that changes inside the new expression reach this
	        // model.
	        if (m_fromDateExpression != null)  m_fromDateExpression.addNotifyListener(this);
	        fireModelChangedEvent("SCDTransform:FromDateExpressionChanged", m_fromDateExpression);
	}

	/**
	 * @return Returns the toDateColumn.
	 */
	public IColumn getToDateColumn() {
		return m_toDateColumn;
	}
	/**
	 * @param column The toDateColumn to set.
	 */
	public void setToDateColumn(IColumn column) {
		// Identity comparison: a different column object always counts as a change.
		if (this.m_toDateColumn == column) return;
		if (isUndoSupported()) {
			this.undoableEditHappened(new SetToDateColumnUndoable(m_toDateColumn, column));
		}
		m_toDateColumn = column;
		fireModelChangedEvent("SCDTransform:ToDateColumnChanged", m_toDateColumn);	
	}
	/**
	 * @return Returns the toDateExpression.
	 */
	public ITextExpression getToDateExpression() {
		return m_toDateExpression;
	}
	/**
	 * @param expression The toDateExpression to set.
	 */
	public void setToDateExpression(ITextExpression expression) {
		 // Same rules as setFromDateExpression: a null current value always counts as a change,
		 // the old expression is marked deleted and detached, and the new one is revived and
		 // subscribed.
		 if ( m_toDateExpression != null && m_toDateExpression.equals(expression)) {
	            return;
	        }
	        if ( m_toDateExpression != null ) {
	            this.addToDeletedObjects(m_toDateExpression);
	            m_toDateExpression.removeNotifyListener(this);
	        }
	        if( isUndoSupported() ) {
	            this.undoableEditHappened( new SetToDateExpressionUndoable     (
	            		m_toDateExpression, expression ) );
	        }
	        if ( expression != null )
	        {
	            this.removeFromDeletedObjects(expression);
	        }
	        m_toDateExpression = expression;
	        if (m_toDateExpression != null)  m_toDateExpression.addNotifyListener(this);
	        fireModelChangedEvent("SCDTransform:ToDateExpressionChanged", m_toDateExpression);
	}
	/**
	 * Appends a business key column if it is not already present.
	 * 
	 * @param column
	 */
	public void addBusinessKeyColumn(IColumn column) {
		// Duplicates, as judged by equals, are ignored silently. Business key changes record no
		// undoable edit and fire no model-changed event.
		if (!m_mlBusinessKeyColumns.contains(column))
			m_mlBusinessKeyColumns.add(m_mlBusinessKeyColumns.size(), column);		
	}
	/**
	 * Inserts a business key column at the given index if it is not already present.
	 * 
	 * @param index
	 * @param column
	 */
	public void addBusinessKeyColumn(int index, IColumn column) {
		// A column that is already present is ignored and keeps its current position. It is not
		// moved to the given index.
		if (!m_mlBusinessKeyColumns.contains(column))
			m_mlBusinessKeyColumns.add(index, column);		
	}
	/**
	 * @return the list of business key columns
	 */
	public List getBusinessKeyColumnsList() {
		// Returns the model's own list, so changes made through it bypass the duplicate check.
		return m_mlBusinessKeyColumns;
	}
	/**
	 * @return the business key columns as an array
	 */
	public IColumn[] getBusinessKeyColumns() {
		// Returns a new array. Changing the array does not alter the model.
		return (IColumn[]) m_mlBusinessKeyColumns.toArray(new IColumn[m_mlBusinessKeyColumns.size()]);
	}
	/**
	 * @param column
	 */
	public void removeBusinessKeyColumn(IColumn column) {
		m_mlBusinessKeyColumns.remove(column);
	}
	/*
 * Base for SCD loader transforms. Options are kept as "OPTIONS" properties holding YES/NO strings,
 * and date tracking is kept in the special mappings typed SCD2_FROMDATE and SCD2_TODATE.
 */

		
	/**
	 * Loads the SCD transform options and date mappings. 
	 * 
	 * @param omr 
	 */
	public void loadFromOMR(OMRAdapter omr)
		throws RemoteException, MdException
	{
		super.loadFromOMR ( omr );

		// Cleared before reloading so repeated loads do not pile up keys. Subclasses refill the
		// list in loadBusinessKeyColumns.
		m_mlBusinessKeyColumns.clear();
		loadBusinessKeyColumns( omr );
		
		// The last-but-one argument is the value used when the property is absent. Defaults differ
		// per option: SQLPassThru, Bulkload, TargetTblIndex and XrefTblIndex default to YES, the
		// other flags to NO.
		setDateFormatType     ( loadPropertyFromOMR( omr, "OPTIONS", "FMTTypeForDate", "NONE", 2 ) );
		setSQLOptions         ( loadPropertyFromOMR( omr, "OPTIONS", "SQLOptions", "", 2 ) );
		setTempTableLibref    ( loadPropertyFromOMR( omr, "OPTIONS", "SaveWorkTables", "", 2 ) );
		
		setXrefTableName      ( loadPropertyFromOMR( omr, "OPTIONS", "XrefTableName", "", 2 ) );
		String sCloseRecsNotInSource = loadPropertyFromOMR( omr, "OPTIONS", "CloseRecsNotInSource", "NO", 2 );
		// Only "YES", in any case, counts as true. Any other stored text, including empty, reads
		// as false.
		setCloseRecsNotInSource( sCloseRecsNotInSource.equalsIgnoreCase( "YES" ));
		
		// SQLPass Thru
		String sUseSQLPassthru = loadPropertyFromOMR( omr, "OPTIONS", "SQLPassThru", "YES", 2 );
		setUseSQLPassthru( sUseSQLPassthru.equalsIgnoreCase( "YES" ));

		// multiUpdate Allowed in same day
		String sAllowMultiUpdates = loadPropertyFromOMR( omr, "OPTIONS", "MultiUpdatesPerDay",  "NO", 2 );
		setMultiUpdatesPerDayAllowed( sAllowMultiUpdates.equalsIgnoreCase( "YES" ));
		
		//Add an index to the temp table
		String sTempTableIndex = loadPropertyFromOMR( omr, "OPTIONS", "TempTblIndex", "NO", 2 );
		setIndexAddedToUpdateTempTable( sTempTableIndex.equalsIgnoreCase( "YES"));

		//Use an Index if reading SASDS
		String sUseIndexIfReadingSasds = loadPropertyFromOMR( omr, "OPTIONS", "UseIndexIfReadingSasds", "NO", 2 );
		setUseIndexIfReadingSasds( sUseIndexIfReadingSasds.equalsIgnoreCase( "YES"));

		//Use Bulkload
		String sUseBulkload = loadPropertyFromOMR( omr, "OPTIONS", "Bulkload", "YES", 2 );
		setUseBulkload( sUseBulkload.equalsIgnoreCase( "YES"));

		//Sort Temp Xref
		String sSortTempXref= loadPropertyFromOMR( omr, "OPTIONS", "SortTempXref", "NO", 2 );
		setSortTempXref( sSortTempXref.equalsIgnoreCase( "YES"));

		//Create index on target table
		String sTargetTblIndexAdd = loadPropertyFromOMR( omr, "OPTIONS", "TargetTblIndex", "YES", 2 );
		setTargetTblIndexAdd( sTargetTblIndexAdd.equalsIgnoreCase( "YES" ));

		//Create an index on the permanent cross reference table
		String sXrefTblIndexAdd = loadPropertyFromOMR( omr, "OPTIONS", "XrefTblIndex", "YES", 2 );
		setXrefTblIndexAdd( sXrefTblIndexAdd.equalsIgnoreCase( "YES" ));

		//SPDS Update Technique
		setSPDSUpdateTechnique(loadStringOptionFromOMR( omr, "SPDSUpdateTechnique", "SQLSet" ) );

		//Upload to another library
		IPersistableObject[] librarys = loadOptionWithCustomListFromOMR( omr, "OPTIONS", "UploadLibrary", ""); 		
		// Only the first library is used. An empty or null list leaves the upload library as it
		// was.
		if ( ((librarys!=null)) && (librarys.length > 0) )
			setUploadLibrary( (ILibrary)librarys[0] );

		// the from date mapping may not exist in the collection of Mapping
		// objects. Hence, handle that condition. 
		IMapping fromMapping = findTargetMapping( "SCD2_FROMDATE" );
		// The from-date mapping alone turns date tracking on. The to-date mapping is only looked
		// up inside this branch, so a to-date mapping without a from-date mapping is ignored.
		if ( fromMapping != null )
		{
			setTrackChangesByDates( true );
			
			IColumn[] dateTargets = fromMapping.getTargets();
			// A mapping with no targets leaves the current from-date column in place.
			if ( dateTargets.length > 0 )
				m_fromDateColumn = dateTargets[0];
			
			// The cast assumes the mapping's expression is an ITextExpression.
			m_fromDateExpression = (ITextExpression)fromMapping.getExpression();
			if ( m_fromDateExpression != null ) {
				m_fromDateExpression.addNotifyListener( this );
			}
			
			IMapping toMapping = findTargetMapping( "SCD2_TODATE" );
			if ( toMapping != null )
			{		
				dateTargets = toMapping.getTargets();
				if ( dateTargets.length > 0 )
					m_toDateColumn = dateTargets[0];

				m_toDateExpression = (ITextExpression)toMapping.getExpression();
				if ( m_toDateExpression != null )
				{
					m_toDateExpression.addNotifyListener( this );
				}
			}
			
		}
		else
		{	// changes are not tracked by dates
			setTrackChangesByDates( false );

			// default from date of now.
			if ( m_fromDateExpression == null )
			{
				m_fromDateExpression = getModel().getObjectFactory().createNewTextExpression
					( getID() );
			}
			m_fromDateExpression.setText( "%SYSFUNC(DATETIME())", new IColumn[0] );
			m_fromDateExpression.addNotifyListener( this );

			// default to date of the end of time
			if ( m_toDateExpression == null )
			{
				m_toDateExpression = getModel().getObjectFactory().createNewTextExpression
					( getID() );
			}
			m_toDateExpression.setText( "'01JAN5999:00:00:00'DT", new IColumn[0] );
			m_toDateExpression.addNotifyListener( this );
		}
		
		// This must stay last, because the setters above mark the model changed and a freshly
		// loaded transform would otherwise look dirty and be saved again.
		setChanged( false );				
	}
	
	/**
	 * Override this to load your business key columns. In the default implementation, there
	 * are no business key columns.
	 *  
	 * @param omr
	 * @throws MdException
	 * @throws RemoteException
	 */
	protected void loadBusinessKeyColumns ( OMRAdapter omr )
		throws MdException, RemoteException {
	}
	

	/**
	 * Saves the SCD transform options if anything has changed.
	 * 
	 * @param omr
	 * @throws MdException
	 * @throws RemoteException
	 */
	public void saveToOMR( OMRAdapter omr )
		throws MdException, RemoteException
	{
		// Nothing is written when the model is unchanged since the last load or save.
		if ( !isChanged() )
			return;

		cleanupMappings();

		super.saveToOMR( omr );

		saveBusinessKeyColumns ( omr );
		
		savePropertyToOMR( omr, "OPTIONS", "Format Type for Date",
			"FMTTypeForDate", "DATEFmtType",  m_sDateFormatType, 12, 2 );
			                                    
		savePropertyToOMR( omr, "OPTIONS", "SQL Options",
			"SQLOptions", "SQLOptions", m_sSQLOptions, 12, 2 );
			                                                      
		savePropertyToOMR( omr, "OPTIONS", "Libref to save insert and update temporary tables",
			"SaveWorkTables", "SaveWorkTables", m_sTempTableLibref, 12, 2 );
			                            
		savePropertyToOMR( omr, "OPTIONS", "Cross-Reference Table Name",
			"XrefTableName", "XREFTABLE", m_sXrefTableName, 12, 2 );

		// Flags are written back as YES/NO so loadFromOMR reads them the same way.
		String sUseSQLPassthru = isSQLPassthru() ? "YES" : "NO";
		String sCloseRecsNotInSource = isCloseRecsNotInSource() ? "YES" : "NO";
		String sMultiUpdatesPerDay = isMultiUpdatesPerDayAllowed() ? "YES" : "NO";
		String sUpdateTableIndex = isIndexAddedToUpdateTempTable() ? "YES" : "NO";
		String sUseIndexIfReadeingSasds = isUseIndexIfReadingSasds() ? "YES" : "NO";
		String sUseBulkload = isUseBulkload() ? "YES" : "NO";
		String sSortTempXref = isSortTempXref() ? "YES" : "NO";
		String sTargetTblIndexAdd = isTargetTblIndexAdd() ? "YES" : "NO";
		String sXrefTblIndexAdd = isXrefTblIndexAdd() ? "YES" : "NO";

		savePropertyToOMR( omr, "OPTIONS", "Use SQL Pass-thru",
			"SQLPassThru", "SQLPassThru", sUseSQLPassthru, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Close out records not in source table",
			"CloseRecsNotInSource", "CloseRecsNotInSource", sCloseRecsNotInSource, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Multiple updates allowed per day",
			"MultiUpdatesPerDay", "MultiUpdatesPerDay", sMultiUpdatesPerDay, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Add an index to the update temp table",
			"TempTblIndex", "TempTblIndex", sUpdateTableIndex, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Use index on permanent xreference sas dataset instead of proc sort",
			"UseIndexIfReadingSasds", "UseIndexIfReadingSasds", sUseIndexIfReadeingSasds, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Use Bulkload",
			"Bulkload", "Bulkload", sUseBulkload, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Sort target table records prior to creating temporary cross reference table:",
			"SortTempXref", "SortTempXref", sSortTempXref, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Create an index on the target table",
			"TargetTblIndex", "TargetTblIndex", sTargetTblIndexAdd, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Create an index on the permanent cross reference table",
			"XrefTblIndex", "XrefTblIndex", sXrefTblIndexAdd, 12, 2 );

		saveStringOptionToOMR ( omr, "SPDSUpdateTechnique", m_sSPDSUpdateTechnique );

		ILibrary uploadLibrary = getUploadLibrary();
		// An empty array, not null, is passed when no upload library is set.
		IPersistableObject[] aObjects = (uploadLibrary==null) ? new IPersistableObject[0]
			: new IPersistableObject[] { uploadLibrary };
		
		saveOptionWithCustomListToOMR( omr, "OPTIONS", "UploadLibrary", "", aObjects);

		setChanged( false );
	}

	
	/**
	 * Override this to save your business key columns. In the default implementation, there
	 * are no business key columns.
	 * 
	 * @param omr
	 * @throws MdException
	 * @throws RemoteException
	 */
	protected void saveBusinessKeyColumns ( OMRAdapter omr )
			throws MdException, RemoteException {
	}
	

	/**
	 * Saves the mapping to the OMR
	 * 
	 * @param omr
	 * @throws MdException
	 * @throws RemoteException
	 */
	protected void saveMappingsToOMR(OMRAdapter omr,
			ClassifierMap mdoCM, ITable tblTarget)
		throws MdException, RemoteException {
		// The date mappings are created or updated only when tracking by dates and both date
		// columns are set. Otherwise existing special mappings are left as they are.
		if ( isTrackChangesByDates() &&  (m_fromDateColumn != null) && (m_toDateColumn != null) )
		{
			IMapping mapping = findTargetMapping( "SCD2_FROMDATE" );

			if ( mapping == null )
			{
				IMapping fromDateMapping = createNewMapping();
				fromDateMapping.setName( "SCD Type 2 From Date Map" );
				fromDateMapping.setDescription
					( "Contains Slowly Changing Dimension Type 2 From or Begin Date Column." );

				fromDateMapping.setType( "SCD2_FROMDATE" );

				fromDateMapping.setExpression( m_fromDateExpression );
				fromDateMapping.addTarget( m_fromDateColumn );
				addMapping( fromDateMapping );
			}
			else
			{
				if ( !mapping.containsInTargets( m_fromDateColumn ) )
				{
					if ( mapping.getTargetCount() > 0 )
					{
						// Replacing the first target keeps the mapping pointed at a single date
						// column.
						mapping.replaceTargetColumn( mapping.getTargets()[0], m_fromDateColumn );
					}
					else
					if ( mapping.getTargetCount() == 0 )
					{
						mapping.addTarget( m_fromDateColumn );
					}
				}
				// The expression is reassigned even when the target column did not change.
				mapping.setExpression( m_fromDateExpression );
			}

			mapping = findTargetMapping( "SCD2_TODATE" );
			if ( mapping == null )
			{
				IMapping toDateMapping = createNewMapping();
				toDateMapping.setName( "SCD Type 2 To Date Map" );
				toDateMapping.setDescription
					( "Contains Slowly Changing Dimension Type 2 To or End Date Column." );

				toDateMapping.setType( "SCD2_TODATE" );

				toDateMapping.setExpression( m_toDateExpression );
				toDateMapping.addTarget( m_toDateColumn );
				addMapping( toDateMapping );
			}
			else
			{
				if ( !mapping.containsInTargets( m_toDateColumn ) )
				{
					if ( mapping.getTargetCount() > 0 )
					{
						mapping.replaceTargetColumn( mapping.getTargets()[0], m_toDateColumn );
					}
					else
					if ( mapping.getTargetCount() == 0 )
					{
						mapping.addTarget( m_toDateColumn );
					}
				}
				mapping.setExpression( m_toDateExpression );
			}
		}

		// Called after the date mappings are added so the base save includes them.
		super.saveMappingsToOMR( omr, mdoCM, tblTarget );
	}


	protected IMapping findTargetMapping( String sTransformRole )
	{
		// Returns the first special mapping whose type equals the role. Mappings with an empty
		// type never match, so an empty role always returns null.
		List lMappings = new ArrayList( Arrays.asList( getSpecialMappings() ) );
		for ( int iMapping=0 ; iMapping<lMappings.size() ; iMapping++ )
		{
			IMapping mapping = (IMapping) lMappings.get( iMapping );
			String OMRTransformRole =  mapping.getType();

			if ( (OMRTransformRole.length() > 0) && OMRTransformRole.equals(sTransformRole) )
				return mapping;
		}

		return null;
	}

	/**
	 * Matches by reference identity, not equals(), and works for any column despite the name.
	 */
	public static boolean isFromDateColumnInList(List alColumns, IColumn column) {
		for(int i=0; i < alColumns.size(); i++){
			IColumn colInList = (IColumn) alColumns.get(i);
			if(colInList == column){
				return true;
			}
		}
		return false;

	}

	/**
	 * Make a where clause for table joins 
	 * 
	 * @param columnsList
	 *            The list on columns to build the join conditions over.
	 * @param usePassThru
	 *            use pass-through SQL of not.
	 * @param spacesToIndentNextLines
	 *            The indentation to put before the rest of the lines of the
	 *            join conditions clause.
	 * @param tableAlias1
	 *            Typically contains the name of a column's table
	 * @param tableAlias2
	 *            Typically contains the name of a column's table
	 * @param codeSegment
	 *            CodeSegment used to get the column names.
	 * @return The join clause as text. Will look like:
	 *            <pre>
	 * where &lt;table1&gt;.colname1 = &lt;table2&gt;.colname1 
	 *          and &lt;table1&gt;.colname2 = &lt;table2&gt;.colname2 
	 *          and &lt;table1&gt;.colnameN = &lt;table2&gt;.colnameN
	 *            </pre>
	 */
	protected String makeAnEqualJoinWhereClause(List columnsList, boolean usePassThru,
			String spacesToIndentNextLines, String tableAlias1,
			String tableAlias2, ICodeSegment codeSegment) {
		return makeAnEqualJoinWhereClause(columnsList, usePassThru, spacesToIndentNextLines,
			tableAlias1, tableAlias2, codeSegment, true);
	}
	

	/**
	 * Make a where clause for table joins 
	 * 
	 * @param columnsList
	 *            The list on columns to build the join conditions over.
	 * @param usePassThru
	 *            use pass-through SQL of not.
	 * @param spacesToIndentNextLines
	 *            The indentation to put before the rest of the lines of the
	 *            join conditions clause.
	 * @param tableAlias1
	 *            Typically contains the name of a column's table
	 * @param tableAlias2
	 *            Typically contains the name of a column's table
	 * @param codeSegment
	 *            CodeSegment used to get the column names.
	 * @param includeWhere
	 *            whether to start the clause with the where keyword.
	 * @return The join clause as text. Will look like:
	 *            <pre>
	 * where &lt;table1&gt;.colname1 = &lt;table2&gt;.colname1 
	 *          and &lt;table1&gt;.colname2 = &lt;table2&gt;.colname2 
	 *          and &lt;table1&gt;.colnameN = &lt;table2&gt;.colnameN
	 *            </pre>
	 */
	protected String makeAnEqualJoinWhereClause(final List columnsList, final boolean usePassThru,
			final String spacesToIndentNextLines, String tableAlias1,
			String tableAlias2, final ICodeSegment codeSegment, boolean includeWhere) {
		final StringBuffer string = new StringBuffer();
		IColumn col;
		final int spacesLength = spacesToIndentNextLines.length();

		// An alias with no dot gets one appended, so "t" becomes "t.". An alias containing a dot
		// anywhere is used unchanged. A null alias becomes empty and leaves the column names
		// unqualified.
		if(tableAlias1 != null){
			if(tableAlias1.length() > 0){
		    	int index = tableAlias1.indexOf(".");
		    	if(index == -1){
		    		tableAlias1 = tableAlias1.concat(".");
		    	}
			}
		} else {
			tableAlias1 = "";
		}

		if(tableAlias2 != null){
			if(tableAlias2.length() > 0){
		    	int index = tableAlias2.indexOf(".");
		    	if(index == -1){
		    		tableAlias2 = tableAlias2.concat(".");
		    	}
			}
		} else {
			tableAlias2 = "";
		}

	  	// An empty column list returns an empty string with no where keyword.
	  	if(columnsList.size() > 0 && includeWhere){
	  		string.append(" where ");
	  	}

		for(int i=0; i<columnsList.size(); i++){
			col = (IColumn) columnsList.get(i);
			String colName = col.getColumnName(codeSegment, usePassThru);
		    // The first condition has no indent and no "and", because it follows the where keyword
		    // or whatever text the caller puts before it.
		    if(i==0){
		        string.append(tableAlias1).append(colName).append(" = ")
		        	.append(tableAlias2).append(colName).append("\n");
		    } else {
		        string.append(spacesToIndentNextLines).append("   and ").append(tableAlias1).append(colName);
		        // wrap the condition when it would get longer than 80 characters
		        if((((colName.length() * 2) + spacesLength + 9) > 80)){
		        	string.append("\n").append(spacesToIndentNextLines);
		        }
		        string.append(" = ").append(tableAlias2).append(colName);
		        string.append("\n");
		    }
		}
	  	return string.toString();
	}
				
	protected boolean isSQLPassThruEnabled ( ILibrary library )
	{
		// Needs both the SQL pass-through option and DBMS support for pass-through.
		return( m_bUseSQLPassthru && library.getDBMSType().isPassThroughSupported() );
	}

	/**
	 * Determines whether the temp library should be used or not
	 * 
	 * @param codeSegment
	 *            CodeSegment to obtain the current server.
	 * @return boolean Will be true if DBMS temp tables are supported by the
	 *         target DBMS, the target library is not preassigned, pass-through
	 *         is enabled and no upload library is set.
	 */
	protected boolean useTempLibrary(ICodeSegment codeSegment) throws BadLibraryDefinitionException{
		// Assumes at least one data target. All four conditions below must hold to use the temp
		// library.
		boolean bUseTempLibrary = false;
		boolean tempTableSupport = false;
		IPhysicalTable targetTable;

    	//retrieve the target table  
		targetTable = (IPhysicalTable) getDataTargets()[0];

		ILibrary targetLibrary = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
		IDBMSType targetDBMSType = targetTable.getDBMSType();
		ILibrary upLoadLibrary = getUploadLibrary();
		targetLibrary.getEngine();
		boolean usePassThru = isSQLPassThruEnabled(targetLibrary);
		boolean targetLibraryPreassigned = targetLibrary.isPreAssigned();
		// SPDS targets always count as supporting temp tables, whatever the DBMS flag says.
		if(targetDBMSType.getDBMSTypeName().equals("SAS SPDS")) {
			tempTableSupport = true;
		} else {
			tempTableSupport = targetDBMSType.isDBMSTempSupported();
		}

		//don't load to temp table if the library is preassigned, also don't load to temp table when there's no pass thru.
    	if(tempTableSupport && !targetLibraryPreassigned && usePassThru && upLoadLibrary == null){
    		bUseTempLibrary = true;
    	}
    	return bUseTempLibrary;
	}

	protected ICodeSegment genCreateTargetTable(ICodeSegment codeSegment)
		throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
	{
		IPhysicalTable source = (IPhysicalTable)getDataSources()[0];
		IPhysicalTable target = (IPhysicalTable)getDataTargets()[0];

		// The globals start at -1, and etls_lastTable saves SYSLAST so it can be restored later.
		codeSegment.addCommentLine("Create miscellaneous loader macros ")
			.addSourceCode( "%global etls_tableExist;\n" )
			.addSourceCode( "%global etls_numIndex;\n" )
			.addSourceCode( "%global etls_lastTable;\n" )
			.addSourceCode( "%let etls_tableExist = -1; \n" )
			.addSourceCode( "%let etls_numIndex = -1; \n" )
			.addSourceCode( "%let etls_lastTable = &SYSLAST; \n\n" )

			.addSectionComment("Define load data macro")
		.addSourceCode("\n");

		ITransformTableOptions sourceTableOptions = getTableOptionObject ( source, true );


		String sSrcTableOptions = sourceTableOptions.getTableOptions(codeSegment.getCurrentServer());
		// A null or empty option string still emits the %let, so etls_tableOptions is always
		// defined. %nrquote keeps % and & in the options from being resolved.
		if ( sSrcTableOptions != null && sSrcTableOptions.length() > 0 )
			codeSegment.addSourceCode( "%let etls_tableOptions = %nrquote(" )
				.addSourceCode( sSrcTableOptions )
				.addSourceCode( ");\n\n");
		else
			codeSegment.addSourceCode( "%let etls_tableOptions = ;\n\n");


		IColumn loadTimeColumn = getLoadTimeColumn();
		if(loadTimeColumn != null){
			codeSegment.addSectionComment("Set the load time column");
			// The NLS datetime format is used only when the job uses NLS date formats.
			String dtFormat = (getJob().isUsingNLSDateFormat() ? "nldatm." : "datetime.");
			codeSegment.addSourceCode( "%let etls_jobLoadTime = &SYSDATE9.:&SYSTIME;\n" )
				.addSourceCode( "%let etls_loadTime = &etls_jobLoadTime; \n" )
				.addSourceCode( "data _null_;\n" ).indent()
				.addSourceCode( "_loadtime = input(\"&etls_LoadTime\",DATETIME20.);\n" )
				.genPutStatement("The load time is:", "NOTE:", "_loadtime " + dtFormat, false)
				.unIndent().addSourceCode("run;\n\n");
		}
		target.genTableExist(codeSegment);
		// Indexes are requested only when the TargetTblIndex option is on and isIndexEnabled()
		// agrees.
		if ( isTargetTblIndexAdd() )
		{
			target.getDBMSType().create(codeSegment, target, true, isConstraintEnabled(), isIndexEnabled(), true, "", this);
		}
		else
			target.getDBMSType().create(codeSegment, target, true, isConstraintEnabled(), false, true, "", this);

		return codeSegment;
	}

	
	/**
	 * True only when the first target's DBMS supports indexes and has at least one index to
	 * create. With no targets it returns false.
	 */
	private boolean isIndexEnabled() {
		boolean bEnabled = false;
		if (getDataTargetsCount() > 0 ){
			IPhysicalTable dataTarget = (IPhysicalTable)getDataTargets()[0];
			bEnabled = dataTarget.getDBMSType().isIndexSupported() &&
					!dataTarget.getDBMSType().getIndexesToCreate( dataTarget ).isEmpty();
		}
		return bEnabled;
	}
	/*
 * Base for SCD loaders that builds the permanent cross-reference table and generates the SAS code
 * that fills the temporary cross-reference table and its MD5 digest values.
 */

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
				addToDeletedObjects(xRefIndex);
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
		// When an xref table name is set, the step reads the target table, not inputTableDSName,
		// unless the target was already sorted into the output table, which is then read.
		if (xrefTableName != null && xrefTableName.trim().length()>0 && !inputTableDSName.equals(outputTableDSName)) {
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
	/*
 * Base model for slowly changing dimension transforms, with code
 * generation helpers for digest values, to-date expressions, date
 * fixing, generated key lookups and old macro variable checks.
 */

    /**
     * Generates a data step that appends the MD5 digest value to the
     * dataset.
     * 
     * @param digestValues - the list of columns used to generate the
     *            digest value
     * @param inputTableDSName - input to this data step
     * @param outputTableDSName - the output of the data step
     * @param codeSegment - the container of all the code
     * @param genType1Digest - generate the type 1 calculated column
     * @param digestValuesType1 - for the type 1 column to know which
     *            columns
     */
    protected void genDigestValue(
        String digestValues,
        String inputTableDSName,
        String outputTableDSName,
        ICodeSegment codeSegment,
        boolean genType1Digest,
        String digestValuesType1)
    {

        codeSegment
            .addCommentLine(
                "Generate the MD5 value and append it to the dataset").addSourceCode(
                "data ").addSourceCode(outputTableDSName).addSourceCode(
                "(drop=etls_str etls_md5 ");

        // etls_str_type1 only exists when the type 1 digest is generated, so it is dropped only
        // then.
        if (genType1Digest)
            codeSegment.addSourceCode(" etls_str_type1 ");

        codeSegment.addSourceCode(");\n").indent().addSourceCode("set ")
            .addSourceCode(inputTableDSName).addSourceCode(";\n").addSourceCode(
                "length etls_md5 $16.;\n").addSourceCode(
                "length DIGEST_VALUE $32.;\n");

        if (genType1Digest)
            codeSegment.addSourceCode("length DIGEST_VALUE_TYPE1 $32.;\n");

        // digestValues must be a SAS character concatenation expression. It is wrapped in double
        // quotes before hashing.
        codeSegment.addSourceCode("etls_str = '\"' ||").addSourceCode(
            digestValues).addSourceCode("|| '\"';\n").addSourceCode(
            "etls_md5 = MD5(etls_str);\n").addSourceCode(
            "DIGEST_VALUE=put(etls_md5, hex32.);\n");

        if (genType1Digest)
            codeSegment
                .addSourceCode("etls_str_type1 = '\"' ||").addSourceCode(
                    digestValuesType1).addSourceCode("|| '\"';\n").addSourceCode(
                    "etls_md5 = MD5(etls_str_type1);\n").addSourceCode(
                    "DIGEST_VALUE_TYPE1 =put(etls_md5, $hex32.);\n");

        // The step's &syserr is recorded as the return code.
        codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");
    }

    /**
     * Generates the SAS code that sets the end date macro variable,
     * as a date or a datetime depending on the to date column's format.
     * 
     * @param codeSegment
     */
    protected void genToDateExpression(ICodeSegment codeSegment)
    {

        boolean bUseDateTime = true;
        // m_toDateColumn must be set before this is called.
        String sFormat = m_toDateColumn.getFormat();
        SASFormat sasFormat = null;

        if (sFormat != null && sFormat.length() > 0)
        {
            sasFormat = SASFormat.getInstance(sFormat);
        }

        // Datetime is the default. A missing, empty or unrecognized format keeps it, and only a
        // recognized date format switches to dates.
        if (sasFormat != null && sasFormat.isDateFormat())
            bUseDateTime = false;

        codeSegment
            .addCommentLine("Generate the to date expression").addSourceCode(
                "data _null_;\n").addSourceCode("   format todate");

        if (bUseDateTime)
            codeSegment.addSourceCode(" DATETIME20.");
        else
            codeSegment.addSourceCode(" DATE9.");

        codeSegment
            .addSourceCode(";\n")
            .addSourceCode(
                "   makedate = intnx('year', DATE(), 2000, 'sameday');\n");

        if (bUseDateTime)
            codeSegment.addSourceCode("   todate = DHMS(makedate,0,0,0);\n");
        else
            codeSegment.addSourceCode("  todate = makedate;\n");

        codeSegment
            .addSourceCode("   call symput(\"").addSourceCode("etls_enddate")
            .addSourceCode("\", todate);\n").addSourceCode("run;\n\n")
            .genRCSetCall("&syserr");
    }

    /**
     * Sorts the source table and sets beginning dates and closes out
     * history records for each business key.
     * 
     * @param codeSegment
     * @param fromDateName
     * @param toDateName
     * @param busKeyCols
     * @param formatDateOption
     * @param bMultiUpdatesPerDay
     * @throws MdException
     * @throws RemoteException
     */
    protected static void genDateFixerUpperCode(
        ICodeSegment codeSegment,
        String fromDateName,
        String toDateName,
        List busKeyCols,
        String formatDateOption,
        boolean bMultiUpdatesPerDay) throws MdException, RemoteException
    {

        // Sorting by business key then from date is required both by the BY statement and by the
        // look-ahead, which assumes the next observation is the next later row of the same key.
        String byBusKeyListCode =
            codeSegment.makeColumnList(busKeyCols, "   ",
                codeSegment.isQuoting());

        // The BY groups end at a change in the last business key, so first. and last. are tested
        // on it. An empty busKeyCols throws IndexOutOfBoundsException here.
        IColumn lastBusKey = (IColumn)busKeyCols.get(busKeyCols.size() - 1);
        String lkbn = lastBusKey.getColumnName(false);

        codeSegment
            .addCommentLine(
                "Sort the source table by business key and beginning/from date columns.")
            .addSourceCode("proc sort data=").addSourceCode("work.etls_source")
            .addSourceCode(";\n").indent().addSourceCode("by ").addSourceCode(
                byBusKeyListCode).addSourceCode(" ").addSourceCode(fromDateName)
            .addSourceCode(";\n").unIndent().addSourceCode("run;\n\n")
            .genRCSetCall("&syserr");

        codeSegment.addSectionComment(
            "Set beginning dates and close out any history records ")
            .addSourceCode("data ").addSourceCode("work.etls_source")
            .addSourceCode(" (drop = ");

        // etls_sameday is only created when multiple updates per day are disallowed, so it is only
        // dropped then.
        if (!bMultiUpdatesPerDay)
            codeSegment.addSourceCode("etls_sameday ");

        codeSegment.addSourceCode("etls_cnt etls_closedate);\n\n").indent()
            .addSourceCode("set ").addSourceCode("work.etls_source")
            .addSourceCode(";\n").addSourceCode("by ").addSourceCode(
                byBusKeyListCode).addSourceCode(";\n\n");

        // formatDateOption must be non-null. Only "DATE" triggers conversion of date values to
        // midnight datetimes.
        if (formatDateOption.equals("DATE"))
        {
            codeSegment.addCommentLine(
                "Convert the dates to datetimes if input dates are not null")
                .addSourceCode("if ").addSourceCode(fromDateName).addSourceCode(
                    " ne . then\n").indent().addSourceCode(fromDateName)
                .addSourceCode(" = ").addSourceCode("DHMS(").addSourceCode(
                    fromDateName).addSourceCode(",0,0,0);\n").unIndent()
                .addSourceCode("if ").addSourceCode(toDateName).addSourceCode(
                    " ne . then\n").indent().addSourceCode(toDateName)
                .addSourceCode(" = ").addSourceCode("DHMS(").addSourceCode(
                    toDateName).addSourceCode(",0,0,0);\n\n").unIndent();
        }

        codeSegment.addCommentLine("Set beginning dates if null").addSourceCode(
            "if ").addSourceCode(fromDateName).addSourceCode(" eq . then\n")
            .indent().addSourceCode(fromDateName).addSourceCode(" = &")
            .addSourceCode("etls_begdate").addSourceCode(";\n\n").unIndent();

        // With quoting, the BY flag is written as a name literal so quoted column names still
        // work.
        if (codeSegment.isQuoting())
            codeSegment.addSourceCode("if \"first.").addSourceCode(
                lastBusKey.getColumnName(false)).addSourceCode("\"n then\n");
        else
            codeSegment.addSourceCode("if first.").addSourceCode(lkbn)
                .addSourceCode(" then\n");

        // The sum statement retains etls_cnt across rows. It is reset at the first row of each
        // key, so it gives the 0-based position within the key.
        codeSegment
            .indent()
            .addSourceCode("etls_cnt = 0;\n")
            .unIndent()
            .addSourceCode("else\n")
            .indent()
            .addSourceCode("etls_cnt + 1;\n\n")
            .unIndent()
            .addCommentLine(
                "Close out any history records if they exist");

        if (codeSegment.isQuoting())
            codeSegment.addSourceCode("if not \"last.").addSourceCode(
                lastBusKey.getColumnName(false)).addSourceCode("\"n then\n");
        else
            codeSegment.addSourceCode("if not last.").addSourceCode(lkbn)
                .addSourceCode(" then\n");

        // Look-ahead read: point= fetches the next row of the same business key (it exists because
        // this is not the last row), keeping only its from date, renamed to etls_closedate so the
        // current row's values are not overwritten. The next row's from date becomes this row's
        // close date.
        codeSegment.addSourceCode("do;\n\n").indent().addSourceCode(
            "obsnum = _n_ + 1;\n").addSourceCode("set ").addSourceCode(
            "work.etls_source").addSourceCode("(keep = ").addSourceCode(
            fromDateName).addSourceCode("\n").indent().indent().indent()
            .addSourceCode("rename = (").addSourceCode(fromDateName)
            .addSourceCode(" = etls_closedate))\npoint = obsnum;\n\n")
            .unIndent().unIndent().unIndent();

        if (formatDateOption.equals("DATE"))
        {
            // The point= read sees the next row's stored value, so it needs the same
            // date-to-datetime conversion as the current row before the comparisons below.
            codeSegment.addSourceCode("if etls_closedate ne . then\n").indent()
                .addSourceCode("etls_closedate = DHMS(etls_closedate,0,0,0);\n\n")
                .unIndent();
        }

        // A null next from date is replaced by &etls_begdate, the same value the from-date default
        // above gives that row, so the two stay in step.
        codeSegment.addSourceCode("if etls_closedate eq . then\n").indent()
            .addSourceCode("etls_closedate = &").addSourceCode(
                "etls_begdate").addSourceCode(";\n\n").unIndent();

        if (bMultiUpdatesPerDay == false)
        {
            // Same-day rows get distinct datetimes. For three rows of one key all with from date
            // T, etls_cnt is 0, 1 and 2. The close dates become T+1 and T+2 and the to dates T and
            // T+1, while the fix at the end shifts the from dates to T, T+1 and T+2. This test and
            // the one below must compare the unshifted from date.
            codeSegment.addSourceCode("if ").addSourceCode(fromDateName)
                .addSourceCode(" eq etls_closedate then\n").indent()
                .addSourceCode("etls_closedate = etls_closedate + (etls_cnt + 1);\n\n")
                .unIndent();
        }

        // An existing to date is kept. A null one ends one unit before the next row begins.
        codeSegment.addSourceCode("if ").addSourceCode(toDateName).addSourceCode(
            " eq . then\n").indent().addSourceCode(toDateName).addSourceCode(
            " = etls_closedate - 1;\n\n").unIndent().unIndent().addSourceCode(
            "end;\n\n");

        if (bMultiUpdatesPerDay == false)
        {
            codeSegment
                .addCommentLine("Fix the beginning dates if needed")
                .addSourceCode("etls_sameday = lag1(")
                .addSourceCode(fromDateName).addSourceCode(");\n");

            if (codeSegment.isQuoting())
                codeSegment.addSourceCode("if not \"first.").addSourceCode(
                    lastBusKey.getColumnName(false)).addSourceCode("\"n");
            else
                codeSegment.addSourceCode("if not first.").addSourceCode(lkbn);

            codeSegment.addSourceCode(" and etls_sameday eq ").addSourceCode(
                fromDateName).addSourceCode(" then\n").indent().addSourceCode(
                fromDateName).addSourceCode(" = ").addSourceCode(fromDateName)
                .addSourceCode(" + etls_cnt;\n\n").unIndent();
        }

        codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall(
            "&syserr");
    }

    /*
     * 
     * Using proc sql generate max key value
     */
    protected void genGeneratedKeyMaxKey(
        IColumn maxKeyCol,
        ITextExpression maxKeyWhereClause,
        boolean bRetrievesNextAvailable,
        ICodeSegment codeSegment)
        throws CodegenException,
        MdException,
        RemoteException,
        BadServerDefinitionException,
        BadLibraryDefinitionException,
        ServerException
    {

        IPhysicalTable maxKeyTable = (IPhysicalTable)maxKeyCol.getTable();

        String sMaxKeyReadOptions = maxKeyTable.getReadTableOptions(true);

        // etls_maxkey starts at -1 and keeps that value if the select does not assign it. An empty
        // table makes max() missing, which is written as "." and reset to 0 below.
        codeSegment
            .addCommentLine(
                "Calculate the max generated key value and hold the value in the macro variable &etls_maxkey")
            .addSourceCode("%let ").addSourceCode("etls_maxkey").addSourceCode(
                " = -1;\n\n").addSourceCode("proc sql noprint;\n").indent()
            .addSourceCode("select compress(put(max(").addSourceCode(
                maxKeyCol.getColumnName(codeSegment)).addSourceCode("), best32.))\n")
            .indent().addSourceCode("into :").addSourceCode("etls_maxkey")
            .addSourceCode("\n").indent().addSourceCode(" from ").addSourceCode(
                maxKeyTable.getFullNameQuotedAsNeeded(codeSegment));

        // Read options are written only when present, after the table name.
        if (sMaxKeyReadOptions.length() > 0)
        {
            codeSegment.addSourceCode("\n").addSourceCode(sMaxKeyReadOptions)
                .addSourceCode("\n");
        }

        if (maxKeyWhereClause != null)
        {
            String maxKeyWhereText =
                maxKeyWhereClause.getText(
                    codeSegment.getCurrentServer(),
                    codeSegment.isQuoting());

            if (maxKeyWhereText.length() > 0)
            {
                codeSegment.addSourceCode("\nwhere ").addSourceCode(
                    maxKeyWhereText);
            }
        }

        codeSegment
            .addSourceCode(";\n")
            .unIndent()
            .unIndent()
            .addSourceCode("quit;\n\n");

        codeSegment
            .addCommentLine(
                "If \"etls_maxkey\" does not have a value, then set it to zero.")
            .addSourceCode("%if (&").addSourceCode("etls_maxkey").addSourceCode(
                " eq .)\n").indent().addSourceCode("%then %let ").addSourceCode(
                "etls_maxkey").addSourceCode(" = 0;\n\n").unIndent();

        // Tables that hold the next available key are lowered by one. A stored 101 gives a maximum
        // of 100, and an empty table gives -1.
        if (bRetrievesNextAvailable)
        {
            codeSegment
                .addCommentLine(
                    "The key value returned is the next key to be used, subtract 1 to get the maximum key value")
                .addSourceCode("%let ").addSourceCode("etls_maxkey")
                .addSourceCode(" = %eval(&").addSourceCode("etls_maxkey")
                .addSourceCode(" - 1);\n\n");
        }

        // Closes the last of the three indents opened in the select; the other two close before
        // quit.
        codeSegment.unIndent();
    }

    /*
     * 
     * Count the key values used and increment the max key
     * column in the max key table by the number used.
     */
    protected void genUpdateMaxKeyLookupTable(
        List busKeyCols,
        IColumn maxKeyCol,
        ITextExpression maxKeyWhereClause,
        IColumn fromDateCol,
        String xreftableName,
        boolean bCurrentDefLooksUp,
        boolean calcFromDigestValue, /* not used now */
        String digestValuesName, /* not used now */
        boolean separateToInLoad,
        String inputDatasetName,
        ICodeSegment codeSegment)
        throws BadServerDefinitionException,
        CodegenException,
        MdException,
        RemoteException,
        BadLibraryDefinitionException,
        ServerException
    {

        String bkFullNames =
            codeSegment.makeColumnList(
                busKeyCols,
                false,
                "   ",
                false,
                ", ",
                "A",
                codeSegment.isQuoting(),
                "   ",
                false);

        String xreftableSPUFCode =
            makeAnEqualJoinWhereClause(busKeyCols, false, "   ", "A", "B", codeSegment, false);
        
        String xrefWhereClauseCode =
            makeAnEqualJoinWhereClause(busKeyCols, false, "   ", "A", "", codeSegment);

            // Retained keys are counted once per distinct business key that is not already in the
            // cross-reference table.
            if (bCurrentDefLooksUp)
            {
                codeSegment
                    .addCommentLine("Determine the number of retained keys being used")
                    .addSourceCode("proc sql noprint;\n").indent().addSourceCode(
                        "select compress(put(count(*), best32.))\n").indent()
                    .addSourceCode("into :etls_numberused ").addSourceCode("\n")
                    .addSourceCode("from ").addSourceCode("\n").indent().addSourceCode(
                        "(select distinct ").addSourceCode(bkFullNames)
                    .addSourceCode("\n").indent().addSourceCode("from ").addSourceCode(inputDatasetName)
                    .addSourceCode(" as A\n").addSourceCode("where not exists \n")
                    .indent().addSourceCode("(select ").addSourceCode(bkFullNames)
                    .indent().addSourceCode("\nfrom ").addSourceCode(xreftableName)
                    .addSourceCode("\n ").addSourceCode(xrefWhereClauseCode).addSourceCode(
                        "));\n").unIndent().unIndent().unIndent().unIndent().unIndent()
                    .unIndent().addSourceCode("quit;\n\n").genRCSetCall("&sqlrc");
            }
            else
            {
                // The left join counts input rows with no cross-reference match, where
                // B.DIGEST_VALUE is missing, plus rows whose digest changed. Each such row uses a
                // new surrogate key.
                codeSegment
                    .addCommentLine("Determine the number of surrogate keys being used")
                    .addSourceCode("proc sql noprint;\n").indent().addSourceCode(
                        "select compress(put(count(*), best32.))\n").indent().addSourceCode(
                        "into :etls_numberused").addSourceCode("\n")
                    .addSourceCode("from ").addSourceCode(inputDatasetName)
                    .addSourceCode(" as A left join ").addSourceCode(
                        xreftableName).addSourceCode(" as B\n").addSourceCode("on ")
                    .addSourceCode(xreftableSPUFCode).addSourceCode(
                        "where A.DIGEST_VALUE ne B.DIGEST_VALUE");

                // With date tracking, only rows newer than their cross-reference row are counted.
                if (fromDateCol != null && isTrackChangesByDates())
                {

                    String fromDateName =
                        fromDateCol.getColumnName(codeSegment, false);
                    codeSegment.addSourceCode("\n")
                        .indent()
                        .addSourceCode(" and A.")
                        .addSourceCode(fromDateName)
                        .addSourceCode(" > B.")
                        .addSourceCode(fromDateName)
                        .unIndent();
                }

                codeSegment.addSourceCode(";\n") // end where clause
                    .unIndent().unIndent().addSourceCode("quit;\n\n").genRCSetCall(
                        "&sqlrc");
            }

        // The key table is only updated when some keys were used. This also skips the step when
        // the count is 0.
        codeSegment.addCommentLine(
            "Update the generated key lookup table with number used")
            .addSourceCode("%if &etls_numberused gt 0 %then\n").addSourceCode(
                "%do;\n").indent().addSourceCode("proc sql ").addSourceCode(
                m_sSQLOptions).addSourceCode(";\n");

        IPhysicalTable maxKeyTable = (IPhysicalTable)maxKeyCol.getTable();

        // In pass-through mode the update runs inside a DBMS execute block. So the table name is
        // rendered for the DBMS, SAS write options are left out, and the closing semicolon comes
        // from genExecuteEnd rather than from the statement below.
        if (separateToInLoad)
        { // passthru mode
            genConnectStatement(codeSegment, maxKeyTable);
            maxKeyTable.getDBMSType().genExecuteBegin(
                codeSegment,
                maxKeyTable,
                "");
        }

        String maxKeyColName =
            maxKeyCol.getColumnName(codeSegment.isQuoting(), separateToInLoad);

        codeSegment
            .indent()
            .addSourceCode("update ")
            .addSourceCode(
                maxKeyTable.getFullNameQuotedAsNeeded(
                    codeSegment,
                    separateToInLoad))
            .addSourceCode("\n")
            .indent();

        String sMaxKeyWriteOptions = maxKeyTable.getWriteTableOptions(true, "");

        if (!separateToInLoad && sMaxKeyWriteOptions.length() > 0)
            codeSegment.addSourceCode(sMaxKeyWriteOptions).addSourceCode("\n");

        codeSegment.addSourceCode("set ").addSourceCode(maxKeyColName).addSourceCode(" = ").addSourceCode(
            maxKeyColName).addSourceCode(" + &etls_numberused\n");

        // getText is only used here to test for an empty clause. The clause itself is written by
        // getGeneratedCode for the current mode.
        if (maxKeyWhereClause != null
            && !"".equals(maxKeyWhereClause.getText(null, codeSegment.isQuoting())))
        {
            codeSegment.addSourceCode("where ");
            maxKeyWhereClause.getGeneratedCode(codeSegment, separateToInLoad);
        }

        if (separateToInLoad)
        {
            maxKeyTable.getDBMSType().genExecuteEnd(codeSegment, maxKeyTable, "");
            maxKeyTable.getDBMSType().genDisconnect(codeSegment, maxKeyTable);
        }
        else
        {
            codeSegment.addSourceCode(";\n");
        }

        codeSegment.unIndent().unIndent().addSourceCode("quit;\n\n").genRCSetCall(
            "&sqlrc").unIndent().addSourceCode("%end;\n\n");
    }

    /**
     * Code generated by older SCD transforms stored the generated key
     * in a different macro variable. This code, when placed before
     * any other macro variable references, will check for the
     * old macro variable and set the new macro variable from it.
     * 
     * @param codeSegment
     */
    protected void genCheckForOldMaxKeyMacroUsed(ICodeSegment codeSegment)
    {

        codeSegment
            .addCommentLine(
                "Check to see if the old macro variable was used and set to new macro variable")
            .addSourceCode("%if &maxkey ne %str() %then\n").indent()
            .addSourceCode("%if &maxKey > 0 %then\n").indent().addSourceCode(
                "%let ").addSourceCode("etls_maxkey").addSourceCode(
                " = &maxkey;\n\n").unIndent().unIndent();
    }
	/*
 * Base for SCD loader transforms, generating the SAS merge step that sorts source rows against the
 * cross-reference into new, match, close and type 1 work tables.
 */

    /**
     * Generates the data step that merges the source and cross-reference tables
     * into the new, match, close and type 1 work tables, followed by the sorts
     * and record counts of those tables.
     */
    protected void genDateDataMergeStep(List lBusKeyColumns,
                                        IColumn currentIndColumn,
                                        IColumn versionColumn,
                                        boolean bIsRetainedKey,
                                        boolean bIsUniqueRetainedKey,
                                        IColumn generatedKeyColumn,
                                        String sChgRcdExpr,
                                        String sNewRcdExpr,
                                        boolean bHasDigest,
                                        String sSourceDSName,
                                        String sXrefDSName,
                                        List lType1Columns,
                                        ICodeSegment codeSegment,
                                        String currentIndicatorYesValue,
                                        String currentIndicatorNoValue)
        throws MdException, RemoteException
    {
        // The from-date and to-date columns must be set before this runs, since both are
        // dereferenced without a check.
        String sFromDate = m_fromDateColumn.getColumnName(codeSegment);
        String sToDate = m_toDateColumn.getColumnName(codeSegment);

        // lBusKeyColumns must hold at least one column, since get(0) throws on an empty list.
        IColumn firstBusKeyColumn = (IColumn)lBusKeyColumns.get(0);
        String firstBusKey = firstBusKeyColumn.getColumnName(codeSegment);
        IColumn lastBusKeyColumn = (IColumn)lBusKeyColumns.get(lBusKeyColumns.size()-1);
        String lastBusKey = lastBusKeyColumn.getColumnName(codeSegment);

        // The BY statement needs both inputs sorted by these space-separated columns.
        String strBusKeyColumns = codeSegment.makeColumnList(lBusKeyColumns, " ", codeSegment.isQuoting());

        String sLoadTimeColumnName="";
        if (getLoadTimeColumn() != null)
        	sLoadTimeColumnName = getLoadTimeColumn().getColumnName(codeSegment);
        
        String sGeneratedKeyColumnName = "";

        boolean hasGeneratedKey = false;
        if (generatedKeyColumn != null)
        {
            hasGeneratedKey = true;
            sGeneratedKeyColumnName = generatedKeyColumn.getColumnName(codeSegment);
        }

        // With quoting on, the digest name is written as the name literal "DIGEST_VALUE"n.
        final String SAS_DIGEST = "DIGEST_VALUE";
        StringBuffer sbDigestValue = new StringBuffer();
        
        if (codeSegment.isQuoting())
        	sbDigestValue.append("\"").append(SAS_DIGEST).append("\"n");
        else
        	sbDigestValue.append(SAS_DIGEST);
        
        final String DIGEST_TYPE1 = "DIGEST_VALUE_TYPE1";

        // dropList applies to the new and match tables, keepList to the close table and lKeepType1
        // to the type 1 table. Working variables are dropped from the tables that feed the target
        // and kept only where the close and type 1 steps need them.
        List dropList = new ArrayList();
        List keepList = new ArrayList();
        List lKeepType1 = new ArrayList();

        StringBuffer retainClause = new StringBuffer();
        if (bHasDigest)
        {
            dropList.add("ETLS_STGDIGEST");
            dropList.add(SAS_DIGEST);
        }
        if (hasGeneratedKey)
        {
            // NewMaxKey starts at &etls_maxkey and is retained across rows, so each key expression
            // builds on the last key handed out. ETLS_NEWVERS is retained the same way so the
            // version count carries within a key group.
            retainClause.append("NewMaxKey").append(" &etls_maxkey");
            dropList.add("NewMaxKey");
            dropList.add("ETLS_KEY");
            dropList.add("ETLS_FROMDATE");
            keepList.add("ETLS_KEY");
            lKeepType1.add("ETLS_KEY");
            // A retained key can be shared by several versions, so the close rows also carry
            // ETLS_FROMDATE to tell them apart.
            if (bIsRetainedKey)
            {
                keepList.add("ETLS_FROMDATE");
                keepList.add("ETLS_CLSDATE");
                dropList.add("ETLS_FROMDATE");
                lKeepType1.add("ETLS_FROMDATE");
            }
            else
            {
                keepList.add("ETLS_CLSDATE");
            }
        }
        else
        {
            // Without a generated key the business key columns themselves identify close and type
            // 1 rows.
            keepList.addAll(lBusKeyColumns);
            lKeepType1.addAll(lBusKeyColumns);
            dropList.add("ETLS_FROMDATE");
            keepList.add("ETLS_FROMDATE");
            lKeepType1.add("ETLS_FROMDATE");
            keepList.add("ETLS_CLSDATE");
        }

        dropList.add("ETLS_CLSDATE");
        if (bHasDigest)
        {
            dropList.add("ETLS_TODATE");
        }

        if (getLoadTimeColumn() != null)
        {
        	dropList.add("ETLS_LOADTIME");
        	keepList.add("ETLS_LOADTIME");
        	lKeepType1.add("ETLS_LOADTIME");
        }
        
        if (versionColumn != null)
        {
            dropList.add("ETLS_NEWVERS");
            retainClause.append(" ").append("ETLS_NEWVERS");
        }

        if (lType1Columns != null && lType1Columns.size() > 0)
        {
            lKeepType1.addAll(lType1Columns);
            dropList.add("ETLS_TYPE1DIGEST");
            dropList.add(DIGEST_TYPE1);
        }

        // recordClosed only exists in the generated step under this condition. The same test
        // guards its declaration further down.
        if ((isMultiUpdatesPerDayAllowed()) 
        		&& (!getTransformRole().equalsIgnoreCase("KeyEffDateLoader")))
        {
            dropList.add("recordClosed");
        }

        String dropClause = codeSegment.makeColumnList(dropList, "            ", codeSegment.isQuoting());
        String keepClause = codeSegment.makeColumnList(keepList, "            ", codeSegment.isQuoting());
        String sKeepType1Clause = codeSegment.makeColumnList(lKeepType1, "           ", codeSegment.isQuoting());

        // One DATA step writes every work table, each with its own drop or keep option.
        codeSegment.addCommentLine("Data merge the cross-reference and source tables")
            .addSourceCode("data ").addSourceCode("work.etls_newrcds").addSourceCode("\n")
            .indent().indent().addSourceCode(" (drop = ").addSourceCode(dropClause).addSourceCode(")\n").unIndent()
            .addSourceCode("work.etls_match").addSourceCode("\n")
            .indent().addSourceCode(" (drop = ").addSourceCode(dropClause).addSourceCode(")\n").unIndent()
            .addSourceCode("work.etls_close").addSourceCode("\n")
            .indent().addSourceCode(" (keep = ").addSourceCode(keepClause).addSourceCode(")\n").unIndent();

        if (lType1Columns != null && lType1Columns.size() > 0)
        {
            codeSegment.addSourceCode("work.etls_type1").addSourceCode("\n")
            .indent().addSourceCode(" (keep = ").addSourceCode(sKeepType1Clause).addSourceCode(")\n").unIndent();
        }

        // Ends the DATA statement after the last output table.
        codeSegment.addSourceCode(";\n");

        if (retainClause.length() > 0)
        {
            codeSegment.addSourceCode("retain ").addSourceCode(retainClause).addSourceCode(";\n\n");
        }

        // The source digest is renamed to ETLS_STGDIGEST and the cross-reference key, from date
        // and to date get ETLS_ names. The cross-reference is the later data set in the merge, so
        // without these renames its values would overwrite the source values of the same names.
        codeSegment.addSourceCode("merge ").addSourceCode(sSourceDSName).addSourceCode("(in=inSort ");

        if (bHasDigest)
        {
            codeSegment.addSourceCode("rename=(").addSourceCode(sbDigestValue).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST");
            if (lType1Columns != null && lType1Columns.size() > 0)
            {
                codeSegment.addSourceCode(" ").addSourceCode(DIGEST_TYPE1).addSourceCode(" = ").addSourceCode("ETLS_TYPE1DIGEST");
            }
            codeSegment.addSourceCode("))\n");
        }
        else
        {
            codeSegment.addSourceCode(")\n");
        }

        codeSegment.indent().addSourceCode(sXrefDSName).addSourceCode(" (in=inXref ").addSourceCode("rename=(\n");

        if (hasGeneratedKey)
        {
            codeSegment.addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode("\n");
        }

        // ETLS_TODATE exists only when there is a digest, which is why the drop list adds it only
        // in that case.
        codeSegment.indent().indent().addSourceCode(sFromDate).addSourceCode(" = ").addSourceCode("ETLS_FROMDATE").addSourceCode("\n");
        if (bHasDigest)
            codeSegment.addSourceCode(sToDate).addSourceCode(" = ").addSourceCode("ETLS_TODATE");
        codeSegment.addSourceCode("));\n").unIndent().unIndent().unIndent()
            .addSourceCode("by " + strBusKeyColumns + ";\n\n");

        // The close date takes the target end date's format and informat so it reads like that
        // column.
        codeSegment.addSourceCode("attrib ").addSourceCode("ETLS_CLSDATE").addSourceCode(" length=8");

        String sToDateFormat = m_toDateColumn.getFormat();
        if (sToDateFormat.length() > 0)
        {
            codeSegment.addSourceCode(" format = ").addSourceCode(sToDateFormat);
        }

        String sToDateInformat = m_toDateColumn.getInformat();
        if (sToDateInformat.length() > 0)
        {
            codeSegment.addSourceCode(" informat = ").addSourceCode(sToDateInformat);
        }
        codeSegment.addSourceCode(";\n");
        
        String sLoadTimeColumnFormat = "";
        String sLoadTimeColumnInformat = "";

        if (getLoadTimeColumn() != null)
        {
        	codeSegment.addSourceCode(";\n");
        	codeSegment.addSourceCode("attrib ").addSourceCode("ETLS_LOADTIME").addSourceCode(" length=8");
        	sLoadTimeColumnFormat = getLoadTimeColumn().getFormat();
        	// Missing formats default to datetime20., which is also the informat used to read
        	// &etls_loadtime.
        	if (sLoadTimeColumnFormat.length() < 1)
        	{
        		sLoadTimeColumnFormat = "datetime20.";
        	}
        	
            codeSegment.addSourceCode(" format = ").addSourceCode(sLoadTimeColumnFormat);

            sLoadTimeColumnInformat = getLoadTimeColumn().getInformat();
            if (sLoadTimeColumnInformat.length() < 1)
            {
            	sLoadTimeColumnInformat = "datetime20.";
            }
            codeSegment.addSourceCode(" informat = ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(";\n");
        }
        codeSegment.addSourceCode("\n");

        // The first./last. flags of the last BY column change whenever any business key column
        // changes, so they mark the start and end of a whole key group. recordClosed and the
        // current indicator rely on that.
        if ((isMultiUpdatesPerDayAllowed())
        		&& (!getTransformRole().equalsIgnoreCase("KeyEffDateLoader")))
        {
            codeSegment.addCommentLine("For each new business key, initialize the record closed to false.")
            .addSourceCode("retain recordClosed;\n");
            if (codeSegment.isQuoting())
            	codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
            else
            	codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
            codeSegment.addSourceCode(" then\n")
		            .indent()
		            .addSourceCode(" recordClosed = 0;\n\n")
		            .unIndent();
        }
        
        codeSegment.addCommentLine("Process changes made to existing records").addSourceCode("if inSort and inXref then\n")
            .addSourceCode("do;\n\n").indent();

        // At the first row of a key group the version counter is seeded from the merged row's
        // version column.
        if (versionColumn != null)
        {
        	 if (codeSegment.isQuoting())
             	codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
             else
             	codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
             codeSegment.addSourceCode(" then\n").indent().addSourceCode("ETLS_NEWVERS").addSourceCode(" = ").addSourceCode(versionColumn.getColumnName(codeSegment)).addSourceCode(";\n\n").unIndent();
        }

        // Only the last row of a key group gets the yes value, so each business key ends with
        // exactly one current row.
        if (currentIndColumn != null)
        {
            if (codeSegment.isQuoting())
            	codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
            else
            	codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
           
            String sCurrIndColumnName = currentIndColumn.getColumnName(codeSegment);
            codeSegment.addSourceCode(" then");
            codeSegment.newLine();
            codeSegment.indent();
            codeSegment.addSourceCode(sCurrIndColumnName).addSourceCode(" = " + currentIndicatorYesValue + ";");
            codeSegment.newLine();
            codeSegment.unIndent();
            codeSegment.addSourceCode("else");
            codeSegment.newLine();
            codeSegment.indent();
            codeSegment.addSourceCode(sCurrIndColumnName).addSourceCode(" = " + currentIndicatorNoValue + ";");
            codeSegment.newLine(2);
            codeSegment.unIndent();
        }


        if (bHasDigest)
        {
            codeSegment.addSourceCode("if ").addSourceCode("ETLS_STGDIGEST").addSourceCode(" NE ").addSourceCode(sbDigestValue).addSourceCode(" then\ndo;\n\n")
                .indent();

            // A missing source begin date defaults to &etls_begdate before any date comparison.
            codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then\n")
                .indent().addSourceCode(sFromDate).addSourceCode(" = &").addSourceCode("etls_begdate").addSourceCode(";\n\n").unIndent();


            codeSegment.addCommentLine("Ignore history records, only accept changes where the cross reference beginning date is less than the source beginning date")
                .addSourceCode("if ").addSourceCode("ETLS_FROMDATE");
            
            // With multiple updates per day a change on the same begin date is still accepted, so
            // it uses "<=". Otherwise only strictly later source dates replace the cross-reference
            // row.
            if (isMultiUpdatesPerDayAllowed())
            	codeSegment.addSourceCode(" <= ");
            else
            	codeSegment.addSourceCode(" < ");
            
            codeSegment.addSourceCode(sFromDate).addSourceCode(" then\ndo;\n\n")
                .indent();

            codeSegment.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" eq . then\n")
                .indent().addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n\n").unIndent();

            if (sLoadTimeColumnName.length() > 0) {
                codeSegment.addSourceCode(sLoadTimeColumnName)
	                .addSourceCode(" = input(\"&etls_loadtime\", ")
	                .addSourceCode("datetime20.").addSourceCode(");\n");
                codeSegment.addSourceCode("ETLS_LOADTIME")
	                .addSourceCode(" = input(\"&etls_loadtime\", ")
	                .addSourceCode("datetime20.").addSourceCode(");\n\n");
              }


            // A cross-reference row is closed only while it is still open (to date =
            // &etls_enddate) or its end runs past the new from date. The close date is the day
            // before the source from date, for example xref from 10 and source from 15 gives 14.
            // When both from dates are equal, which only the "<=" test lets through, the close
            // date is the xref from date, so it never falls before the row's own start.
            codeSegment.addCommentLine("Save off the close date")
                .addSourceCode("if ").addSourceCode("ETLS_TODATE").addSourceCode(" = &").addSourceCode("etls_enddate")
                .addSourceCode(" or ").addSourceCode("ETLS_TODATE").addSourceCode(" > ").addSourceCode(sFromDate).addSourceCode(" then\ndo;\n\n")
                .indent()
                .addSourceCode("if ").addSourceCode("ETLS_FROMDATE").addSourceCode(" < ").addSourceCode(sFromDate).addSourceCode(" then\n")
                .indent().addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(" - 1;\n").unIndent()
                .addSourceCode("else ").addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n\n");

            //with multiple updates per day, only close out once per business key
            if (isMultiUpdatesPerDayAllowed())
            {
            	// recordClosed is retained and reset at first. of the key, so with several changes
            	// in one key group only the first one writes a close row.
            	codeSegment.addSourceCode("if recordClosed = 0 then\ndo;\n\n")
            			.indent()
			            .addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n")
			            .addSourceCode("recordClosed = 1;\n\n").unIndent()
			            .addSourceCode("end;\n\n");
            }
            else
            {
            	codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n");
            }

            codeSegment.unIndent().addSourceCode("end;\n\n");

            if (hasGeneratedKey)
            {
                if (bIsRetainedKey)
                {
                    codeSegment.addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode(";\n\n");
                }
                else
                {
                    codeSegment.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(sChgRcdExpr).addSourceCode(";\n")
                        .addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
                }
            }

            // When one source key group has several rows and the cross-reference has fewer, the
            // merge does not reread the cross-reference row, so its values carry over to the later
            // source rows. These assignments make the next source row in the group compare its
            // digest and dates against this row rather than the original cross-reference row.
            codeSegment.addCommentLine("Overwrite the values to compare new records with from cross-reference ")
                .addCommentLine("variable values to the new current values from source")
                .addSourceCode(sbDigestValue).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST").addSourceCode(";\n")
                .addSourceCode("ETLS_FROMDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(";\n")
                .addSourceCode("ETLS_TODATE").addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(";\n\n");

            if (versionColumn != null)
            {
                genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
            }

            codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n\n")
                .unIndent().addSourceCode("end;\n\n").unIndent().addSourceCode("end;").addCommentLine(" End of digest values not equal ").addSourceCode("\n\n")
                .addSourceCode("else do;\n\n").indent()
                .addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" ne . then\ndo;\n\n").indent()
                .addCommentLine("If the cross-reference end date is greater then the source end date then close out the target record with the source end date");

            // The digests are equal but the source carries an earlier end date. The last row of
            // the key group closes the target with that source end date.
            if (codeSegment.isQuoting())
            	codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
            else
            	codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
            codeSegment.addSourceCode(" then\n").indent()
            	.addSourceCode("if ").addSourceCode("ETLS_TODATE").addSourceCode(" gt ").addSourceCode(sToDate).addSourceCode(" then\ndo;\n\n")
                .indent().addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(";\n");

            if (sLoadTimeColumnName.length() > 0) {
	            codeSegment.addSourceCode("ETLS_LOADTIME")
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n\n");
            }
            
            // The source begin date is after both cross-reference dates, so the closed record
            // starts a new version, written to the match table.
            codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n").unIndent().addSourceCode("end;\n\n")
                .unIndent().unIndent()
                .addSourceCode("end;\n\n")
                .addCommentLine("If the source beginning date is greater then both the cross-reference beginning and end date, then reactivate the closed out record")
                .addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" gt ").addSourceCode("ETLS_FROMDATE").addSourceCode(" and\n")
                .indent().addSourceCode(sFromDate).addSourceCode(" gt ").addSourceCode("ETLS_TODATE").addSourceCode(" then\n")
                .unIndent().addSourceCode("do;\n\n")
                .indent();

            codeSegment.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" eq . then\n")
                .indent().addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n\n").unIndent();

            if (sLoadTimeColumnName.length() > 0) {
	            codeSegment.addSourceCode(sLoadTimeColumnName)
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n");
            }

            if (hasGeneratedKey)
            {
                if (bIsRetainedKey)
                {
                    codeSegment.addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode(";\n\n");
                }
                else
                {
                    codeSegment.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(sChgRcdExpr).addSourceCode(";\n")
                        .addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
                }
            }

            codeSegment.addCommentLine("Update the cross-reference varaibles to the new current values")
                .addSourceCode(sbDigestValue).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST").addSourceCode(";\n")
                .addSourceCode("ETLS_FROMDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(";\n")
                .addSourceCode("ETLS_TODATE").addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(";\n\n");

            if (versionColumn != null)
            {
                genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
            }

            codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n\n")
                .unIndent().addSourceCode("end;\n\n").unIndent();

            // The type 2 digest matched but the type 1 digest differs. Only the last row of the
            // key group goes to the type 1 table.
            if (lType1Columns != null && lType1Columns.size() > 0)
            {
                codeSegment.indent().addSourceCode("else do;\n\n").indent()
                    .addCommentLine("Output to the type 1 work table if there are type 1 column changes");

                codeSegment.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST").addSourceCode(" NE ").addSourceCode(DIGEST_TYPE1)
                    .addSourceCode(" then\n").indent();

                if (codeSegment.isQuoting())
                	codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
                else
                	codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
                	codeSegment.addSourceCode(" then\ndo;\n")
	                	.indent();
                
                if (sLoadTimeColumnName.length() > 0) {
	                codeSegment.addSourceCode("ETLS_LOADTIME")
	                .addSourceCode(" = input(\"&etls_loadtime\", ")
	                .addSourceCode("datetime20.").addSourceCode(");\n");
                }
                
                codeSegment.addSourceCode("output ").addSourceCode("work.etls_type1").addSourceCode(";\n")
                    .unIndent().addSourceCode("end;\n\n").unIndent(2).addSourceCode("end;\n\n ").unIndent();
            }

            codeSegment.addSourceCode("end;  ").addCommentLine("End of digest values are equal").addSourceCode("\n")
                .unIndent().addSourceCode("end;  ").addCommentLine("End of inSort and inXref").addSourceCode("\n");
        }
        else
        {
            if (sLoadTimeColumnName.length() > 0) {
	            codeSegment.addSourceCode(sLoadTimeColumnName)
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n");
	            
	            codeSegment.addSourceCode("ETLS_LOADTIME")
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n\n");
            }

            codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then\n")
                .indent().addSourceCode(sFromDate).addSourceCode(" = &").addSourceCode("etls_begdate").addSourceCode(";\n\n").unIndent();

            // Without a digest, changes are found from the dates alone. A cross-reference start
            // after the source end date marks a history row.
            codeSegment.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" ne . then \n").addSourceCode("do;\n\n").indent()
                .addSourceCode("if ").addSourceCode("ETLS_FROMDATE").addSourceCode(" gt ").addSourceCode(sToDate).addSourceCode(" then /* history record */\n")
                .addSourceCode("do;\n\n").indent();

            if (versionColumn != null)
            {
                genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
            }

            codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" ne . then \n").addSourceCode("do;\n\n").indent()
                .addSourceCode("output ETLS_MATCH;\n\n").unIndent().addSourceCode("end;\n\n")

                .addSourceCode("else do;\n\n").indent().addSourceCode(sFromDate).addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(" - 1;\n")
                .addSourceCode("output ETLS_MATCH;\n\n").unIndent().addSourceCode("end;\n\n").unIndent()

                .addSourceCode("end;\n\n")
                .addSourceCode("else do; /* check if close out */\n\n").indent()
                .addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then \n").indent().addSourceCode(sFromDate).addSourceCode(" = &")
                .addSourceCode("etls_begdate").addSourceCode(";\n").unIndent()
                .addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(" - 1; \n")
                .addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" ne ").addSourceCode("ETLS_FROMDATE").addSourceCode(" then\n")
                .addSourceCode("do; /* close out */\n\n").indent();

            if (versionColumn != null)
            {
                genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
            }

            codeSegment.addSourceCode("output ETLS_MATCH;\n").addSourceCode("output ETLS_CLOSE;\n\n").unIndent()
                .addSourceCode("end;\n\n").unIndent().addSourceCode("end;\n\n").unIndent().addSourceCode("end;\n\n")

                .addSourceCode("/* end date is missing */\n")
                .addSourceCode("else if ").addSourceCode(sFromDate).addSourceCode(" ne . then\ndo;\n\n").indent()
                .addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" ne ").addSourceCode("ETLS_FROMDATE").addSourceCode(" then\n")
                .addSourceCode("do; /* different beg dates so close out */\n\n").indent()
                .addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n")
                .addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(" - 1; \n\n");

            if (versionColumn != null)
            {
                genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
            }

            codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n").addSourceCode("output ").addSourceCode("work.etls_close")
                .addSourceCode(";\n\n").unIndent().addSourceCode("end;\n\n").unIndent();

            if (lType1Columns != null && lType1Columns.size() > 0)
            {
                codeSegment.addSourceCode("else do;\n\n").indent()
                    .addCommentLine("Output to the type 1 work table if there are type 1 column changes");

                codeSegment.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST").addSourceCode(" NE ").addSourceCode(DIGEST_TYPE1)
                    .addSourceCode(" then\n").indent();
                
                if (codeSegment.isQuoting())
                	codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
                else
                	codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
                
                codeSegment.addSourceCode(" then\ndo;\n").indent();

                if (sLoadTimeColumnName.length() > 0) {
	                codeSegment.addSourceCode("ETLS_LOADTIME")
	                .addSourceCode(" = input(\"&etls_loadtime\", ")
	                .addSourceCode("datetime20.").addSourceCode(");");
                }
                
                codeSegment.addSourceCode("output ").addSourceCode("work.etls_type1").addSourceCode(";\n").unIndent()
                    .addSourceCode("end;\n\n").unIndent(2).addSourceCode("end; ").addSourceCode("\n").unIndent();
            }

            codeSegment.addSourceCode("end;\n\n").unIndent().addSourceCode("end;\n\n");
        }

        // Keys found only in the source are new records.
        codeSegment.addCommentLine("Process new records").addSourceCode("else if inSort and not inXref then \n").addSourceCode("do;\n\n").indent();
        if (hasGeneratedKey)
        {
            if (bIsRetainedKey)
            {
                // A unique retained key draws a new key when any business key column starts a new
                // group. Otherwise only first. of the first column is tested, so rows that share
                // the first column's value get the same generated key.
                if (bIsUniqueRetainedKey)
                {
                	//for unique business key, test first. of every business key column
                	codeSegment.addSourceCode("if ");
                	int maxLength = 70;
                	int line = 3;
                	int lastColumn = lBusKeyColumns.size()-1;
                	for (int i = 0; i < lBusKeyColumns.size(); i++)
                	{
                		IColumn col = (IColumn)lBusKeyColumns.get(i);
                		String name = col.getColumnName(codeSegment);
                		int length = name.length()+1;
                		
                		if (codeSegment.isQuoting())
                		{
                			codeSegment.addSourceCode("\"first.").addSourceCode(col.getColumnName(false)).addSourceCode("\"n ");
                			length = 8;
                		}
                		else
                		{
                			codeSegment.addSourceCode("first.").addSourceCode(name).addSourceCode(" ");
                			length = 6;
                		}
                		
                		line += length;
                		
                		if (i != lastColumn)
                		{
                			codeSegment.addSourceCode(" or ");
                			line += 4;
                		}
                		
                		if (line > maxLength)
                		{
                			codeSegment.addSourceCode("\n   ");
                			line = 3;
                		}
                	}
                }
                else
                {
                	if (codeSegment.isQuoting())
                		codeSegment.addSourceCode("if \"first.").addSourceCode(firstBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
                	else
                		codeSegment.addSourceCode("if first.").addSourceCode(firstBusKey);
                }
                	
                codeSegment.addSourceCode(" then\n").indent()
                    .addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(sNewRcdExpr).addSourceCode(";\n\n").unIndent()
                    .addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
            }
            else
            {
                codeSegment.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(sNewRcdExpr).addSourceCode(";\n\n")
                    .addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
            }
        }


        if (currentIndColumn != null)
        {
        	if (codeSegment.isQuoting())
        		codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
        	else
        		codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
        	
        	String sCurrIndColumnName = currentIndColumn.getColumnName(codeSegment);
            codeSegment.addSourceCode(" then");
            codeSegment.newLine();
            codeSegment.indent();
            codeSegment.addSourceCode(sCurrIndColumnName).addSourceCode(" = " + currentIndicatorYesValue + ";");
            codeSegment.newLine();
            codeSegment.unIndent();
            codeSegment.addSourceCode("else");
            codeSegment.newLine();
            codeSegment.indent();
            codeSegment.addSourceCode(sCurrIndColumnName).addSourceCode(" = " + currentIndicatorNoValue + ";");
            codeSegment.newLine(2);
            codeSegment.unIndent();
        }


        // A new business key starts its version count at zero before the increment.
        if (versionColumn != null)
        {
            if (codeSegment.isQuoting())
            	codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
            else
            	codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
           
            codeSegment.addSourceCode(" then \n").indent()
                .addSourceCode("ETLS_NEWVERS").addSourceCode(" = 0;\n")
                .unIndent();
            genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);

        }

        // Missing begin and end dates on new records default to &etls_begdate and &etls_enddate.
        codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then\n").indent().addSourceCode(sFromDate).addSourceCode(" = &")
            .addSourceCode("etls_begdate").addSourceCode(";\n").unIndent().addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" eq . then \n")
            .indent().addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n\n").unIndent();


        if (sLoadTimeColumnName.length() > 0) {
	        codeSegment.addSourceCode(sLoadTimeColumnName)
	        .addSourceCode(" = input(\"&etls_loadtime\", ")
	        .addSourceCode("datetime20.").addSourceCode(");\n\n");
        }
        
        codeSegment.addSourceCode("output ").addSourceCode("work.etls_newrcds").addSourceCode(";\n\n").unIndent().addSourceCode("end;\n\n");

        // Records missing from the source are closed "now". DATE() is used when the to-date format
        // is a date format, and DATETIME() otherwise, including when no format is set.
        if (m_bCloseRecsNotInSource)
        {
            codeSegment.addCommentLine("Close out any records that are in the xref table but not in the source.")
                .addSourceCode("else if inXref and not inSort then\n").indent()
                .addSourceCode("do;\n\n").indent()
                .addSourceCode("ETLS_CLSDATE").addSourceCode(" = ");

            String sFormat = m_toDateColumn.getFormat();
            String sDateExpression = "DATETIME()";
            SASFormat sasFormat = null;
            if (sFormat != null && sFormat.length() > 0)
                sasFormat = SASFormat.getInstance(sFormat);

            if (sasFormat != null && sasFormat.isDateFormat())
                sDateExpression = "DATE()";

            codeSegment.addSourceCode(sDateExpression).addSourceCode(";\n\n");
            
            if (sLoadTimeColumnName.length() > 0) {
	            codeSegment.addSourceCode(sLoadTimeColumnName)
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n");
	            
	            codeSegment.addSourceCode("ETLS_LOADTIME")
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n\n");
            }

            codeSegment.addSourceCode("output ").addSourceCode("work.etls_close")
                .addSourceCode(";\n\n").unIndent().addSourceCode("end;\n\n");
        }
        // &syserr from each step is passed to the return-code call so a failed step is recorded.
        codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

        // nodupkey drops rows that repeat all BY values. With a retained key that means the same
        // key and the same from date. With a non-retained key it leaves one row per ETLS_KEY.
        codeSegment.addCommentLine("Sort the output from the data merge step").addSourceCode("proc sort data=")
            .addSourceCode("work.etls_close")
            .addSourceCode(" nodupkey;\n").indent()
            .addSourceCode("by ");

        if (hasGeneratedKey)
        {
            if (bIsRetainedKey)
            {
                codeSegment.addSourceCode("ETLS_KEY").addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");
            }
            else
            {
                codeSegment.addSourceCode("ETLS_KEY").addSourceCode(";\n");
            }
        }
        else
        {
            codeSegment.addSourceCode(strBusKeyColumns).addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");
        }

        codeSegment.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");

        if (lType1Columns != null && lType1Columns.size() > 0)
        {
            codeSegment.addSourceCode("proc sort data=").addSourceCode("work.etls_type1").addSourceCode(" nodupkey;\n")
                .indent()
                .addSourceCode("by ");

            if (hasGeneratedKey)
            {
                if (bIsRetainedKey)
                {
                    codeSegment.addSourceCode("ETLS_KEY").addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");
                }
                else
                {
                    codeSegment.addSourceCode("ETLS_KEY").addSourceCode(";\n");
                }
            }
            else
            {
                codeSegment.addSourceCode(strBusKeyColumns).addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");
            }
            codeSegment.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
        }

        // The match table is sorted only for a retained key or when there is no generated key.
        if (bIsRetainedKey || !hasGeneratedKey)
        {
            codeSegment.addSourceCode("proc sort data=").addSourceCode("work.etls_match").addSourceCode(" nodupkey").addSourceCode(";\n")
                .indent()
                .addSourceCode("by ");

            if (hasGeneratedKey)
            {
                if (bIsRetainedKey)
                {
                    codeSegment.addSourceCode(sGeneratedKeyColumnName).addSourceCode(" descending ").addSourceCode(sFromDate).addSourceCode(";\n");
                }
            }
            else
            {
                codeSegment.addSourceCode(strBusKeyColumns).addSourceCode(" descending ").addSourceCode(sFromDate).addSourceCode(";\n");
            }
            codeSegment.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
        }

        genSaveWorkTableToPermanentLibref(lType1Columns, codeSegment);

        // Row counts go into macro variables, with the close table's count becoming
        // etls_updatecnt.
        codeSegment.addCommentLine("Save record counts into macros")
            .genGetNumRows("work.etls_close", null, "etls_updatecnt", true).genRCSetCall("&syserr")
            .genGetNumRows("work.etls_match", null, "etls_matchcnt", true).genRCSetCall("&syserr")
            .genGetNumRows("work.etls_newrcds", null, "etls_newcnt", true).genRCSetCall("&syserr");

        if (lType1Columns != null && lType1Columns.size() > 0)
        {
            codeSegment.genGetNumRows("work.etls_type1", null, "etls_type1cnt", true).genRCSetCall("&syserr");
        }
    }
    

    /**
     * Generate the SAS source code for a version column increment.
     * @param versionColumn version column object
     * @param lastBusKeyColumn last business key column object
     * @param lastBusKey last business key column name
     * @param codeSegment code segment
     */
    protected void genVersionIncrement(IColumn versionColumn, IColumn lastBusKeyColumn, String lastBusKey, ICodeSegment codeSegment) {
        if (versionColumn != null) {
            String sVersionColumnName = versionColumn.getColumnName(codeSegment);

            // start with zero and add one
            codeSegment.addSourceCode(sVersionColumnName)
                .addSourceCode(" = sum(")
                .addSourceCode("ETLS_NEWVERS")
                .addSourceCode(",1)")
                .addSourceCode(";\n")
                .addSourceCode("ETLS_NEWVERS")
                .addSourceCode(" = ")
                .addSourceCode(sVersionColumnName)
                .addSourceCode(";\n");

            // have to reset the version if it is the last BK rec
            if (codeSegment.isQuoting()) {
                codeSegment.addSourceCode("if \"last.")
                    .addSourceCode(lastBusKeyColumn.getColumnName(false))
                    .addSourceCode("\"n");
            } else {
                codeSegment.addSourceCode("if last.")
                    .addSourceCode(lastBusKey);
            }

            codeSegment.addSourceCode(" then ")
                .addSourceCode("\n")
                .indent()
                .addSourceCode("ETLS_NEWVERS")
                .addSourceCode(" = 0")
                .addSourceCode(";\n\n")
                .unIndent();
        }
    }

    /**
     * Generate the SAS source code to save working tables to a permanent libref-style location.
     * @param lType1Columns type 1 columns already updated via the simple method
     * @param codeSegment code segment
     */
    protected void genSaveWorkTableToPermanentLibref(List lType1Columns, ICodeSegment codeSegment) {
        genSaveWorkTableToPermanentLibref(lType1Columns, codeSegment, false);
    }

    /**
     * Generate the SAS source code to save working tables to a permanent libref-style location.
     * @param lType1Columns type 1 columns already updated via the simple method
     * @param codeSegment code segment
     * @param bTrackChangesByVersionOnly true to skip saving the closed records table
     */
    protected void genSaveWorkTableToPermanentLibref(List lType1Columns, ICodeSegment codeSegment, boolean bTrackChangesByVersionOnly) {
        if (m_sTempTableLibref.length() > 0) {

            // make a copy of all the insert and update records to a permanent library location/libref
            String saveClose = m_sTempTableLibref + "." + "ETLS_CLOSE";
            String saveMatch = m_sTempTableLibref + "." + "ETLS_MATCH";
            String saveNew = m_sTempTableLibref + "." + "ETLS_NEWRCDS";
            String saveType1 = m_sTempTableLibref + "." + "ETLS_TYPE1";

            codeSegment
                .addCommentLine("Save the insert and update work tables to a permanent location")
                .addSourceCode("%if (%sysfunc(libref(")
                .addSourceCode(m_sTempTableLibref.trim())
                .addSourceCode(")) = 0)")
                .addSourceCode(" %then")
                .addSourceCode("\n")
                .addSourceCode("%do;")
                .addSourceCode("\n");

            codeSegment.indent();

            // If not tracking changes by version only, keep a version of the table of closed records also,
            // otherwise just keep a copy of the matched and new records.
            if (!bTrackChangesByVersionOnly) {
                codeSegment
                    .genTableDelete(saveClose)
                    .addSourceCode("data ")
                    .addSourceCode(saveClose)
                    .addSourceCode(";\n")
                    .indent()
                        .addSourceCode("set ")
                        .addSourceCode("work.etls_close")
                        .addSourceCode(";\n")
                    .unIndent()
                    .addSourceCode("run;")
                    .addSourceCode("\n")
                    .genRCSetCall("&syserr");
            }

            codeSegment
                .genTableDelete(saveMatch)
                .addSourceCode("data ")
                .addSourceCode(saveMatch)
                .addSourceCode(";\n")
                .indent()
                    .addSourceCode("set ")
                    .addSourceCode("work.etls_match")
                    .addSourceCode(";\n")
                .unIndent()
                .addSourceCode("run;")
                .addSourceCode("\n")
                .genRCSetCall("&syserr")
                .genTableDelete(saveNew)
                .addSourceCode("data ")
                .addSourceCode(saveNew)
                .addSourceCode(";\n")
                .indent()
                    .addSourceCode("set ")
                    .addSourceCode("work.etls_newrcds")
                    .addSourceCode(";\n")
                .unIndent()
                .addSourceCode("run;")
                .addSourceCode("\n")
                .genRCSetCall("&syserr");

            // if type 1 columns exist keep them too
            if (lType1Columns != null && lType1Columns.size() > 0) {
                codeSegment
                    .genTableDelete(saveType1)
                    .addSourceCode("data ")
                    .addSourceCode(saveType1)
                    .addSourceCode(";\n")
                    .indent()
                        .addSourceCode("set ")
                        .addSourceCode("work.etls_type1")
                        .addSourceCode(";\n")
                    .unIndent()
                    .addSourceCode("run;")
                    .addSourceCode("\n")
                    .genRCSetCall("&syserr");
            }

            codeSegment
                .unIndent()
                .addSourceCode("%end;")
                .addSourceCode("\n")
                .addSourceCode("%else %do;")
                .addSourceCode("\n")
                .indent()
                    .genPercentPutStatement("Libref to save the insert and update temporary datasets does not exist", "WARNING%QUOTE(:)")
                .unIndent()
                .addSourceCode("%end;")
                .addSourceCode("\n")
                .addSourceCode("\n");
        }
    }

    /**
     * Generate the SAS source code to check the update table stats and jump to the label
     * when there are no new or updated records.
     * @param exitLabel label to exit to
     * @param isDates is the tracking method by dates
     * @param isCurrentInd is the tracking method by current ind flag
     * @param isVersion is the tracking method by version
     * @param hasType1Columns type 1 columns exist for the simple update method
     * @param codeSegment code segment
     */
    protected void genCheckUpdateTableStats(String exitLabel, boolean isDates, boolean isCurrentInd, boolean isVersion, boolean hasType1Columns, ICodeSegment codeSegment) {
        codeSegment
            .addCommentLine("Check to see if the update counts are greater than zero")
            .addSourceCode("%if ");

        // check the update count if using dates or current ind flag method
        if (isDates || isCurrentInd) {
            codeSegment.addSourceCode("&etls_updatecnt le 0 and ");
        }

        codeSegment.addSourceCode("&etls_matchcnt le 0 and &etls_newcnt le 0 ");

        if (hasType1Columns) {
            codeSegment.addSourceCode("and &etls_type1cnt le 0\n");
        } else {
            codeSegment.addSourceCode("\n");
        }

        codeSegment.indent()
            .addSourceCode("%then %goto ")
            .addSourceCode(exitLabel)
            .addSourceCode(";")
            .addSourceCode("\n\n")
            .unIndent();
    }
	/*
 * Base for slowly changing dimension loaders. Holds the proc sql options, the temp index option
 * and the from and to date columns used to close out records.
 */

	/**
	 * Generates the code that closes out existing records, applies type 1
	 * updates and inserts the new records into the target table, either with
	 * SQL (optionally pass-thru) or with a data step modify.
	 */
	protected void genDateUpdateTargetTable(final List keyColumns, final boolean usePassThru,
			final IColumn generatedKeyCol, final boolean isRetainedKey, final IColumn currentIndColumn,
			final List lType1Columns, ICodeSegment codeSegment, final String currentIndicatorYesValue, final String currentIndicatorNoValue)
			throws CodegenException, MdException, RemoteException,
			BadLibraryDefinitionException, ServerException, BadServerDefinitionException
	{
		codeSegment.addSectionComment("Start of target table update");

		// The first data target must be a physical table; the cast fails otherwise.
		final IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];
		final String sTargetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru);
		final ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false);
		final String sTargetOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());

		// The alias is the text after the last dot, for example "dw.dim_cust" gives "dim_cust".
		// With no dot it stays empty, and the where clause then uses unqualified target column
		// names.
		int dotLoc = sTargetDSName.lastIndexOf(".");
		String sTableAlias = "";
		if (dotLoc > -1)
		{
			sTableAlias = sTargetDSName.substring(dotLoc + 1);
		}
		final ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
		final boolean needsQuotes = codeSegment.isQuoting();

		// The from and to date columns must be set before code generation; a null column throws
		// here.
		final String sToDateColumnName = m_toDateColumn.getColumnName(codeSegment, usePassThru);
		final String sFromDateColumnName = m_fromDateColumn.getColumnName(codeSegment, usePassThru);

		String sGeneratedKeyColumnName = "";
		boolean hasGeneratedKey = false;

		if (generatedKeyCol != null)
		{
			hasGeneratedKey = true;
			sGeneratedKeyColumnName = generatedKeyCol.getColumnName(codeSegment, usePassThru);
		}

		String sLoadTimeColumnName = "";
		if (getLoadTimeColumn() != null)
		{
			sLoadTimeColumnName = getLoadTimeColumn().getColumnName(
					codeSegment, usePassThru);
		}
		List lDeleteWorkTables = new ArrayList();

		final IDBMSType targetDBMSType = targetTable.getDBMSType();
		final String engine = library.getEngine();

		// Plain SAS targets, and SPDS targets set to "DataStepModify", are updated with a data
		// step modify and return early. Everything after this block handles the SQL update only.
		if (targetDBMSType.getDBMSTypeName().equals("SAS")
				|| (targetDBMSType.getDBMSTypeName().equals("SAS SPDS") && getSPDSUpdateTechnique().equals(
						"DataStepModify")))
		{

			// When the temp update index option is on, the close table and, if there are type 1
			// columns, the type 1 table get indexes before the modify runs.
			if (m_bTempUpdateTblIndex)
			{
				IWorkTable closeTable = createTempUpdateWorklTable("ETLS_CLOSE", keyColumns, hasGeneratedKey, isRetainedKey,
						new ArrayList());
				closeTable.getDBMSType().createIndexes2(codeSegment, closeTable, null, "");

				if (lType1Columns != null && lType1Columns.size() > 0)
				{
					IWorkTable type1Table = createTempUpdateWorklTable("ETLS_TYPE1", keyColumns, hasGeneratedKey, isRetainedKey,
							lType1Columns);
					type1Table.getDBMSType().createIndexes2(codeSegment, type1Table, null, "");
				}
			}

			// These columns identify the target row for the modify. Without a generated key, that
			// is the business keys plus the from date. With a retained generated key, the from
			// date is added to tell its versions apart.
			List lTargetKeyCols = new ArrayList();
			boolean needFromDate = false;

			if (generatedKeyCol == null)
			{
				lTargetKeyCols.addAll(keyColumns);
				lTargetKeyCols.add(m_fromDateColumn);
				needFromDate = true;
			}
			else
			{
				lTargetKeyCols.add(generatedKeyCol);
				if (isRetainedKey)
				{
					lTargetKeyCols.add(m_fromDateColumn);
					needFromDate = true;
				}
			}

			String sCurrentIndColumnName = "";
			if ( currentIndColumn != null )
			{
				// The name is taken without the pass-thru flag, because this value is only used by
				// the data step modify.
				sCurrentIndColumnName = currentIndColumn.getColumnName(codeSegment);
			}

			genUpdateUsingModify(lTargetKeyCols, sGeneratedKeyColumnName,
					sFromDateColumnName, sToDateColumnName, sCurrentIndColumnName,
					sLoadTimeColumnName, sTargetDSName, needFromDate, false, lType1Columns,
					codeSegment, currentIndicatorYesValue, currentIndicatorNoValue );

			// On the modify path the work tables are deleted only when &etls_debug is 0, so they
			// stay available for debugging.
			lDeleteWorkTables.add("work.etls_newrcds");
			lDeleteWorkTables.add("work.etls_match");
			lDeleteWorkTables.add("work.etls_close");

			if (lType1Columns != null && lType1Columns.size() > 0)
			{
				lDeleteWorkTables.add("work.etls_type1");
			}
			codeSegment.addCommentLine("Delete the work tables")
					.addSourceCode("%if &etls_debug eq 0 %then\n")
					.addSourceCode("%do;\n\n")
					.indent().genTableDelete(lDeleteWorkTables).unIndent()
					.addSourceCode("%end;\n\n");
			return;
		}

		// Unique names are only used for pass-thru temp tables. Without pass-thru they are
		// overwritten with the fixed work.etls_* names.
		String strWorkNew = codeSegment.getUniqueWorkTableName();
		String strWorkMatch = codeSegment.getUniqueWorkTableName(20);
		String strWorkClose = codeSegment.getUniqueWorkTableName(60);
		String strWorkType1 = codeSegment.getUniqueWorkTableName(100);
		String delWorkNew = "";
		String delWorkMatch = "";
		String delWorkClose = "";
		String delWorkType1 = "";

		ILibrary uploadLibrary = getUploadLibrary();
		// With no upload library, temp tables go either into a temporary "etlstmp" libname or into
		// the target library itself. From here on, uploadLibrary is still null only in the etlstmp
		// case, and the delete names below rely on that.
		if (usePassThru)
		{
			if (uploadLibrary == null)
			{
				if (useTempLibrary(codeSegment))
				{ // assign temp libname
					genDBMSTempTableLibname(targetTable, codeSegment);
				}
				else
				{
					uploadLibrary = library; // temp tables are created in the
												// target library
				}
			}
			genDBMSTempCloseTable(strWorkClose, keyColumns, uploadLibrary, hasGeneratedKey, isRetainedKey,
					codeSegment);
			// Each temp name is kept in two forms. The one quoted with true replaces the name used
			// inside the generated SQL. The one quoted with false, prefixed with the libref, goes
			// into the delete list.
			String dbmsTempCloseUnquoted = strWorkClose;
			String dbmsTempClose = dbmsTempCloseUnquoted;
			if (needsQuotes)
				dbmsTempClose = DBMSNamesUtil.getQuotedString(dbmsTempCloseUnquoted, true);
			strWorkClose = dbmsTempClose;
			String delTemp = dbmsTempCloseUnquoted;
			if (needsQuotes)
				delTemp = DBMSNamesUtil.getQuotedString(dbmsTempCloseUnquoted, false);
			if (uploadLibrary == null)
				delWorkClose = "etlstmp." + delTemp;
			else
				delWorkClose = uploadLibrary.getLibref() + "." + delTemp;

			genDBMSTempMatchOrNewRecordsTable(strWorkMatch, true, uploadLibrary, codeSegment);
			String dbmsMatchTblNameUnquoted = strWorkMatch;
			String dbmsTempMatch = dbmsMatchTblNameUnquoted;
			if (needsQuotes)
				dbmsTempMatch = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, true);

			strWorkMatch = dbmsTempMatch;
			delTemp = dbmsMatchTblNameUnquoted;
			if (needsQuotes)
				delTemp = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, false);
			if (uploadLibrary == null)
				delWorkMatch = "etlstmp." + delTemp;
			else
				delWorkMatch = uploadLibrary.getLibref() + "." + delTemp;

			genDBMSTempMatchOrNewRecordsTable(strWorkNew, false, uploadLibrary, codeSegment);
			String dbmsNewRcdTblNameUnique = strWorkNew;
			String dbmsTempNew = dbmsNewRcdTblNameUnique;
			if (needsQuotes)
				dbmsTempNew = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnique, true);
			strWorkNew = dbmsTempNew;
			delTemp = dbmsNewRcdTblNameUnique;
			if (needsQuotes)
				delTemp = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnique, false);
			if (uploadLibrary == null)
				delWorkNew = "etlstmp." + delTemp;
			else
				delWorkNew = uploadLibrary.getLibref() + "." + delTemp;

			// Are there any type I (overwrite) columns?
			if (lType1Columns != null && lType1Columns.size() > 0)
			{
				genDBMSTempType1Table(strWorkType1, keyColumns, uploadLibrary, hasGeneratedKey, isRetainedKey,
						lType1Columns, codeSegment);
				String dbmsType1TblNameUnique = strWorkType1;
				String dbmsTempType1 = dbmsType1TblNameUnique;
				if (needsQuotes)
					dbmsTempType1 = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, true);
				strWorkType1 = dbmsTempType1;
				delTemp = dbmsType1TblNameUnique;
				if (needsQuotes)
					delTemp = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, false);
				// If the type 1 table is in the temp lib, the library name is etlstmp
				if (uploadLibrary == null)
					delWorkType1 = "etlstmp." + delTemp;
				else
					delWorkType1 = uploadLibrary.getLibref() + "." + delTemp;
			}
		}
		else
		{
			strWorkClose = "work.etls_close";
			strWorkMatch = "work.etls_match";
			strWorkNew = "work.etls_newrcds";
			
			// Are there any type I (overwrite) columns?
			if (lType1Columns != null && lType1Columns.size() > 0)
			{
				strWorkType1 = "work.etls_type1";
			}
		}

		String tempCloseDate = "";
		String tempFromDate = "";
		String tempGenKey = "";
		String tempLoadTime = "";

		// quote the temporary column names when quoting is on
		if (codeSegment.isQuoting())
		{
			tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", usePassThru);
			tempCloseDate = DBMSNamesUtil.getQuotedString("ETLS_CLSDATE", usePassThru);
			tempFromDate = DBMSNamesUtil.getQuotedString("ETLS_FROMDATE", usePassThru);
			tempLoadTime = DBMSNamesUtil.getQuotedString("ETLS_LOADTIME", usePassThru);
		}
		else
		{
			tempGenKey = "ETLS_KEY";
			tempCloseDate = "ETLS_CLSDATE";
			tempFromDate = "ETLS_FROMDATE";
			tempLoadTime = "ETLS_LOADTIME";
		}
		String sTableAliasPt = "";
		if (sTableAlias.length() > 0)
			sTableAliasPt = sTableAlias + ".";
		StringBuffer sbWhereClause = new StringBuffer();

		// The where clause ties a temp-table row to a target row and is reused by every update
		// below. With a generated key it matches on that key, plus the from date when the key is
		// retained. Otherwise it matches on all business keys plus the from date.
		if (hasGeneratedKey)
		{
			sbWhereClause.append(tempGenKey).append(" = ").append(sTableAliasPt).append(sGeneratedKeyColumnName);
			if (isRetainedKey)
			{
				sbWhereClause.append("\nand ").append(tempFromDate).append(" = ").append(sTableAliasPt).append(
						sFromDateColumnName);
			}
		}
		else
		{
			sbWhereClause.append(makeAnEqualJoinWhereClause(keyColumns, usePassThru, "      ", "", sTableAlias, codeSegment, false));
			sbWhereClause.append(codeSegment.getIndentString()).append(
					codeSegment.getIndentString()).append(codeSegment.getIndentString()).append(
					"and ").append(tempFromDate).append(" = ").append(sTableAliasPt).append(
					sFromDateColumnName);

		}

		// Update the close out columns
		if ( usePassThru )
			codeSegment.addCommentLine("Update the target table using SQL pass-thru");
		else
			codeSegment.addCommentLine("Update the target table");
		codeSegment.addSourceCode("proc sql ").addSourceCode(
				m_sSQLOptions).addSourceCode(";\n").indent().addCommentLine(
				"Close out existing records");
		String uploadSchema = "";

		if (usePassThru)
		{
			if (uploadLibrary != null)
			{
				uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
				uploadSchema = DBMSNamesUtil.getQuotedName(uploadSchema, needsQuotes, needsQuotes,
						usePassThru);
			}
			genConnectStatement(codeSegment, targetTable);

			// SQL Server through ODBC gets an explicit transaction here. The matching "execute
			// (commit) by ODBC" is passed to genExecuteCommit at the end of the proc sql step.
			if ((targetTable.getDBMSType() instanceof ODBCSQLSVRType) || 
				(targetTable.getDBMSType() instanceof ODBCSQLSVRPCType))
			{
				codeSegment
						.newLine()
						.addSourceCode("execute (begin transaction) by ODBC;")
						.newLine(2);
			}
			// This %if block guards both the close-out update and the optional load time update.
			// It is closed by the "%end; %else" emitted after them.
			codeSegment
				.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent()
				;
			
			targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
		}
		else
			codeSegment.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();

		codeSegment.indent().addSourceCode("update ").addSourceCode(sTargetDSName);
		// Table options are emitted only for the SAS-side statement, never inside pass-thru SQL.
		// The same rule applies to every update and insert below.
		if (sTargetOptions.length() > 0 && !usePassThru)
			codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");
		codeSegment.addSourceCode("\n").indent();
		// Teradata pass-thru uses the "update ... from temp set col = temp.col" join form, because
		// it takes no subquery in the SET clause. The "where exists" filter is not emitted in this
		// form.
		if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
		{
			codeSegment.addSourceCode("from ");
			if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
				// qualify the temp table with the upload schema
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
		}
		codeSegment.addSourceCode("set ");
		
		if ( currentIndColumn != null )
		{
			// The indicator value is pasted in as given, so the caller must pass a literal that is
			// already valid in the generated SQL, for example a quoted character value.
			codeSegment.addSourceCode(currentIndColumn.getColumnName(needsQuotes, usePassThru)).addSourceCode(" = " + currentIndicatorNoValue + ",\n");			
		}
		codeSegment.addSourceCode(sToDateColumnName);
		if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
			codeSegment.addSourceCode(" = \n"); // Teradata: no subquery in
												// the SET clause
		else
			codeSegment.addSourceCode(" = (\n");

		codeSegment.indent();
		if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
			codeSegment.addSourceCode(tempCloseDate).addSourceCode("\n");
		else
		{
			codeSegment.addSourceCode("select ").addSourceCode(tempCloseDate).addSourceCode("\n");
			codeSegment.indent().addSourceCode("from ");
			// Temp tables are qualified with the upload schema when there is one. Otherwise, on
			// DB2 with the temporary library, they are qualified with "SESSION.". In all other
			// cases they stay unqualified.
			if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
				codeSegment.addSourceCode("SESSION.");

			codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
		}
		codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);

		if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
			codeSegment.addSourceCode(" \n").unIndent().unIndent();
		else
		{
			// Without the exists filter, rows with no matching close record would get a null end
			// date, because a scalar subquery that finds no row yields null. The same guard
			// follows every correlated update below.
			codeSegment.addSourceCode(" )\n").unIndent().unIndent();
			// only update the rows that have a matching close record
			codeSegment.addSourceCode("where exists ( select 1\n").indent().indent()
					.addSourceCode("from ");
			if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
				codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
			else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
				codeSegment.addSourceCode("SESSION.");
			codeSegment.addSourceCode(strWorkClose).addSourceCode("\n").addSourceCode("where ")
					.addSourceCode(sbWhereClause);
			codeSegment.addSourceCode(")").unIndent().unIndent();
		}
		// In pass-thru, each statement is wrapped by genExecuteBegin and genExecuteEnd. Otherwise
		// it ends with a semicolon inside the open proc sql step.
		if (usePassThru)
		{
			targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
		}
		else
			codeSegment.addSourceCode(";\n");

		// The SQL return code is recorded after each statement, so a later failure does not hide
		// an earlier one.
		codeSegment.unIndent().genRCSetCall("&sqlrc");

		// Update the load time column?
		if (sLoadTimeColumnName.length() > 0)
		{
			codeSegment.addCommentLine("Update the load time column");

			if (usePassThru)
			{
				targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
			}

			codeSegment.addSourceCode("update ").addSourceCode(sTargetDSName);
			if (sTargetOptions.length() > 0 && !usePassThru)
				codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions)
						.addSourceCode(")");
			codeSegment.addSourceCode("\n").indent();
			if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
			{
				codeSegment.addSourceCode("from ");
				if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
					// qualify the temp table with the upload schema
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
				codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
			}
			codeSegment.addSourceCode("set ").addSourceCode(
					sLoadTimeColumnName);
			
			if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
				codeSegment.addSourceCode(" = \n"); // Teradata: no subquery in
													// the SET clause
			else
				codeSegment.addSourceCode(" = (\n");

			codeSegment.indent();
			if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
				codeSegment.addSourceCode(tempLoadTime).addSourceCode("\n");
			else
			{
				codeSegment.addSourceCode("select ").addSourceCode(tempLoadTime)
						.addSourceCode("\n");
				codeSegment.indent().addSourceCode("from ");
				if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
				else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
					codeSegment.addSourceCode("SESSION.");
				codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
			}
			codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
			
			if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
				codeSegment.addSourceCode(" \n").unIndent().unIndent();
			else
			{
				codeSegment.addSourceCode(" )\n").unIndent().unIndent();
				// only update the rows that have a matching close record
				codeSegment.addSourceCode("where exists ( select 1 \n").indent().indent()
						.addSourceCode("from ");
				if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
					codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
				else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
					codeSegment.addSourceCode("SESSION.");
				codeSegment.addSourceCode(strWorkClose).addSourceCode("\n")
						.addSourceCode("where ").addSourceCode(sbWhereClause);
				codeSegment.addSourceCode(")").unIndent().unIndent();
			}

			if (usePassThru)
				targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
			else
				codeSegment.addSourceCode(";\n\n");

			codeSegment.genRCSetCall("&sqlrc");
		}
		codeSegment.unIndent().unIndent().unIndent().addSourceCode(
				"%end;\n%else %do;\n\n").indent().genPercentPutStatement(
				"No records on target table were closed.").addSourceCode("\n")
				.unIndent().addSourceCode("%end;\n");


		if (lType1Columns != null && lType1Columns.size() > 0)
		{
			codeSegment.addCommentLine(
					"Update the the type 1 column").addSourceCode(
					"%if &etls_type1cnt gt 0 %then\n%do;\n\n").indent();

			// Each type 1 column gets its own update statement and, in pass-thru, its own execute
			// block. All of them use the same where clause against the type 1 temp table.
			for (int index = 0; index < lType1Columns.size(); index++)
			{
				IColumn column = (IColumn) lType1Columns.get(index);
				String sColumnName = "";

				if (usePassThru)
				{
					targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
					sColumnName = column.getColumnName(needsQuotes, true);
				}
				else
					sColumnName = column.getColumnName(needsQuotes, false);

				codeSegment.addSourceCode("update ").addSourceCode(
						sTargetDSName);
				if (sTargetOptions.length() > 0 && !usePassThru)
					codeSegment.addSourceCode("\n(").addSourceCode(
							sTargetOptions).addSourceCode(")");
				codeSegment.addSourceCode("\n").indent();
				if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
				{
					codeSegment.addSourceCode("from ");
					if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
						// qualify the temp table with the upload schema
						codeSegment.addSourceCode(uploadSchema).addSourceCode(
						".");
					codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
				}
				codeSegment.addSourceCode("set ").addSourceCode(sColumnName);
				if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
					codeSegment.addSourceCode(" = \n"); // Teradata: no subquery
														// in the SET clause
				else
					codeSegment.addSourceCode(" = (\n");

				codeSegment.indent();
				// In the Teradata join form, the new value is referenced directly as a column of
				// the type 1 temp table.
				if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
					codeSegment.addSourceCode(strWorkType1).addSourceCode(".")
							.addSourceCode(sColumnName).addSourceCode("\n");
				else
				{
					codeSegment.addSourceCode("select ").addSourceCode(
							sColumnName).addSourceCode("\n");
					codeSegment.indent().addSourceCode("from ");
					if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
						codeSegment.addSourceCode(uploadSchema).addSourceCode(
						".");
					else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
						codeSegment.addSourceCode("SESSION.");
					codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
				}
				codeSegment.addSourceCode("where ").addSourceCode(
						sbWhereClause);
				if (usePassThru && engine.equalsIgnoreCase("TERADATA"))
					codeSegment.addSourceCode(" \n").unIndent().unIndent();
				else
				{
					codeSegment.addSourceCode(" )\n").unIndent().unIndent();
					// only update the rows that have a matching type 1 record
					codeSegment.addSourceCode("where exists ( select 1 \n").indent().indent()
							.addSourceCode("from ");
					if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
						codeSegment.addSourceCode(uploadSchema).addSourceCode(
						".");
					else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
						codeSegment.addSourceCode("SESSION.");
					codeSegment.addSourceCode(strWorkType1).addSourceCode("\n")
							.addSourceCode("where ").addSourceCode(
									sbWhereClause);
					codeSegment.addSourceCode(")").unIndent().unIndent();
				}

				if (usePassThru)
					targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
				else
					codeSegment.addSourceCode(";\n\n");
				codeSegment.genRCSetCall("&sqlrc");
			}
			codeSegment.unIndent().unIndent().unIndent().addSourceCode(
					"%end;\n%else %do;\n\n").indent().genPercentPutStatement(
					"No type1 updates were made to target table.").addSourceCode("\n")
					.unIndent().addSourceCode("%end;\n");
		}
		// The select list and the column list come from the same target table. This keeps both
		// inserts in matching column order.
		String selectList = codeSegment.makeColumnList(targetTable, true,
				"      ", usePassThru, ",", "", needsQuotes, "");
		String colList = codeSegment.makeColumnList(targetTable, false,
				"      ", usePassThru, ",", "", needsQuotes, "");
		// Inserts rows from the match table, guarded by &etls_matchcnt.
		codeSegment.addCommentLine("Insert the new matching records")
				.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n")
				.indent();
		if (usePassThru)
			targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
		codeSegment.addSourceCode("insert into ").addSourceCode(sTargetDSName)
				.addSourceCode("\n").indent().addSourceCode("( ");
		if (sTargetOptions.length() > 0 && !usePassThru)
			codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions)
					.addSourceCode(",\n");
		codeSegment.addSourceCode(colList).addSourceCode(" )\n\n")
				.addSourceCode("Select ").addSourceCode(selectList).addSourceCode("\n")
				.addSourceCode("from ");

		if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
			codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
		else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
			codeSegment.addSourceCode("SESSION.");

		codeSegment.addSourceCode(strWorkMatch).unIndent();
		if (usePassThru)
			targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
		else
			codeSegment.addSourceCode(";\n\n");
		codeSegment.genRCSetCall("&sqlrc").unIndent().addSourceCode(
				"%end;\n\n");

		// Insert the new (non matching) records
		codeSegment.addCommentLine("Insert the new dimension records")
				.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n")
				.indent();
		if (usePassThru)
			targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
		codeSegment.addSourceCode("insert into ").addSourceCode(sTargetDSName)
				.addSourceCode("\n").indent().addSourceCode("( ");
		if (sTargetOptions.length() > 0 && !usePassThru)
			codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions)
					.addSourceCode(",\n");
		codeSegment.addSourceCode(colList).addSourceCode(" )\n\n")
				.addSourceCode("select ").addSourceCode(selectList).addSourceCode("\n")
				.addSourceCode("from ");
		if (usePassThru && uploadLibrary != null && uploadSchema.length() > 0)
			codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
		else if (usePassThru && useTempLibrary(codeSegment) && engine.startsWith("DB2"))
			codeSegment.addSourceCode("SESSION.");

		codeSegment.addSourceCode(strWorkNew).unIndent();
		if (usePassThru)
			targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
		else
			codeSegment.addSourceCode(";\n\n");
		codeSegment.genRCSetCall("&sqlrc").unIndent().addSourceCode(
				"%end;\n%else %do;\n\n").indent().genPercentPutStatement(
				"No new dimension records were added to target table.")
				.addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");

		// call commit if pass-through
		if (usePassThru)
		{
			// targetDBMSType is the same object as targetTable.getDBMSType(), so both checks test
			// the target type.
			if ((targetDBMSType instanceof ODBCSQLSVRType) || 
				(targetTable.getDBMSType() instanceof ODBCSQLSVRPCType))
				targetDBMSType.genExecuteCommit(codeSegment, targetTable,
						"execute (commit) by ODBC;");
			else
				targetDBMSType.genExecuteCommit(codeSegment, targetTable, "");

			codeSegment.newLine();
			targetDBMSType.genDisconnect(codeSegment, targetTable);
		}
		codeSegment.unIndent().addSourceCode("quit;\n\n");

		// Pass-thru temp tables are always deleted, whatever &etls_debug is. Only the work library
		// tables further down are kept when debugging.
		if (usePassThru)
		{
			lDeleteWorkTables.add(delWorkClose);
			lDeleteWorkTables.add(delWorkMatch);
			lDeleteWorkTables.add(delWorkNew);

			if (lType1Columns != null && lType1Columns.size() > 0)
			{
				lDeleteWorkTables.add(delWorkType1);
			}
			codeSegment.addCommentLine("Delete the work tables")
					.genTableDelete(lDeleteWorkTables);
			// This condition repeats the one that assigned the etlstmp libname, so the libname is
			// cleared only when this method assigned it.
			if (uploadLibrary == null && useTempLibrary(codeSegment))
			{ // the libname was temporarily
				// assigned, need to clear it
				codeSegment.addCommentLine(	"Clear the temporary upload library").addSourceCode("libname ")
						.addSourceCode("etlstmp").addSourceCode(" clear;\n\n");
			}
		}
		// Also delete the work library tables
		lDeleteWorkTables.clear();
		lDeleteWorkTables.add("work.etls_newrcds");
		lDeleteWorkTables.add("work.etls_match");
		lDeleteWorkTables.add("work.etls_close");
		if (lType1Columns != null && lType1Columns.size() > 0)
		{
			lDeleteWorkTables.add("work.etls_type1");
		}
		codeSegment.addCommentLine("Delete the work tables")
				.addSourceCode("%if &etls_debug eq 0 %then\n")
				.addSourceCode("%do;\n\n").indent().genTableDelete(
						lDeleteWorkTables).unIndent().addSourceCode(	
						"%end;\n\n");
	}
	/*
 * SCD loader base that keeps the SQL options, the temporary index flag, and the from and to date
 * columns used by the generated target update.
 */

    /**
     * Generate the update code for the TARGET TABLE
     * 
     * param lBusKeyColumns  List of business keys
     * param usePassThru  Use pass-thru or not
     * param useTempLibrary  Use upload library or not
     * param generatedKeyCol  The generated key if chosen
     * param isRetainedKey  Is retained key
     * param currentIndColumn  The current indicator column
     * param lType1Columns  List of type 1 columns
     * param codeSegment  The code segment
     * param currentIndicatorYesValue  Current indicator value of current records
     * param currentIndicatorNoValue  Current indicator value of closed records
     */
    @SuppressWarnings("unchecked")
    protected void genDateUpdateTargetTable(List lBusKeyColumns,
                                            boolean usePassThru,
                                            boolean useTempLibrary,
                                            IColumn generatedKeyCol,
                                            boolean isRetainedKey,
                                            IColumn currentIndColumn,
                                            List lType1Columns,
                                            ICodeSegment codeSegment,
                                            String currentIndicatorYesValue,
                                            String currentIndicatorNoValue) throws CodegenException,
                                                                                   MdException,
                                                                                   RemoteException,
                                                                                   BadLibraryDefinitionException,
                                                                                   ServerException,
                                                                                   BadServerDefinitionException {
        codeSegment.addSectionComment("Start of target table update");

        // The first data target must be a physical table.
        IPhysicalTable targetTable = (IPhysicalTable)getDataTargets()[0];
        String sTargetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment, usePassThru);
        ITransformTableOptions targetOptions = getTableOptionObject(targetTable, false);
        String sTargetOptions = targetOptions.getTableOptions(codeSegment.getCurrentServer());

        // The alias is the text after the last dot of the target name. For example, "lib.dim"
        // gives "dim". A name without a dot gives an empty alias, and the column references are
        // then left unqualified.
        int dotLoc = sTargetDSName.lastIndexOf(".");
        String sTableAlias = "";
        if (dotLoc > -1) {
            sTableAlias = sTargetDSName.substring(dotLoc + 1);
        }

        ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
        boolean needsQuotes = codeSegment.isQuoting();
        // Both date columns are dereferenced unconditionally, so they must be set before any code
        // is generated.
        String sToDateColumnName = m_toDateColumn.getColumnName(codeSegment, usePassThru);
        String sFromDateColumnName = m_fromDateColumn.getColumnName(codeSegment, usePassThru);

        String sGeneratedKeyColumnName = "";
        boolean hasGeneratedKey = false;
        if (generatedKeyCol != null) {
            hasGeneratedKey = true;
            sGeneratedKeyColumnName = generatedKeyCol.getColumnName(codeSegment, usePassThru);
        }

        String sLoadTimeColumnName = "";
        if (getLoadTimeColumn() != null) {
            sLoadTimeColumnName = getLoadTimeColumn().getColumnName(codeSegment, usePassThru);
        }


        // Collects the tables to delete. The same list is reused for the DBMS tables and then for
        // the SAS work tables.
        List lDeleteWorkTables = new ArrayList();
        IDBMSType targetDBMSType = targetTable.getDBMSType();
        // The engine is compared case-insensitively with TERADATA to choose the update form.
        String engine = library.getEngine();




        // SAS tables and SPDS tables using the data step modify technique are updated with a data step
        if (targetDBMSType.getDBMSTypeName().equals("SAS") ||
            (targetDBMSType.getDBMSTypeName().equals("SAS SPDS") && getSPDSUpdateTechnique().equals("DataStepModify") )) {

            // When the flag is set, indexes are created on the close table, and on the type 1
            // table only when there are type 1 columns.
            if (m_bTempUpdateTblIndex) {
                IWorkTable closeTable =
                    createTempUpdateWorklTable("ETLS_CLOSE", lBusKeyColumns, hasGeneratedKey, isRetainedKey, new ArrayList());
                closeTable.getDBMSType().createIndexes2(codeSegment, closeTable, null, "");

                if (lType1Columns != null && lType1Columns.size() > 0) {
                    IWorkTable type1Table =
                        createTempUpdateWorklTable("ETLS_TYPE1", lBusKeyColumns, hasGeneratedKey, isRetainedKey,
                                                   lType1Columns);
                    type1Table.getDBMSType().createIndexes2(codeSegment, type1Table, null, "");
                }
            }

            List lTargetKeyCols = new ArrayList();

            //list of target keys will consist of the keys and the from date
            //but the generates key will be the first column if used and if it's retained, then add the from date also.
            boolean needFromDate = false;
            // Without a generated key, a target row is located by the business keys plus the from
            // date. With a generated key, the key alone is used, and the from date is added only
            // for a retained key. needFromDate tells the modify step whether the from date is part
            // of the key.
            if (generatedKeyCol == null) {
                lTargetKeyCols.addAll(lBusKeyColumns);
                lTargetKeyCols.add(m_fromDateColumn);
                needFromDate = true;
            } else {
                lTargetKeyCols.add(generatedKeyCol);
                if (isRetainedKey) {
                    lTargetKeyCols.add(m_fromDateColumn);
                    needFromDate = true;
                }
            }

            String sCurrentIndColumnName = "";
            if (currentIndColumn != null) {
                sCurrentIndColumnName = currentIndColumn.getColumnName(codeSegment);
            }

            genUpdateUsingModify(lTargetKeyCols,
                                 sGeneratedKeyColumnName,
                                 sFromDateColumnName,
                                 sToDateColumnName,
                                 sCurrentIndColumnName,
                                 sLoadTimeColumnName,
                                 sTargetDSName,
                                 needFromDate,
                                 false,
                                 lType1Columns,
                                 codeSegment,
                                 currentIndicatorYesValue,
                                 currentIndicatorNoValue);

            // The SAS work tables are deleted only when &etls_debug is 0, so a debug run keeps
            // them.
            lDeleteWorkTables.add("work.etls_newrcds");
            lDeleteWorkTables.add("work.etls_match");
            lDeleteWorkTables.add("work.etls_close");
            if (lType1Columns != null && lType1Columns.size() > 0) {
                lDeleteWorkTables.add("work.etls_type1");
            }
            codeSegment.addCommentLine("Delete the work tables").addSourceCode("%if &etls_debug eq 0 %then\n").addSourceCode("%do;\n\n").indent();

            codeSegment.genTableDelete(lDeleteWorkTables).unIndent().addSourceCode("%end;\n\n");

            // SAS and SPDS modify targets end here. None of the SQL generation below applies to
            // them.
            return;
        }


        String strWorkNew, strWorkMatch, strWorkClose, strWorkType1;       
        // These are four distinct unique names. In pass-thru they become the DBMS temporary table
        // names. Otherwise they are replaced below by the fixed work.etls_* names.
        strWorkNew = codeSegment.getUniqueWorkTableName();
        strWorkMatch = codeSegment.getUniqueWorkTableName(20);
        strWorkClose = codeSegment.getUniqueWorkTableName(60);
        strWorkType1 = codeSegment.getUniqueWorkTableName(100);

        String delWorkNew = "";
        String delWorkMatch = "";
        String delWorkClose = "";
        String delWorkType1 = "";

        // Unquoted names of the temporary tables, used later to get the names for the SQL code
        String dbmsTempCloseUnquoted = "";
        String dbmsMatchTblNameUnquoted = "";
        String dbmsNewRcdTblNameUnique = "";
        String dbmsType1TblNameUnique = "";
       
        // The configured upload library may be null. In that case, with useTempLibrary set, the
        // temporary tables live in the etlstmp libref, which is assigned by
        // genDBMSTempTableLibname and cleared at the end.
        ILibrary visualUploadLibrary =  getUploadLibrary();       

        // Runtime library that receives the temporary tables and supplies the pass-thru
        // connection. Its libref is used when a configured upload library exists or when
        // useTempLibrary is false.
        ILibrary uploadLibrary = getRunTimeUploadLibrary(usePassThru, codeSegment, library);

        if (usePassThru) {
            if (useTempLibrary) {
                this.genDBMSTempTableLibname(targetTable, codeSegment);
            }
            // For each temporary table, three forms are kept: the unquoted name for
            // getTempTableName, a quoted name for SQL, and a differently quoted, library-qualified
            // name for deletion.
            genDBMSTempCloseTable(strWorkClose, lBusKeyColumns, uploadLibrary, hasGeneratedKey, isRetainedKey, codeSegment);
            dbmsTempCloseUnquoted = strWorkClose;
            String dbmsTempClose = dbmsTempCloseUnquoted;          
            if(needsQuotes) {               
                dbmsTempClose = DBMSNamesUtil.getQuotedString(dbmsTempCloseUnquoted, true);
            }    
            strWorkClose = dbmsTempClose;
           
            String delTemp = dbmsTempCloseUnquoted;           
            if(needsQuotes) {               
                delTemp = DBMSNamesUtil.getQuotedString(dbmsTempCloseUnquoted, false);
            }    
           
            // Without an upload library the temporary tables are in the "etlstmp" library
            if(visualUploadLibrary == null && useTempLibrary) {               
                delWorkClose = "etlstmp" + "." + delTemp;
            }
            else {
                delWorkClose = uploadLibrary.getLibref() + "." + delTemp;
            }      
           
           
            genDBMSTempMatchOrNewRecordsTable(strWorkMatch, true, uploadLibrary, codeSegment);
            dbmsMatchTblNameUnquoted = strWorkMatch;
            String dbmsTempMatch = dbmsMatchTblNameUnquoted;  
            if (needsQuotes) {
                dbmsTempMatch = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, true);
            }
            strWorkMatch = dbmsTempMatch;
            delTemp = dbmsMatchTblNameUnquoted;
            if (needsQuotes) {
                delTemp = DBMSNamesUtil.getQuotedString(dbmsMatchTblNameUnquoted, false);
             }           
            if(visualUploadLibrary == null && useTempLibrary) {                  
                delWorkMatch = "etlstmp" + "." + delTemp;
            }
            else {
                delWorkMatch = uploadLibrary.getLibref() + "." + delTemp;
            }
           
           
            genDBMSTempMatchOrNewRecordsTable(strWorkNew, false, uploadLibrary, codeSegment);
            dbmsNewRcdTblNameUnique = strWorkNew;          
            String dbmsTempNew = dbmsNewRcdTblNameUnique;         
            if(needsQuotes) {            
                dbmsTempNew = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnique, true);
            }    
            strWorkNew = dbmsTempNew;
           
            delTemp = dbmsNewRcdTblNameUnique;
            if (needsQuotes) {                    
                delTemp = DBMSNamesUtil.getQuotedString(dbmsNewRcdTblNameUnique, false);
             }
            if(visualUploadLibrary == null && useTempLibrary) {              
                delWorkNew = "etlstmp" + "." + delTemp;
            }
            else {
                delWorkNew = uploadLibrary.getLibref() + "." + delTemp;
            }
           
            // The type 1 table is created only when there are type 1 columns. Otherwise
            // delWorkType1 stays empty and is not added to the delete list.
            if (lType1Columns != null && lType1Columns.size() > 0) {                                  
                genDBMSTempType1Table(strWorkType1, lBusKeyColumns, uploadLibrary, hasGeneratedKey, isRetainedKey, lType1Columns,
                                      codeSegment);
                dbmsType1TblNameUnique = strWorkType1;
                String dbmsTempType1 = dbmsType1TblNameUnique;           
                if (needsQuotes) {
                    dbmsTempType1 = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, true);
                }
                strWorkType1 = dbmsTempType1;
                delTemp = dbmsType1TblNameUnique;
                if (needsQuotes) {
                    delTemp = DBMSNamesUtil.getQuotedString(dbmsType1TblNameUnique, false);
                 }
                if(visualUploadLibrary == null && useTempLibrary) {   
                    delWorkType1 = "etlstmp" +  "." + delTemp;
                }
                else {
                    delWorkType1 = uploadLibrary.getLibref() + "." + delTemp;
                }
            }
        }
        else {
            // These fixed names match the work tables deleted at the end.
            strWorkClose = "work." + "etls_close";
            strWorkMatch = "work." + "etls_match";
            strWorkNew = "work." + "etls_newrcds";
            if (lType1Columns != null && lType1Columns.size() > 0) {
                strWorkType1 = "work." + "etls_type1";
            }
        }

        ////BEGIN: Build SQL
        String tempCloseDate = "";
        String tempFromDate = "";
        String tempGenKey = "";
        String tempLoadTime = "";

        // Fixed temporary column names are quoted when the segment quotes, so they match the
        // columns of the temporary tables.
        if (codeSegment.isQuoting()) {
            tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", usePassThru);
            tempCloseDate = DBMSNamesUtil.getQuotedString("ETLS_CLSDATE", usePassThru);
            tempFromDate = DBMSNamesUtil.getQuotedString("ETLS_FROMDATE", usePassThru);
            tempLoadTime = DBMSNamesUtil.getQuotedString("ETLS_LOADTIME", usePassThru);
        } else {
            tempGenKey = "ETLS_KEY";
            tempCloseDate = "ETLS_CLSDATE";
            tempFromDate = "ETLS_FROMDATE";
            tempLoadTime = "ETLS_LOADTIME";
        }


        // The alias with a trailing dot qualifies target columns in the correlation clause. An
        // empty alias gives unqualified names.
        String sTableAliasPt = "";
        if (sTableAlias.length() > 0) {
            sTableAliasPt = sTableAlias + ".";
        }

        // The correlation clause ties a temporary table row to a target row, and it is reused in
        // every subquery and exists clause below. For example, with a retained generated key and
        // alias dim it reads "ETLS_KEY = dim.<key>" followed by a new line and "and ETLS_FROMDATE
        // = dim.<from date>".
        StringBuffer sbWhereClause = new StringBuffer();
        if (hasGeneratedKey) {
            sbWhereClause.append(tempGenKey).append(" = ").append(sTableAliasPt).append(sGeneratedKeyColumnName);
            if (isRetainedKey) {
                sbWhereClause.append("\n").append("and ").append(tempFromDate).append(" = ").append(sTableAliasPt).append(sFromDateColumnName);
            }
        } else {

            // The business key equality comes first. The from date condition is appended on its
            // own indented line.
            sbWhereClause.append(makeAnEqualJoinWhereClause(lBusKeyColumns, usePassThru, "      ", "", sTableAlias, codeSegment, false));
            sbWhereClause.append(codeSegment.getIndentString()).
                append(codeSegment.getIndentString()).
                append(codeSegment.getIndentString()).
                append("and ").
                append(tempFromDate).
                append(" = ").
                append(sTableAliasPt).
                append(sFromDateColumnName);
        }

        //With pass-thru, the work tables are referenced by their temporary table names on the DBMS
        if (usePassThru) {
            codeSegment.addCommentLine("Update the target table using SQL pass-thru");
            
            // In pass-thru, the names are rebuilt from the unquoted forms, which replaces the
            // quoted forms assigned earlier. Quoting is then applied once more below. When there
            // are no type 1 columns, the type 1 unquoted name is empty, but strWorkType1 is not
            // referenced afterwards.
            strWorkNew = getTempTableName(usePassThru, useTempLibrary, targetDBMSType, dbmsNewRcdTblNameUnique);
            strWorkMatch = getTempTableName(usePassThru, useTempLibrary, targetDBMSType, dbmsMatchTblNameUnquoted);
            strWorkClose = getTempTableName(usePassThru, useTempLibrary, targetDBMSType, dbmsTempCloseUnquoted);
            strWorkType1 = getTempTableName(usePassThru, useTempLibrary, targetDBMSType, dbmsType1TblNameUnique);
           
        }
        else {
            codeSegment.addCommentLine("Update the target table");
        }
       
        // Add the quoting if necessary for the work table names.
        if (needsQuotes && usePassThru) {
           
            // Pass-thru names are quoted after getTempTableName so the quoting is applied to the
            // final names.
            strWorkNew = DBMSNamesUtil.getQuotedString(strWorkNew, true);
            strWorkMatch = DBMSNamesUtil.getQuotedString(strWorkMatch, true);
            strWorkClose = DBMSNamesUtil.getQuotedString(strWorkClose, true);
            strWorkType1 = DBMSNamesUtil.getQuotedString(strWorkType1, true);
        }


        ////BEGIN: Build the whole SQL SCD Update
        codeSegment.addSourceCode("proc sql ").addSourceCode(m_sSQLOptions).addSourceCode(";\n").
            indent();

        ////BEGIN: Close existing dimension records
        codeSegment.addCommentLine("Close out existing records");
        // The upload schema stays empty unless pass-thru is used with a configured upload library.
        // SPDS uses the libref, and other DBMSs use the database schema name.
        String uploadSchema = "";
       
        if (usePassThru) {   
       
            if(visualUploadLibrary != null) {
                if(targetTable.getDBMSType().getDBMSTypeName( ).equals("SAS SPDS")) {
                    uploadSchema = uploadLibrary.getLibref();
                }
                else {
                    uploadSchema = uploadLibrary.getDatabaseSchema().getSchemaName();
                }
               
                uploadSchema = DBMSNamesUtil.getQuotedName(uploadSchema, needsQuotes, needsQuotes, usePassThru);
            }        
           
            // The connection uses the upload library engine and options. Every execute block below
            // runs on this connection.
            codeSegment.addSourceCode("connect to " + uploadLibrary.getEngine() + "\n").addSourceCode("( \n").indent();
            codeSegment.addSourceCode(uploadLibrary.getConnectionOptions());
            codeSegment.unIndent().addSourceCode("); \n");
           
            // Through ODBC, SQL Server gets an explicit transaction here. The matching "execute
            // (commit) by ODBC" is generated after the inserts, so the close, load time, type 1
            // and insert statements commit together.
            if(targetTable.getDBMSType() instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType) {
                codeSegment.newLine().addSourceCode("execute (begin transaction) by ODBC;").newLine(2);
            }
           
            // The close step runs only when the &etls_updatecnt macro variable is positive.
            // Otherwise, a %put message is written in the %else branch.
            codeSegment.addSourceCode("%if &etls_updatecnt gt 0 ").addSourceCode("%then\n").addSourceCode("%do;\n\n").
                indent();
            targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
        } else {
            codeSegment.addSourceCode("%if &etls_updatecnt gt 0 ").addSourceCode("%then\n").addSourceCode("%do;\n\n").
                indent();
        }

        codeSegment.indent();
        codeSegment.addSourceCode("update ").addSourceCode(sTargetDSName);
        // Table options are added only in SAS SQL. The pass-thru statement receives none.
        if (sTargetOptions.length() > 0 && !usePassThru ) {
            codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");
        }
        codeSegment.addSourceCode("\n").indent();
        // Teradata pass-thru uses the update ... from form. The close table is named in a from
        // clause and its column is referenced directly after set, so no subquery and no exists
        // clause are generated. The same branch repeats for the load time and type 1 updates.
        if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
            codeSegment.addSourceCode("from ");
            if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
            }
            codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
        }
       
        codeSegment.addSourceCode("set ");
        if (currentIndColumn != null) {
            // The current indicator is set to the closed value in the same statement that sets the
            // to date, so both change together for each matched row.
            codeSegment.addSourceCode(currentIndColumn.getColumnName(needsQuotes, usePassThru)).addSourceCode(" = " +
                                                                                                             currentIndicatorNoValue +
                                                                                                             ",\n");
        }
        codeSegment.addSourceCode(sToDateColumnName);

        if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
            codeSegment.addSourceCode(" = \n");
        }
        else {
            codeSegment.addSourceCode(" = (\n");
        }
        codeSegment.indent();
       
       
        if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
            codeSegment.addSourceCode(tempCloseDate).addSourceCode("\n");
        }
        else {
           
            codeSegment.addSourceCode("select ").addSourceCode(tempCloseDate).addSourceCode("\n").indent();
            codeSegment.addSourceCode("from ");
           
            // In pass-thru, temporary tables are qualified by the upload schema when one is known.
            // For DB2 UNIX/PC with the temporary library, they are qualified by SESSION, the
            // schema that holds DB2 declared temporary tables. Otherwise they are left
            // unqualified. This rule repeats for every reference below.
            if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
            }
            else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                codeSegment.addSourceCode( "SESSION.");
            }
           
            codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
        }
       
       
       
        codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
       
        if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
            codeSegment.addSourceCode(" \n").unIndent().unIndent();
        }
        else {
            // For targets other than Teradata pass-thru, the new value comes from a correlated
            // subquery. The where exists clause limits the update to target rows that have a match
            // in the close table, because a subquery that finds no row would set the column to
            // null on every other row.
            codeSegment.addSourceCode(" )\n").unIndent().unIndent();
            codeSegment.addSourceCode("where exists ( select 1\n").indent().indent().addSourceCode("from ");
           
            if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
            }
            else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                codeSegment.addSourceCode( "SESSION.");
            }   
           
            codeSegment.addSourceCode(strWorkClose).addSourceCode("\n").addSourceCode("where ").addSourceCode(sbWhereClause).
                addSourceCode(")").unIndent().unIndent();
        }
       
        // Pass-thru statements are wrapped in the DBMS execute block. SAS SQL statements end with
        // a semicolon, and &sqlrc is recorded after each one.
        if (usePassThru) {
            targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
        } else {
            codeSegment.addSourceCode(";\n");
            codeSegment.unIndent().genRCSetCall("&sqlrc");
        }

        ////END Close existing dimension records

        ////BEGIN: load time column
        if (sLoadTimeColumnName.length() > 0) {
            // The load time is updated with the same close table and correlation clause as the to
            // date. Only rows that were just closed get the new load time.
            codeSegment.addCommentLine("Update the load time column");

            if (usePassThru) {
                targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
            }
            codeSegment.addSourceCode("update ").addSourceCode(sTargetDSName);
            if (sTargetOptions.length() > 0 && !usePassThru ) {
                codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");
            }
            codeSegment.addSourceCode("\n").indent();
           
            if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                codeSegment.addSourceCode("from ");
                if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                    codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                }
                codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
            }
           
            codeSegment.addSourceCode("set ").addSourceCode(sLoadTimeColumnName);
           
            if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                codeSegment.addSourceCode(" = \n");
            }
            else {
                codeSegment.addSourceCode(" = (\n");
            }
           
           
            codeSegment.indent();
           
            if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                codeSegment.addSourceCode(tempLoadTime).addSourceCode("\n");
            }
            else {
           
                codeSegment.addSourceCode("select ").addSourceCode(tempLoadTime).addSourceCode("\n").indent();
                codeSegment.addSourceCode("from ");
               
                if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                    codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                }
                else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                    codeSegment.addSourceCode( "SESSION.");
                } 
                codeSegment.addSourceCode(strWorkClose).addSourceCode("\n");
            }
           
            codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
            if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                codeSegment.addSourceCode(" \n").unIndent().unIndent();
            }
            else {
           
                codeSegment.addSourceCode(" )\n").unIndent().unIndent();
                codeSegment.addSourceCode("where exists ( select 1 \n").indent().indent().addSourceCode("from ");
                if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                    codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                }
                else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                    codeSegment.addSourceCode( "SESSION.");
                } 
               
                codeSegment.addSourceCode(strWorkClose).addSourceCode("\n").addSourceCode("where ").addSourceCode(sbWhereClause).
                    addSourceCode(")").unIndent().unIndent();
            }

            if (usePassThru) {
                targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
            } else {
                codeSegment.addSourceCode(";\n\n");
                codeSegment.genRCSetCall("&sqlrc");
            }
        }
        ////END: load time column

        codeSegment.unIndent().unIndent().unIndent().
            addSourceCode("%end;\n").
            addSourceCode("%else %do;\n\n").
            indent().
            genPercentPutStatement("No records on target table were closed.");
        codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n");

        ////BEGIN: Type 1 column update
        if (lType1Columns != null && lType1Columns.size() > 0) {
            // One update is generated per type 1 column, each with its own subquery, and only when
            // &etls_type1cnt is positive. In pass-thru, every column gets its own execute block.
            codeSegment.addCommentLine("Update the the type 1 column").addSourceCode("%if &etls_type1cnt gt 0 ").
                addSourceCode("%then\n").addSourceCode("%do;\n\n").indent();

            for (int index = 0; index < lType1Columns.size(); index++) {
                IColumn column = (IColumn)lType1Columns.get(index);
                String sColumnName = "";
                if (usePassThru) {
                    targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
                    // The second argument selects the pass-thru form of the column name.
                    sColumnName = column.getColumnName(needsQuotes, true);
                } else {
                    sColumnName = column.getColumnName(needsQuotes, false);
                }

                codeSegment.addSourceCode("update ").addSourceCode(sTargetDSName);
                if (sTargetOptions.length() > 0 && !usePassThru ) {
                    codeSegment.addSourceCode("\n(").addSourceCode(sTargetOptions).addSourceCode(")");
                }
                codeSegment.addSourceCode("\n").indent();
               
                if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                    codeSegment.addSourceCode("from ");
                   
                    if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                        codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                    }
                    codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
                }
               
                codeSegment.addSourceCode("set ").addSourceCode(sColumnName);
               
                if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                    codeSegment.addSourceCode(" = \n");
                }
                else {
                    codeSegment.addSourceCode(" = (\n");
                }
                                                                              
                codeSegment.indent();
                if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                    //for TERADATA only, this use TABLENAME.COLUMN_NAME format
                    codeSegment.addSourceCode(strWorkType1).addSourceCode(".").addSourceCode( sColumnName).addSourceCode("\n");
                }
                else {
                    codeSegment.addSourceCode("select ").addSourceCode(sColumnName).addSourceCode("\n").indent();
                    codeSegment.addSourceCode("from ");
                   
                    if(usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                        codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                    }
                    else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                        codeSegment.addSourceCode( "SESSION.");
                    }               
                    codeSegment.addSourceCode(strWorkType1).addSourceCode("\n");
                }
                codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause);
                if(usePassThru && engine.equalsIgnoreCase("TERADATA")) {
                    codeSegment.addSourceCode(" \n").unIndent().unIndent();
                }
                else {
                    codeSegment.addSourceCode(" )\n").unIndent().unIndent();
                    codeSegment.addSourceCode("where exists ( select 1 \n").indent().indent().addSourceCode("from ");
                    if (usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0 ) {
                        codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
                    }
                    else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
                        codeSegment.addSourceCode( "SESSION.");
                    }
                   
                    codeSegment.addSourceCode(strWorkType1).addSourceCode("\n").addSourceCode("where ").
                        addSourceCode(sbWhereClause).addSourceCode(")").unIndent().unIndent();
                }


                if (usePassThru) {
                    targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
                } else {
                    codeSegment.addSourceCode(";\n\n");
                    codeSegment.genRCSetCall("&sqlrc");
                }

            }

            codeSegment.unIndent().unIndent().unIndent().
                addSourceCode("%end;\n").
                addSourceCode("%else %do;\n\n").
                indent().
                genPercentPutStatement("No type1 updates were made to target table.");

            codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n");
        }

        ////END: Type 1 column update

        String selectList = codeSegment.makeColumnList(targetTable, true, "      ", usePassThru, ",", "", needsQuotes, "");
        // Both lists are built from the target table columns. They are shared by the
        // matching-record insert and the new-record insert.
        String colList = codeSegment.makeColumnList(targetTable, false, "      ", usePassThru, ",", "", needsQuotes, "");

        ////BEGIN: Insert the new matching dimension records 
        codeSegment.addCommentLine("Insert the new matching records").addSourceCode("%if &etls_matchcnt gt 0 ").
            addSourceCode("%then\n").addSourceCode("%do;\n\n").indent();
        // The matching records are inserted only when &etls_matchcnt is positive, and this block
        // writes no %else message. The new-record insert below uses &etls_newcnt.
        if (usePassThru) {
            targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
        }
        codeSegment.addSourceCode("insert into ").addSourceCode(sTargetDSName).addSourceCode("\n").indent().
            addSourceCode("( ");
        if (sTargetOptions.length() > 0 && !usePassThru ) {
            codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions).addSourceCode(",\n");
        }
        codeSegment.addSourceCode(colList).addSourceCode(" )\n\n");

        codeSegment.addSourceCode("Select ").addSourceCode(selectList).addSourceCode("\n").addSourceCode("from ");
       

        if (usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0) {
                    codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
        }
        else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
            codeSegment.addSourceCode( "SESSION.");
        }
       
        codeSegment.addSourceCode(strWorkMatch).unIndent();


        if (usePassThru) {
            targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
        } else {
            codeSegment.addSourceCode(";\n\n");
            codeSegment.genRCSetCall("&sqlrc");
        }
        codeSegment.unIndent().addSourceCode("%end;\n\n");

        ////END: Insert the new matching dimension records 

        ////BEGIN: Insert the new dimension records 
        codeSegment.addCommentLine("Insert the new dimension records").addSourceCode("%if &etls_newcnt gt 0 ").
            addSourceCode("%then\n").addSourceCode("%do;\n\n").indent();
        if (usePassThru) {
            targetDBMSType.genExecuteBegin(codeSegment, targetTable, "");
        }
        codeSegment.addSourceCode("insert into ").addSourceCode(sTargetDSName).addSourceCode("\n").indent().
            addSourceCode("( ");
        if (sTargetOptions.length() > 0 && !usePassThru ) {
            codeSegment.addSourceCode("\n").addSourceCode(sTargetOptions).addSourceCode(",\n");
        }
        codeSegment.addSourceCode(colList).addSourceCode(" )\n\n");

        codeSegment.addSourceCode("select ").addSourceCode(selectList).addSourceCode("\n").addSourceCode("from ");

        if (usePassThru && visualUploadLibrary != null && uploadSchema.length() > 0) {
            codeSegment.addSourceCode(uploadSchema).addSourceCode(".");
        }
        else if (usePassThru && useTempLibrary && targetDBMSType instanceof DB2UNXPCType) {
            codeSegment.addSourceCode( "SESSION.");
        } 

        codeSegment.addSourceCode(strWorkNew).unIndent();


        if (usePassThru) {
            targetDBMSType.genExecuteEnd(codeSegment, targetTable, "");
        } else {
            codeSegment.addSourceCode(";\n\n");
            codeSegment.genRCSetCall("&sqlrc");
        }

        codeSegment.unIndent().addSourceCode("%end;\n").addSourceCode("%else %do;\n\n").indent();

        codeSegment.
            genPercentPutStatement("No new dimension records were added to target table.");

        codeSegment.addSourceCode("\n").unIndent().addSourceCode("%end;\n\n");



        ////END: Insert the new dimension records 


        if (usePassThru) {
            // The explicit ODBC commit pairs with the begin transaction issued after connecting.
            // All other DBMS types use their default commit.
            if(targetDBMSType instanceof ODBCSQLSVRType || targetTable.getDBMSType() instanceof ODBCSQLSVRPCType) {
                targetDBMSType.genExecuteCommit(codeSegment, targetTable, "execute (commit) by ODBC;");               
            }
            else {
                targetDBMSType.genExecuteCommit(codeSegment, targetTable, "");
            }   
            codeSegment.newLine( );
            // Disconnect follows the commit so the pass-thru work is committed first.
            targetDBMSType.genDisconnect(codeSegment, targetTable);
        }


        // Ends the proc sql step opened before the close step.
        codeSegment.unIndent().addSourceCode("quit;\n\n");

        ////BEGIN: Delete the temporary work tables on DBMS using pass-through
        if (usePassThru) {
        	
            // The DBMS temporary tables are deleted unconditionally, unlike the SAS work tables
            // below, which are kept when &etls_debug is not 0.
            lDeleteWorkTables.add(delWorkClose);
            lDeleteWorkTables.add(delWorkMatch);
            lDeleteWorkTables.add(delWorkNew);
            if (lType1Columns != null && lType1Columns.size() > 0) {
                lDeleteWorkTables.add(delWorkType1);
                }
            codeSegment.addCommentLine("Delete the work tables").genTableDelete(lDeleteWorkTables);
            
            //Delete the libname "etlstmp" after the work tables have been deleted. 
            if(visualUploadLibrary == null && useTempLibrary) {
                codeSegment.addCommentLine("Clear the temporary upload library").addSourceCode("libname ").addSourceCode("etlstmp").addSourceCode(" clear;\n\n");    
            }
            
        }
        ////END: Delete the temporary work tables on DBMS using pass-through

        ////BEGIN: Delete the work tables on SAS
        lDeleteWorkTables.clear();
        // The list is cleared and reused for the SAS work tables. Their deletion is generated in
        // both the pass-thru and SAS modes.
        lDeleteWorkTables.add("work." + "etls_newrcds");
        lDeleteWorkTables.add("work." + "etls_match");
        lDeleteWorkTables.add("work." + "etls_close");
        if (lType1Columns != null && lType1Columns.size() > 0) {
            lDeleteWorkTables.add("work." + "etls_type1");
        }
        codeSegment.addCommentLine("Delete the work tables").addSourceCode("%if &etls_debug eq 0 %then\n").addSourceCode("%do;\n\n").
            indent().genTableDelete(lDeleteWorkTables).unIndent().addSourceCode("%end;\n\n");
        ////END: Delete the work tables on SAS

        ////END: Build the whole SQL SCD Update
    }
    protected void genUpdateUsingModify(List lKeyColumns,
            String sGenKeyColumnName, String sFromDateColumnName,
            String sToDateColumnName, String sCurrentIndColumnName,
            String sLoadTimeColumnName, String sTargetDSName, 
            boolean bHasFromDateRename, boolean bIsVersionUpdate, List lType1Columns,
            ICodeSegment codeSegment, String currentIndicatorYesValue, String currentIndicatorNoValue)
    {
    
        // The first data target is cast to IPhysicalTable, so a target of any other type fails
        // here with a ClassCastException.
        IPhysicalTable targetTable = (IPhysicalTable)getDataTargets()[0];
        
        StringBuffer sTbl_opts = new StringBuffer();               
        ITransformTableOptions targetOptions = getTableOptionObject(targetTable,false);
        sTbl_opts.append(targetOptions.getTableOptions(true, codeSegment.getCurrentServer()));
        
        // Table options for modify, without the ENCRYPT option
        StringBuffer modifyTableOptions = new StringBuffer();
        // The modify steps get a copy of the target options with ENCRYPT removed.
        // modifyTableOptions stays empty when there is no option model or no ENCRYPT definition,
        // and then the modify statement is written with no options.
        PhysicalTablePromptModelCollection c = targetOptions.getOptionModel();
        if(c != null)
        {
          IPromptDefinitionValue v = c.findDefinition("ENCRYPT");
          List lSources = new ArrayList(Arrays.asList(c.getDefinitions()));
          if(v != null)
          {
            lSources.remove(v);
            IPromptDefinitionValue[] defsList = (IPromptDefinitionValue[])lSources.toArray(new IPromptDefinitionValue[lSources.size()]);
            modifyTableOptions.append(targetOptions.getTableOptions(true, null, null, codeSegment.getCurrentServer(),defsList));
          }
        }

        // Determine if any of the key columns have an index defined.
        // If so the modify done needs to be on the keys, not the by clause.
        List indexList = targetTable.getIndexesList();
        // sIndexName keeps the name of the last index checked even when none matched. It is only
        // emitted when wasIndexFound is true.
        String sIndexName = "";
        boolean wasIndexFound = false;
        // An index is used only if it has exactly as many columns as there are key columns and
        // every one of its columns is a key column. Columns are compared by object identity, not
        // by name.
        for(int i=0; i < indexList.size(); i++)
        {
            IIndex index = (IIndex)indexList.get(i);
            sIndexName = index.getName();
            List colList = index.getColumnsList();
            int idxSize = colList.size();
            int keySize = lKeyColumns.size();
            //Check the number of columns defined by the index matches the number of keycolumns
            if (idxSize == keySize)
            {
                //Now make sure the columns are the same as the key columns
                for(int j=0; j < idxSize; j++)
                {
                    boolean wasColumnFound = false;
                    IColumn column = (IColumn)colList.get(j);
                    for(int k=0; k < keySize; k++)
                    {
                        IColumn keyColumn = (IColumn)lKeyColumns.get(k);
                        if (keyColumn == column)       
                        {
                            wasColumnFound = true;
                            break;
                        }
                    }
                    if (!wasColumnFound)
                         break;
                    if (wasColumnFound)
                        wasColumnFound = false;
                    // This is reached only when every index column before it was found among the
                    // keys. With no key columns the inner loop never runs, so no index is ever
                    // chosen.
                    if (j == keySize -1)   //all index columns are key columns, so use the index as the key
                        wasIndexFound = true;
                }
                if (wasIndexFound)
                {
                    break;      //break out of index for
                }
            }
        }
        //first close out dead records and handle changing columns if required
        if (isTrackChangesByDates() || (sCurrentIndColumnName != null && sCurrentIndColumnName.length() > 0))
        {
            String byList = codeSegment.makeColumnList(lKeyColumns,"   ",
                    codeSegment.isQuoting());
            StringBuffer rename = new StringBuffer();
            // This maps the work columns onto the target names. With gen key "SK" and a from-date
            // rename to "FROM_DT", it yields " (rename = (ETLS_KEY = SK\nETLS_FROMDATE =
            // FROM_DT))". With no gen key, only ETLS_FROMDATE is renamed. sGenKeyColumnName must
            // not be null.
            if(sGenKeyColumnName.length() > 0)
            {
                if(bHasFromDateRename)
                {
                   rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("\n"); 
                   rename.append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
                }
                else
                    rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("))");  
            }else
                rename.append(" (rename = (").append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
            
           				  codeSegment
			.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n")
			.indent().addSourceCode("data ")
			.addSourceCode(sTargetDSName);

            codeSegment.addSourceCode(";\n\n").indent();           

            // With a matching index, each close record is read with SET and its target row is
            // fetched through KEY= with /unique. Without one, MODIFY matches work.etls_close
            // against the target BY the key columns, and updatemode=nomissingcheck lets missing
            // values in the close records overwrite target values.
            if(wasIndexFound)
            {
			codeSegment.addSourceCode("set ").addSourceCode("work.etls_close")
                    .addSourceCode("\n").addSourceCode(rename)
                    .addSourceCode(";\n\n")
                    .addSourceCode("modify ").addSourceCode(sTargetDSName).addSourceCode("\n");           
            if((modifyTableOptions != null) && (modifyTableOptions.length() > 0))
                 codeSegment.addSourceCode(modifyTableOptions).newLine();
            
            codeSegment.indent()
                   .addSourceCode("key = ").addSourceCode(sIndexName)
                   .addSourceCode(" / unique;\n\n")
                   .unIndent();               
            }
            else
            {                                    
            codeSegment.addSourceCode("modify ").addSourceCode(sTargetDSName).addSourceCode("\n");           
            if((modifyTableOptions != null) && (modifyTableOptions.length() > 0))
                 codeSegment.addSourceCode(modifyTableOptions).newLine();
            
            codeSegment.indent()
                    .addSourceCode("work.etls_close").addSourceCode("\n")
                    .addSourceCode(rename).addSourceCode("\n updatemode=nomissingcheck;\n\n")
                .unIndent().addSourceCode("by ").addSourceCode(byList)
                    .addSourceCode(";\n\n");          
            }
            // The to-date is set only when a column name is given. sLoadTimeColumnName must be
            // non-null, because its length is read.
            if(sToDateColumnName != null)
                codeSegment.addSourceCode(sToDateColumnName)
                           .addSourceCode(" = ").addSourceCode("ETLS_CLSDATE")
                           .addSourceCode(";\n\n");
            if(sCurrentIndColumnName != null && sCurrentIndColumnName.length() > 0)
                codeSegment.addSourceCode(sCurrentIndColumnName)
                           .addSourceCode(" = "+currentIndicatorNoValue + ";\n\n");
            if(sLoadTimeColumnName.length() > 0)
                codeSegment.addSourceCode(sLoadTimeColumnName)
                    .addSourceCode(" = ").addSourceCode("ETLS_LOADTIME")
                    .addSourceCode(";\n\n");
            // Only rows whose lookup succeeded are replaced. Resetting _iorc_ and _error_ keeps an
            // unmatched close record from leaving the step in error.
            codeSegment
            	.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n")
            	.indent().addSourceCode("replace;\n\n")
            	.unIndent().addSourceCode("_iorc_ = 0; \n_error_ = 0;\n\n")
                .unIndent().addSourceCode("run;\n\n")    
                .genRCSetCall("&syserr").unIndent()
                .addSourceCode("%end;\n%else %do;\n\n")
                .indent().genPercentPutStatement("No records were closed on target table.").addSourceCode("\n")
                .unIndent().addSourceCode("%end;\n\n");
        }
        
        // Apply any type 1 column updates if they exist
        if(lType1Columns != null && lType1Columns.size() > 0)
        {          
            genType1ColumnnsModifyStep(lType1Columns,lKeyColumns,sGenKeyColumnName,sFromDateColumnName,sLoadTimeColumnName,sTargetDSName,sIndexName,bHasFromDateRename,codeSegment);           
        }
         
        codeSegment.addSectionComment("Append the new records and matching datasets");
        
        //Next append matching records if any
		codeSegment
			.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n")
			.indent().addSourceCode("proc append base = ")
			.addSourceCode(sTargetDSName).addSourceCode("\n")
            .addSourceCode(sTbl_opts)
            .addSourceCode("\n").indent()
			.addSourceCode("data = ").addSourceCode("work.etls_match")
			.addSourceCode(" force;\n").unIndent()
			.addSourceCode("run;\n\n").genRCSetCall("&syserr", true).unIndent()
			.addSourceCode("%end;\n");
        // The %else branch is written only for version updates. Otherwise the match %if has no
        // else and nothing is logged when there are no matches.
        if(bIsVersionUpdate)
        {
            codeSegment
                .addSourceCode("%else %do;\n\n")
                .indent().genPercentPutStatement("Append the new records and matching datasets").addSourceCode("\n")
                .unIndent().addSourceCode("%end;\n\n");                    
        }
        
        //Finally append the new records if any
		codeSegment
			.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n")
			.indent().addSourceCode("proc append base = ")
			.addSourceCode(sTargetDSName)
            .addSourceCode("\n")
            .addSourceCode(sTbl_opts)
            .addSourceCode("\n").indent()
			.addSourceCode("data = ").addSourceCode("work.etls_newrcds")
			.addSourceCode(" force;\n").unIndent()
			.addSourceCode("run;\n\n").genRCSetCall("&syserr").unIndent()
			.addSourceCode("%end;\n%else %do;\n\n")
			.indent().genPercentPutStatement("No new dimension records were added to target table.").addSourceCode("\n")
			.unIndent().addSourceCode("%end;\n\n");
            
    }
    
    /**
     * Type 1 updates always match on the BY key columns and never use an index, even when
     * genUpdateUsingModify found one. Only the load-time column is stamped here; dates and the
     * current indicator are left unchanged.
     */
    protected void genType1ColumnnsModifyStep(List lType1Columns,List lKeyColumns,
            String sGenKeyColumnName, String sFromDateColumnName,
            String sLoadTimeColumnName,String sTargetDSName,String sIndexName,
            boolean bHasFromDateRename, ICodeSegment codeSegment)
    {
        IPhysicalTable target = getTargetTable(); 
        
        StringBuffer sTbl_opts = new StringBuffer();               
        ITransformTableOptions targetOptions = getTableOptionObject(target,false);
        sTbl_opts.append(targetOptions.getTableOptions(true, codeSegment.getCurrentServer()));
        
        // Table options for modify, without the ENCRYPT option
        StringBuffer modifyTableOptions = new StringBuffer();
        PhysicalTablePromptModelCollection c = targetOptions.getOptionModel();
        if(c != null)
        {
          IPromptDefinitionValue v = c.findDefinition("ENCRYPT");
          List lSources = new ArrayList(Arrays.asList(c.getDefinitions()));
          if(v != null)
          {
            lSources.remove(v);
            IPromptDefinitionValue[] defsList = (IPromptDefinitionValue[])lSources.toArray(new IPromptDefinitionValue[lSources.size()]);
            modifyTableOptions.append(targetOptions.getTableOptions(true, null, null, codeSegment.getCurrentServer(), defsList));
          }
        }

        // The BY list follows the order of lKeyColumns.
        String byList = codeSegment.makeColumnList(lKeyColumns,"   ",codeSegment.isQuoting());
		
        StringBuffer rename = new StringBuffer();
        if(sGenKeyColumnName.length() > 0)
        {
            if(bHasFromDateRename)
            {
               rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("\n"); 
               rename.append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
            }
            else
                rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("))");  
        }else
            rename.append(" (rename = (").append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
        
        //Update the type 1 columns of the target if any update records exist
		codeSegment
			.addSourceCode("%if &etls_type1cnt gt 0 %then\n%do;\n\n")
			.indent().addSourceCode("data ")
			.addSourceCode(sTargetDSName);

        codeSegment.addSourceCode(";\n\n").indent();           
 
        // The MODIFY with BY assumes work.etls_type1 carries the key columns under their target
        // names.
        codeSegment.addSourceCode("modify ").addSourceCode(sTargetDSName).addSourceCode("\n");           
        if((modifyTableOptions != null) && (modifyTableOptions.length() > 0))
            codeSegment.addSourceCode(modifyTableOptions).newLine();
        
        codeSegment.indent()
                .addSourceCode("work.etls_type1").addSourceCode("\n")
                .addSourceCode(rename).addSourceCode("\n updatemode=nomissingcheck;\n\n")
            .unIndent().addSourceCode("by ").addSourceCode(byList)
                .addSourceCode(";\n\n");          
            
            if(sLoadTimeColumnName.length() > 0)
                codeSegment.addSourceCode(sLoadTimeColumnName)
                    .addSourceCode(" = ").addSourceCode("ETLS_LOADTIME")
                    .addSourceCode(";\n\n");
            codeSegment
            	.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n")
            	.indent().addSourceCode("replace;\n\n")
            	.unIndent().addSourceCode("_iorc_ = 0; \n_error_ = 0;\n\n")
                .unIndent().addSourceCode("run;\n\n")    
                .genRCSetCall("&syserr").unIndent()
                .addSourceCode("%end;\n%else %do;\n\n")
                .indent().genPercentPutStatement("No target table type 1 update records were found.").addSourceCode("\n")
                .unIndent().addSourceCode("%end;\n\n");
    }
	/*
 * Base for SCD loaders. It generates SAS code that rebuilds the cross-reference table from the
 * target's current rows, using either SAS steps or SQL pass-through.
 */

    /**
     * Adds source code to update the cross-reference table.
     * 
     * @param sTargetEngine
     *            The DBMS type of the table to which inserted rows will be
     *            written if the table is located in a DBMS library.
     * @param sTargetDSName
     *            The two-level table name of the target table for slowly
     *            changing dimension processing.
     * @param xrefTable
     *            The cross-references table
     * @param lBusKeyColumnList
     *            A list containing the field names involved in the selection of
     *            the slowly changing records.
     * @param currentIndColumn
     *            The flag field which tells what is the current record of all
     *            records having the same key.
     * @param versNumColumn
     *            The name of the column containing the version number of the
     *            record.
     * @param bHasDigestValue
     *            True if the table has a unique value column
     * @param bUsePassThru
     *            Whether special code checking is done to handle SQL pass-
     *            through processes.
     * @param sDigestValues
     *            A String containing either a unique value column name or the
     *            string "compute" which triggers calculation of the value when
     *            necessary.
     * @param lPrimaryKeyList
     *            The list of primary key columns
     * @param codeSegment
     *            The active code segment for this transform
     * @param currentIndicatorYesValue
     *            The yes value for the current indicator column
     * @param currentIndicatorNoValue
     *            The no value for the current indicator column
     * @throws CodegenException
     * 
     * @see com.ralnoro.etl.models.data.IColumn
     * @see com.ralnoro.etl.models.data.IPhysicalTable
     * @see com.ralnoro.etl.models.job.ICodeSegment
     */
    protected void genUpdateXrefTable( final String sTargetEngine, final String sTargetDSName,
            final IPhysicalTable xrefTable,
            final List lBusKeyColumnList, final IColumn currentIndColumn, final IColumn versNumColumn,
            final boolean bHasDigestValue, final boolean bUsePassThru,
            final String sDigestValues, final List lPrimaryKeyList, final ICodeSegment codeSegment,
            final String currentIndicatorYesValue, final String currentIndicatorNoValue )
                throws MdException, RemoteException, BadLibraryDefinitionException, ServerException,
                BadServerDefinitionException, CodegenException {

        // The table name is quoted as the server and pass-through mode require. In pass-through it
        // is written inside the DBMS statement.
        final String xrefDSName = xrefTable.getFullNameQuotedAsNeeded( codeSegment, bUsePassThru );
        final ILibrary library = xrefTable.getCodeGenLibrary( codeSegment.getCurrentServer() );
        IDBMSType xrefDBMSType = xrefTable.getDBMSType();
        final boolean needsQuotes = codeSegment.isQuoting();

        // get the columns from the x-ref table
        final IColumn[] xrefColumns = xrefTable.getColumns();

        // build and write out the logic to delete records from x-ref table
        final String byBusKey = codeSegment.makeColumnList(
                        lBusKeyColumnList, "      ", needsQuotes );
        // Every row of the cross-reference table is deleted first, so the load below rebuilds it
        // from scratch rather than merging into existing rows.
        xrefDBMSType.deleteAllRows( codeSegment, xrefTable, true );

        // Do not use generate code to generate work.etls_temp table
        // when reading a SAS dataset unless index is to be used or
        // in the case of non-star schema loader that requires checksum col.
        if ( bHasDigestValue &&
             ( !sTargetEngine.equals( "BASE" ) || sTargetEngine.equals( "BASE" ) &&
               isUseIndexIfReadingSasds() ) ) {

            // This branch runs when a digest value exists and the target is not BASE, or it is
            // BASE with an index in use. The && binds tighter than ||, so the second test is "BASE
            // and use index".
            String sPrimaryKeyList = "";
            if ( lPrimaryKeyList.size() > 0 ) {
                sPrimaryKeyList = codeSegment.makeColumnList( lPrimaryKeyList,
                               "      ", needsQuotes );
            }

            IColumn sFromDateCol = null;
            if ( isTrackChangesByDates() ) {
                sFromDateCol = getFromDateColumn();
            }

            // Digest values are computed while reading the target and written to
            // work.etls_tempxref. The insert step below loads the cross-reference table from
            // there.
            genDigestValue( sDigestValues, sTargetDSName, "work.etls_tempxref",
                                sPrimaryKeyList, lBusKeyColumnList, currentIndColumn,
                                versNumColumn, sFromDateCol, getToDateColumn(), false,
                                codeSegment, false, "", true );

        }
        else {

            // Include read table options (ie: drop variable specification)
            // on reading from the target table to ensure that
            // variable changes to target table propagate through
            final IPhysicalTable target = getTargetTable();
            // The target's read options, such as drop lists, are applied so column changes on the
            // target carry through to the work table.
            final String sTargetReadOnlyOptions = target.getReadTableOptions( true );

            if ( currentIndColumn != null ) {
                // With a current indicator column, only rows flagged with the yes value are
                // copied. Those are the current version of each key.
                codeSegment.addSourceCode( "data " )
                    .addSourceCode( "work.etls_tempxref" )
                    .addSourceCode( ";\n" )
                    .indent()
                    .addSourceCode( "set " )
                    .addSourceCode( sTargetDSName )
                    .addSourceCode( " " )
                    .addSourceCode( sTargetReadOnlyOptions )
                        .addSourceCode( ";\n" )
                    .addSourceCode( "where " )
                    .addSourceCode( currentIndColumn.getColumnName( codeSegment ) )
                        .addSourceCode( " eq " +
                                                    currentIndicatorYesValue + ";\n" )
                    .unIndent()
                    .addSourceCode( "run;\n\n" );
            }
            else {
                // Without a current indicator, the current row per key is found by sorting and
                // taking the last row of each key group.
                codeSegment.addCommentLine( "Sort target table" )
                           .addSourceCode( "proc sort data = " )
                           .addSourceCode( sTargetDSName )
                           .addSourceCode( " " )
                           .addSourceCode( sTargetReadOnlyOptions )
                           .indent()
                           .addSourceCode( "\nout = " )
                           .addSourceCode( "work.etls_tempxref" )
                           .addSourceCode( ";\n" )
                           .addSourceCode( "by " )
                           .addSourceCode( byBusKey )
                           .addSourceCode( " " );

                String savedColumnName = "";
                if ( versNumColumn != null ) {
                    savedColumnName = versNumColumn.getColumnName( codeSegment );
                }
                else {
                    // With no version number column, m_toDateColumn must be set, or this throws
                    // NullPointerException.
                    savedColumnName = m_toDateColumn.getColumnName( codeSegment );
                }
                    // The sort is by business key and then by version number or to-date. So the
                    // last row of each key group is the newest, and the next data step keeps
                    // exactly that row.
                    codeSegment.addSourceCode( savedColumnName )
                               .addSourceCode( ";\n" )
                           .unIndent()
                           .addSourceCode( "run;\n\n" )
                           .genRCSetCall( "&syserr" );

                // lBusKeyColumnList must hold at least one column. An empty list makes get(-1)
                // throw IndexOutOfBoundsException.
                final IColumn lastBKColumn = (IColumn)lBusKeyColumnList
                                .get( lBusKeyColumnList.size() - 1 );
                codeSegment.addCommentLine(
                                "Get the last key variable in each set of keys" )
                    .addSourceCode( "data " )
                    .addSourceCode( "work.etls_tempxref" )
                    .addSourceCode( "; \n" )
                    .indent()
                    .addSourceCode( "set " )
                    .addSourceCode( "work.etls_tempxref" )
                    .addSourceCode( ";\n" )
                    .addSourceCode( "by " )
                    .addSourceCode( byBusKey )
                    .addSourceCode( ";\n" );

                if ( !needsQuotes ) {
                    codeSegment.addSourceCode( "if last." )
                        .addSourceCode( lastBKColumn.getColumnName( false ) )
                        .addSourceCode( ";\n" );
                }
                else {
                    // With quoting on, the FIRST./LAST. variable is written as a name literal,
                    // such as "last.Cust Id"n, so column names with blanks or special characters
                    // still resolve.
                    codeSegment.addSourceCode( "if \"last." )
                        .addSourceCode( lastBKColumn.getColumnName( false, false ) )
                        .addSourceCode( "\"n;" + "\n" );
                }
                // Two unIndents are needed: one closes the "if last." indent and one closes the
                // data step indent opened above.
                codeSegment.indent()
                    .addSourceCode( "output;\n" )
                    .unIndent()
                    .unIndent()
                    .addSourceCode( "run;\n\n" )
                    .genRCSetCall( "&syserr" );
            }

            // Append the unique value column to the the new records
            if ( bHasDigestValue ) {
                // This adds the digest column to the work table produced by either path above.
                genDigestValue( sDigestValues, "work.etls_tempxref",
                                "work.etls_tempxref", codeSegment, false, "" );
            }
        }

        // build and write out logic to populate x-ref table
        codeSegment.addCommentLine( "Load the cross-reference table" );

        String strWorkTable = "";
        final String engine = library.getEngine();

        // For a SAS cross-reference table, proc append is used. The keep list limits the appended
        // columns to those of the cross-reference table, and force lets the append run when the
        // structures differ.
        if (xrefDBMSType instanceof SASType) {
            final String keepList = codeSegment.makeColumnList(
                    xrefTable, false, "   ", false, " ",
                            "", needsQuotes, "" );
            codeSegment.addSectionComment( "Append the new records and matching datasets" )
                .addSourceCode( "proc append base = " )
                    .addSourceCode( xrefDSName )
                    .addSourceCode( "\n" )
                .indent()
                .addSourceCode( "data = " )
                    .addSourceCode( "work.etls_tempxref" )
                    .addSourceCode( "\n(keep = " )
                    .addSourceCode( keepList )
                    .addSourceCode( ")\nforce;\n" )
                .unIndent()
                .addSourceCode( "run;\n\n" ).genRCSetCall( "&syserr", true );
            // The work table is kept when etls_debug is 2 or higher, so it can be inspected.
            codeSegment.addSourceCode(
                    "%if &etls_debug lt 2 %then\n" )
                .addSourceCode( "%do;\n\n" )
                .indent()
                .genTableDelete( "work.etls_tempxref" )
                .unIndent()
                .addSourceCode( "%end;\n\n" );
        }
        else {
            ILibrary uploadLibrary = getRunTimeUploadLibrary( bUsePassThru, codeSegment, library );
                final ILibrary visualUploadLibrary = getUploadLibrary();
                String uploadLibref = "";
            String sasTempTable = "";
            String ptTempTable = "";
            String dbmsXrefTblNameUnquoted = "";
            if ( bUsePassThru ) {
                dbmsXrefTblNameUnquoted = codeSegment.getUniqueWorkTableName(100);

                                sasTempTable = dbmsXrefTblNameUnquoted;
                    if ( needsQuotes ) {
                    sasTempTable =
                        DBMSNamesUtil.getQuotedString( sasTempTable, false );
                }

                // A temporary etlstmp libname is generated only when no upload library is set. It
                // is cleared again after the insert.
                if ( visualUploadLibrary == null && useTempLibrary(codeSegment) ) {
                    genDBMSTempTableLibname( xrefTable, codeSegment );
                }

                                if ( visualUploadLibrary != null ) {
                                    uploadLibref = uploadLibrary.getLibref();
                                }
            codeSegment.addSourceCode( "proc sql;\n" )
                .indent()
                .addSourceCode( "create table " );
                                // The uploaded table is created through either the temporary
                                // etlstmp libref or the upload library's libref. The delete below
                                // must use the same choice.
                                if ( visualUploadLibrary == null ) {
                    codeSegment.addSourceCode( "etlstmp" );
                                }
                                else {
                                    codeSegment.addSourceCode( uploadLibref );
                                }
                codeSegment.addSourceCode( "." )
                           .addSourceCode( sasTempTable );

                codeSegment.addSourceCode( " as\n" )
                    .indent()
                    .addSourceCode( "Select * from " )
                    .addSourceCode( "work.etls_tempxref" )
                    .addSourceCode( ";\n" )
                    .unIndent()
                    .unIndent()
                    .addSourceCode( "quit;\n" )
                    .genRCSetCall( "&sqlrc" );

                                if ( needsQuotes ) {
                        ptTempTable = DBMSNamesUtil.getQuotedString(
                                dbmsXrefTblNameUnquoted, true );
                    }
                    else {
                        ptTempTable = sasTempTable;
                    }

                strWorkTable = ptTempTable;

                    // In pass-through the insert reads the uploaded copy of work.etls_tempxref
                    // under the name from getTempTableName. That name is double-quoted when
                    // quoting is on.
                    strWorkTable = getTempTableName( bUsePassThru,
                                    useTempLibrary( codeSegment ),
                                    xrefDBMSType, dbmsXrefTblNameUnquoted );
                    if ( needsQuotes ) {
                        strWorkTable =
                            DBMSNamesUtil.getQuotedString( strWorkTable, true );
                }
            }
            else {
                    // Without pass-through, the SQL insert reads the work table directly.
                    strWorkTable = "work.etls_tempxref";
            }

            codeSegment.addSourceCode( "proc sql " )
                    .addSourceCode( m_sSQLOptions )
                    .addSourceCode( ";\n" )
                    .indent();

            String uploadSchema = "";
                    if ( bUsePassThru ) {
                    if ( visualUploadLibrary != null ) {
                        // For SAS SPDS the upload library's libref acts as the schema. For other
                        // DBMSs the schema name comes from the library's database schema.
                        if ( xrefTable.getDBMSType().getDBMSTypeName().equals(
                                        "SAS SPDS" ) ) {
                                               uploadSchema = uploadLibrary.getLibref();
                        }
                        else {
                                               uploadSchema = uploadLibrary.getDatabaseSchema()
                                                                           .getSchemaName();
                        }
                    }

                    genConnectStatement( codeSegment, xrefTable );

                            // SQL Server reached through ODBC gets an explicit begin transaction.
                            // It is paired with the "execute (commit) by ODBC;" passed to
                            // genExecuteCommit below.
                            if ( ( xrefTable.getDBMSType() instanceof ODBCSQLSVRType )
                                || ( xrefTable.getDBMSType() instanceof ODBCSQLSVRPCType )
                        ) {
                        codeSegment.newLine()
                            .addSourceCode( "execute (begin transaction) by " +
                                                "ODBC;" )
                            .newLine( 2 );
                    }

                    // genExecuteBegin opens the pass-through execute block and genExecuteEnd
                    // closes it below. The insert text must stay between them, so no ";" is
                    // written in the pass-through case.
                    xrefDBMSType.genExecuteBegin( codeSegment, xrefTable, "" );
            }

            codeSegment.addSourceCode( "insert into " )
                    .addSourceCode( xrefDSName )
                    .addSourceCode( "\n" )
                    .indent();

                // column list for the target table
                    final String colList = codeSegment.makeColumnList( Arrays
                            .asList( xrefColumns ), false, "   ", bUsePassThru,
                        ",", "", codeSegment.isQuoting(), "", false );

                    // column list for the select clause which is built
                    // from the x-ref table's columns
                    final String selectList = codeSegment.makeColumnList( Arrays
                            .asList( xrefColumns ), true, "   ", bUsePassThru,
                        ",", "", codeSegment.isQuoting(), "", false );

            codeSegment.addSourceCode( "( " ).addSourceCode( colList )
                    .addSourceCode( ")" + "\n\n" ).addSourceCode( "select " )
                    .addSourceCode( selectList )
                    .unIndent()
                    .addSourceCode( " from " );

                    if ( ( bUsePassThru ) && ( visualUploadLibrary != null )
                         && ( uploadSchema.length() > 0 )
                    ) {
                        codeSegment.addSourceCode( uploadSchema )
                        .addSourceCode( "." );
            }
            // Note if temporary libname is used for DB2 databases add SESSION.
            else {
                    // DB2 temporary tables are declared in the SESSION schema, which matches the
                    // SCHEMA=SESSION rewrite in genDBMSTempTableLibname. The prefix is added only
                    // when pass-through uses the temporary library and no upload schema was
                    // written.
                    if ( ( bUsePassThru ) && useTempLibrary( codeSegment )
                     && ( engine.startsWith( "DB2" ) )) {
                            codeSegment.addSourceCode( "SESSION." );
            }
            }

            codeSegment.addSourceCode( strWorkTable );

            if ( bUsePassThru ) {
                    xrefDBMSType.genExecuteEnd( codeSegment, xrefTable, "" );

                            // This must match the begin-transaction test above. Otherwise a begin
                            // would lack its commit, or a commit would lack its begin.
                            if ( ( xrefDBMSType instanceof ODBCSQLSVRType )
                                || ( xrefTable.getDBMSType() instanceof ODBCSQLSVRPCType ) ) {
                        xrefDBMSType.genExecuteCommit( codeSegment, xrefTable,
                           "execute (commit) by ODBC;" );
                    }
                    else {
                        xrefDBMSType.genExecuteCommit( codeSegment, xrefTable, "" );
                    }

                    //disconnect
                    codeSegment.newLine();
                    xrefDBMSType.genDisconnect( codeSegment, xrefTable );
            }
            else {
                    // Without pass-through, the insert is a plain SAS SQL statement and needs its
                    // own terminator.
                    codeSegment.addSourceCode( ";\n" );
            }

            codeSegment.unIndent().addSourceCode( "quit;\n\n" ).genRCSetCall(
                    "&sqlrc" );

                    if ( bUsePassThru ) {
                String delTable = "";
                    // The same libref that created the uploaded table is used to delete it.
                    if ( visualUploadLibrary == null ) {
                    delTable = "etlstmp." + sasTempTable;
                }
                else {
                    delTable = uploadLibref + "." + sasTempTable;
                }

                codeSegment.addCommentLine( "Delete the uploaded temporary table" ).
                        genTableDelete( delTable );

                if ( visualUploadLibrary == null && useTempLibrary( codeSegment )) {
                    codeSegment.addCommentLine( "Clear the temporary upload library" )
                        .addSourceCode( "libname " ).addSourceCode( "etlstmp" )
                        .addSourceCode( " clear;\n\n" );

                }
                else if ( visualUploadLibrary != null &&
                                      visualUploadLibrary != library ) {
                    codeSegment.addCommentLine( "Clear the temporary upload library" )
                        .addSourceCode( "libname " ).addSourceCode( uploadLibref )
                        .addSourceCode( " clear;\n\n" );
                }
            }

            // The work table is removed at the end of every DBMS path unless debugging keeps it.
            codeSegment.addCommentLine( "Delete the work tables" )
                    .addSourceCode( "%if &etls_debug lt 2 %then\n" )
                    .addSourceCode( "%do;\n\n" )
                    .indent();

            codeSegment.genTableDelete( "work.etls_tempxref" );
            codeSegment.unIndent().addSourceCode( "%end;\n\n" );
        }
    }

    /**
     * Generates the SAS libname statement to connect to the temporary tables
     * database if the target table is in a DBMS library.
     * 
     * @param targetTable
     *            The target table for this transform
     * @param codeSegment
     *            Content in the code segment is appended (add gen code - new
     *            line, comment line, indent, unindent) and finally returned.
     * @return Content in the code segment after the libname statement is added.
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException
     */
    protected ICodeSegment genDBMSTempTableLibname( IPhysicalTable targetTable,
            ICodeSegment codeSegment ) throws RemoteException, MdException,
            BadServerDefinitionException, BadLibraryDefinitionException,
            CodegenException, ServerException {

        // Generates a libname named etlstmp that points at the target library's DBMS with
        // temporary tables turned on. The metadata store is disposed in the finally block even
        // when generation fails.
        final ILibrary library = targetTable.getCodeGenLibrary( codeSegment.getCurrentServer() );

        final MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
        MdObjectStore store = factory.createObjectStore( null, "AbstractSCDTransform: Store" );

        try {
            library.getEngine();
            final String libRef = library.getLibref();

            String code = "";
            IDBMSType dbmsType = targetTable.getDBMSType();

            // SAS SPDS takes its libname statement straight from the library. Other engines
            // rebuild it from metadata with the connection properties added.
            if ( dbmsType.getDBMSTypeName().equals( "SAS SPDS" )) {
                  code = library.getLibnameStatement();
            }
            else {
                SASLibrary sasLibrary =  addTempProperties( factory, store, library );

                code = getLibnameStatement( sasLibrary );
            }

            if ( ( dbmsType instanceof DB2OS390Type ) ||
                 ( dbmsType instanceof DB2UNXPCType ) ) {

                final String schemaName = targetTable.getDBMSType().getSchemaName(
                                codeSegment.getCurrentServer(), targetTable, false );

                final String schemaOld = "SCHEMA=" + schemaName;
                final String schemaNew = "SCHEMA=SESSION";
                // replaceAll treats schemaOld as a regular expression and rewrites every
                // occurrence. For example, "SCHEMA=SALES" becomes "SCHEMA=SESSION".
                code = code.replaceAll( schemaOld, schemaNew );
            }

            codeSegment.addCommentLine( "Generate the temporary table " +
                                        "libname statement" );

            // Only the first whole-word occurrence of the libref is replaced, which renames the
            // declared libref. For example, "libname mylib db2 ... ;" becomes "libname etlstmp db2 ... ;".
            code = code.replaceFirst( "\\b" + Pattern.quote( libRef ) + "\\b", "etlstmp" );
            // The option is inserted just before the last semicolon: replace(i, i, s) inserts
            // without removing anything. For example, "libname etlstmp x;" becomes "libname
            // etlstmp x DBMSTEMP=YES;". If the statement has no semicolon, the index is -1 and
            // StringBuffer.replace throws StringIndexOutOfBoundsException.
            int lastSemiColon = code.lastIndexOf( ";" );
            StringBuffer sbCode = new StringBuffer();

            sbCode.append( code );

            if ( dbmsType.getDBMSTypeName().equals( "SAS SPDS" )) {
                // SPDS uses TEMP=YES, while the other DBMS engines use DBMSTEMP=YES.
                sbCode.replace( lastSemiColon, lastSemiColon, " TEMP=YES" );
            }
            else {
                sbCode.replace( lastSemiColon, lastSemiColon, " DBMSTEMP=YES" );
            }

            codeSegment.addSourceCode( sbCode.toString() );
            codeSegment.newLine();
        } finally {
            store.dispose();
        }

        return codeSegment;
    }

    /**
     * Method that adds the temporary properties to the library definition.
     * These additional properties are necessary when generating libname
     * statements using LibraryUtil's getAccessPath() method. These two temporary
     * properties are connection ond connection group.
     * <ul>
     * <li>SASClientConnection
     * <li>PropertyType
     * <li>Property
     * <li>SASLibrary
     * </ul>
     * 
     * @param factory
     * @param store
     * @param library
     * @return SASLibrary in which connection and connection group properties
     *         are added.
     * @throws MdException
     * @throws RemoteException
     */
    private SASLibrary addTempProperties( MdFactory factory,
            MdObjectStore store, ILibrary library)
                throws MdException, RemoteException {

        // Builds a metadata copy of the library with a CONNECTION property added and, for
        // INFORMIX, a CONNECTION_GROUP property added. All new objects are created in the caller's
        // store, which the caller disposes after use.
        final String connPropName = "CONNECTION";
        final String connGrpPropName = "CONNECTION_GROUP";
        boolean hasConnection = false;
        boolean hasConnectionGroup = false;

        List existingProps = library.getOptionsList();

        // Existing options are matched case-insensitively. A property the library already defines
        // is not added a second time.
        for ( int i = 0; i < existingProps.size(); i++ ) {
            IProperty prop = (IProperty)existingProps.get( i );
            if ( "CONNECTION".equalsIgnoreCase( prop.getPropertyName() ) ) {
                hasConnection = true;
            }
            if ( "CONNECTION_GROUP".equalsIgnoreCase( prop.getPropertyName() ) ) {
                hasConnectionGroup = true;
            }
        }

        // The library must have a connection, or the lookup of its name below throws
        // NullPointerException.
        ISASClientConnection connection = library.getLibraryConnection();
        String engine = library.getEngine();

        SASLibrary sasLibrary = (SASLibrary) factory.createComplexMetadataObject(
                                                store, library.getName(),
                                                library.getOMRType(),
                                                library.getID() );

        sasLibrary = (SASLibrary)Workspace.getMdFactory().getOMIUtil()
                            .getMetadataAllDepths( sasLibrary,
                            null, null, "", 8 );

        SASClientConnection sasConnection = (SASClientConnection)
                            factory.createComplexMetadataObject( store,
                            connection.getName(), connection.getOMRType(),
                            connection.getID() );

        sasConnection = (SASClientConnection)Workspace.getMdFactory().getOMIUtil()
                .getMetadataAllDepths( sasConnection, null, null, "",
                8 );
        // The new property objects are created in the same repository as the connection.
        String fqid = sasConnection.getRepositoryID();

        if ( !hasConnection ) {
            Property connProp = (Property) Workspace.getMdFactory().
                            createComplexMetadataObject( store,
                            "Type of connection", "Property", fqid );

           PropertyType propType = (PropertyType) Workspace.getMdFactory()
                        .createComplexMetadataObject( store,
                        "Srring", "PropertyType", fqid);

            // 12 is java.sql.Types.VARCHAR, which makes the property a character value.
            propType.setSQLType( 12); // SQL type for Character or String
            connProp.setOwningType( propType );

            connProp.setPropertyName( connPropName );
            connProp.setDelimiter( "=" );
            // GLOBAL is the value written for CONNECTION when the library does not set one.
            connProp.setDefaultValue( "GLOBAL" );
            connProp.setSQLType( 12); // SQL type for Character or String
            connProp.setAssociatedObject( sasConnection );
        }

        // Only INFORMIX gets a connection group. ETLSGRP is the value used when none is defined.
        if ( "INFORMIX".equalsIgnoreCase( engine ) && ( !hasConnectionGroup )) {
            Property connGrpProp = (Property) Workspace.getMdFactory().
                                createComplexMetadataObject( store,
                                    "Connection group name", "Property", fqid );

            PropertyType propGrpType = (PropertyType) Workspace.getMdFactory()
                        .createComplexMetadataObject( store,
                        "Srring", "PropertyType", fqid);

            propGrpType.setSQLType( 12 ); // SQL type for Character or String
            connGrpProp.setOwningType( propGrpType );

            connGrpProp.setPropertyName( connGrpPropName );
            connGrpProp.setDelimiter( "=" );
            connGrpProp.setDefaultValue( "ETLSGRP" );
            connGrpProp.setAssociatedObject( sasConnection );
        }

        return sasLibrary;
    }


    /**
     * Generates the SAS connect statement to connect to the temporary tables
     * database if the target table is in a DBMS library.
     * 
     * @param targetTable
     *            The target table for this transform
     * @param codeSegment
     *            Content in the code segment is appended (add gen code - new
     *            line, comment line, indent, unindent) and finally returned.
     * @return Content in the code segment after the connect statement is added.
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException
     */
    protected ICodeSegment genConnectStatement( ICodeSegment codeSegment,
        IPhysicalTable targetTable ) throws RemoteException, MdException,
        BadServerDefinitionException, BadLibraryDefinitionException,
        CodegenException, ServerException {

        // Writes a "connect to <engine> ( ... );" statement from the library's connection options
        // plus any DBMS-specific extras. Each non-empty part goes on its own line.
        final ILibrary library = targetTable.getCodeGenLibrary( codeSegment.getCurrentServer() );

        MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();

        final MdObjectStore store = factory.createObjectStore( null, "AbstractSCDTransform: Store" );

        try {
            SASLibrary sasLibrary =  addTempProperties( factory, store, library );

            String connectStmt = LibraryUtil.getConnectionOptions( sasLibrary );

            String additional = library.getDBMSType().getAdditionalConnectionOptions(
                                                    library, connectStmt );

            final StringBuffer code = new StringBuffer();

            if ( connectStmt != null && connectStmt.length() > 0 ) {
                code.append( connectStmt + "\n" );
            }
            if ( additional != null && additional.length() > 0 ) {
                code.append( additional + "\n" );
            }

            // code is never null here, so the connect statement is always written. If both option
            // strings are empty, the parentheses are empty.
            if (code != null) {

                codeSegment.addSourceCode( "connect to " + library.getEngine() +
                                           "\n" )
                           .addSourceCode( "( \n" )
                           .indent();

                codeSegment.addSourceCode( code );

                codeSegment.unIndent().addSourceCode( "); " + "\n\n" );
            }
        } finally {
            store.dispose();
        }

        return codeSegment;
    }

    /**
     * The access path from LibraryUtil serves as the full libname statement that
     * genDBMSTempTableLibname then edits.
     */
    private String getLibnameStatement( SASLibrary mdoLibrary ) throws RemoteException, MdException {
        return LibraryUtil.getAccessPath( mdoLibrary );
    }
	/*
 * Shared code generation for SCD loaders that stage matched, new, closed and type 1 rows in
 * temporary tables before the target is updated.
 */

	/**
	 * Writes SAS code that creates an empty DBMS copy of the target's columns and appends either
	 * the matched rows (work.etls_match) or the new rows (work.etls_newrcds) to it.
	 */
	protected void genDBMSTempMatchOrNewRecordsTable(String sWorkTableName, boolean isMatchTable, ILibrary uploadLibrary,
			ICodeSegment codeSegment) throws MdException, RemoteException, CodegenException,
			BadLibraryDefinitionException {
		// The table name is quoted before it is joined to the libref, so the quotes cover only the
		// member name.
		if (codeSegment.isQuoting()) {
			sWorkTableName = DBMSNamesUtil
					.getQuotedString(sWorkTableName, false);
		}
		// The first data target must be a physical table, otherwise the cast fails.
		IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];

		IColumn[] lCols = targetTable.getColumns();
		StringBuffer sbAllColumns = new StringBuffer();
		StringBuffer sbIsNullColumns = new StringBuffer();
		sbIsNullColumns.append(" (DBNULL=(");
		boolean hasNullColumns = false;

		boolean bGenerateFormatsInformats = true;
		bGenerateFormatsInformats = isFormatGenerationEnabled();

		for (int i = 0; i < lCols.length; i++) {
			IColumn column = lCols[i];
			boolean isNull = column.isNullable();
			// Only columns that reject nulls are listed, each as "name = NO" inside the DBNULL
			// option, so the DBMS table keeps the target's NOT NULL rules.
			if (!isNull) {
				hasNullColumns = true;
				String columnName = column
						.getColumnName(codeSegment, false);
				sbIsNullColumns.append(columnName).append(" = NO \n    ");
			}
			sbAllColumns
					.append("   ")
					.append(column.getAttribStatement(codeSegment
							.isQuoting(), true, bGenerateFormatsInformats,
							bGenerateFormatsInformats, true));
		}

		sbIsNullColumns.append("))");

		StringBuffer sbDBMSTemp = new StringBuffer();
		// A missing upload library falls back to the etlstmp libref.
		if (uploadLibrary == null) {
			sbDBMSTemp.append("etlstmp");
		} else {
			sbDBMSTemp.append(uploadLibrary.getLibref());
		}
		sbDBMSTemp.append(".").append(sWorkTableName);
		String workTable = "";
		if (isMatchTable) {
			workTable = "work.etls_match";
			// The whole step runs only when the macro count of matched rows is above zero; the %do
			// opened here is closed by the %end after the append.
			codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();
		} else {
			workTable = "work.etls_newrcds";
			codeSegment.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n").indent();
		}

		List delWorkTableList = new ArrayList();
		String dbmsTempTable = sbDBMSTemp.toString();
		delWorkTableList.add(dbmsTempTable);
		// The old table is deleted first so the data step rebuilds it with the current column
		// layout instead of appending to stale rows.
		codeSegment.addCommentLine("Delete the work table").genTableDelete(delWorkTableList);

		codeSegment.addSourceCode("data ").addSourceCode(sbDBMSTemp);
		// The DBNULL option is written only when at least one column was listed, so an empty
		// "DBNULL=(" list never reaches the generated code.
		if (hasNullColumns) {
			codeSegment.addSourceCode(sbIsNullColumns);
		}
		// The attrib statements followed by stop create the table with the target's column layout
		// but no rows; proc append then fills it.
		codeSegment.addSourceCode(";\n").indent().addSourceCode(
				sbAllColumns).addSourceCode("stop;\n").unIndent()
				.addSourceCode("run;\n\n").genRCSetCall("&syserr");

		codeSegment.addSectionComment("Append the records into the temporary table").addSourceCode(
				"proc append base = ").addSourceCode(sbDBMSTemp).addSourceCode(
				"\n");

		if (uploadLibrary != null && isUseBulkload()) {
			codeSegment.addSourceCode("(").addSourceCode("BULKLOAD=YES");
			if (uploadLibrary.getDBMSType() instanceof DB2UNXPCType) {
				codeSegment.addSourceCode(" ").addSourceCode(
						"BL_METHOD=CLILOAD");
			}
			codeSegment.addSourceCode(")\n");
		}

		// FORCE lets proc append run even when the work table's columns differ from the base
		// table's.
		codeSegment.indent().addSourceCode("data = ").addSourceCode(workTable)
				.addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n")
				.genRCSetCall("&syserr", true).unIndent().addSourceCode("%end;\n\n");
	}

	/**
	 * Writes code that loads the rows to close from work.etls_close into a temporary table named
	 * sWorkCloseTableName.
	 */
	protected void genDBMSTempCloseTable(String sWorkCloseTableName, List lBusKeyColumns, ILibrary uploadLibrary,
			boolean bHasGeneratedKey, boolean bIsRetainedKey, ICodeSegment codeSegment) throws RemoteException,
			MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException,
			ServerException {
		// With an upload library, a work table is built from the key columns and moved into that
		// library. Without one, a SAS data step builds the table in etlstmp.
		if (uploadLibrary != null) {
			IWorkTable table = createTempUpdateWorklTable("ETLS_CLOSE",
					lBusKeyColumns, bHasGeneratedKey, bIsRetainedKey,
					new ArrayList());
			boolean usePassThru = isSQLPassThruEnabled(uploadLibrary);
			boolean useTempLibrary = useTempLibrary(codeSegment);

			IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];
			IDBMSType targetTableDBMSType = target.getDBMSType();
			String tempTableName = getTempTableName(usePassThru,
					useTempLibrary, targetTableDBMSType, sWorkCloseTableName);
			target.getFullNameQuotedAsNeeded(codeSegment);
			List bulkloadOptions = new ArrayList();
			// Bulk loading is requested only through the upload library; DB2 targets also get
			// BL_METHOD=CLILOAD.
			if (isUseBulkload()) {
				bulkloadOptions.add("BULKLOAD=YES");
				if (uploadLibrary.getDBMSType() instanceof DB2UNXPCType) {
					bulkloadOptions.add("BL_METHOD=CLILOAD");
				}
			}
			table.moveTableToLibrary(codeSegment, uploadLibrary, true, bulkloadOptions, target.isCaseSensitive(),
					target.isSpecialCharacters(), sWorkCloseTableName, useTempLibrary, usePassThru, tempTableName);

			// The moved work table is registered so that it is removed later with the other
			// temporary objects.
			addToDeletedObjects(table);
		} else {
			if (codeSegment.isQuoting()) {
				sWorkCloseTableName = DBMSNamesUtil
						.getQuotedString(sWorkCloseTableName, false);
			}
			String tempGenKey = "";
			String tempCloseDate = "";
			String tempFromDate = "";
			String tempLoadTime = "";
			if (codeSegment.isQuoting()) {
				tempGenKey = DBMSNamesUtil.getQuotedString(
						"ETLS_KEY", false);
				tempCloseDate = DBMSNamesUtil
						.getQuotedString("ETLS_CLSDATE", false);
				tempFromDate = DBMSNamesUtil
						.getQuotedString("ETLS_FROMDATE", false);
				tempLoadTime = DBMSNamesUtil
						.getQuotedString("ETLS_LOADTIME", false);
			} else {
				tempGenKey = "ETLS_KEY";
				tempCloseDate = "ETLS_CLSDATE";
				tempFromDate = "ETLS_FROMDATE";
				tempLoadTime = "ETLS_LOADTIME";
			}

			String wrkClose = "etlstmp." + sWorkCloseTableName;

			StringBuffer sbTempLoadTime = new StringBuffer();
			if (getLoadTimeColumn() != null) {
				sbTempLoadTime.append("attrib ").append(tempLoadTime)
						.append(" length=8");
				String sLoadtimeFormat = getLoadTimeColumn()
						.getFormat();
				// getFormat and getInformat must return non-null values; an empty string leaves
				// out the format or informat clause.
				if (sLoadtimeFormat.length() > 0) {
					sbTempLoadTime.append(" format = ").append(
							sLoadtimeFormat);
				}
				String sLoadtimeInformat = getLoadTimeColumn()
						.getInformat();
				if (sLoadtimeInformat.length() > 0) {
					sbTempLoadTime.append(" informat = ").append(
							sLoadtimeInformat);
				}
				sbTempLoadTime.append(";\n");
			}

			StringBuffer sbTempCloseDate = new StringBuffer();
			// This buffer holds only the format, informat and closing semicolon; the "attrib
			// ETLS_CLSDATE length=8" prefix is added where it is written out, and only when a
			// to-date column exists.
			if (m_toDateColumn != null) {
				String sToDateFormat = m_toDateColumn.getFormat();
				if (sToDateFormat.length() > 0) {
					sbTempCloseDate.append(" format = ").append(
							sToDateFormat);
				}
				String sToDateInformat = m_toDateColumn.getInformat();
				if (sToDateInformat.length() > 0) {
					sbTempCloseDate.append(" informat = ").append(
							sToDateInformat);
				}
			}
			sbTempCloseDate.append(";\n");

			StringBuffer sbTempFromDate = new StringBuffer();
			// The from-date attrib is built only when changes are tracked by dates; otherwise the
			// buffer stays empty and writing it adds nothing.
			if ((m_fromDateColumn != null) && isTrackChangesByDates()) {
				sbTempFromDate.append("attrib ").append(tempFromDate);
				sbTempFromDate.append(" length=8");
				String sFromDateFormat = m_fromDateColumn.getFormat();
				if (sFromDateFormat.length() > 0) {
					sbTempFromDate.append(" format = ").append(
							sFromDateFormat);
				}
				String sFromDateInformat = m_fromDateColumn
						.getInformat();
				if (sFromDateInformat.length() > 0) {
					sbTempFromDate.append(" informat = ").append(
							sFromDateInformat);
				}
				sbTempFromDate.append(";\n");
			}

			// Runs only when the macro count of rows to close is above zero.
			codeSegment
					.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();
			codeSegment.addSourceCode("data ").addSourceCode(wrkClose)
					.addSourceCode(";\n").indent();
			// With a generated key, the table holds the 8-byte numeric ETLS_KEY, plus the from
			// date only for a retained key. Without one, it holds every business key column
			// followed by the from date.
			if (bHasGeneratedKey) {
				codeSegment.addSourceCode("attrib ").addSourceCode(
						tempGenKey).addSourceCode(" length=8;\n");
				if (bIsRetainedKey) {
					codeSegment.addSourceCode(sbTempFromDate);
				}
			} else {
				boolean bGenerateFormatsInformats = true;
				bGenerateFormatsInformats = isFormatGenerationEnabled();

				for (int i = 0; i < lBusKeyColumns.size(); i++) {
					IColumn keyColumn = (IColumn) lBusKeyColumns.get(i);
					codeSegment.addSourceCode(keyColumn
							.getAttribStatement(codeSegment.isQuoting(), true,
									bGenerateFormatsInformats, bGenerateFormatsInformats, true));
				}
				codeSegment.addSourceCode(sbTempFromDate);
			}

			if (m_toDateColumn != null) {
				codeSegment.addSourceCode("attrib ").addSourceCode(
						tempCloseDate).addSourceCode(" length=8")
						.addSourceCode(sbTempCloseDate);
			}
			codeSegment.addSourceCode(sbTempLoadTime);

			codeSegment.addSourceCode("stop;\n").unIndent().addSourceCode(
					"run;\n\n").genRCSetCall("&syserr");

			codeSegment.addSectionComment("Append the records into the temporary table").addSourceCode(
					"proc append base = ").addSourceCode(wrkClose)
					.addSourceCode("\n").indent()
					.addSourceCode("data = ").addSourceCode("work.etls_close")
					.addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n")
					.genRCSetCall("&syserr", true).unIndent()
					.addSourceCode("%end;\n\n");
		}
	}

	/**
	 * Writes code that loads the type 1 update rows from work.etls_type1 into a temporary table,
	 * with the key columns, optional from date, type 1 columns and optional load time.
	 */
	protected void genDBMSTempType1Table(String sWorkType1TableName, List lBusKeyColumns, ILibrary uploadLibrary,
			boolean bHasGeneratedKey, boolean bIsRetainedKey, List lType1Columns, ICodeSegment codeSegment)
			throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
			CodegenException, ServerException {
		boolean bGenerateFormatsInformats = true;
		bGenerateFormatsInformats = isFormatGenerationEnabled();

		if (uploadLibrary != null) {
			IWorkTable table = createTempUpdateWorklTable("ETLS_TYPE1",
					lBusKeyColumns, bHasGeneratedKey, bIsRetainedKey,
					lType1Columns);
			boolean usePassThru = isSQLPassThruEnabled(uploadLibrary);
			boolean useTempLibrary = useTempLibrary(codeSegment);
			IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];
			IDBMSType targetTableDBMSType = target.getDBMSType();
			String tempTableName = getTempTableName(usePassThru,
					useTempLibrary, targetTableDBMSType, sWorkType1TableName);
			List bulkloadOptions = new ArrayList();
			if (isUseBulkload()) {
				bulkloadOptions.add("BULKLOAD=YES");
				if (uploadLibrary.getDBMSType() instanceof DB2UNXPCType) {
					bulkloadOptions.add("BL_METHOD=CLILOAD");
				}
			}

			table.moveTableToLibrary(codeSegment, uploadLibrary, true, bulkloadOptions, target.isCaseSensitive(),
					target.isSpecialCharacters(), sWorkType1TableName, useTempLibrary, usePassThru, tempTableName);
			addToDeletedObjects(table);
		} else {
			if (codeSegment.isQuoting()) {
				sWorkType1TableName = DBMSNamesUtil
						.getQuotedString(sWorkType1TableName, false);
			}

			String tempGenKey = "";
			String tempFromDate = "";
			String tempLoadTime = "";
			if (codeSegment.isQuoting()) {
				tempGenKey = DBMSNamesUtil.getQuotedString(
						"ETLS_KEY", false);
				tempFromDate = DBMSNamesUtil
						.getQuotedString("ETLS_FROMDATE", false);
				tempLoadTime = DBMSNamesUtil
						.getQuotedString("ETLS_LOADTIME", false);
			} else {
				tempGenKey = "ETLS_KEY";
				tempFromDate = "ETLS_FROMDATE";
				tempLoadTime = "ETLS_LOADTIME";
			}
			String wrkType1 = "";
			if (uploadLibrary == null) {
				wrkType1 = "etlstmp." + sWorkType1TableName;
			} else {
				wrkType1 = uploadLibrary.getLibref() + "."
						+ sWorkType1TableName;
			}

			StringBuffer sbTempLoadTime = new StringBuffer();
			if (getLoadTimeColumn() != null) {
				sbTempLoadTime.append("attrib ").append(tempLoadTime)
						.append(" length=8");
				String sLoadtimeFormat = getLoadTimeColumn()
						.getFormat();
				if (sLoadtimeFormat.length() > 0) {
					sbTempLoadTime.append(" format = ").append(
							sLoadtimeFormat);
				}
				String sLoadtimeInformat = getLoadTimeColumn()
						.getInformat();
				if (sLoadtimeInformat.length() > 0) {
					sbTempLoadTime.append(" informat = ").append(
							sLoadtimeInformat);
				}
				sbTempLoadTime.append(";\n");
			}

			StringBuffer sbTempFromDate = new StringBuffer();
			if ((m_fromDateColumn != null) && isTrackChangesByDates()) {
				sbTempFromDate.append("attrib ").append(tempFromDate);
				sbTempFromDate.append(" length=8");
				String sFromDateFormat = m_fromDateColumn.getFormat();
				if (sFromDateFormat.length() > 0) {
					sbTempFromDate.append(" format = ").append(
							sFromDateFormat);
				}
				String sFromDateInformat = m_fromDateColumn
						.getInformat();
				if (sFromDateInformat.length() > 0) {
					sbTempFromDate.append(" informat = ").append(
							sFromDateInformat);
				}
				sbTempFromDate.append(";\n");
			}

			// Runs only when the macro count of type 1 rows is above zero.
			codeSegment.addSourceCode(
					"%if &etls_type1cnt gt 0 %then\n%do;\n\n").indent();
			codeSegment.addSourceCode("data ").addSourceCode(wrkType1)
					.addSourceCode(";\n").indent();
			if (bHasGeneratedKey) {
				codeSegment.addSourceCode("attrib ").addSourceCode(
						tempGenKey).addSourceCode(" length=8;\n");
				if (bIsRetainedKey) {
					codeSegment.addSourceCode(sbTempFromDate);
				}
			} else {
				for (int i = 0; i < lBusKeyColumns.size(); i++) {
					IColumn keyColumn = (IColumn) lBusKeyColumns.get(i);
					codeSegment.addSourceCode(keyColumn
							.getAttribStatement(codeSegment.isQuoting(), true,
									bGenerateFormatsInformats, bGenerateFormatsInformats, true));
				}
				codeSegment.addSourceCode(sbTempFromDate);
			}
			// Type 1 columns come after the key and from-date columns, so their attrib statements
			// fix their order in the table.
			for (int index = 0; index < lType1Columns.size(); index++) {
				IColumn column = (IColumn) lType1Columns.get(index);
				codeSegment.addSourceCode(column
						.getAttribStatement(codeSegment.isQuoting(), true, bGenerateFormatsInformats,
								bGenerateFormatsInformats, true));
			}
			codeSegment.addSourceCode(sbTempLoadTime);

			codeSegment.addSourceCode("stop;\n").unIndent().addSourceCode(
					"run;\n\n").genRCSetCall("&syserr");

			codeSegment.addSectionComment("Append the records into the temporary table").addSourceCode(
					"proc append base = ").addSourceCode(wrkType1)
					.addSourceCode("\n").indent()
					.addSourceCode("data = ").addSourceCode("work.etls_type1")
					.addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n")
					.genRCSetCall("&syserr", true).unIndent()
					.addSourceCode("%end;\n\n");
		}
	}
	
    
    	// builds a temporary update work table; model events and undo support are suspended meanwhile
		protected IWorkTable createTempUpdateWorklTable(String sTableName, List lBusKeyColumns, boolean bHasGeneratedKey, 
		                                                boolean bIsRetainedKey, List lAdditionalColumns) {  
			// The previous flags are captured before being switched off so that the finally block
			// can restore them exactly as they were, even when a step below throws.
			boolean startmodelevents = getModel().isModelEventsEnabled();
			boolean oriundotracking = getModel().isUndoSupported();
			// Model events and undo tracking stay off while the work table is built, so none of
			// its construction steps fires model events or is recorded for undo.
			getModel().setModelEventsEnabled(false);
			getModel().setUndoSupported(false);
			try {
				IWorkTable worktbl = getModel().getObjectFactory().createNewWorkTable(getID());
    		     worktbl.setCompressed(false);  //do not compress work tables

				worktbl.setEncrypted(false);  //do not encrypt work tables
              	worktbl.setSASTableName(sTableName);

          		// This requires the first data target to be an IPhysicalTable. The work table
          		// copies its case sensitivity and special-character setting so that column and
          		// table names follow the same naming rules as the target.
          		IPhysicalTable  maintbl = (IPhysicalTable)getDataTargets()[0];  
          		worktbl.setCaseSensitive(  maintbl.isCaseSensitive() );			   
          		worktbl.setSpecialCharacters(  maintbl.isSpecialCharacters() );			    

				IIndex ix = null;
				// The index is created only when the temp-update-table index option is on. It
				// receives only the key columns and ETLS_FROMDATE; the to-date, additional and
				// load time columns are never indexed.
				if( m_bTempUpdateTblIndex )
				{
					ix = getModel().getObjectFactory().createNewIndex(getID());
					worktbl.getIndexesList().add(ix);	
				}	 		    	  

        		IColumn  c;
				
        		// With a generated key, the table gets ETLS_KEY (type 1, length 8, not nullable),
        		// followed by ETLS_FROMDATE only when the key is retained. Without one, it gets
        		// copies of every business key column followed by ETLS_FROMDATE. Both paths
        		// deep-copy m_fromDateColumn when they add ETLS_FROMDATE, so that column must be
        		// set beforehand.
        		if(bHasGeneratedKey)
				{
					c =getModel().getObjectFactory().createNewColumn(getID());
					c.setName("ETLS_KEY");
					c.setLength(8);
					c.setType(1);
					c.setNullable(false);
					worktbl.addColumn(c);
					if( ix!=null ) ix.getColumnsList().add( c );
					if( bIsRetainedKey )
					{
							c =getModel().getObjectFactory().createNewColumn(getID());
							m_fromDateColumn.deepCopy(c);
							c.setName("ETLS_FROMDATE");
							worktbl.addColumn(c);   	      
				    		if( ix!=null ) ix.getColumnsList().add( c );
					}
				} 
				else
				{
					// An empty business key list leaves ETLS_FROMDATE as the only key column.
					for (int i=0 ; i<lBusKeyColumns.size() ; i++)
					{
							IColumn col=(IColumn)lBusKeyColumns.get(i);
							c = getModel().getObjectFactory().createNewColumn(getID());
							col.deepCopy(c);
							worktbl.addColumn(c);   	      
				    		if( ix!=null ) ix.getColumnsList().add( c );
					}//end-of-for

					c =getModel().getObjectFactory().createNewColumn(getID());
					m_fromDateColumn.deepCopy(c);
					c.setName("ETLS_FROMDATE");
					worktbl.addColumn(c);
					if( ix!=null ) ix.getColumnsList().add( c );
				}//end-of-if-else 		    		

if( ix!=null )
{	          		
  // For SAS tables, a one-column index takes the name of that column, and any other index is named
  // SCDIndex. For other DBMS types, the name is SCDIDX_ followed by a number, for example
  // SCDIDX_4217.
  if( maintbl.getDBMSType() instanceof SASType )
  {
	  if( ix.getColumnsList().size()==1 )
	  {
	  	IColumn gixcol = ix.getColumns()[0];
	  	ix.setName( gixcol.getName() ); //propose index name from TempUpdateTable's column name
	  }
	  else ix.setName( "SCDIndex" );
  }
  else 
  {
	  StringBuffer sbIndexName = new StringBuffer();
	  // nextInt(99999) returns 0 to 99998, so adding 1 gives 1 to 99999.
	  int num = rand.nextInt(99999)+1;   //randomly numbered indexes from 1 to 99999
  	  sbIndexName.append( "SCDIDX" );
  	  sbIndexName.append( "_" ); 
  	  sbIndexName.append( num );
	  ix.setName( sbIndexName.toString() );
  }
}
  	              
        	//add the to-date as the last column for this temp update table
        	if (this.m_toDateColumn!=null && isTrackChangesByDates() && !sTableName.equalsIgnoreCase("ETLS_TYPE1"))
        	{
        		c = getModel().getObjectFactory().createNewColumn(getID());
        		m_toDateColumn.deepCopy(c);
        		if (sTableName.equalsIgnoreCase("ETLS_CLOSE")) c.setName("ETLS_CLSDATE");
        		else c.setName("ETLS_TODATE");
        		worktbl.addColumn(c);   	      
        	}
                       
			// Additional columns are deep-copied in list order. An empty list adds nothing.
			for(int i=0;i<lAdditionalColumns.size();i++)
				{
          	IColumn oricol=(IColumn)lAdditionalColumns.get(i);
					c = getModel().getObjectFactory().createNewColumn(getID());
					oricol.deepCopy(c);
					worktbl.addColumn(c);   	      
				}//end-of-for
							  		
				// The load time column, when present, is always the last column.
				if (this.getLoadTimeColumn()!=null)
				{
							//rename the load time column in the temp table to ETLS_LOADTIME always
					IColumn oricol =this.getLoadTimeColumn();  
					c = getModel().getObjectFactory().createNewColumn(getID());
					oricol.deepCopy(c);
					c.setName("ETLS_LOADTIME");
					worktbl.addColumn(c);           	      

				}//end-of-if
            
			return worktbl;
    	}
		finally {
			getModel().setModelEventsEnabled(startmodelevents);  //restore to original
			getModel().setUndoSupported( oriundotracking );      //restore to original
		}	    	  
    }//end-of-createTempUpdateWorklTable
    

	/**
	 * This does nothing when changes are tracked by dates. Each mapping is removed only if it
	 * exists, so calling this again is harmless.
	 */
	protected void cleanupMappings() {
		if(!isTrackChangesByDates())
		{	 
			//Remove the from-date and to-date mappings when not tracking changes by dates
			IMapping oracleWorkaroundMapping= this.findTargetMapping("SCD2_FROMDATE");
			if (oracleWorkaroundMapping != null)
			{
				removeMapping(oracleWorkaroundMapping);
			}

			oracleWorkaroundMapping= this.findTargetMapping("SCD2_TODATE");
			if (oracleWorkaroundMapping != null)
			{
				removeMapping(oracleWorkaroundMapping);
			}
		}                    	    

	}//end-of-cleanupMappings          	   
	
	
	protected class cSCDOptionModel extends BaseLoaderPromptModel  implements IPromptModel
	{
		public cSCDOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
		{
			super( AbstractSCDTransformModel.this.getModel(),AbstractSCDTransformModel.this );
		}
		protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
		{
			PromptGroupInterface pgi = super.getPromptGroup();
			// The template prompts are combined with the base loader prompt group rather than
			// replacing it.
			PromptGroupInterface pgrp = createPromptGroup( cSCDOptionModel.class.getResource("res/Options_SCD2Loader_Template.xml") );

			pgrp = combinePromptGroups(pgrp, pgi );
			return pgrp;
		}

		protected void setValuesFromModel() throws java.rmi.RemoteException, MdException, ServiceException, ServerConnectionException
		{
			super.setValuesFromModel();

			AbstractSCDTransformModel tr = (AbstractSCDTransformModel) getOwner();

			// The SPDS update technique prompt is shown only when isSPDS() is true.
			setPromptDefinitionHidden( getPromptDefinitionValue("SPDSUpdateTechnique"),  !AbstractSCDTransformModel.this.isSPDS() );
			
			setOptionValue("XrefTableName",tr.getXrefTableName() );
			
			setOptionValue("FMTTypeForDate",tr.getDateFormatType() );
			
			setOptionValue("SaveWorkTables",tr.getTempTableLibref() );
			// Boolean settings are passed to the prompts as the strings YES and NO.
			// promptValueChanged reads them back by comparing against YES.
			setOptionValue("CloseRecsNotInSource",tr.isCloseRecsNotInSource()?"YES":"NO" );
			setOptionValue("SQLOptions",tr.getSQLOptions() );
			setOptionValue("SQLPassThru",tr.isSQLPassthru()?"YES":"NO" );
			setOptionValue("UploadLibrary",tr.getUploadLibrary() );
			setOptionValue("MultiUpdatesPerDay",tr.isMultiUpdatesPerDayAllowed()?"YES":"NO" );
			setOptionValue("TempTblIndex",tr.isIndexAddedToUpdateTempTable()?"YES":"NO" );
			setOptionValue("UseIndexIfReadingSasds",tr.isUseIndexIfReadingSasds()?"YES":"NO" );
			setOptionValue("Bulkload",tr.isUseBulkload()?"YES":"NO" );
			setOptionValue("SortTempXref",tr.isSortTempXref()?"YES":"NO" );
			setOptionValue("TargetTblIndex",tr.isTargetTblIndexAdd()?"YES":"NO" );
			setOptionValue("XrefTblIndex",tr.isXrefTblIndexAdd()?"YES":"NO" ); 
			setOptionValue("SPDSUpdateTechnique", tr.getSPDSUpdateTechnique() );
					
		}
		protected IModelListener createModelListener()
		{
			return new cSCDModelChangeListener();
		}
		public IPromptValueChangeListener createChangeListener()
		{
			return new SCDTransformValueChangedListener((AbstractSCDTransformModel) getOwner(),this);
		}
		private class cSCDModelChangeListener extends BaseLoaderModelListener
		{
			public cSCDModelChangeListener()
			{
				super(  (ILoaderTransform) cSCDOptionModel.this.getOwner(),cSCDOptionModel.this );
			}
			public void modelChanged( ModelEvent ev )
			{
				// Events for other model objects are ignored.
				if( ev.getModelObject() != this.getModelObject() )return;
				super.modelChanged(ev);			
				// Listening is turned off while option values are pushed into the prompts.
				// Otherwise promptValueChanged would write each value straight back to the
				// transform. The finally block turns listening back on even after an exception.
				getPromptModel().setListeningForChanges(false);
				String type=ev.getType();
				try
				{
					if( type.equals( "SCDTransform:XrefTableChanged" ) )  
						cSCDOptionModel.this.setOptionValue("XrefTableName",AbstractSCDTransformModel.this.getXrefTableName() );
					else if( type.equals( "SCDTransform:DateFormatTypeChanged" ) )  
						cSCDOptionModel.this.setOptionValue("FMTTypeForDate",AbstractSCDTransformModel.this.getDateFormatType() );
					else if( type.equals( "SCDTransform:SQLOptionsChanged" ) )  
						cSCDOptionModel.this.setOptionValue("SQLOptions",AbstractSCDTransformModel.this.getSQLOptions() );
					else if( type.equals( "SCDTransform:UseSQLPassthruChanged" ) )  
						cSCDOptionModel.this.setOptionValue("SQLPassThru",AbstractSCDTransformModel.this.isSQLPassthru()?"YES":"NO" );
					else if( type.equals( "SCDTransform:TempTableLibrefChanged" ) )  
						cSCDOptionModel.this.setOptionValue("SaveWorkTables",AbstractSCDTransformModel.this.getTempTableLibref() );
					else if( type.equals( "SCDTransform:CloseRecsNotInSourceChanged" ) )  
						cSCDOptionModel.this.setOptionValue("CloseRecsNotInSource",AbstractSCDTransformModel.this.isCloseRecsNotInSource()?"YES":"NO" );
				      else if( type.equals( "SCDTransformModel.UploadLibraryChanged" ) )  
		                  cSCDOptionModel.this.setOptionValue("UploadLibrary",AbstractSCDTransformModel.this.getUploadLibrary() );
					else if( type.equals( "SCDTransform:TempUpdateTableIndexChnaged" ) )  
						cSCDOptionModel.this.setOptionValue("TempTblIndex",AbstractSCDTransformModel.this.isIndexAddedToUpdateTempTable()?"YES":"NO" );
				      else if( type.equals( "SCDTransform:MultiUpdatesPerDayAllowedChanged" ) )  
		                  cSCDOptionModel.this.setOptionValue("MultiUpdatesPerDay",AbstractSCDTransformModel.this.isMultiUpdatesPerDayAllowed()?"YES":"NO" );
					else if( type.equals( "SCDTransformModel.UsePermXrefIndexIfSasdsChanged" ) )  
						cSCDOptionModel.this.setOptionValue("UseIndexIfReadingSasds",AbstractSCDTransformModel.this.isUseIndexIfReadingSasds()?"YES":"NO" );
					else if( type.equals( "SCDTransform:UseBulkloadChanged" ) )  
						cSCDOptionModel.this.setOptionValue("Bulkload",AbstractSCDTransformModel.this.isUseBulkload()?"YES":"NO" );
					else if( type.equals( "SCDTransform:SortTempXrefChanged" ) )  
						cSCDOptionModel.this.setOptionValue("SortTempXref",AbstractSCDTransformModel.this.isSortTempXref()?"YES":"NO" );
					else if( type.equals( "SCDTransform:TargetTblIndexAddChanged" ) )  
						cSCDOptionModel.this.setOptionValue("TargetTblIndex",AbstractSCDTransformModel.this.isTargetTblIndexAdd()?"YES":"NO" );
					else if( type.equals( "SCDTransform:XrefTblIndexAddChanged" ) )  
						cSCDOptionModel.this.setOptionValue("XrefTblIndex",AbstractSCDTransformModel.this.isXrefTblIndexAdd()?"YES":"NO" );								
					else if( type.equals( "SCDTransform:SPDSUpdateTechniqueChanged"))  
						cSCDOptionModel.this.setOptionValue("SPDSUpdateTechnique", AbstractSCDTransformModel.this.getSPDSUpdateTechnique() );
					}
					catch( RemoteException ex)
					{
						// Failures are logged and not rethrown, so a single bad option does not
						// interrupt event delivery.
						ModelLogger.getDefaultLogger().error("RemoteException",ex);
					}
					catch( MdException ex)
					{
						ModelLogger.getDefaultLogger().error("MdException",ex);
					}
					catch( ServerConnectionException ex)
					{
						ModelLogger.getDefaultLogger().error("ServerConnectionException",ex);
					}
					catch( ServiceException ex)
					{
						ModelLogger.getDefaultLogger().error("ServiceException",ex);
					}
					finally
					{
						getPromptModel().setListeningForChanges(true);
					}
			}
			

						
		}
		private class SCDTransformValueChangedListener extends BaseLoaderTransformValueChangedListener
		{
			public SCDTransformValueChangedListener(ILoaderTransform transformModel, IPromptModel promptModel) {
				super(transformModel, promptModel);
			}
			public void promptValueChanged(PromptValueChangeEventInterface event)
			{
				// This returns early while modelChanged is pushing model values into the prompts.
				if (!isListeningForChanges())
				{
					return;
				}
				
				// All setter calls made for one prompt change are grouped into one compound
				// undoable, so a single undo reverts them together. The finally block always
				// closes the group.
				getOwner().getModel().startCompoundUndoable();
				try
				{
					super.promptValueChanged( event );
					
					PromptDefinitionInterface def = event.getPromptDefinition();
					String optionName = def.getPromptName();
					Object value = m_model.getOptionValue(def.getPromptName());
					
					// A null value becomes an empty string so that toString and equals can be
					// called safely. An empty string counts as NO for boolean options.
					if( value==null )value = "" ;
					if( optionName.equals("XrefTableName") )
					{
						AbstractSCDTransformModel.this.setXrefTableName( value.toString() );
					}
					else if( optionName.equals("FMTTypeForDate") )
						AbstractSCDTransformModel.this.setDateFormatType( value.toString() );
					else if( optionName.equals("SQLOptions") )
						AbstractSCDTransformModel.this.setSQLOptions( value.toString() );
						else if( optionName.equals("SQLPassThru") )
							AbstractSCDTransformModel.this.setUseSQLPassthru( value.equals("YES") );
						else if( optionName.equals("SaveWorkTables") )
							AbstractSCDTransformModel.this.setTempTableLibref( value.toString() );
						else if( optionName.equals("CloseRecsNotInSource") )
							AbstractSCDTransformModel.this.setCloseRecsNotInSource( value.equals("YES") );
					      else if( optionName.equals("UploadLibrary") )
					      {
					        // Any value that is not an ILibrary clears the upload library, and
					        // that includes the empty string substituted for null.
					        if( value instanceof ILibrary)
					        {
					        	AbstractSCDTransformModel.this.setUploadLibrary((ILibrary)value);
					        }
					        else
					        {
					        	AbstractSCDTransformModel.this.setUploadLibrary(null);
					        }
					      }
					      else if( optionName.equals("MultiUpdatesPerDay") )
					      {
							AbstractSCDTransformModel.this.setMultiUpdatesPerDayAllowed(value.equals("YES"));
					      }						
					else if( optionName.equals("TempTblIndex") )                   
							AbstractSCDTransformModel.this.setIndexAddedToUpdateTempTable( value.equals("YES") );
					else if( optionName.equals("UseIndexIfReadingSasds") )                   
						AbstractSCDTransformModel.this.setUseIndexIfReadingSasds( value.equals("YES") );
					else if( optionName.equals("Bulkload") )                   
							AbstractSCDTransformModel.this.setUseBulkload( value.equals("YES") );
				    else if( optionName.equals("SortTempXref") )  
						AbstractSCDTransformModel.this.setSortTempXref(value.equals("YES"));
					else if( optionName.equals("TargetTblIndex") )  
						AbstractSCDTransformModel.this.setTargetTblIndexAdd(value.equals("YES"));
					else if( optionName.equals("XrefTblIndex") )  
						AbstractSCDTransformModel.this.setXrefTblIndexAdd(value.equals("YES"));     
				    else if( optionName.equals("SPDSUpdateTechnique") )
				    	AbstractSCDTransformModel.this.setSPDSUpdateTechnique( value.toString() );		
				
				
				}
				finally
				{
					getOwner().getModel().endCompoundUndoable(); 
				}		
			}
		}			//ends inner class SCDTransformValueChangedListener
	
		
	}//ends inner class cSCDOptionModel 
		
	
	

	public String getTempTableName(boolean isuseprestage, boolean isdbmsschemalibref, IDBMSType dbtype, String temptablenm) throws BadLibraryDefinitionException
	{
		// A null or empty name is returned unchanged.
		if (temptablenm!=null  && temptablenm.length()>0)
		{
			String temptblprfx = "";
			//set up the temp table prefix for SQL Server and SAS SPDS
			if( isuseprestage && isdbmsschemalibref)
			{
				if( dbtype.getDBMSTypeName().equals("SQL Server") ) temptblprfx = "##";
				else if( dbtype.getDBMSTypeName().equals("SAS SPDS") ) temptblprfx = "etlstmp.";
			}

			temptablenm = temptblprfx + temptablenm;
		} //deals with temptablenm
		
		return temptablenm;
		
	}//end-of-getTempTableName	
		
	
	  public ILibrary getRunTimeUploadLibrary(boolean isuseprestage
                                            , ICodeSegment cs
                                            , ILibrary dataTargetLibrary
                                             ) throws BadLibraryDefinitionException
      {
        // An explicit upload library always takes precedence. Without one, a temporary library is
        // used only when both useTempLibrary(cs) and pre-staging are true; otherwise the data
        // target library is used.
        if (getUploadLibrary()==null)
        { //Use data target library or temp library
          if (useTempLibrary(cs) && isuseprestage)
          {
        	      return new cTempLibrary(cs, dataTargetLibrary);
        	}
        	return dataTargetLibrary;
        } 
        else return getUploadLibrary();
      }//end-of-getRunTimeUploadLibrary 

    // Copy of a library under the libref "etlstmp", registered with the code
    // generation environment of the given code segment.
    private class cTempLibrary extends BaseLibrary
    {
          /**
           * The copy takes the original's ID and model, so the original is put into the model
           * again right after the base constructor runs. The schema copy below does the same with
           * its original schema.
           */
          public cTempLibrary( ICodeSegment codeSegment, ILibrary original )
          {
                super( original.getID(), original.getModel() );
                getModel().putObject( original );
                IDatabaseSchema originalSchema = original.getDatabaseSchema();
                IDatabaseSchema schema = null;
                // If the original has no schema, the copy's schema stays null and is set to null
                // further down.
                if (originalSchema != null)
                {
                      // The copy gets its own schema object, so the SESSION or empty schema name
                      // set here does not change the original schema.
                      schema = new BaseDatabaseSchema( originalSchema.getID(), originalSchema.getModel() );
                      getModel().putObject( originalSchema );
                      schema.setName( originalSchema.getName() );
                      IDBMSType dbmsType = original.getDBMSType();
                      // DB2 libraries use the SESSION schema, all others an empty schema name
                      if (!(dbmsType instanceof DB2UNXPCType) && !(dbmsType instanceof DB2OS390Type))
                      {
                            String schemaName = "";
                            schema.setSchemaName( schemaName );
                      }
                      else
                      {
                            String schemaName = "SESSION";
                            schema.setSchemaName( schemaName );
                      }
                      schema.setServer( originalSchema.getServer() );
                }
                setEngine( original.getEngine() );
                // The libref is always "etlstmp" whatever the original's libref is, while the
                // name, engine and connection come from the original.
                setLibref( "etlstmp" );
                setDatabaseSchema( schema );
                setIsDBMSLibname( original.isDBMSLibname() );
                setIsPreAssigned( original.isPreAssigned() );
                setLibraryConnection( original.getLibraryConnection() );
                setName( original.getName() );
                setServerLibrary( original.getServerLibrary() );
                // Registration comes last so the library is added to the context list only after
                // all its fields are set.
                codeSegment.getCodeGenerationEnvironment().addLibraryToContextList( this );
          }

          // Adds CONNECTION = GLOBAL (except for SASSPDS) and, for INFORMIX,
          // CONNECTION_GROUP = ETLSGRP unless the options already set them.
          public String getConnectionOptions() throws MdException, RemoteException
          {
                // A null result from the base is treated as "", so appended options then start
                // with a space. For example, an INFORMIX library with no options gives "
                // CONNECTION = GLOBAL CONNECTION_GROUP = ETLSGRP".
                String opts = super.getConnectionOptions();
                if (opts == null)
                {
                      opts = "";
                }
                // Only the option property list is checked, not the text returned by the base
                // call. Names are matched case-insensitively, and a name listed more than once
                // counts the same as once.
                List existingProps = getOptionsList();
                boolean hasConnection = false;
                boolean hasConnectionGroup = false;
                for (int i = 0; i < existingProps.size(); i++)
                {
                      IProperty prop = (IProperty) existingProps.get( i );
                      if ("CONNECTION".equalsIgnoreCase( prop.getPropertyName() ))
                      {
                            hasConnection = true;
                      }
                      if ("CONNECTION_GROUP".equalsIgnoreCase( prop.getPropertyName() ))
                      {
                            hasConnectionGroup = true;
                      }
                }
                // SASSPDS libraries never get CONNECTION = GLOBAL, even when no CONNECTION option
                // exists.
                if (!hasConnection && !"SASSPDS".equalsIgnoreCase( getEngine() ))
                {
                      opts = opts + " CONNECTION = GLOBAL";
                }
                // The INFORMIX group is added whether or not a CONNECTION option was found.
                if ("INFORMIX".equalsIgnoreCase( getEngine() ) && !hasConnectionGroup)
                {
                      opts = opts + " CONNECTION_GROUP = ETLSGRP";
                }
                return opts;
          }
    }

    private class SetTempTableLibrefUndoable extends AbstractUndoableEdit
    {
          private String m_sOldOption = null;
          private String m_sNewOption = null;

          public SetTempTableLibrefUndoable( String oldOption, String newOption )
          {
                m_sOldOption = oldOption;
                m_sNewOption = newOption;
          }

          public void undo()
          {
                super.undo();
                setTempTableLibref( m_sOldOption );
          }

          public void redo()
          {
                super.redo();
                setTempTableLibref( m_sNewOption );
          }
    }

    private class SetTrackChangesByDatesUndoable
                              extends AbstractUndoableEdit
       {
          private boolean m_bOldOption = false;
          private boolean m_bNewOption = false;

          public SetTrackChangesByDatesUndoable( boolean oldOption,
                                                       boolean newOption )
          {
                                    m_bOldOption = oldOption;
                                    m_bNewOption = newOption;
          }

          public void undo()
          {
                                    super.undo();
                                    setTrackChangesByDates( m_bOldOption );
          }

          public void redo()
          {
                                    super.redo();
                                    setTrackChangesByDates( m_bNewOption );
          }

    }

    private class SetFromDateColumnUndoable extends AbstractUndoableEdit
    {
          /**
           * The edits that hold columns, expressions or libraries clear both references in die(),
           * so a discarded edit no longer refers to those objects.
           */
          private IColumn m_oldValue;
          private IColumn m_newValue;

          public SetFromDateColumnUndoable( IColumn oldValue,
                                                  IColumn newValue )
          {
                m_oldValue = oldValue;
                m_newValue = newValue;
          }

          public void undo()
          {
                super.undo();
                setFromDateColumn( m_oldValue );
          }

           public void redo()
           {
                super.redo();
                setFromDateColumn( m_newValue );
           }

           /**
            * super.die() is called before the references are dropped. After die(), undo and redo
            * throw, so the null fields are never passed to the setter.
            */
           public void die()
           {
                super.die();
                m_oldValue = null;
                m_newValue = null;
           }
    }

    private class SetFromDateExpressionUndoable extends AbstractUndoableEdit
    {
          private ITextExpression m_oldValue;
          private ITextExpression m_newValue;

          public SetFromDateExpressionUndoable( ITextExpression oldValue,
                                                      ITextExpression newValue )
          {
                m_oldValue = oldValue;
                m_newValue = newValue;
          }

         public void undo()
         {
                super.undo();
                setFromDateExpression( m_oldValue );
         }

         public void redo()
         {
                super.redo();
                setFromDateExpression( m_newValue );
         }

         public void die()
         {
                super.die();
                m_oldValue = null;
                m_newValue = null;
         }

    }

    private class SetToDateColumnUndoable extends AbstractUndoableEdit
    {
          private IColumn m_oldValue;
          private IColumn m_newValue;

          public SetToDateColumnUndoable( IColumn oldValue,
                                                IColumn newValue )
          {
                m_oldValue = oldValue;
                m_newValue = newValue;
          }

          public void undo()
          {
                super.undo();
                setToDateColumn( m_oldValue );
          }

          public void redo()
          {
                super.redo();
                setToDateColumn( m_newValue );
          }

          public void die()
          {
                super.die();
                m_oldValue = null;
                m_newValue = null;
          }

    }

      private class SetToDateExpressionUndoable extends AbstractUndoableEdit
      {
            private ITextExpression m_oldValue;
            private ITextExpression m_newValue;

            public SetToDateExpressionUndoable( ITextExpression oldValue,
                                                      ITextExpression newValue )
            {
                  m_oldValue = oldValue;
                  m_newValue = newValue;
            }

            public void undo()
            {
                  super.undo();
                  setToDateExpression( m_oldValue );
            }

            public void redo()
            {
                  super.redo();
                  setToDateExpression( m_newValue );
            }

            public void die()
            {
                  super.die();
                  m_oldValue = null;
                  m_newValue = null;
            }
      }

    private class SetCloseRecsNotInSourceUndoable extends AbstractUndoableEdit
	   {
			  private boolean m_bOldOption = false;
			  private boolean m_bNewOption = false;

			  public SetCloseRecsNotInSourceUndoable( boolean oldOption,
			                                                boolean newOption )
			  {
					m_bOldOption = oldOption;
					m_bNewOption = newOption;
			  }

			  public void undo()
			  {
					super.undo();
					setCloseRecsNotInSource( m_bOldOption );
			  }

           public void redo()
           {
                super.redo();
                setCloseRecsNotInSource( m_bNewOption );
           }
	   }

    private class SetUploadLibraryUndoable extends AbstractUndoableEdit
     {
              private ILibrary m_oldUploadLibrary;
              private ILibrary m_newUploadLibrary;

              public SetUploadLibraryUndoable( ILibrary oldUploadLibrary,
                                                     ILibrary newUploadLibrary )
              {
                    m_oldUploadLibrary = oldUploadLibrary;
                    m_newUploadLibrary = newUploadLibrary;
              }

              public void undo()
              {
                    super.undo();
                    setUploadLibrary( m_oldUploadLibrary );
              }

               public void redo()
               {
                    super.redo();
                    setUploadLibrary( m_newUploadLibrary );
               }

               public void die()
               {
                    super.die();
                    m_oldUploadLibrary = null;
                    m_newUploadLibrary = null;
               }
     }

    private class SetMultiUpdatesPerDayAllowedUndoable
	                        extends AbstractUndoableEdit
	   {
			  private boolean m_bOldOption = false;
			  private boolean m_bNewOption = false;

			  public SetMultiUpdatesPerDayAllowedUndoable( boolean oldOption,
			                                                     boolean newOption )
			  {
					m_bOldOption = oldOption;
					m_bNewOption = newOption;
			  }

			  public void undo()
			  {
					super.undo();
					setMultiUpdatesPerDayAllowed( m_bOldOption );
			  }

           public void redo()
           {
                super.redo();
                setMultiUpdatesPerDayAllowed( m_bNewOption );
           }
	   }

    private class SetIndexAddedToUpdateTempTableUndoable
                                          extends AbstractUndoableEdit
    {
         private boolean m_bOldOption = false;
         private boolean m_bNewOption = false;

         public SetIndexAddedToUpdateTempTableUndoable( boolean oldOption,
                                                              boolean newOption )
         {
               m_bOldOption = oldOption;
               m_bNewOption = newOption;
         }

         public void undo()
         {
               super.undo();
               setIndexAddedToUpdateTempTable( m_bOldOption );
         }

          public void redo()
          {
               super.redo();
               setIndexAddedToUpdateTempTable( m_bNewOption );
          }
    }

    private class SetUseIndexIfReadingSasdsUndoable
                                          extends AbstractUndoableEdit
    {
         private boolean m_bOldOption = false;
         private boolean m_bNewOption = false;

         public SetUseIndexIfReadingSasdsUndoable( boolean oldOption,
                                                         boolean newOption )
         {
               m_bOldOption = oldOption;
               m_bNewOption = newOption;
         }

         public void undo()
         {
               super.undo();
               setUseIndexIfReadingSasds( m_bOldOption );
         }

         public void redo()
         {
               super.redo();
               setUseIndexIfReadingSasds( m_bNewOption );
         }
    }

    /**
     * The old and new techniques are kept as given, null included. Undo passes the old one back to
     * setSPDSUpdateTechnique unchanged.
     */
    private class SetSPDSUpdateTechniqueUndoable extends AbstractUndoableEdit
    {
            private String m_sOldOption = null;
            private String m_sNewOption = null;

            public SetSPDSUpdateTechniqueUndoable( String oldOption,
                                                         String newOption )
            {
                  m_sOldOption = oldOption;
                  m_sNewOption = newOption;
            }

            public void undo()
            {
                  super.undo();
                  setSPDSUpdateTechnique( m_sOldOption );
            }

            public void redo()
            {
                  super.redo();
                  setSPDSUpdateTechnique( m_sNewOption );
            }
    }
	/*
 * Base model for SCD transforms. Builds the generated SAS code for the temporary
 * cross-reference table and the change digest values.
 */
	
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
