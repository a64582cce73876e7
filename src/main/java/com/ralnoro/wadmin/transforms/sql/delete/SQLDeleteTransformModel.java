/*
 * Models a SQL delete step in an ETL job and turns it into a SAS macro that wraps a proc sql
 * delete from or truncate table statement. The model holds the delete type (all rows, WHERE
 * condition, or truncate), the truncate and SQL options, the debug, pass-through and auto-join
 * flags, and a WHERE container. State is saved as named options on a classifier map by saveToOMR
 * and read back by loadFromOMR, with the WHERE container stored as a transformation source. The
 * setters for delete type, truncate option, SQL options, debug and auto join each skip equal
 * values, record an undoable edit when undo is supported, and fire a model-changed event. The
 * nested prompt model listens for those events to refresh its option values, and its value-change
 * listener calls the setters back; a listening flag is switched off during refreshes so the two do
 * not echo each other.
 */
package com.ralnoro.wadmin.transforms.sql.delete;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSTypeFactory;
import com.ralnoro.etl.models.data.dbmstypes.TERADATAType;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.impl.AbstractSQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.impl.ClauseType;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.wadmin.transforms.sql.delete.model.SQLDeleteWhere;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** 
 * Model containing all necessary logic for generating code, load and
 * save functions to the OMR and detailed prompting information for the
 * SQL Delete Transform.
 */
