/*
 * Models an SQL update step in a job. It holds a set-statement object, a where-statement object,
 * source and target tables, and options for pass-through, extra SQL options, debug, all-rows and
 * auto-join. Setters record undoable edits and fire model-change events. The nested option model
 * copies those events into prompt values and sends prompt edits back through the same setters.
 * loadFromOMR rebuilds the set and where objects from the classifier map's transformation sources
 * and restores the options, and saveToOMR writes both back. getGeneratedCode emits a macro that
 * wraps a proc sql update of the first target, adding the set clause and, unless all rows are
 * updated, the where clause.
 */
package com.ralnoro.wadmin.transforms.sql.update;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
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
import com.ralnoro.wadmin.transforms.sql.update.model.ISQLSetContainer;
import com.ralnoro.wadmin.transforms.sql.update.model.SQLUpdateWhere;
import com.ralnoro.wadmin.transforms.sql.update.model.SetStatement;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Registers itself as the notify listener of its set and where objects, so a change in either is
 * fired again as UPDATE_SET_CHANGED or UPDATE_WHERE_CHANGED through notify.
 */
public class SQLUpdateTransformModel extends AbstractSQLTransform implements ISQLTransform, ISQLSetContainer
{
    /**
     * Class and role hold the same string; getTransformClass, getTransformRole and
     * getTransformTypeID all hand it out.
     */
    public final static String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.sql.update.SQLUpdate";
    public final static String TRANSFORMATION_ROLE = "com.ralnoro.wadmin.transforms.sql.update.SQLUpdate";
    /**
     * This is the role that saveToOMR writes onto the classifier map, which is different from
     * TRANSFORMATION_ROLE.
     */
    public static final String TRANSFORMATION_ROLE_NAME      = "SQL Update";
    
    /**
     * Key in the workspace application defaults file that supplies the auto-join setting, with
     * true used when the key is absent.
     */
    private final static String AUTOMATICALLY_JOIN_KEY = "DiagramPanel.AutomaticallyJoin";

    //Absolute name for ARM table
    private final static String ARM_DISPLAY_NAME = "SqlUpdate";

    // Options names
    private static final String PROPERTY_NAME_PASSTHRU                    = "PASSTHRU";
    /**
     * These names serve both as option keys in the OMR and as prompt names in the option model, so
     * the two must stay matched.
     */
    private static final String PROPERTY_NAME_SQL_OPTIONS                = "ADDITIONALSQLOPTIONS";
    private static final String PROPERTY_NAME_DEBUG                        = "DEBUG";

    /**
     * Stored in the OMR only; the option model has no prompt for it.
     */
    private static final String IS_ALL_ROW                             = "IS_ALL_ROW";

    // Option values
    private static final String OPTIONS_TRUE = "YES"; //$NON-NLS-1$
    /**
     * Prompts carry booleans as these strings. promptValueChanged treats only an exact
     * OPTIONS_TRUE as true, so any other value, including empty, means false.
     */
    private static final String OPTIONS_FALSE = "NO"; //$NON-NLS-1$

	// --------------
    // Notification types
    // --------------
    private static final String PASS_THRU_CHANGED    = "SQLJoinTransformModel:PassThroughChanged";
    /**
     * The option model's listener compares event types against these constants to decide which
     * prompt to refresh.
     */
    private static final String SQL_OPTIONS_CHANGED     = "SQLUpdateTransform:SqlOptionsChanged";
    private static final String DEBUG_CHANGED     =  "SQLUpdateTransform:DebugChanged";

    public static final String QUERY_CHANGED = "SQLUpdateTransform:QueryChanged";

    /**
     * Fired from notify when the set or where object reports a change.
     */
    public static final String UPDATE_SET_CHANGED = "SQLUpdateTransform:UpdateSetChanged";
    public static final String UPDATE_WHERE_CHANGED = "SQLUpdateTransform:UpdateWhereChanged";

    /**
     * Saved and loaded through the OMR only; no prompt maps to it.
     */
    public static final String PROPERTY_NAME_AUTO_JOIN_ENABLED     = "AUTO_JOIN_ENABLED";

    private static WAdminResource bundle = WAdminResource.getBundle(SQLUpdateTransformPlugin.class);

    /**
     * Starts as an empty string. getGeneratedCode puts it between "proc sql" and the terminating
     * semicolon when it is not blank.
     */
    private String m_sSQLOptions;        // Option named "Additional SQL Options" in UI
    private boolean m_bIsDebug; // Option named "Debug" in UI
    /**
     * Initialised in the constructor from the application defaults and overwritten by loadFromOMR
     * from the saved option.
     */
    private boolean m_bAutoJoin;
    
    /**
     * Declared as the interface, but saveToOMR, loadFromOMR and removeQuerySourceTable cast it to
     * SQLUpdateWhere, so it must hold that type. getWhereObject creates it on first use.
     */
    private IBooleanExpressionContainer m_whereStatement;
    /**
     * Created on first use by getSetStatementObject, or replaced by the loaded object in
     * loadFromOMR.
     */
    private SetStatement m_setStatement;
    /**
     * True only for the duration of loadFromOMR; preAddDataSource consults it.
     */
    private boolean m_bIsLoading = false;
    /**
     * While true, the where clause is skipped both in code generation and in the completeness
     * checks.
     */
    private boolean m_isAllRows = true;

