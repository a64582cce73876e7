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
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base model for slowly changing dimension loader transforms. It holds the cross-reference table
 * name, the date format type, the SQL and bulkload options, the from and to date columns and their
 * expressions, and the business key columns of the target table.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform
    implements ISCDTransformModel
{
    //  TransformRole for the Type 2 From And To Date target port mapping.
    private static final String TO_DATE_TRANSFORMROLE = "SCD2_TODATE"; //$NON-NLS-1$
    private static final String TO_DATE_MAP_NAME = 
        "SCD Type 2 To Date Map"; //$NON-NLS-1$
    private static final String TO_DATE_MAP_DESC =
        "Contains Slowly Changing Dimension Type 2 To or End Date Column.";  //$NON-NLS-1$

    private static final String FROM_DATE_TRANSFORMROLE = "SCD2_FROMDATE";  //$NON-NLS-1$
    private static final String FROM_DATE_MAP_NAME = 
        "SCD Type 2 From Date Map";   //$NON-NLS-1$
    private static final String FROM_DATE_MAP_DESC =
        "Contains Slowly Changing Dimension Type 2 From or Begin Date Column."; //$NON-NLS-1$

    // SCD transform Template Ids
    private static final String NAME_XREF_TABLE_NAME = 
        "Cross-Reference Table Name";    //$NON-NLS-1$
    private static final String NAME_DATE_FORMAT_TYPE = 
        "Format Type for Date"; //$NON-NLS-1$
    private static final String NAME_SQL_OPTIONS = 
        "SQL Options"; //$NON-NLS-1$
    private static final String NAME_SQL_PASSTHRU =
        "Use SQL Pass-thru"; //$NON-NLS-1$
    private static final String NAME_TEMP_TABLE_LIBREF =
        "Libref to save insert and update temporary tables"; //$NON-NLS-1$
    private static final String NAME_CLOSE_RECS_NOT_IN_SOURCE = 
        "Close out records not in source table"; //$NON-NLS-1$
    private static final String NAME_MULTI_UPDATE_ALLOWED =
        "Multiple updates allowed per day"; //$NON-NLS-1$
    private static final String NAME_ADD_INDEX_TEMP_TABLE = 
        "Add an index to the update temp table"; //$NON-NLS-1$
    private static final String NAME_USE_PERM_XREF_INDEX_IF_SASDS=
        "Use index on permanent xreference sas dataset instead of proc sort"; //$NON-NLS-1$
    private static final String NAME_USE_BULKLOAD =
        "Use Bulkload"; //$NON-NLS-1$

    // Template names
    private static final String OPTION_NAME_XREF_TABLE_NAME = "XrefTableName"; //$NON-NLS-1$
    private static final String OPTION_NAME_DATE_FORMAT_TYPE = "FMTTypeForDate"; //$NON-NLS-1$
    private static final String OPTION_NAME_SQL_OPTIONS = "SQLOptions"; //$NON-NLS-1$
    private static final String OPTION_NAME_USE_SQL_PASSTHRU = "SQLPassThru"; //$NON-NLS-1$
    private static final String OPTION_NAME_TEMP_TABLE_LIBREF = "SaveWorkTables"; //$NON-NLS-1$
    private static final String OPTION_NAME_CLOSE_RECS_NOT_IN_SOURCE = "CloseRecsNotInSource"; //$NON-NLS-1$
    private static final String OPTION_NAME_ALLOW_MULTI_UPDATES_PER_DAY = "MultiUpdatesPerDay"; //$NON-NLS-1$
    private static final String OPTION_NAME_TEMP_TABLE_INDEX_ADD = "TempTblIndex"; //$NON-NLS-1$
    private static final String OPTION_NAME_UPLOAD_LIBRARY = "UploadLibrary"; //$NON-NLS-1$
    private static final String OPTION_NAME_USE_PERM_XREF_INDEX_IF_SASDS = "UseIndexIfReadingSasds"; //$NON-NLS-1$
    private static final String OPTION_NAME_USE_BULKLOAD = "Bulkload"; //$NON-NLS-1$


    private static final String PROPERTY_ROLE_XREF_TABLE_NAME = "XREFTABLE"; //$NON-NLS-1$
    private static final String PROPERTY_ROLE_DATE_FORMAT_TYPE = "DATEFmtType"; //$NON-NLS-1$

    // Used for generating unique m_sIndex name
    private static final int MAX_SUFFIX = 99999;
    /**
     * A single Random instance is shared by all instances of this class.
     */
    private static Random rand = new Random();
    private final static String SCD_INDEX_PREFIX = "SCDIDX"; //$NON-NLS-1$

    private String m_sXrefTableName;
    private String m_sDateFormatType;
    private String m_sSQLOptions;

    private boolean m_bUseSQLPassthru;

    // The LIBREF where the temporary tables go, if provided.
    private String m_sTempTableLibref;
    private ILibrary m_uploadLibrary;
    private boolean m_bUseBulkload;

    // Should we close records not in the source table.
    private boolean m_bCloseRecsNotInSource;
    // Should we allow multiple updates to the same it in one day.
    private boolean m_bMultiUpdatesPerDay;
    // Should we an index to the temp table
    private boolean m_bTempUpdateTblIndex;
    private boolean m_bUseIndexIfReadingSasds;
    /**
     * Tracking changes by dates defaults to true in the constructor. While it is true, the date
     * columns and expressions are required for completeness.
     */
    private boolean m_bTrackChangesByDates;

    private IColumn m_fromDateColumn;
    private IColumn m_toDateColumn;

    private ITextExpression m_fromDateExpression;
    private ITextExpression m_toDateExpression;
    /**
     * Holds IColumn entries taken from the target table's columns. The entries are cleared
     * whenever the target is removed.
     */
    private List m_mlBusinessKeyColumns;

    private static final int LINE_LENGTH = 80;

    /**
     * Undo and redo go back through the public setter, so the model-changed event fires again.
     * super.undo and super.redo run first so that an invalid undo or redo state throws before the
     * value changes.
     */
    private class SetSQLOptionsUndoable extends AbstractUndoableEdit
    {
        private String m_sOldOption;
        private String m_sNewOption;
        
        public SetSQLOptionsUndoable(String oldOption, String newOption)
        {
            super();
            m_sOldOption = oldOption;
            m_sNewOption = newOption;
        }

        public void undo()
        {
            super.undo();
            AbstractSCDTransformModel.this.setSQLOptions(m_sOldOption);
        }

        public void redo()
        {
            super.redo();
            AbstractSCDTransformModel.this.setSQLOptions(m_sNewOption);
        }
    }
        
    private class SetDateFormatTypeUndoable extends AbstractUndoableEdit
    {
        private String m_sOldOption;
        private String m_sNewOption;
    
        public SetDateFormatTypeUndoable(String oldOption, 
            String newOption)
        {
            super();
            m_sOldOption = oldOption;
            m_sNewOption = newOption;
        }
    
        public void undo()
        {
            super.undo();
            AbstractSCDTransformModel.this.setDateFormatType(m_sOldOption);
        }
    
        public void redo()
        {
            super.redo();
            AbstractSCDTransformModel.this.setDateFormatType(m_sNewOption);
        }
    }
        
    private class SetXrefTableNameUndoable extends AbstractUndoableEdit
    {
        private String m_oldXrefTableName;
        private String m_newXrefTableName;
    
        public SetXrefTableNameUndoable(String oldXrefTableName,
                                        String newXrefTableName)
        {
            super();
            m_oldXrefTableName = oldXrefTableName;
            m_newXrefTableName = newXrefTableName;
        }
    
        public void undo()
        {
            super.undo() ;
            AbstractSCDTransformModel.this.setXrefTableName(
                m_oldXrefTableName);
        } 
    
        public void redo()
        {
            super.redo();
            AbstractSCDTransformModel.this.setXrefTableName(
               m_newXrefTableName);
        }
    }
        
    protected static final String MAXKEYMACRO = "etls_maxkey";
    protected static final String BEGDATEEXPMACRO = "etls_begdate";
    protected static final String ENDDATEEXPMACRO = "etls_enddate";
    protected static final String TEMPCLOSEDATE = "ETLS_CLSDATE";
    protected static final String TEMPNEWMAXKEY = "NewMaxKey";
	protected static final String TEMPGENKEY = "ETLS_KEY";
	protected static final String TEMPFROMDATE = "ETLS_FROMDATE";
	protected static final String TEMPTODATE   = "ETLS_TODATE";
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
    protected static final String DBMSTEMPLIBREF = "etlstmp";

    private static final String SCD_OPTION_TRUE = "YES"; //$NON-NLS-1$
    private static final String SCD_OPTION_FALSE = "NO"; //$NON-NLS-1$

    private static final String DEFAULT_FROMDTTM_NAME =
        "VALID_FROM_DTTM"; //$NON-NLS-1$
    private static final String DEFAULT_FROMDT_NAME =
        "VALID_FROM_DT"; //$NON-NLS-1$
    private static final String DEFAULT_TODTTM_NAME = 
        "VALID_TO_DTTM"; //$NON-NLS-1$
    private static final String DEFAULT_TODT_NAME = 
        "VALID_TO_DT"; //$NON-NLS-1$
    private static final String DEFAULT_FROMDATE_EXP =
    	"DATETIME()"; //$NON-NLS-1$
    private static final String DEFAULT_TODATE_EXP =
    	"'01JAN5999:00:00:00'DT"; //$NON-NLS-1$
    
    
    /* The name of the default date format type */
    private static final String DEFAULT_DATE_FORMAT_TYPE = 
        "NONE"; //$NON-NLS-1$
    private static final String WORKSOURCENAME = "work.etls_source";
    private static final String DATE = "DATE"; //$NON-NLS-1$

    private static final String[] DEFAULT_LOAD_TIME_NAMES = new String[] {
        "PROCESSED_DTTM", //$NON-NLS-1$
        "_LOADTM" //$NON-NLS-1$
        };

    // These will control making the sql as effecient as possible.
    private static final String BULKLOAD_OPTION = "BULKLOAD=YES"; //$NON-NLS-1$
    private static final String DB2_BULKLOAD_OPTION = "BL_METHOD=CLILOAD"; //$NON-NLS-1$
    
    /**
     * Constructs a new instance of <code>AbstractSCDTransformModel</code>.
     *
     * @param sID  The unique identifier for this model.
     * @param model The model containing this model.
     */
    public AbstractSCDTransformModel(String sID, IModel model)
    {
        // createConditionActionSetTemplates runs before the fields below are assigned. An override
        // must not rely on them.
        super(sID, model);

        createConditionActionSetTemplates();

        m_sXrefTableName = "";
        m_sDateFormatType = DEFAULT_DATE_FORMAT_TYPE;
        m_sSQLOptions = "";
        m_bUseSQLPassthru = true;
        m_sTempTableLibref = "";  
        m_bCloseRecsNotInSource = false;
        m_bTrackChangesByDates = true;
        m_bMultiUpdatesPerDay = false;
        m_bTempUpdateTblIndex = false;
        m_bUseIndexIfReadingSasds = false;
        m_bUseBulkload = false;
        
        // The three event names are fired when a business key is added, removed or moved.
        m_mlBusinessKeyColumns = new ModelList(this, 
            new String[] 
            { 
                "SCDTransformModel:BusinessKeyAdded", //$NON-NLS-1$
                "SCDTransformModel:BusinessKeyRemoved", //$NON-NLS-1$
                "SCDTransformModel:BusinessKeyMoved" //$NON-NLS-1$
            },   
            0, 
            IColumn.class);

        // PROCESSED_DTTM and _LOADTM are the default candidate names for the load time column.
        setDefaultLoadTimeColumnNames(DEFAULT_LOAD_TIME_NAMES);
  
        // Only new objects get default date expressions here. For other objects the expressions
        // stay null in this constructor, which getReasonsIncomplete reports as incomplete. The
        // model listens to both expressions so that notify can forward their changes.
        if (isNew())
        {
            m_fromDateExpression = 
                getModel().getObjectFactory().
                createNewTextExpression(getID());
            // The from date defaults to the current SAS datetime, and the to date to a far-future
            // datetime literal, so a newly loaded row stays open-ended.
            m_fromDateExpression.setText(DEFAULT_FROMDATE_EXP, new IColumn[0]);
            m_fromDateExpression.addNotifyListener(this);
            
            m_toDateExpression = 
                getModel().getObjectFactory().
                createNewTextExpression(getID());
            m_toDateExpression.setText(DEFAULT_TODATE_EXP, new IColumn[0]);
            m_toDateExpression.addNotifyListener(this);
        }
    }
    /**
     * Adds the default condition action templates if they exists in the OMR .
     * @throws MdException 
     * @throws RemoteException 
     */
    public void addDefaultSettings() throws MdException, RemoteException
    {
        loadConditionActionSetTemplatesFromOMR();
    }
    
    /**
     * Creates condition action definitions for this job item. Call this
     * method in the model constructor.
     */
    protected void createConditionActionSetTemplates()
    {
        getDefinedConditionActionSetUniqueIds().add(
            "DIS_SETSUCCESS"); //$NON-NLS-1$
        getDefinedConditionActionSetUniqueIds().add(
            "DIS_SETWARN"); //$NON-NLS-1$
        getDefinedConditionActionSetUniqueIds().add(
            "DIS_SETERROR"); //$NON-NLS-1$
        getDefinedConditionActionSetUniqueIds().add(
            "DIS_SETDATAMODIFIED"); //$NON-NLS-1$
        getDefinedConditionActionSetUniqueIds().add(
            "DIS_SETTABLECREATED"); //$NON-NLS-1$
    }

    //  Process added data object.
    protected void postAddDataTarget(IDataObject target)
    {
        super.postAddDataTarget(target);   

        // The target is cast to ITable, so a target that is not a table throws ClassCastException.
        // Names match case-insensitively. If both the DTTM and the DT variants exist, the column
        // that comes later wins.
        IColumn aCols[] = ((ITable)target).getColumns();
        // add the from date and to date column.
        IColumn col;
        for (int index = 0; index < aCols.length; ++index)
        {
            col = aCols[index];
            String sName = col.getColumnName(false);
            if (sName.equalsIgnoreCase(DEFAULT_FROMDTTM_NAME) 
                || sName.equalsIgnoreCase(DEFAULT_FROMDT_NAME))
                setFromDateColumn(col);
            else if (sName.equalsIgnoreCase(DEFAULT_TODTTM_NAME) 
                || sName.equalsIgnoreCase(DEFAULT_TODT_NAME))
                setToDateColumn(col);
        }
    }

    protected void preRemoveDataTarget(IDataObject target)
    {
        super.preRemoveDataTarget(target);

        // The date columns and business keys all belong to the target's columns, so they are
        // cleared together when the target goes away.
        setFromDateColumn(null);
        setToDateColumn(null);
        m_mlBusinessKeyColumns.clear();
    }

    // This method checks to see if the From Date or To Data columns are
    // missing if they should be set.
    public boolean isComplete()
    {
        // A complete SCD transform needs at least one business key, in addition to valid date
        // settings.
        return super.isComplete()
            && isTrackChangesByDatesComplete()
            && (m_mlBusinessKeyColumns.size() > 0)
            && isBusinessKeyComplete();
    }

    protected boolean isBusinessKeyComplete()
    {
        // With exactly one business key, that key may not be the from date column while changes
        // are tracked by dates. A from date column alone cannot identify a row across versions.
        if (m_mlBusinessKeyColumns.size() == 1)
        {
            IColumn busKeyCol = getBusinessKeyColumns()[0];
            if (busKeyCol == m_fromDateColumn && isTrackChangesByDates())
                return false;
        }
        return true;
    }

    protected boolean isTrackChangesByDatesComplete()
    {
        if (isTrackChangesByDates())
        {
            // An empty expression text fails this check only when the expression itself reports
            // complete. A null expression does not fail it. Any exception while reading the text
            // is logged, and the method then returns false.
            try 
            {
                // if SCD is used, these fields are required.
                if ((m_fromDateColumn == null || m_toDateColumn == null)
                   || ( m_fromDateExpression != null
                    && m_fromDateExpression.isComplete()                    &&
                    // the text of the date expressions should not be empty.
                       (m_fromDateExpression.getText(null,false).length() == 0))
                   || (m_toDateExpression != null
                    && m_toDateExpression.isComplete()                      &&
                       m_toDateExpression.getText(null,false).length() == 0)
                   )
                {
                    return false;
                }
                return true;
            }
            catch (RemoteException e) 
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }
            catch (CodegenException e) 
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }
            catch (MdException e) 
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }
            catch (BadServerDefinitionException e) 
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }
            catch (BadLibraryDefinitionException e) 
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }
            catch (ServerException e)
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }
            return false;
        }
        return true;
    }

    public List getReasonsIncomplete()
    {
        List lReasons = super.getReasonsIncomplete();

        // if SCD is used, these fields are required.
        if (isTrackChangesByDates())
        {
            if (m_fromDateColumn == null || m_toDateColumn == null)
                lReasons.add(
                    RB.getStringResource(
                        "AbstractSCDTransformModel.ReasonIncomplete.NoDates.txt"));  //$NON-NLS-1$

            if (m_fromDateExpression == null)
                lReasons.add(RB.getStringResource(
                    "AbstractSCDTransformModel.ReasonIncomplete.NoFromDateExpression.txt")); //$NON-NLS-1$

            if (m_toDateExpression == null)
                lReasons.add(RB.getStringResource(
                    "AbstractSCDTransformModel.ReasonIncomplete.NoToDateExpression.txt")); //$NON-NLS-1$
            // An exception here is logged, and the checks that follow still run. An empty
            // expression text adds the same message key as a null expression.
            try
            {
                if ((m_fromDateExpression != null)             &&
                    (m_fromDateExpression.getText(null,false).length() == 0))
                {
                    lReasons.add(RB.getStringResource(
                        "AbstractSCDTransformModel.ReasonIncomplete.NoFromDateExpression.txt")); //$NON-NLS-1$
                }

                if ((m_toDateExpression != null)                &&
                   (m_toDateExpression.getText(null,false).length() == 0))
                {
                    lReasons.add(RB.getStringResource(
                        "AbstractSCDTransformModel.ReasonIncomplete.NoToDateExpression.txt")); //$NON-NLS-1$
                }
            }
            catch (RemoteException e) 
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            } 
            catch (CodegenException e) 
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }
            catch (MdException e) 
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }
            catch (BadServerDefinitionException e) 
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }
            catch (BadLibraryDefinitionException e) 
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }
            catch (ServerException e)
            {
                ModelLogger.getDefaultLogger().error("Exception",e);
            }

            // The expressions' own reasons are appended only when they report themselves
            // incomplete.
            if (m_fromDateExpression != null && !m_fromDateExpression.isComplete())
                lReasons.addAll(m_fromDateExpression.getReasonsIncomplete());

            if (m_toDateExpression != null && !m_toDateExpression.isComplete())
                lReasons.addAll(m_toDateExpression.getReasonsIncomplete());
        } // if

        return lReasons;
    }

    public void notify(NotifyEvent ev)
    {
        IObject source = (IObject) ev.getSource();

        // Drop references to a removed column or target table.
        if (ev.getType() == 0)
        {
            if (source instanceof IColumn)
            {
                IColumn column = (IColumn)source;
                if (m_fromDateColumn == column)
                    setFromDateColumn(null);
        
                if (m_toDateColumn == column)
                    setToDateColumn(null);
        
                if (m_mlBusinessKeyColumns.contains(column))
                    removeBusinessKeyColumn(column);
            }
            else if (source instanceof IDataObject)
            {
                IDataObject dataObject = (IDataObject)source;
                // Only a removal of one of this transform's own targets clears the date and key
                // settings. Removing other data objects is ignored here.
                if (getDataTargetList().contains(dataObject))
                {
                    setFromDateColumn(null);
                    setToDateColumn(null);
                    m_mlBusinessKeyColumns.clear();
                }
            }
        }


        // A change to either date expression is republished as a model change of this transform.
        // super.notify is always called afterwards, for every event type.
        if (ev.getType() == 1)
        {
            if (source == m_toDateExpression || source == m_fromDateExpression)
                fireModelChangedEvent("SCDTransfromModel:TranformChanged", source);
        }
        super.notify(ev);
    }
        
    /**
     * Remove all connections to the given table and attempt to reconnect to
     * the new table.  If the table didn't previously exist in this object then
     * do nothing.  This function should be called when the icon that a table
     * points to is dropped onto one of its target objects.
     * <p>
     * Derived classes should override this in order to do the appropriate
     * thing for their transform.
     * <p>
     * This implementation connects only to columns with the same name that
     * used to exist in the previous table.
     *
     * @param oldTable The table to be replaced.
     * @param newTable The replacement table who's columns will be reconnected
     *      to.
     * @param columnsMap A map that maps old columns to new columns.
     * @param portIndexes
     */
    public void replaceTargetTable(
        ITable oldTable, ITable newTable, Map columnsMap, Integer[] portIndexes)
    {
        // Every change made while replacing the table is grouped into one undo step. The finally
        // block closes the group even when a step throws.
        startCompoundUndoable();
        try
        {
            // Save the old column  name settings.
            IColumn oldFromColumn = m_fromDateColumn;
            IColumn oldToColumn = m_toDateColumn;

            // Save the business key setting.
            List lOldBusCols = new ArrayList();
            for (int iBusCol = 0; iBusCol < m_mlBusinessKeyColumns.size(); ++iBusCol)
                lOldBusCols.add(m_mlBusinessKeyColumns.get(iBusCol));

            // The date expressions are repointed at the new table before the superclass swaps the
            // table.
            if (m_fromDateExpression != null)
                m_fromDateExpression.replaceTableColumns(oldTable, newTable);

            if (m_toDateExpression != null)
                m_toDateExpression.replaceTableColumns(oldTable, newTable);

            super.replaceTargetTable(oldTable, newTable, columnsMap, portIndexes);
            // Names match case-sensitively when quoting is needed or the new table is quoted,
            // otherwise case-insensitively. For example, "Cust_Id" matches "CUST_ID" only in the
            // second case.
            boolean bCaseSensitive = isQuotingNeeded() || newTable.isQuoted();   

            // Rebuild the from and to and business key connections using 
            // the new columns.
            IColumn newColumns[] = newTable.getColumns();
            for (int iCol = 0; iCol < newColumns.length; ++iCol)
            {
                IColumn newColumn = newColumns[iCol];
                if (oldFromColumn != null 
                    && newColumn.equalsName(oldFromColumn, bCaseSensitive) 
                    && newColumn.getType() == oldFromColumn.getType())
                    setFromDateColumn(newColumn);

                if (oldToColumn != null 
                    && newColumn.equalsName(oldToColumn, bCaseSensitive)
                    && newColumn.getType() == oldToColumn.getType())
                    setToDateColumn(newColumn);

                // The break stops after the first match, so each new column is added at most once.
                // Business keys end up in the new table's column order, not in their old order.
                for (int iBusCol = 0; iBusCol < lOldBusCols.size(); ++iBusCol)
                {
                    IColumn oldBusColumn = (IColumn) lOldBusCols.get(iBusCol);
                    if (newColumn.equalsName(oldBusColumn, bCaseSensitive) && newColumn.getType() == oldBusColumn.getType())
                    {
                        addBusinessKeyColumn(newColumn);
                        break;
                    }
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    //  Create appropriate option model.
    protected IPromptModel createOptionModel() throws IOException, 
        ParserConfigurationException, SAXException, FileNotFoundException, 
        ServerConnectionException, ServiceException, MdException
    {
        return new cSCDOptionModel();
    }

/**
     * Returns the crosss reference table specified with this transform.
     *
     * @return The cross reference table name.
     */
    public String getXrefTableName()
    {
        return m_sXrefTableName;
    }

    /**
     * Sets or resets the cross reference table.
     *
     * @param sOption  The table name or the empty string.
     */
    public void setXrefTableName(String sOption)
    {
        // The comparison here is case-sensitive, unlike the date format type and the SQL options.
        // Setting an equal value records no undo step and fires no event.
        if (m_sXrefTableName.equals(sOption))
        {
            return;
        }

        // The undo record is built before the assignment, so it captures the previous value.
        if (isUndoSupported())
        {
            undoableEditHappened(
                new SetXrefTableNameUndoable(m_sXrefTableName, sOption));
        }
        m_sXrefTableName = sOption;
        fireModelChangedEvent("SCDTransform:XrefTableChanged", 
            m_sXrefTableName);
    }

    /**
     * Returns the format type for the date (DATE or DATETIME)
     *
     * @return The date format type.
     */
    public String getDateFormatType()
    {
        return m_sDateFormatType;
    }

    /**
     * Sets DATE or DATETIME format type type.
     *
     * @param sOption  Either DATE or DATETIME.
     */
    public void setDateFormatType(String sOption)
    {
        // The comparison ignores case. For example, changing "DATE" to "date" is treated as no
        // change and is not stored.
        if (m_sDateFormatType.equalsIgnoreCase(sOption))
            return;

        if (isUndoSupported())
            undoableEditHappened(
                new SetDateFormatTypeUndoable(m_sDateFormatType, sOption));

        m_sDateFormatType = sOption;
        fireModelChangedEvent("SCDTransform:DateFormatTypeChanged", 
            m_sDateFormatType);
    }

    /**
     * Returns the SQL options.
     *
     * @return The SQL options.
     */
    public String getSQLOptions()
    {
        return m_sSQLOptions;
    }

    /**
     * Sets the the SQL options type.
     *
     * @param sOptions  The SQL options.
     */
    public void setSQLOptions(String sOptions)
    {
        // The comparison ignores case, so a change only in letter case is neither stored nor made
        // undoable.
        if (m_sSQLOptions.equalsIgnoreCase(sOptions))
            return;

        if (isUndoSupported())
            undoableEditHappened(
                new SetSQLOptionsUndoable(m_sSQLOptions, sOptions));

        m_sSQLOptions = sOptions;
        fireModelChangedEvent("SCDTransform:SQLOptionsChanged", m_sSQLOptions);}

    /**
     * Returns the use SQL pass-thru. The dafault will be set to <code>true
     * </code>.
     *
     * @return The
     *      <code>true</code> if SQL pass-thur 
     *      is selected.<code>false</code> otherwise.
     */
    public boolean isSQLPassthru()
    {
        // Defaults to true, as set in the constructor.
        return m_bUseSQLPassthru;
    }

}