public class SQLDeleteTransformModel extends AbstractSQLTransform implements
        ISQLTransform, INotifyListener {

    /**
     * Returned by getTransformClass, getTransformRole and getTransformTypeID; the class and role
     * constants hold the same string.
     */
    public static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.sql.delete.SQLDelete";

    public static final String TRANSFORMATION_ROLE = "com.ralnoro.wadmin.transforms.sql.delete.SQLDelete";

    /**
     * Role name written onto the classifier map in saveToOMR.
     */
    public static final String TRANSFORMATION_ROLE_NAME = "SQL Delete";

    /**
     * Application defaults key for the starting auto-join flag; callers pass true as the fallback
     * when the key is absent.
     */
    private static final String AUTOMATICALLY_JOIN_KEY = "DiagramPanel.AutomaticallyJoin";

    private static final String ARM_DISPLAY_NAME = "SqlDelete";

    /**
     * Option names used by saveToOMR and loadFromOMR; this one, SQL options and debug are also the
     * prompt names the option model reads and writes.
     */
    private static final String PROPERTY_NAME_PASSTHRU = "PASSTHRU";

    private static final String PROPERTY_NAME_SQL_OPTIONS = "ADDITIONALSQLOPTIONS";

    private static final String PROPERTY_NAME_DEBUG = "DEBUG";

    /**
     * Stored and loaded only; the prompt model does not map this option.
     */
    private static final String DELETE_TYPE = "DELETE_TYPE";

    private static final String TRUNCATE_OPTION = "TRUNCATE_OPTION";
    
    /**
     * Prompt values for boolean options; the value-change listener treats any value other than YES
     * as false.
     */
    private static final String OPTIONS_TRUE = "YES";

    private static final String OPTIONS_FALSE = "NO";

    /**
     * Values of m_delete_type. Only Truncate switches code generation to truncate table, and only
     * Condition adds the WHERE clause; AllRow or any other value gives a plain delete from.
     */
    public static final String DELETE_TYPE_ALLROW = "AllRow";

    public static final String DELETE_TYPE_TRUNCATE = "Truncate";

    public static final String DELETE_TYPE_CONDITION = "Condition";
    
    public static final String PROPERTY_NAME_AUTO_JOIN_ENABLED = "AUTO_JOIN_ENABLED";

    /**
     * Event type strings passed to fireModelChangedEvent; the option model listener compares
     * incoming events against the pass-through, SQL options and debug ones to refresh its prompts.
     */
    private static final String PASS_THRU_CHANGED = "SQLJoinTransformModel:PassThroughChanged";

    private static final String SQL_OPTIONS_CHANGED = "SQLDeleteTransform:SqlOptionsChanged";

    private static final String DEBUG_CHANGED = "SQLDeleteTransform:DebugChanged";

    public static final String QUERY_CHANGED = "SQLDeleteTransform:QueryChanged";

    public static final String Delete_WHERE_CHANGED = "SQLDeleteTransform:UpdateWhereChanged";

    private static final String DELETE_TYPE_CHANGED = "SQLDeleteTransform:DeleteTypeChanged";

    private static final String TRUNCATE_OPTIONS_CHANGED = "SQLDeleteTransform:TruncateOptionsChanged";

    /**
     * Extra event types fired by the delete-type and truncate-option undoables after they restore
     * a value.
     */
    public static final String UNDO_REDO_DELETE_TYPE = "SQLDeleteTransform:UnodRedoDeleteType";

    public static final String UNDO_REDO_TRUNCATE_OPTION = "SQLDeleteTransform:UnodRedoTruncateOption";

    private static WAdminResource bundle = WAdminResource
            .getBundle(SQLDeleteTransformPlugin.class);

    /**
     * Text placed on its own line after proc sql; the constructor sets it to empty so the equals
     * and trim calls on it have a non-null value.
     */
    private String m_sSQLOptions;

    /**
     * When true, generated code saves and sets trace options, adds _method to proc sql, and
     * restores the saved options after quit.
     */
    private boolean m_bIsDebug;

    /**
     * Seeded from application defaults in the constructor and persisted under AUTO_JOIN_ENABLED.
     */
    private boolean m_bAutoJoin;

    /**
     * Created on demand by getWhereObject or set to the stored one in loadFromOMR. Methods that
     * dereference this field directly need one of those to have run first; the constructor does so
     * for new models.
     */
    private IBooleanExpressionContainer m_whereStatement;

    /**
     * True only while loadFromOMR runs; reset in its finally block.
     */
    private boolean m_bIsLoading;

    /**
     * Starts at AllRow, so a new transform deletes every row until another type is chosen.
     */
    private String m_delete_type = DELETE_TYPE_ALLROW;

    /**
     * Text appended after the table name in the truncate statement; empty by default.
     */
    private String m_truncate_option = "";

    /**
     * Constructor
     * 
     * @param sid
     * @param model
     */
    public SQLDeleteTransformModel(String sid, IModel model) {
        // The superclass must be set up before isNew and getWhereObject below, which depend on the
        // model and ID it stores.
        super(sid, model);

        m_sSQLOptions = "";
        m_bIsLoading = false;
        m_bAutoJoin = Workspace.getWorkspace()
                .getAppDefaultsFile()
                .getPropertyBoolean(
                        AUTOMATICALLY_JOIN_KEY, true);
        
        // Only a new transform builds its WHERE container here and starts listening to it; a
        // loaded one gets both in loadFromOMR, after any stored container has been attached.
        if (isNew()) {
        	/*Create a where statement container*/
            getWhereObject().addNotifyListener(this);
            /*Turn off index generation on target tables by default*/
            setGenerateIndexesOnTargetTables(false);
        }
    }

    /**
     * get the transform class string
     */
    protected String getTransformClass() {
        return TRANSFORMATION_CLASS;
    }
     /**
     * get the transform role string
     */
   protected String getTransformRole() {
       return TRANSFORMATION_ROLE;
   }
  /**
    * get the unique ARM display name 
    */
   public String getAbsoluteName() {
        return ARM_DISPLAY_NAME;
    }
   /**
    * get the transform id
    */
   public static String getTransformTypeID() {
        return TRANSFORMATION_CLASS;
    }
  /**
   * get the display type for the SQL Delete transform
   */
   public String getDisplayType() {
        // Display type and default name come from the same bundle key, so both always show the
        // same text.
        return bundle.getString("SQLDelete.Name.txt");
    }
   
   protected String getDefaultName()
   {
       return bundle.getString("SQLDelete.Name.txt");
   }
   public String deleteType()
   {
       return m_delete_type;
   }
   
    /**
     * Sets the way rows are deleted from the target table.  There are three ways 
     * to delete rows:
     *  - The Delete All Rows option deletes all rows by using Delete From SQL statement.  This is default.
     *  - The WHERE Statement deletes the subset of all rows depending on the WHERE statement.
     *  - The Truncate option causes the SQL Delete Statement to truncate or empty the target table completely with the Truncate SQL statement.
     *
     * @param deleteType the delete type
     */    
    public void setDeleteType(String deleteType){
        // An equal value returns before any undo record or event, so setting the current type
        // again does nothing.
        if (m_delete_type.equals(deleteType)) return;
        // The edit captures the old value before the field is overwritten; swapping these steps
        // would record the new value as the old one.
        if (isUndoSupported())
            undoableEditHappened(new SetDeleteTypeUndoable(m_delete_type, deleteType));
        m_delete_type = deleteType;
        fireModelChangedEvent(DELETE_TYPE_CHANGED, null);
    }
    
    public String truncateOption()
    {
        return m_truncate_option;
    }
    /** 
     * Sets the options appended to the Truncate table statement.
     *
     * @param truncateOption
     */    
    public void setTruncateOption(String truncateOption){
        // Same pattern as setDeleteType: equal values are ignored, the old value is captured for
        // undo, then the change event fires.
        if (m_truncate_option.equals(truncateOption)) return;
        if (isUndoSupported())
            undoableEditHappened(new SetTruncateOptionUndoable(m_truncate_option, truncateOption));
        m_truncate_option = truncateOption;
        fireModelChangedEvent(TRUNCATE_OPTIONS_CHANGED, null);
    }   
 


    /**
     * Load the default condition action set templates from the OMR.
     */
    public void addDefaultSettings()
            throws MdException, RemoteException {
        // Loads the condition action set templates from the OMR; callers must handle the metadata
        // and remote exceptions it passes on.
        this.loadConditionActionSetTemplatesFromOMR();
    }

    /**
     * True only when a first target exists, is an IPhysicalTable, and its DBMS type supports
     * truncate. No target, or a non-physical first target, gives false. Only the first target is
     * examined.
     */
    public boolean isTruncateSupported() {
        boolean check = true;
        if (getDataTargets().length > 0) {
            IDataObject target = getDataTargets()[0];
            if (target instanceof IPhysicalTable) {
                check = ((IPhysicalTable) target).getDBMSType().isTruncateSupported();
                if (check)
                    return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as isTruncateSupported, asking the first target's DBMS type whether deleting
     * all rows is supported.
     */
    public boolean isDeleteAllRowsSupported() {
        boolean check = true;
        if (getDataTargets().length > 0) {
            IDataObject target = getDataTargets()[0];
            if (target instanceof IPhysicalTable)
            {
                check = ((IPhysicalTable) target).getDBMSType().isDeleteAllRowsSupported();
                if (check)
                    return true;
            }
                
        }
        return false;
    }   
    
    /**
     * Same pattern as isTruncateSupported, asking the first target's DBMS type whether deleting
     * the table is supported.
     */
    public boolean isDeleteTableSupported()
    {
        boolean check = true;
        if (getDataTargets().length > 0) {
            IDataObject target = getDataTargets()[0];
            if (target instanceof IPhysicalTable)
            {
                check = ((IPhysicalTable) target).getDBMSType().isDeleteTableSupported();
                if (check)
                    return true;
            }
                
        }
        return false;
    }


    /**
     * Override to indicate if changes have been made to the model that must be
     * persisted to the OMR.
     * 
     * @return true if there are changes to persist.
     */
    public boolean isChanged() {
        // getWhereObject creates the container if it does not exist yet, so this check can
        // allocate an empty WHERE object. A change inside the WHERE alone is enough to require a
        // save.
        if (super.isChanged() || getWhereObject().isChanged()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Save the current state of this transform and all associated objects to
     * the OMR.
     * 
     * @param omr the OMRAdapter through which OMR interaction occurs.
     * @throws MdException will be thrown if the transform cannot be saved to the OMR
     * @throws RemoteException will be thrown if the transform cannot be saved to the OMR
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {

        // Nothing is written when neither this model nor its WHERE container reports a change.
        if (!isChanged()) {
            return;
        }

        super.saveToOMR(omr);

        ClassifierMap mdoCM = getClassifierMapObject(omr);
        mdoCM.setTransformRole(TRANSFORMATION_ROLE_NAME);

        // Transformation sources are cleared and rebuilt so the list holds only the current WHERE
        // container, whose own state is saved before it is linked.
        AssociationList tranSrcs = mdoCM.getTransformationSources(false);
        tranSrcs.clear();

        if (m_whereStatement != null) {
            ((SQLDeleteWhere) m_whereStatement).saveToOMR(omr);
            tranSrcs.add(omr.acquireOMRObject((SQLDeleteWhere) m_whereStatement));
        }
        // Each setting is stored as a named option; loadFromOMR reads the same names and supplies
        // defaults for any that are missing.
        saveBooleanOptionToOMR(omr, PROPERTY_NAME_PASSTHRU, isPassThru());
        saveStringOptionToOMR(omr, PROPERTY_NAME_SQL_OPTIONS, getSQLOptions());
        saveBooleanOptionToOMR(omr, PROPERTY_NAME_DEBUG, isDebug());
        saveStringOptionToOMR(omr, DELETE_TYPE, deleteType());
        saveStringOptionToOMR(omr, TRUNCATE_OPTION, truncateOption());
        saveBooleanOptionToOMR(omr, PROPERTY_NAME_AUTO_JOIN_ENABLED, m_bAutoJoin);

        // Cleared only after every write above has succeeded; an exception leaves the model marked
        // as changed so a later save tries again.
        setChanged(false);
    }

    protected void preAddDataSource(IDataObject source) {
    	super.preAddDataSource(source);
    	if (m_bIsLoading){
    		return;
    	}
    }

    /**
     * Searches every WHERE subquery for the table and, in each subquery that holds it, removes the
     * first matching source table entry. Only when no subquery holds it is it removed as a data
     * source of this transform. For example, a table used by two subqueries is removed from both
     * and stays a data source. The argument is cast to IPhysicalTable and ITable, so it must be
     * both.
     */
    public void removeQuerySourceTable(IDataObject source) {
        boolean isFind = false;
        // The cast matches what getWhereObject and loadFromOMR assign to the field.
        ISubquery[] expressions = ((SQLDeleteWhere) m_whereStatement).getSubqueries();
        int count = expressions.length;
        for (int i = 0; i < count; i++) {
            if (expressions[i].containedInQuerySourceTables((IPhysicalTable) source)) {
                ISourceTable[] srcTables = expressions[i]
                        .findInAllQuerySourceTables((ITable) source);
                expressions[i].removeQuerySourceTable(srcTables[0]);
                isFind = true;

            }
        }
        if (!isFind) {
            this.removeDataSource(source);
        }

    }

    /**
     * Called to replace the source table
     */
    public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnsMap) {
        // Both steps share one compound undoable, so a single undo reverts the table swap and the
        // WHERE column rewrite together; the finally block closes the compound even if either step
        // throws.
        startCompoundUndoable();

        try {
            super.replaceSourceTable(oldTable, newTable, columnsMap);
            m_whereStatement.replaceTableColumns(oldTable, newTable);
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Called to replace the target table
     */
    public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap) {
        // Same compound pattern as replaceSourceTable; the WHERE container's columns are rewritten
        // for the replaced target as well.
        startCompoundUndoable();

        try {
            super.replaceTargetTable(oldTable, newTable, columnsMap);
            m_whereStatement.replaceTableColumns(oldTable, newTable);
        } finally {
            endCompoundUndoable();
        }
    }

    protected void postRemoveDataSource(IDataObject source) {
        startCompoundUndoable();

        try {
            super.postRemoveDataSource(source);

            if (source instanceof ITable) {
                // Null is passed as the replacement because the removed table has no successor;
                // the whole step is one undoable unit with the removal itself.
                m_whereStatement.replaceTableColumns((ITable) source, null);
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Provide tasks required to add a target table to the model
     * 
     * @param target
     */
    protected void postAddDataTarget(IDataObject target) {
        // Pass-through availability is refreshed before the DBMS type because updateDBMSType reads
        // isPassThruEnabled.
        super.postAddDataTarget(target);
        updateTargetTableTypesAttributes();
        updateDBMSType();
    }
    
    protected void postRemoveDataTarget(IDataObject target)
    {
        // Drops WHERE references to a removed target table, then recomputes pass-through and the
        // DBMS type, all as one undoable step.
        startCompoundUndoable();
        try{
            super.postRemoveDataTarget(target);
            if (target instanceof ITable) {
                m_whereStatement.replaceTableColumns((ITable) target, null);
            }
            updateTargetTableTypesAttributes();
            updateDBMSType();
         }   
         finally
         {
            endCompoundUndoable();
         }
    }
    
    /**
     * Enable pass thru only if the DBMS type of the target supports it.
     */
    protected void updateTargetTableTypesAttributes() {
        //detemine PassThroughEnabled state
        ITable[] targets = getTargetTables();
        
        // Only the first target decides. Pass-through is enabled when it is a physical table whose
        // DBMS type supports pass-through; a non-physical first target or no target disables it.
        if (targets.length> 0) {
            if (targets[0] instanceof IPhysicalTable) 
                setPassThruEnabled(((IPhysicalTable) targets[0]).getDBMSType()
                        .isPassThroughSupported());
            else
                setPassThruEnabled(false);
        } else{
        	setPassThruEnabled(false);
        }
    }

    /**
     * The target's DBMS type is used only when pass-through is both enabled and switched on and
     * the first target is physical; every other case falls back to the default type. For example,
     * a physical target with pass-through switched off gets the default type.
     */
    protected void updateDBMSType() {
        if (isPassThruEnabled() && isPassThru()) {
            ITable[] targets = getTargetTables();
            if (targets.length> 0) {
                if (targets[0] instanceof IPhysicalTable) {
                    setDBMSType(((IPhysicalTable) targets[0]).getDBMSType());
                } else {
                    setDBMSType(DBMSTypeFactory.getDefaultType());
                }
            }else
            	setDBMSType(DBMSTypeFactory.getDefaultType());
        } else{
            setDBMSType(DBMSTypeFactory.getDefaultType());
        }

    }


    /**
     * Checks if "Add to New Work Table" is be enabled in the Add Table dialog.
     * 
     * @return false Target tables can be added but not work tables.
     */
    public boolean isAddWorkTableAvailable() {
        return false;
    }

    /**
     * Return true if the specified object should be allowed as a target table,
     * false otherwise.
     * 
     * @return boolean Can this be a target?
     * @param target is the IDataObject to be validated.
     */
    public boolean isValidAsTargetTable(IDataObject target) {
       /*Work tables are not allowed as targets*/
        return ((target instanceof IPhysicalTable) && !(target instanceof IWorkTable));
    }

    /**
     * Return true if the specified object should be allowed as a source table,
     * false otherwise.
     * 
     * @param source is the IDataObject to be validated.
     * @return boolean Can this be a source for Delete?
     */
    public boolean isValidAsSourceTable(IDataObject source) {
        // Any physical table is accepted as a source; unlike isValidAsTargetTable there is no
        // work-table exclusion. getGeneratedCode casts every source to IPhysicalTable, which this
        // check matches.
        return (source instanceof IPhysicalTable);
    }
    /**
     * Fires a model change when the WHERE statement sends a notification.
     */
    public void notify(NotifyEvent ev) {
        // Events from the WHERE container are also turned into a WHERE-changed model event; every
        // event, whatever its source, is then passed to the superclass.
        Object obj = ev.getSource();
        if (obj == m_whereStatement)
            fireModelChangedEvent(Delete_WHERE_CHANGED, null);

        super.notify(ev);
    }

    public void dispose() {
        // Unregisters from the WHERE container after the superclass is disposed, so the container
        // stops calling notify on this model.
        super.dispose();
        m_whereStatement.removeNotifyListener(this);
    }

    /**
     * Return true if all actions are complete and this job can be generated.
     * 
     * @return boolean Is this SQL Delete complete.
     */
    public boolean isComplete() {
        // User-written code skips the delete-specific checks. Otherwise a null or empty delete
        // type is incomplete, and a Condition delete also needs a complete WHERE. An AllRow or
        // Truncate delete is complete even with an unfinished WHERE container, since that WHERE is
        // not generated for them.
        if (!super.isComplete())
            return false;

        if (isUsingUserWrittenCode())
            return true;

        boolean bComplete = true;
        
        if(m_delete_type == null || m_delete_type.length()==0)
        {
            bComplete = false;
        }
        else if(deleteType().equals(DELETE_TYPE_CONDITION)&& !m_whereStatement.isComplete())
        {
            bComplete = false;
        }

        return bComplete;

    }

    /**
     * A reason incomplete is added to the reasons list for each item that is not set:
     * a missing delete type, or an incomplete WHERE statement for a conditional delete.
     * 
     * @return List List of Strings for each reason the model is incomplete.
     */
    public List getReasonsIncomplete() {
        // Mirrors isComplete: adds one reason for a missing delete type and, for a Condition
        // delete, all of the WHERE container's own reasons.
        List lReasons = super.getReasonsIncomplete();

        if (isUsingUserWrittenCode())
            return lReasons;
        if(m_delete_type == null || m_delete_type.length()==0)
        {
            lReasons
            .add(bundle
                    .getString("SQLDeleteTransformModel.ReasonsIncomplete.UndifineDeletionType.txt"));            
        }

        // getWhereObject makes sure a container exists before isComplete is asked on it.
        if(deleteType().equals(DELETE_TYPE_CONDITION)&& !this.getWhereObject().isComplete())
        {
            lReasons.addAll(m_whereStatement.getReasonsIncomplete());
        }
        return lReasons;
    }
    /**
     * Generate SAS code to execute a delete action.  When debug is set, the current
     * trace options are saved, debug options are turned on, and the saved options
     * are restored after the proc SQL.
     * 
     */
    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean validateCode)
            throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException
    {
        // Pass-through is used only when the user turned it on and the target supports it. This
        // single value steers target name quoting, the connect and execute wrapping, table options
        // and the WHERE code.
        boolean passthru = (isPassThru() && isPassThruEnabled());
        
        // Superclass code is emitted first; everything after goes into a macro that is defined and
        // then called at the end.
        super.getGeneratedCode(codeSegment, validateCode);
        codeSegment.addSourceCode("%macro etls_sql_delete;");
        codeSegment.newLine(2);
        codeSegment.indent();
        
        // Current trace option values are captured in macro variables before genDebugOptionCode
        // changes them, so the options statement after quit can restore them.
        if (m_bIsDebug) {
            codeSegment.addCommentLine("Option Debug=YES - set debug options");
            codeSegment.addSourceCode("%let etls_sasTrace = %sysfunc(getoption(sastrace));");
            codeSegment.newLine();
            codeSegment.addSourceCode("%let etls_fullSTimer = %sysfunc(getoption(fullstimer));");
            codeSegment.newLine();
            codeSegment.addSourceCode("%let etls_sqlIpTrace = %sysfunc(getoption(sql_ip_trace));");
            codeSegment.newLine();
            codeSegment.genDebugOptionCode();

        }
        
        // Only the first target is used; the cast matches isValidAsTargetTable, which admits only
        // physical tables that are not work tables.
        IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];
        targetTable.genTableExist(codeSegment);
        targetTable.getDBMSType().create(codeSegment, targetTable, true, true, true, true, null,
                this);

        List datasetNames = new ArrayList();
        IDataObject[] sourceTables = getDataSources();

        // Each source gets an existence check whose return code is then tested for a missing
        // table, and its name is collected, with table options appended when the current server
        // defines any.
        for (int i = 0; i < sourceTables.length; i++) {
            IPhysicalTable sourceTable = (IPhysicalTable) sourceTables[i];
            ITransformTableOptions sourceTableOptions = getTableOptionObject(sourceTable, true);
            String sourceTableName = sourceTable.getFullNameQuotedAsNeeded(codeSegment);
            codeSegment.genTableExist(sourceTableName, "dbxrc");
            sourceTable.getDBMSType().genCodeConditionCheck(codeSegment,
                    "DIS_CTABLEDOESNOTEXIST", this, sourceTable);
            // An empty option string keeps the bare name; otherwise the option text is
            // concatenated directly after the name, with no separator added here.
            if (sourceTableOptions.getTableOptions(codeSegment.getCurrentServer()).length() == 0) {
                datasetNames.add(sourceTableName);
            } else {
                StringBuffer fullSourceTableName = new StringBuffer();
                fullSourceTableName.append(sourceTableName);
                fullSourceTableName.append(sourceTableOptions.getTableOptions(true, codeSegment
                        .getCurrentServer()));
                datasetNames.add(fullSourceTableName.toString());
            }
        }

        codeSegment.addSectionComment("Delete the target table");
        String targetTableName = targetTable.getFullNameQuotedAsNeeded(codeSegment, passthru);

        // Begin the proc SQL.
        codeSegment.addSourceCode("proc sql");
        // Validation adds noexec, so proc sql checks the statement without running it.
        if (validateCode) {
            codeSegment.addSourceCode(" noexec");
        }
        // _method makes proc sql print its query plan in debug mode.
        if (m_bIsDebug) {
            codeSegment.addSourceCode(" _method");
        }

        // Non-blank SQL options go on their own indented line before the semicolon that ends the
        // proc sql statement; whitespace-only options are left out. For example, options X give
        // proc sql on one line, X on the next, then the semicolon.
        if (m_sSQLOptions.trim().length() > 0) {
            codeSegment.newLine().indent()
                    .addSourceCode(m_sSQLOptions).newLine().indent();
        }
        codeSegment.addSourceCode(";");
        codeSegment.newLine();
        codeSegment.indent();

        // In pass-through the statement is wrapped in connect and execute blocks that the target's
        // DBMS type emits.
        if (passthru) {
            // table op connection, transaction
            targetTable.getDBMSType().genConnect(codeSegment, targetTable);
            targetTable.getDBMSType().genExecuteBegin(codeSegment, targetTable, "");
        }

        // Anything other than Truncate, Condition included, produces delete from. Target table
        // options are appended only outside pass-through, and only when they are non-empty.
        if (!(m_delete_type.equals(DELETE_TYPE_TRUNCATE))) {
            // Generate the Delete statement
            if (passthru) {
                codeSegment.addSourceCode("delete from " + targetTableName);
            } else {
                String targetTableOptions = getTableOptionObject(targetTable, false).getTableOptions(
                        true, null, null, codeSegment.getCurrentServer());
                if ((targetTableOptions != null) && (targetTableOptions.length() > 0)) {
                    codeSegment.addSourceCode("delete from " + targetTableName + targetTableOptions);
                } else {
                    codeSegment.addSourceCode("delete from " + targetTableName);
                }
            }
        } else {

            // The truncate option follows one space; with the default empty option the line ends
            // in that space, as in truncate table T followed by a blank.
            codeSegment.addSourceCode("truncate table " + targetTableName + " "
                    + truncateOption());

        }

        codeSegment.newLine();

        // Generate the WHERE statement if it exists.
        if (m_whereStatement != null && m_delete_type.equals(DELETE_TYPE_CONDITION)) {
            // The WHERE clause is emitted only for Condition deletes, even when a WHERE container
            // exists for another type.
            m_whereStatement.getGeneratedCode(codeSegment, passthru);
        }
        
        //Finish up the PASSTHRU code if neccessary.
        if (passthru) {
            // Closes the pass-through execute block; Teradata targets also get an explicit commit
            // before the disconnect.
            targetTable.getDBMSType().genExecuteEnd(codeSegment, targetTable, "");

            //Teradata needs an explicit commit after the execute end
            if (targetTable.getDBMSType() instanceof TERADATAType) {
                targetTable.getDBMSType().genExecuteCommit(codeSegment, targetTable, "");
            }
            targetTable.getDBMSType().genDisconnect(codeSegment, targetTable);
        } else {
            // Outside pass-through this semicolon ends the delete or truncate statement inside
            // proc sql.
            codeSegment.unIndent();
            codeSegment.addSourceCode(";");
        }
        
        codeSegment.unIndent();

        // Close the proc SQL
        codeSegment.addSourceCode("quit;");
        codeSegment.newLine(2);

        //set RC for this transform - RC is the SYSCC even if it failed
        codeSegment.genRCSetCall("&syscc");
        
        // Restores the trace options captured at the start of the macro.
        if (m_bIsDebug) {
            // reset options
            codeSegment
                    .addSourceCode(
                            "options sql_ip_trace = &etls_sqlIpTrace sastrace = \"&etls_sasTrace\" &etls_fullSTimer ;")
                    .newLine(2);
        }
        // close the macro
        codeSegment.unIndent();
        // The macro is closed and then called at once, so the delete runs where this segment is
        // placed in the job code.
        codeSegment.addSourceCode("%mend etls_sql_delete;");

        codeSegment.newLine(2);
        codeSegment.addCommentLine("execute etls_sql_delete");
        codeSegment.addSourceCode("%etls_sql_delete");
        codeSegment.newLine(2);
        return codeSegment;
    }
    

    /**
     * Load all parameters for this delete
     * 
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {

        // The loading flag stays true for the whole load and is cleared in finally even when
        // loading throws.
        m_bIsLoading = true;
        try {

            super.loadFromOMR(omr);
            TransformationStep mdoStep = (TransformationStep) omr
                    .acquireOMRObject(this);

            AssociationList lTransforms = mdoStep.getTransformations();
            ClassifierMap mdoCM = null;
            // The step's first transformation is taken as this transform's classifier map. Among
            // its sources, one with role SQLDeleteWhere becomes the WHERE container, is loaded,
            // and is pointed back at this model; if several match, the last one loaded is kept.
            if (!lTransforms.isEmpty()) {

                mdoCM = ((ClassifierMap) lTransforms.get(0));

                AssociationList lTranSrcs = mdoCM
                        .getTransformationSources();
                if (!lTranSrcs.isEmpty()) {
                    for (int i = 0; i < lTranSrcs.size(); i++) {
                        ClassifierMap setCM = (ClassifierMap) lTranSrcs.get(i);
                        if (setCM.getTransformRole().equals("SQLDeleteWhere")) {
                            IPersistableObject object = (IPersistableObject) omr.acquireObject(setCM);
                            m_whereStatement = (SQLDeleteWhere) object;
                            object.loadFromOMR(omr);
                            ((SQLDeleteWhere) m_whereStatement).setTransformModel(this);
                        }
                    }
                }
            }

            // When no stored WHERE was found, getWhereObject creates an empty one here; either way
            // this model starts listening to the container.
            getWhereObject().addNotifyListener(this);

            // Each setting goes through its normal setter, which may record an undo edit and fire
            // an event; the defaults cover options that were never saved.
            setPassThru(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_PASSTHRU, false));
            setSQLOptions(loadStringOptionFromOMR(omr, PROPERTY_NAME_SQL_OPTIONS, ""));
            setIsDebug(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_DEBUG, false));
            setDeleteType(loadStringOptionFromOMR(omr, DELETE_TYPE, DELETE_TYPE_ALLROW));
            setTruncateOption(loadStringOptionFromOMR(omr, TRUNCATE_OPTION, ""));
            setAutoJoinEnabled(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_AUTO_JOIN_ENABLED,
                    Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(
                            AUTOMATICALLY_JOIN_KEY, true)));
            // Because the setters above can mark the model changed, the flag is reset at the end
            // so a freshly loaded model is clean.
            setChanged(false);
        } finally {
            m_bIsLoading = false;
        }
    }

    protected String getDefaultDBIDirectExecValue() {
        // Default that the option model constructor puts into the OPTION_DBI_DIRECT_EXEC prompt.
        return "DBIDIRECTEXEC";
    }

    protected int getMaximumDataSourceCount() {
        // No practical cap on the number of source tables.
        return Integer.MAX_VALUE;
    }

    protected boolean doesNoSourcesMeanIncomplete() {
        // Having no sources, or no mappings below, is not by itself reported as incomplete for
        // this transform.
        return false;
    }

    protected boolean doesNoMappingsMeanIncomplete() {
        return false;
    }

    /**
     * Create a new prompt model for this model and return it
     * 
     * @return a PromptModel used to editing this model.
     */
    protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException,
            SAXException, FileNotFoundException, ServerConnectionException, ServiceException,
            MdException {
        // The prompt model is bound to this instance; its listeners call this model's setters and
        // read its getters.
        IPromptModel model = new cSQLDeleteOptionModel(this);
        return model;

    }

    public IBooleanExpressionContainer getWhereObject() {
        // The first caller allocates the container with an ID derived from this transform's ID;
        // later callers get the same instance.
        if (m_whereStatement == null) {
            m_whereStatement = new SQLDeleteWhere(getModel()
                    .createIDForNewObject(this.getID()), getModel());
        }
        return m_whereStatement;
    }
    
    public String getSQLOptions() {
        return m_sSQLOptions;
    }

    public boolean isDebug() {
        return m_bIsDebug;
    }

    public boolean isValidateAvailable() {
        return true;
    }

    public void setIsDebug(boolean bDebug) {
        // Equal values return early; otherwise the old value is captured for undo before the flag
        // changes and DEBUG_CHANGED fires.
        if (m_bIsDebug == bDebug) {
            return;
        }
        if (isUndoSupported()) {
            undoableEditHappened(new SetDebugUndoable(m_bIsDebug, bDebug));
        }

        m_bIsDebug = bDebug;
        fireModelChangedEvent(DEBUG_CHANGED, null);

    }

    public void setSQLOptions(String sOptions) {
        // Relies on m_sSQLOptions being non-null, which the constructor ensures; otherwise follows
        // the same undo-then-event pattern as setIsDebug.
        if (m_sSQLOptions.equals(sOptions)) {
            return;
        }
        if (isUndoSupported()) {
            undoableEditHappened(new SetSQLOptionsUndoable(m_sSQLOptions, sOptions));
        }

        m_sSQLOptions = sOptions;
        fireModelChangedEvent(SQL_OPTIONS_CHANGED, null);
    }

    /**
     * 
     * Inner class extending BaseDataTransformPromptModel to implement dedicated design
     * properties for the SQL Delete Transform model.
     *  
     */
    protected class cSQLDeleteOptionModel extends BaseDataTransformPromptModel {

        public cSQLDeleteOptionModel(SQLDeleteTransformModel model)
                throws IOException, ParserConfigurationException, SAXException,
                FileNotFoundException, ServerConnectionException, ServiceException, MdException {

            // The owning transform is passed as both model source and owner, so getOwner in the
            // listeners returns it.
            super(model.getModel(), model);

            // change DBI direct exec default
            IPromptDefinitionValue dbiDefinition = getPromptDefinitionValue("OPTION_DBI_DIRECT_EXEC");
            // When the prompt group contains the DBI direct exec prompt, it is made visible and
            // given this transform's default value.
            if (dbiDefinition != null) {
                dbiDefinition.setHidden(false);
                dbiDefinition.setDefaultValue(SQLDeleteTransformModel.this.getDefaultDBIDirectExecValue());
            }
            
        }

        protected PromptGroupInterface getPromptGroup()
                throws IOException, ParserConfigurationException, SAXException,
                FileNotFoundException {

            // GenerateIndexesOnTargets defaults to NO, in line with the constructor turning index
            // generation off for new transforms; the cast requires that prompt to be a
            // TextDefinition.
            PromptGroupInterface grp = super.getPromptGroup();

            TextDefinition td;
            td = (TextDefinition)grp.getPromptDefinition("GenerateIndexesOnTargets", true);
            td.setDefaultValue("NO");

            // The delete-specific template group is loaded from the plugin's resources and
            // combined with the base group.
            PromptGroupInterface grp1 = createPromptGroup(SQLDeleteTransformPlugin.class
                    .getResource("res/Options_SQLDeleteTransform_Template.xml"));

            grp = combinePromptGroups(grp1, grp);
            return grp;

        }

        protected void setValuesFromModel() throws RemoteException, MdException,
                ServiceException, ServerConnectionException {
            // Model booleans become YES or NO option values; the SQL options text is copied as is.
            super.setValuesFromModel();

            SQLDeleteTransformModel transform = (SQLDeleteTransformModel) this.getOwner();

            this.setOptionValue(PROPERTY_NAME_PASSTHRU, transform.isPassThru() ? OPTIONS_TRUE
                    : OPTIONS_FALSE);
            this.setOptionValue(PROPERTY_NAME_SQL_OPTIONS, transform.getSQLOptions());
            this.setOptionValue(PROPERTY_NAME_DEBUG, transform.isDebug() ? OPTIONS_TRUE
                    : OPTIONS_FALSE);
        }

        protected IModelListener createModelListener() {
            // Returns the listener that refreshes prompt values when this transform fires change
            // events.
            return new cSetOperatorsModelChangeListener();

        }

        public IPromptValueChangeListener createChangeListener() {
            // Returns the listener that turns prompt edits into setter calls on the owning
            // transform.
            return new SetSQLDeleteTransformValueChangedListener(
                    (SQLDeleteTransformModel) getOwner(), this);
        }

        /**
         * Inner class that listens for model changes that result in changes
         * to this prompt model.
         *  
         */
        private class cSetOperatorsModelChangeListener extends BaseDataTransformModelListener {
            public cSetOperatorsModelChangeListener() {
                super(cSQLDeleteOptionModel.this.getOwner(), cSQLDeleteOptionModel.this);
            }

            /**
             * Events for other model objects are ignored. Prompt listening is switched off while
             * option values are written, so the value-change listener does not turn them back into
             * model edits, and finally turns it on again even if a write throws. Exceptions are
             * logged, not rethrown.
             */
            public void modelChanged(ModelEvent ev) {
                // Is the change that caused this event one that I care about
                if (ev.getModelObject() != getModelObject()) {
                    return;
                }

                super.modelChanged(ev);
                getPromptModel().setListeningForChanges(false);

                String type = ev.getType();
                try {
                    if (type.equals(PASS_THRU_CHANGED)) {
                        cSQLDeleteOptionModel.this.setOptionValue(PROPERTY_NAME_PASSTHRU,
                                (SQLDeleteTransformModel.this.isPassThru() ? OPTIONS_TRUE
                                : OPTIONS_FALSE));
                    } else if (type.equals(SQL_OPTIONS_CHANGED)) {
                        cSQLDeleteOptionModel.this.setOptionValue(PROPERTY_NAME_SQL_OPTIONS,
                                SQLDeleteTransformModel.this.getSQLOptions());
                    } else if (type.equals(DEBUG_CHANGED)) {
                        cSQLDeleteOptionModel.this.setOptionValue(PROPERTY_NAME_DEBUG,
                                (SQLDeleteTransformModel.this.isDebug() ? OPTIONS_TRUE
                                : OPTIONS_FALSE));
                    }
                } catch (RemoteException exc) {
                    ModelLogger.getDefaultLogger().error(
                            "RemoteException", exc);
                } catch (MdException exc) {
                    ModelLogger.getDefaultLogger().error("MdException",
                            exc);
                } catch (ServerConnectionException exc) {
                    ModelLogger.getDefaultLogger().error(
                            "ServerConnectionException", exc);
                } catch (ServiceException exc) {
                    ModelLogger.getDefaultLogger().error("ServiceException",
                            exc);
                } finally {

                    getPromptModel().setListeningForChanges(true);

                }

            }

        }

        /**
         * Inner class listening for events from controls in the SQL Delete option model;
         * issues commands to the appropriate model according to the event.
         *  
         */
        private class SetSQLDeleteTransformValueChangedListener extends
                BaseDataTransformValueChangedListener {
            /**
             * Constructor for listener
             * 
             * @param transformModel the transform model to add commands to
             * @param promptModel the property model to alter state
             */
            public SetSQLDeleteTransformValueChangedListener(SQLDeleteTransformModel transformModel,
                    IPromptModel promptModel) {
                super(transformModel, promptModel);

            }

            /**
             * Ignores prompt events while listening is off. All setter calls made for one prompt
             * edit are grouped into one compound undoable, so one undo reverts them together.
             */
            public void promptValueChanged(PromptValueChangeEventInterface event) {

                // If the model is not listening for changes then bail out
                if (!this.isListeningForChanges()) {
                    return;
                }

                // When you add commands to the model use the model's compound
                // undoable system
                getOwner().getModel().startCompoundUndoable();

                try {
                    super.promptValueChanged(event);

                    // Get the name of the option thats changing
                    PromptDefinitionInterface def = event.getPromptDefinition();
                    String optionName = def.getPromptName();
                    // Get the new value

                    Object value = m_model.getOptionValue(def.getPromptName());

                    //in the highly unlikely case that value is null set value to an empty string
                    if (value == null)
                        value = "";

                    // Boolean prompts map YES to true and anything else to false; for example, NO
                    // or a null value turned into an empty string gives false.
                    if (optionName.equals(PROPERTY_NAME_PASSTHRU)) {
                        SQLDeleteTransformModel.this.setPassThru((value.equals(OPTIONS_TRUE)));

                    } else if (optionName.equals(PROPERTY_NAME_SQL_OPTIONS)) {
                        SQLDeleteTransformModel.this.setSQLOptions(value.toString());

                    } else if (optionName.equals(PROPERTY_NAME_DEBUG)) {
                        SQLDeleteTransformModel.this.setIsDebug((value.equals(OPTIONS_TRUE)));

                    }

                } finally {
                    // Call this in the finally block so that if there is an
                    // exception the undoable is still terminated..
                    getOwner().getModel().endCompoundUndoable();

                    //Set to listening so we will hear the changes which occur
                    //in response to the changes we just made.
                    SQLDeleteTransformModel.this.getPromptModel().setListeningForChanges(
                            true);

                    //Set this model as changed.
                    cSQLDeleteOptionModel.this.setChanged(true);
                }
            }
        }
    }

    //Undoable class for debug 
    private class SetDebugUndoable extends AbstractUndoableEdit {
        /**
         * Holds both values so undo restores the old debug flag and redo reapplies the new one
         * through setIsDebug, which fires the usual change event.
         */
        private boolean m_oldDebug;

        private boolean m_newDebug;

        public SetDebugUndoable(boolean oldDebug, boolean newDebug) {
            m_oldDebug = oldDebug;
            m_newDebug = newDebug;
        }

        public void undo() {
            super.undo();
            setIsDebug(m_oldDebug);
        }

        public void redo() {
            super.redo();
            setIsDebug(m_newDebug);
        }

    }

    //Undoable class for SQL options
    private class SetSQLOptionsUndoable extends AbstractUndoableEdit {
        /**
         * Holds both values so undo and redo go back through setSQLOptions and fire
         * SQL_OPTIONS_CHANGED.
         */
        private String m_oldSQLOptions;

        private String m_newSQLOptions;

        public SetSQLOptionsUndoable(String oldSQLOptions, String newSQLOptions) {
            m_oldSQLOptions = oldSQLOptions;
            m_newSQLOptions = newSQLOptions;
        }

        public void undo() {
            super.undo();
            setSQLOptions(m_oldSQLOptions);
        }

        public void redo() {
            super.redo();
            setSQLOptions(m_newSQLOptions);
        }
    }

    /**
     * Port connect and disconnect are no-ops for this transform.
     */
    public void connectDataSource(IDataObject table, int iPortIndex) {
    }

    public void disconnectDataSource(IDataObject table, int iPortIndex) {
    }

    /**
     * Obtain references to the internal and external source tables.
     * 
     * @return ISourceTable[] All source tables that provide information to the query.
     */
    public ISourceTable[] getAllQuerySourceTables() {

        // Only the WHERE container's subquery source tables are returned; the transform's own data
        // sources are not added.
        List sources = new ArrayList();
        sources.addAll(m_whereStatement.getSubquerySourceTables());

        return (ISourceTable[]) sources.toArray(new ISourceTable[0]);
    }

    /**
     * These query-related ISQLTransform members return null or false or do nothing for this
     * transform.
     */
    public String getBufferSize() {
        return null;
    }

    public String getCreateDescription() {
        return null;
    }

    public String getMaxInputRows() {
        return null;
    }

    public String getMaxOutputRows() {
        return null;
    }

    public String getPreTargetPassThruAction() {
        return null;
    }

    public IQuery getQuery() {
        return null;
    }

    public String getSPDSOptions() {
        return null;
    }

    public String getSPDSParallelJoin() {
        return null;
    }

    public String getThreads() {
        return null;
    }

    public boolean isAutoJoinEnabled() {
        return m_bAutoJoin;
    }

    /**
     * Holds both flags so undo and redo go back through setAutoJoinEnabled and fire its change
     * event.
     */
    private class SetAutoJoinUndoable extends AbstractUndoableEdit {
        private boolean m_oldAutoJoin;

        private boolean m_newAutoJoin;

        public SetAutoJoinUndoable(boolean oldAutoJoin, boolean newAutoJoin) {
            m_oldAutoJoin = oldAutoJoin;
            m_newAutoJoin = newAutoJoin;
        }

        public void undo() {
            super.undo();
            setAutoJoinEnabled(m_oldAutoJoin);
        }

        public void redo() {
            super.redo();
            setAutoJoinEnabled(m_newAutoJoin);
        }
    }

    /**
     * Same skip, undo and event pattern as the other setters; the event type fired is the string
     * SQLJoinTransformModel:AutoJoinChanged.
     */
    public void setAutoJoinEnabled(boolean bAutoJoin) {
        if (m_bAutoJoin == bAutoJoin)
            return;
        if (isUndoSupported())
            undoableEditHappened(new SetAutoJoinUndoable(m_bAutoJoin, bAutoJoin));
        m_bAutoJoin = bAutoJoin;
        fireModelChangedEvent("SQLJoinTransformModel:AutoJoinChanged", null);
    }

    public boolean isSPDSQuery() {
        return false;
    }

    public boolean isSuggestSortMergeJoin() {
        return false;
    }

    public boolean isTargetPassThru() {
        return false;
    }

    public boolean isTargetPassThruEnabled() {
        return false;
    }

    public void setBufferSize(String sBufferSize) {
    }

    public void setCreateDescription(String sCreateDescripion) {
    }

    public void setMaxInputRows(String sMaxInputRows) {
    }

    public void setMaxOutputRows(String sMaxOutputRows) {
    }

    public void setPreTargetPassThruAction(String sPreTargetPassThruAction) {
    }

    public void setSPDSOptions(String sSPDSOptions) {
    }

    public void setSPDSParallelJoin(String sSPDSParallelJoin) {
    }

    public void setSuggestSortMergeJoin(boolean bSuggestSortMerge) {
    }

    public void setTargetPassThru(boolean bTargetPassThru) {
    }

    public void setThreads(String sThreads) {
    }

    public IDataObject getDataTarget() {
        return null;
    }

    public IClause addClause(ClauseType clauseType) {
        return null;
    }

    public IClause getClause(ClauseType clauseType) {
        return null;
    }

    public IClause[] getClauses() {
        return null;
    }

    public void removeClause(IClause clause) {
    }

    public void addSQLSource(ISQLSource source) {
    }

    public ClauseType getClauseType() {
        return null;
    }

    public IQuery getParentQuery() {
        return null;
    }

    public void removeSQLSource(ISQLSource source) {
    }

    public void setParentQuery(IQuery query) {
    }

    /**
     * After restoring the value through setDeleteType, which fires DELETE_TYPE_CHANGED, undo and
     * redo also fire UNDO_REDO_DELETE_TYPE, so listeners receive both events.
     */
    private class SetDeleteTypeUndoable extends AbstractUndoableEdit {
        private String m_oldDeleteType;

        private String m_newDeleteType;

        public SetDeleteTypeUndoable(String oldType, String newType) {
            m_oldDeleteType = oldType;
            m_newDeleteType = newType;
        }

        public void undo() {
            super.undo();
            setDeleteType(m_oldDeleteType);
            fireModelChangedEvent(UNDO_REDO_DELETE_TYPE, null);
        }

        public void redo() {
            super.redo();
            setDeleteType(m_newDeleteType);
            fireModelChangedEvent(UNDO_REDO_DELETE_TYPE, null);
        }
    }

    /**
     * Same as SetDeleteTypeUndoable: after setTruncateOption fires its change event,
     * UNDO_REDO_TRUNCATE_OPTION is fired as well.
     */
    private class SetTruncateOptionUndoable extends AbstractUndoableEdit {
        private String m_oldOption;

        private String m_newOption;

        public SetTruncateOptionUndoable(String oldOption, String newOption) {
            m_oldOption = oldOption;
            m_newOption = newOption;
        }

        public void undo() {
            super.undo();
            setTruncateOption(m_oldOption);
            fireModelChangedEvent(UNDO_REDO_TRUNCATE_OPTION, null);
        }

        public void redo() {
            super.redo();
            setTruncateOption(m_newOption);
            fireModelChangedEvent(UNDO_REDO_TRUNCATE_OPTION, null);
        }
    }    
}