    /**
     * Create a new SQLUpdateTransformModel object with specified id and model.
     *
     * @param sid id of model.
     * @param model model in which this model will be created.
     */
    public SQLUpdateTransformModel(String sid, IModel model)
    {
        super(sid, model);
        m_sSQLOptions = "";
        m_bIsLoading = false;
        // The application default is read here; loadFromOMR may replace it with the value saved
        // for an existing transform.
        m_bAutoJoin = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(AUTOMATICALLY_JOIN_KEY, true);
        // A new transform gets its set and where objects created and subscribed here. For a loaded
        // transform, loadFromOMR does this after rebuilding them.
        if(isNew())
        {
        	getSetStatementObject().addNotifyListener(this);
        	getWhereObject().addNotifyListener(this);
            // Turns index generation on targets off, in line with the "NO" default the option
            // model gives the GenerateIndexesOnTargets prompt.
            this.setGenerateIndexesOnTargetTables(false);
        }
    }

    /**
     * Get the transformation class.
     *
     * @return the transformation class.
     */
    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }

    /**
     * Get the default role of this transformation.
     *
     * @return the default role of this transformation.
     */
    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    /**
     * Get the absolute name of this transformation.  The absolute name
     * will identify this Transformation everywhere (ARM, editors, etc...)
     *
     * @return absolute name of this transformation.
     */
    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }

    /**
     * Get the transform type id of the SQL Update transformation.
     *
     * @return identifier for SQLUpdateTransformModel.
     */
    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }

    /**
     * Get the type string which identifies this transformation.
     *
     * @return the type string which identifies this transformation.
     */
    public String getDisplayType()
    {
        return bundle.getString("SQLUpdate.Name.txt"); //$NON-NLS-1$
    }

    /**
     * Get the default name of this transformation.
     *
     * @return the default name of this transformation.
     */
    protected String getDefaultName()
    {
        return bundle.getString("SQLUpdate.Name.txt"); //$NON-NLS-1$
    }
    
    /**
     * Check if all rows.
     *
     * @return true indicates update all rows false indicates update as per Where.
     */
    public boolean isAllRows()
    {
        return m_isAllRows;
    }
    
    /**
     * Set if all rows.
     *
     */
    public void setIsAllRows(boolean isAllRows)
    {
        // The change is told (which marks the transform changed, so saveToOMR writes it).
        if (m_isAllRows == isAllRows) return;
        m_isAllRows = isAllRows;
        // The option model's listener reacts only to the pass-through, SQL options and debug
        // events, so this event refreshes no prompt.
        fireModelChangedEvent("SQLUpdateTransform:IsAllRowsChanged", null);
    }
    
    /**
     * Add the default settings for the SQL Update transform.
     */
    public void addDefaultSettings() throws MdException, RemoteException
    {
        // Delegates to the inherited template loader; nothing specific to updates is added here.
        loadConditionActionSetTemplatesFromOMR();
    }

    /**
     * Check if anything has changes since we were last persisted. This will
     * check all related objects also.
     *
     * @return true if anything changed, false otherwise.
     */
    public boolean isChanged()
    {
        // Changes in the base transform count first. After that, a change in either child object
        // also makes the whole transform count as changed.
        if (super.isChanged())
        {
            return true;
        }
        // Goes through the lazy getters, so calling this can create empty set and where objects if
        // none exist yet.
        return (((!getSetStatementObject().isChanged()) && (!getWhereObject().isChanged())) ? false : true);
    }

    /**
     * Implementation to save the transform to the OMR
     *  @param omr adapter to allow saving to the OMR
     *
     */
    public void saveToOMR(OMRAdapter omr)
    throws MdException, RemoteException
    {
        // Uses the combined isChanged, so an edit only inside the set or where object still
        // triggers a full save.
        if (!isChanged())
        {
            return;
        }

        // The base class saves first; only then is the classifier map fetched and its role
        // overwritten.
        super.saveToOMR(omr);
        ClassifierMap mdoCM = this.getClassifierMapObject(omr);
        mdoCM.setTransformRole(TRANSFORMATION_ROLE_NAME);

        AssociationList tranSrcs;
        // The source list is cleared and rebuilt as set then where. Old associations are dropped,
        // and loadFromOMR can find each child by its transform role.
        tranSrcs = mdoCM.getTransformationSources(false);
        tranSrcs.clear();

        if(m_setStatement != null)
        {
        	// Each child is saved first, and then its OMR object is added as a transformation
        	// source.
        	m_setStatement.saveToOMR(omr);
        	tranSrcs.add(omr.acquireOMRObject(m_setStatement));
        }
        
        if(m_whereStatement != null)
        {
        	((SQLUpdateWhere)m_whereStatement).saveToOMR(omr);
        	tranSrcs.add(omr.acquireOMRObject((SQLUpdateWhere)m_whereStatement));
        }

        // Save to options
        saveBooleanOptionToOMR(omr, PROPERTY_NAME_PASSTHRU, isPassThru());
        // Pass-through, SQL options and debug also have prompts. All-rows and auto-join are stored
        // only here.
        saveStringOptionToOMR(omr, PROPERTY_NAME_SQL_OPTIONS, getSQLOptions());
        saveBooleanOptionToOMR(omr, PROPERTY_NAME_DEBUG, isDebug());
        saveBooleanOptionToOMR(omr, IS_ALL_ROW, isAllRows());
        saveBooleanOptionToOMR(omr, PROPERTY_NAME_AUTO_JOIN_ENABLED, m_bAutoJoin);
        // Cleared last, so a save that throws partway through leaves the transform marked as
        // changed.
        setChanged(false);
    }

    /**
     * Called prior to adding the data source, after all other validations are performed.
     *
     * @param source the new data source to be added.
     */
    protected void preAddDataSource(IDataObject source)
    {
		super.preAddDataSource(source);

        if(m_bIsLoading)
        {
            return;
        }
	}

	/**
	 * Called after adding the data target
	 *
	 * @param target the new data target that was added.
	 */
	protected void postAddDataTarget(IDataObject target)
	{
		// The base class handles the target first; the pass-through state and DBMS type are then
		// worked out again from the new target list.
		super.postAddDataTarget(target);

		// The order matters: updateDBMSType reads isPassThruEnabled, which this call sets from the
		// first target.
		updateTargetTableTypesAttributes();
		updateDBMSType();
	}

	/**
	 * Called after removing the data target.
	 *
	 * @param target the data target that was removed.
	 */
	protected void postRemoveDataTarget(IDataObject target)
	{
		// Same recomputation as after adding, so removing the last target turns pass-through off
		// and restores the default DBMS type.
		super.postRemoveDataTarget(target);

		updateTargetTableTypesAttributes();
		updateDBMSType();
	}

    /**
     * Takes the table out of every set or where subquery that references it. Only if no subquery
     * referenced it is it removed as a direct data source of the transform. Example: a table used
     * by one where subquery is dropped from that subquery and stays as a data source. The casts
     * require a physical table.
     */
    public void removeQuerySourceTable(IDataObject source)
    {
    	boolean isFind = false;
    	ISubquery[] expressions =  ((SQLUpdateWhere)m_whereStatement).getSubqueries();
    	int count = expressions.length;
    	for (int i = 0; i < count; i++)
		{
    		if(expressions[i].containedInQuerySourceTables((IPhysicalTable)source))
    		{
    			ISourceTable[] srcTables = expressions[i].findInAllQuerySourceTables((ITable)source);
    			// Only the first matching source-table entry is removed from each subquery.
    			expressions[i].removeQuerySourceTable(srcTables[0]);
    			isFind = true;
    		}
		}

    	// The set statement's subqueries are searched too, so a table used in both places is
    	// removed from both.
    	expressions =  m_setStatement.getSubqueries();
    	count = expressions.length;
    	for (int i = 0; i < count; i++)
		{
    		if(expressions[i].containedInQuerySourceTables((IPhysicalTable)source))
    		{
    			ISourceTable[] srcTables = expressions[i].findInAllQuerySourceTables((ITable)source);
    			expressions[i].removeQuerySourceTable(srcTables[0]);
    			isFind = true;
    		}
		}

        if (!isFind)
        {
		    this.removeDataSource(source);
        }

    }

    /**
     * Pass-through is enabled only when the first target is a physical table whose DBMS type
     * supports it. With no targets, or a non-physical first target, it is disabled.
     */
    protected void updateTargetTableTypesAttributes()
    {
		ITable[] targets = getTargetTables();
		if(targets.length > 0)
		{
			if(targets[0] instanceof IPhysicalTable)
				setPassThruEnabled(((IPhysicalTable)targets[0]).getDBMSType().isPassThroughSupported());
			else
				setPassThruEnabled(false);
		}
		else
			setPassThruEnabled(false);
    }

	/**
	 * The DBMS type follows the first physical target only when pass-through is both enabled and
	 * chosen; every other case falls back to the factory default. Example: the user chose
	 * pass-through but the target's type lacks support, so enabled is false and the default type
	 * is used.
	 */
	protected void updateDBMSType()
	{
		if(isPassThruEnabled() && isPassThru())
		{
			ITable[] targets = getTargetTables();
			if(targets.length > 0)
            {
				if(targets[0] instanceof IPhysicalTable)
					setDBMSType(((IPhysicalTable)targets[0]).getDBMSType());
				else
					setDBMSType(DBMSTypeFactory.getDefaultType());
            }
            else
            {
				setDBMSType(DBMSTypeFactory.getDefaultType());
            }
		}
		else
		{
			setDBMSType(DBMSTypeFactory.getDefaultType());
		}
	}

    /**
     * Should the "add table option"s be enabled for SQL Update
     *
     * @return always false.
     */
    public boolean isAddWorkTableAvailable()
    {
        return false;
    }

    /**
     * Can the table be added to as a target table.
     *
     * @return true if the table can be used as a target.
     */
    public boolean isValidAsTargetTable(IDataObject target)
    {
        // Only physical tables are accepted, which is what the IPhysicalTable casts in
        // getGeneratedCode rely on.
        if(target instanceof IPhysicalTable)
           return true;
        return false;
    }

    /**
     * Can the table be added as a source table.
     *
     * @return true if the table can be used as a source.
     */
    public boolean isValidAsSourceTable(IDataObject source)
    {
        // Physical sources only; getGeneratedCode and removeQuerySourceTable cast every source to
        // a physical table.
        if(source instanceof IPhysicalTable)
            return true;
        return false;
    }

    /**
     * Notification of an event on another object (methods invoked).
     */
    public void notify(NotifyEvent ev)
    {
    	Object obj		= ev.getSource();

    	// Compares by identity with the current fields, so only the objects this transform holds
    	// right now map to the set and where events.
    	if (obj == m_setStatement)
    		fireModelChangedEvent(UPDATE_SET_CHANGED,null);
    	else
    		if (obj == m_whereStatement)
    			fireModelChangedEvent(UPDATE_WHERE_CHANGED,null);
        // The base class sees every event, including those already fired again above.
        super.notify(ev);
    }

    /**
     * Perform any operations necessary to prepare to be deleted/deregistered.
     */
    public void dispose()
    {
        // Unsubscribes from both children after the base disposal. Both fields are dereferenced
        // directly here.
        super.dispose();
        m_whereStatement.removeNotifyListener(this);
        m_setStatement.removeNotifyListener(this);
    }

    /**
     * Is the transform complete?
     *
     * @return true if complete.
     */
    public boolean isComplete()
    {
        if (!super.isComplete()) return false;

        // With user-written code the set and where contents are not checked at all.
        if(isUsingUserWrittenCode())
            return true; // just need to check the rest of the super stuff

        // The set statement must always be complete. The where statement matters only when not all
        // rows are updated. Example: all rows on and an empty where, with a complete set, gives
        // true.
        return (m_setStatement.isComplete()) && (isAllRows() || m_whereStatement.isComplete());
    }

    /**
     * Get the reasons that this transformation is considered incomplete.  A detailed
     * list of problems/missing pieces is generated.
     *
     * @return a list of strings that describe the missing parts of the transformation.
     */
    public List getReasonsIncomplete()
    {
    	// Builds on the base reasons with the same rules as isComplete, so the two stay
    	// consistent.
    	List lReasons = super.getReasonsIncomplete();

        if((isUsingUserWrittenCode()) || (getSetStatementObject().isComplete()))
            ; // nothing to report
        else
            lReasons.addAll(m_setStatement.getReasonsIncomplete());

        // Where reasons are left out when all rows are updated, just as isComplete ignores the
        // where object then.
        if((isUsingUserWrittenCode()) || (isAllRows()) || (getWhereObject().isComplete()))
            ; // nothing to report
        else
            lReasons.addAll(m_whereStatement.getReasonsIncomplete());

        return lReasons;
    }

    /**
     * Generate the code for this transform.
     *
     * @param codeSegment the code segment into which this transform should write its code.
     * @param validateCode flag to indicate whether or not this code is being generated
     *        for immediate compilation (so as to validate syntax, etc...) or not.
     * @return the code segment.
     */
    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment,boolean validateCode)
    throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The base class writes its shared code into the segment before the update macro starts.
        super.getGeneratedCode(codeSegment, validateCode);

        // Only the first data target is updated; isValidAsTargetTable makes the cast hold.
        IPhysicalTable targetTable = (IPhysicalTable)getDataTargets()[0];

        // The update is wrapped in the etls_sql_update macro, which is defined here and called at
        // the end.
        codeSegment.addSourceCode("%macro etls_sql_update;");
        codeSegment.newLine(2);

        // The pass-through flag counts only when the first target also allows it; this one value
        // drives every pass-through branch below.
        boolean isPassThru = isPassThru() && this.isPassThruEnabled();
        boolean isDebug = this.isDebug();

        // Debug saves the current sastrace, fullstimer and sql_ip_trace settings into macro
        // variables before changing them, so they can be restored after quit.
        if (isDebug)
        {
        	codeSegment.addCommentLine("Option Debug=YES - set debug options");
	        codeSegment.addSourceCode("%let etls_sasTrace = %sysfunc(getoption(sastrace));");
	        codeSegment.newLine();
	        codeSegment.addSourceCode("%let etls_fullSTimer = %sysfunc(getoption(fullstimer));");
	        codeSegment.newLine();
	        codeSegment.addSourceCode("%let etls_sqlIpTrace = %sysfunc(getoption(sql_ip_trace));");
	        codeSegment.newLine(2);
	        codeSegment.genDebugOptionCode();
		}

        // Check if target tableExist.
        targetTable.genTableExist(codeSegment);
        
        targetTable.getDBMSType().create(codeSegment, targetTable, true, true, true, true, null, this);

        /*
    	 * Obtain the table name String. If table options (aka Table Options)
    	 * exist, append the table options After the table name but before any
    	 * Column mappings.
  	     */
        List datasetNames = new ArrayList();
        IDataObject[] sourceTables = getDataSources();
        for( int i = 0; i < sourceTables.length; i++)
        {
            // isValidAsSourceTable makes this cast hold for every source.
            IPhysicalTable sourceTable = (IPhysicalTable)sourceTables[i];
            ITransformTableOptions sourceTableOptions = getTableOptionObject(sourceTable, true);
            String sourceTableName = sourceTable.getFullNameQuotedAsNeeded(codeSegment);

            if ((sourceTableOptions.getTableOptions(codeSegment.getCurrentServer()).length() == 0))
            {
                // no options ...
                datasetNames.add(sourceTableName);
            }
            else
            {
                StringBuffer fullSourceTableName = new StringBuffer();
                fullSourceTableName.append(sourceTableName);
                fullSourceTableName.append(sourceTableOptions.getTableOptions(true, codeSegment.getCurrentServer()));

                datasetNames.add(fullSourceTableName.toString());
            }
        }

    	//Generate code
    	codeSegment.addSectionComment("Update the target table");

        // The name is quoted according to whether the update runs through pass-through.
        String targetTableName = targetTable.getFullNameQuotedAsNeeded(codeSegment, isPassThru);
        

        // The proc sql line is built in parts. Example: validateCode true, debug on and no extra
        // options give "proc sql noexec _method;", where noexec lets the statement be checked
        // without running it.
        codeSegment.addSourceCode("proc sql");
        if(validateCode)
            codeSegment.addSourceCode(" noexec");
        if (isDebug)
        	codeSegment.addSourceCode(" _method");
        // The blank check trims, but the untrimmed user text is what gets emitted, on its own
        // indented line.
        if (m_sSQLOptions.trim().length() > 0)
        {
            codeSegment.newLine();
            codeSegment.indent();
        	codeSegment.addSourceCode(m_sSQLOptions);
            codeSegment.newLine();
            codeSegment.indent();
        }
        codeSegment.addSourceCode(";");
        codeSegment.newLine();
        codeSegment.indent();

        // In pass-through the connect and execute-begin calls open the block that holds the update
        // statement.
        if(isPassThru)
        {
            // Generate Pass Thru calls
            targetTable.getDBMSType().genConnect(codeSegment, targetTable);
		    targetTable.getDBMSType().genExecuteBegin(codeSegment, targetTable,"");
        }
        
        // Target table options are fetched every time but appended only on the non-pass-through
        // branch.
        String targetTableOptions = getTableOptionObject(targetTable, false).getTableOptions(true, null, null, codeSegment.getCurrentServer());
                
        
        if (isPassThru)
        {
             codeSegment.addSourceCode("update " + targetTableName); 
             codeSegment.newLine();
             codeSegment.indent();
        }
        else
             if (targetTableOptions != null && targetTableOptions.length() > 0)
             {
                 codeSegment.addSourceCode("update " + targetTableName + targetTableOptions);
                 codeSegment.newLine();
                 codeSegment.indent();	 
             }
             else
             {
                 codeSegment.addSourceCode("update " + targetTableName);
                 codeSegment.newLine();
                 codeSegment.indent();
             }

        // The set clause is emitted only when it has expressions, and the where clause only when
        // not all rows are updated. Both receive the pass-through flag.
        if (m_setStatement != null && m_setStatement.getBooleanExpressions().length > 0)
        {
            m_setStatement.getGeneratedCode(codeSegment, isPassThru);
        }
        if (m_whereStatement != null && m_isAllRows == false)
        {
            m_whereStatement.getGeneratedCode(codeSegment,isPassThru);
        }

        // The pass-through block closes with execute-end, then a commit for Teradata targets, then
        // disconnect.
        if(isPassThru)
        {
            // Generate the post pass thru calls
            codeSegment.unIndent();
			targetTable.getDBMSType().genExecuteEnd(codeSegment, targetTable,"");

			// Special case for TERADATA which requires a COMMIT for explicit pass thru
			if(targetTable.getDBMSType() instanceof TERADATAType)
            	targetTable.getDBMSType().genExecuteCommit(codeSegment, targetTable,"");

			targetTable.getDBMSType().genDisconnect(codeSegment, targetTable);
            
            codeSegment.unIndent();
        }
        else
            if (!isPassThru)
            {
                // Without pass-through the update ends with its own semicolon, and the indentation
                // is unwound by one and then by four.
                codeSegment.unIndent();
                codeSegment.addSourceCode(";");
                codeSegment.unIndent(4);
                codeSegment.newLine();
            }
        codeSegment.addSourceCode("quit;");
        codeSegment.newLine(2);
        // Records &syscc as the return code after quit.
        codeSegment.genRCSetCall("&syscc");

        if (isDebug)
        {
        	// Restores the three settings saved in the debug block at the top of the macro.
        	codeSegment.addSourceCode("options sql_ip_trace = &etls_sqlIpTrace sastrace = \"&etls_sasTrace\" &etls_fullSTimer ;");
            codeSegment.newLine(2);
        }

        codeSegment.addSourceCode("%mend etls_sql_update;");
        codeSegment.newLine(2);
        
        // The macro is invoked right after its definition, so the generated code runs the update
        // when executed.
        codeSegment.addCommentLine("execute etls_sql_update");
        codeSegment.addSourceCode("%etls_sql_update;");
        codeSegment.newLine(2);
        return codeSegment;
    }      

    /**
     * Load the model from the OMR.
     *
     * @param omr the wrapper for the metadata transactions.
     */
    public void loadFromOMR(OMRAdapter omr)
    throws MdException, RemoteException
    {
        // Set before the base load and cleared in finally, so a failing load does not leave the
        // flag set.
        m_bIsLoading = true;

        try{
            super.loadFromOMR(omr);
            TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject(this);
            AssociationList lTransforms = mdoStep.getTransformations();

            ClassifierMap mdoCM = null;
            // Only the first transformation of the step is read.
            if(!lTransforms.isEmpty())
            {
                mdoCM = (ClassifierMap)lTransforms.get(0);
                AssociationList lTranSrcs = mdoCM.getTransformationSources();

                if(!lTranSrcs.isEmpty())
                {

                    for(int i = 0; i < lTranSrcs.size(); i++)
                    {
                        ClassifierMap setCM = (ClassifierMap)lTranSrcs.get(i);

                        // Children are told apart by their transform role: the set by the
                        // SetStatement constant and the where by the literal "SQLUpdateWhere". Any
                        // other role is ignored.
                        if(setCM.getTransformRole().equals(SetStatement.SET_STATEMENT_TRANSFORM_ROLE))
                        {
                            IPersistableObject object = (IPersistableObject)omr.acquireObject(setCM);
                            m_setStatement = (SetStatement)object;
                            // Each child loads its own content and is then linked back to this
                            // transform.
                            object.loadFromOMR(omr);
                            m_setStatement.setTransformModel(this);
                        }
                        else if(setCM.getTransformRole().equals("SQLUpdateWhere"))
                        {
                            IPersistableObject object = (IPersistableObject)omr.acquireObject(setCM);
                            m_whereStatement = (SQLUpdateWhere)object;
                            object.loadFromOMR(omr);
                            ((SQLUpdateWhere)m_whereStatement).setTransformModel(this);
                        }
                    }
                }
            }
        	// If the metadata held no set or where object, these getters create empty ones. Either
        	// way the current objects are subscribed here.
        	getSetStatementObject().addNotifyListener(this);
        	getWhereObject().addNotifyListener(this);

            // Options go through the normal setters, which may record undo edits and fire events.
            // Missing values fall back to the defaults given, and auto-join falls back to the
            // application default.
            setPassThru(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_PASSTHRU, false));
            setSQLOptions(loadStringOptionFromOMR(omr, PROPERTY_NAME_SQL_OPTIONS, ""));
            setIsDebug(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_DEBUG, false));
            setIsAllRows(loadBooleanOptionFromOMR(omr, IS_ALL_ROW,true));
            setAutoJoinEnabled(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_AUTO_JOIN_ENABLED,
                Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(AUTOMATICALLY_JOIN_KEY, true)));
            
            // Cleared after the setters, so loading does not leave the transform marked as
            // changed.
            setChanged(false);
        }
        finally{
            m_bIsLoading = false;
        }
    }

	/**
	 * Default for the DBI direct exec prompt, applied in the option model's constructor.
	 */
	protected String getDefaultDBIDirectExecValue()
	{
		return "DBIDIRECTEXEC";
	}

	/**
	 * Any number of source tables is allowed.
	 */
	protected int getMaximumDataSourceCount()
    {
        return Integer.MAX_VALUE;
    }

    /**
     * A transform with no sources or no mappings is not reported incomplete for that reason.
     */
    protected boolean doesNoSourcesMeanIncomplete()
    {
        return false;
    }

    protected boolean doesNoMappingsMeanIncomplete()
    {
        return false;
    }

    public IQuery getQuery()
    {
        return null;
    }
    protected IPromptModel createOptionModel()
    throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
    {
        // The option model binds the prompts to this transform.
        IPromptModel model = new cSQLUpdateOptionModel(this);
        return model;
    }

    protected class cSQLUpdateOptionModel extends BaseDataTransformPromptModel
    {
        public cSQLUpdateOptionModel(SQLUpdateTransformModel transformModel)
        throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
        {
            super(transformModel.getModel(), transformModel);
    		
            // If the prompt group defines the DBI direct exec prompt, it is made visible and given
            // this transform's default.
            IPromptDefinitionValue dbiDefinition = getPromptDefinitionValue("OPTION_DBI_DIRECT_EXEC");
    		if (dbiDefinition != null)
    		{
                 dbiDefinition.setHidden(false);
    			dbiDefinition.setDefaultValue(SQLUpdateTransformModel.this.getDefaultDBIDirectExecValue());
    		}
        }

        protected PromptGroupInterface getPromptGroup()
        throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
        {
            // The base group is loaded first so its GenerateIndexesOnTargets default can be
            // changed to "NO", matching the constructor.
            PromptGroupInterface grp = super.getPromptGroup();

            //Set Generate INdexes on Targets default to false
            TextDefinition td = (TextDefinition)grp.getPromptDefinition("GenerateIndexesOnTargets", true);
            td.setDefaultValue("NO");

            PromptGroupInterface templateGrp =
                createPromptGroup(SQLUpdateTransformPlugin.class.getResource("res/Options_SQLUpdateTransform_Template.xml")); //$NON-NLS-1$
            // The update-specific template group, read from a resource next to the plugin class,
            // is merged with the base group.
            return combinePromptGroups(templateGrp, grp);
        }

        protected void setValuesFromModel()
        throws RemoteException, MdException,ServiceException, ServerConnectionException
        {
            // After the base values, the three update options are pushed into the prompts, with
            // booleans turned into YES or NO.
            super.setValuesFromModel();
            SQLUpdateTransformModel transform = (SQLUpdateTransformModel)getOwner();

            setOptionValue(PROPERTY_NAME_PASSTHRU, transform.isPassThru() ? OPTIONS_TRUE:OPTIONS_FALSE);
            setOptionValue(PROPERTY_NAME_SQL_OPTIONS, transform.getSQLOptions());
            setOptionValue(PROPERTY_NAME_DEBUG, transform.isDebug() ? OPTIONS_TRUE:OPTIONS_FALSE);
        }

        protected IModelListener createModelListener()
        {
            return new cSetOperatorsModelChangeListener();
        }

        public IPromptValueChangeListener createChangeListener()
        {
            return new SetSQLUpdateTransformValueChangedListener(
                (SQLUpdateTransformModel)getOwner(), this);
        }

        /**
         * Keeps the prompts in step when the transform fires the pass-through, SQL options or
         * debug event.
         */
        private class cSetOperatorsModelChangeListener extends BaseDataTransformModelListener
        {
            public cSetOperatorsModelChangeListener()
            {
                super(cSQLUpdateOptionModel.this.getOwner(), cSQLUpdateOptionModel.this);
            }

            public void modelChanged(ModelEvent ev)
            {
                // Events about other model objects are ignored before any processing.
                if (ev.getModelObject() != getModelObject())
                {
                    return;
                }

                super.modelChanged(ev);

                // Listening is switched off while prompt values are written, so the value-change
                // listener does not push them back into the model. The finally block turns it back
                // on even after an error.
                getPromptModel().setListeningForChanges(false);
                String type = ev.getType();
                try
                {
                    if (type.equals(PASS_THRU_CHANGED))
                    {
                        cSQLUpdateOptionModel.this.setOptionValue(PROPERTY_NAME_PASSTHRU, SQLUpdateTransformModel.this.isPassThru() ? OPTIONS_TRUE:OPTIONS_FALSE);
                    }
                    else if (type.equals(SQL_OPTIONS_CHANGED))
                    {
                        cSQLUpdateOptionModel.this.setOptionValue(PROPERTY_NAME_SQL_OPTIONS, SQLUpdateTransformModel.this.getSQLOptions());
                    }
                    else if (type.equals(DEBUG_CHANGED))
                    {
                        cSQLUpdateOptionModel.this.setOptionValue(PROPERTY_NAME_DEBUG, SQLUpdateTransformModel.this.isDebug() ? OPTIONS_TRUE:OPTIONS_FALSE);
                    }
                }
                catch(RemoteException exc)
                {
                    // Failures are logged and not rethrown, so an error in one prompt update does
                    // not stop event delivery.
                    ModelLogger.getDefaultLogger().error("RemoteException", exc);
                }
                catch(MdException exc)
                {
                    ModelLogger.getDefaultLogger().error("MdException", exc);
                }
                catch(ServerConnectionException exc)
                {
                    ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
                }
                catch(ServiceException exc)
                {
                    ModelLogger.getDefaultLogger().error("ServiceException", exc);
                }
                finally
                {
                    getPromptModel().setListeningForChanges(true);
                }
            }
        }

        /**
         * Carries prompt edits into the transform through its setters, which record the undo edits
         * and fire the events.
         */
        private class SetSQLUpdateTransformValueChangedListener extends BaseDataTransformValueChangedListener
        {
            public SetSQLUpdateTransformValueChangedListener(
                    SQLUpdateTransformModel transformModel, IPromptModel promptModel)
            {
                super(transformModel, promptModel);
            }

            public void promptValueChanged(PromptValueChangeEventInterface event)
            {
                // Does nothing while the model listener is writing prompt values.
                if(!isListeningForChanges())
                {
                    return;// will do nothing
                }

                // Groups the base handling and the setter's undo edit into one compound undoable,
                // which is closed in finally.
                getOwner().getModel().startCompoundUndoable();
                try
                {
                    super.promptValueChanged(event);

                    PromptDefinitionInterface def = event.getPromptDefinition();
                    String optionName = def.getPromptName();
                    Object value = m_model.getOptionValue(def.getPromptName());

                    // A missing value becomes an empty string, which makes a boolean option false
                    // and the SQL options empty.
                    if (value == null)
                    {
                        value = "";
                    }

                    if (optionName.equals(PROPERTY_NAME_PASSTHRU))
                    {
                        // Only an exact "YES" turns pass-through on; debug uses the same rule.
                        SQLUpdateTransformModel.this.setPassThru(value.equals(OPTIONS_TRUE));
                    }
                    else if (optionName.equals(PROPERTY_NAME_SQL_OPTIONS))
                    {
                        SQLUpdateTransformModel.this.setSQLOptions(value.toString());
                    }
                    else if (optionName.equals(PROPERTY_NAME_DEBUG))
                    {
                        SQLUpdateTransformModel.this.setIsDebug(value.equals(OPTIONS_TRUE));
                    }
                }
                finally
                {
                    getOwner().getModel().endCompoundUndoable();
                    // Listening is turned back on and the option model is marked changed, even if
                    // a setter threw.
                    SQLUpdateTransformModel.this.getPromptModel().setListeningForChanges(true);
                    cSQLUpdateOptionModel.this.setChanged(true);
                }
            }
        }
    }

    /**
     * Created on first use with a new ID derived from this transform's ID. Creating it here does
     * not subscribe this transform; the constructor and loadFromOMR do that.
     */
    public SetStatement getSetStatementObject()
    {
    	if(m_setStatement == null)
        	m_setStatement = new SetStatement(this.getModel().createIDForNewObject(this.getID()), this.getModel());
    	return m_setStatement;
    }

    public IBooleanExpressionContainer getWhereObject()
    {
    	// Same lazy creation as the set object; the concrete type is SQLUpdateWhere, which the
    	// casts elsewhere require.
    	if(m_whereStatement == null)
        	m_whereStatement = new SQLUpdateWhere(this.getModel().createIDForNewObject(this.getID()), this.getModel());
    	return m_whereStatement;
    }

    /**
     * Get the additional SQL options used for generating code.
     */
	public String getSQLOptions()
	{
		return m_sSQLOptions;
	}

    /**
     * Is the debug flag set?
     */
    public boolean isDebug()
    {
    	return m_bIsDebug;
    }

    public boolean isValidateAvailable()
    {
    	return true;
    }

	public void setIsDebug(boolean bDebug)
	{
		// An unchanged value returns early, so no undo edit and no event are produced.
		if (m_bIsDebug == bDebug)
		{
			return;
		}

		if (this.isUndoSupported())
		{
			// The edit is recorded with the old and new values before the field changes.
			undoableEditHappened(new SetDebugUndoable(m_bIsDebug, bDebug));
		}

		m_bIsDebug = bDebug;
		fireModelChangedEvent(DEBUG_CHANGED, null);
	}

    public void setSQLOptions(String sOptions)
	{
    	// Compares with the current text, so setting the same options again does nothing.
    	if (m_sSQLOptions.equals(sOptions))
		{
			return;
		}

        if (this.isUndoSupported())
		{
			// Recorded before the assignment so the edit holds the previous text for undo.
			undoableEditHappened(new SetSQLOptionsUndoable(m_sSQLOptions, sOptions));
		}

        m_sSQLOptions = sOptions;
		fireModelChangedEvent(SQL_OPTIONS_CHANGED, null);
	}

    /**
     * Undoable edit for a change of the debug flag.
     */
    private class SetDebugUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldDebug;
        private boolean m_newDebug;

        public SetDebugUndoable(boolean oldDebug, boolean newDebug)
        {
        	m_oldDebug = oldDebug;
        	m_newDebug = newDebug;
        }

        /**
         * The base call first checks that undo is allowed; only then is the old flag restored.
         */
        public void undo()
        {
        	super.undo();

        	setIsDebug(m_oldDebug);
        }

        public void redo()
        {
        	super.redo();

        	setIsDebug(m_newDebug);
        }
    }

	/**
	 * Undoable edit for a change of the additional SQL options.
	 */
	private class SetSQLOptionsUndoable extends AbstractUndoableEdit
	{
	    private String m_oldSQLOptions;
	    private String m_newSQLOptions;

	    public SetSQLOptionsUndoable(String oldSQLOptions, String newSQLOptions)
	    {
	    	m_oldSQLOptions = oldSQLOptions;
	    	m_newSQLOptions = newSQLOptions;
	    }

	    public void undo()
	    {
	    	super.undo();

			setSQLOptions(m_oldSQLOptions);
	    }

	    public void redo()
	    {
	    	super.redo();

			setSQLOptions(m_newSQLOptions);
	    }
	}

	/* ISQLTransform Interface */

    public void addSQLSource(ISQLSource source)
    {
    }

    public void removeSQLSource(ISQLSource source)
    {
    }

    /**
     * The clause methods return null and add or remove nothing, so callers get no clauses from
     * this transform.
     */
    public IClause addClause(ClauseType type)
    {
        return null;
    }

    public IClause getClause(ClauseType type)
    {
        return null;
    }

    public void removeClause(IClause clause)
    {
    }

    public IClause[] getClauses()
    {
        return null;
    }

    public ClauseType getClauseType()
    {
        return null;
    }

    public void setParentQuery(IQuery query)
    {
    }

    public IQuery getParentQuery()
    {
        return null;
    }

    public void connectDataSource(IDataObject table, int portIndex)
    {
    }

    public void disconnectDataSource(IDataObject table, int portIndex)
    {
    }

    /**
     * Get the source tables used by the subqueries of the set and where statements.
     *
     * @return the subquery source tables.
     */
    public ISourceTable[] getAllQuerySourceTables()
    {
        // Set-statement sources come before where-statement sources. Both fields are read
        // directly, without the lazy getters.
        List sources = new ArrayList();
        sources.addAll(m_setStatement.getSubquerySourceTables());
        sources.addAll(m_whereStatement.getSubquerySourceTables());
        return (ISourceTable[])sources.toArray(new ISourceTable[0]);
    }


//*********************** ISQLTransform Interface not supported methods
    public String getThreads()
    {
        return null;
    }

	public void setThreads(String threads)
    {
    }

	public String getPreTargetPassThruAction()
    {
        return null;
    }

	public void setPreTargetPassThruAction(String preTargetPassThruAction)
    {
    }

	public String getCreateDescription()
    {
        return null;
    }

	public void setCreateDescription(String createDescripion)
    {
    }

	public String getBufferSize()
    {
        return null;
    }

	public void setBufferSize(String bufferSize)
    {
    }

	public String getMaxInputRows()
    {
        return null;
    }

	public void setMaxInputRows(String maxInputRows)
    {
    }

	public String getMaxOutputRows()
    {
        return null;
    }

	public void setMaxOutputRows(String maxOutputRows)
    {
    }


	/**
     * Sets whether the SQL Editor's new auto-join option is on or off.
     * @param autoJoin boolean True for automatic join creation during table drop, False otherwise.
     */
    public void setAutoJoinEnabled(boolean autoJoin)
    {

        // Follows the same early-return, undo-then-assign, then-fire order as the other setters.
        if (m_bAutoJoin == autoJoin)
        {
            return;
        }

        if (isUndoSupported()) {
            undoableEditHappened(new SetAutoJoinUndoable(m_bAutoJoin, autoJoin));
        }

        m_bAutoJoin = autoJoin;
        //fire the change listeners
        fireModelChangedEvent("SQLJoinTransformModel:AutoJoinChanged", null);
    }    

	/**
	 * Undo and redo reapply the flag through setAutoJoinEnabled, so its change event fires again.
	 */
	private class SetAutoJoinUndoable extends AbstractUndoableEdit
	{
	    private boolean m_oldAutoJoin;
	    private boolean m_newAutoJoin;

	    public SetAutoJoinUndoable(boolean oldAutoJoin, boolean newAutoJoin)
	    {
	    	m_oldAutoJoin = oldAutoJoin;
	    	m_newAutoJoin = newAutoJoin;
	    }

	    public void undo()
	    {
	    	super.undo();

			setAutoJoinEnabled(m_oldAutoJoin);
	    }

	    public void redo()
	    {
	    	super.redo();

			setAutoJoinEnabled(m_newAutoJoin);
	    }
	}
	/**
     * Tells whether the SQL Editor's new auto-join option is on or off.
     * @return boolean True for automatic join creation during table drop, False otherwise.
     */
    
    public boolean isAutoJoinEnabled()
    {
        return m_bAutoJoin;
    }

    public void setSuggestSortMergeJoin(boolean suggestSortMerge) {
    }

    public boolean isSuggestSortMergeJoin() {
        return false;
    }

    public void setSPDSOptions(String options) {
    }

    public String getSPDSOptions() {
        return null;
    }

    public void setSPDSParallelJoin(String parallelJoin) {
    }

    public String getSPDSParallelJoin() {
        return null;
    }

    public boolean isSPDSQuery() {
        return false;
    }

	/**
	 * Target pass-through always reports off; this transform's pass-through is the inherited
	 * isPassThru and isPassThruEnabled pair.
	 */
	public void setTargetPassThru(boolean targetPassThru) {
	}

	public boolean isTargetPassThru() {
		return false;
	}

	public boolean isTargetPassThruEnabled() {
		return false;
	}

	/**
	 * Returns null; getGeneratedCode takes the target from getDataTargets()[0] instead.
	 */
	public IDataObject getDataTarget() {
		return null;
	}
}
