/*
 * A job transform that writes its one source table out to an external file target, with one extra
 * setting: a string of additional file options. That string is kept in step across the metadata
 * repository (loadFromOMR and saveToOMR), an options prompt model and the undo history, and every
 * change goes through setAdditionalFileOptions, which records an undoable edit and fires
 * ADDITIONAL_FILE_OPTIONS_CHANGED. The prompt model's model listener pushes that value into the
 * prompt, and its prompt listener pushes prompt edits back into the setter; the echo is stopped by
 * toggling listening and by the setter's equal-value early return. Code generation may add a
 * mapping step, then emits the target's file-writing data step, a return-code call, cleanup and
 * three condition checks.
 */
package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * getServerForStep and getGeneratedCode cast the first data target to IExternalTable and the first
 * source to IPhysicalTable, so other table kinds there fail with ClassCastException.
 */
public class FileWriterTransformModel extends AbstractDataTransform 
{

    /**
     * Serves as both the static type ID and the instance transform class, so the two always agree.
     */
    private final static String TRANSFORMATION_CLASS="com.ralnoro.wadmin.visuals.FileWriter";
    private final static String TRANSFORMATION_ROLE="FileWriter:HIDE";
    /**
     * Fixed name returned by getAbsoluteName, unlike the localized names read from the resource
     * bundle.
     */
    private final static String ARM_DISPLAY_NAME="FileWriter";
    
    // Events
    /**
     * Event when additional file options are changed (via setAdditionalFileOptions)
     */
    public static final String ADDITIONAL_FILE_OPTIONS_CHANGED =
        "FileWriterTransformModel:AdditionalFileOptionsChanged";
    
    // fields
    private String m_sAdditionalFileOptions = DEFAULT_ADDITIONAL_FILE_OPTIONS;

    // property names 
    /**
     *  Property Name for additional file options
     */
    private static final String PROPERTYNAME_ADDITIONAL_FILE_OPTIONS = "FileOptions";

    /**
     *  Property Name for displaying additional file options
     */
    private static final String PROPERTY_NAME_ADDITIONAL_FILE_OPTIONS = "Additional File Options";
    /**
     *  Prompt Name for additional file options
     */
    private static final String PROMPT_NAME_ADDITIONAL_FILE_OPTIONS = "etls_fileOptions";
    /**
     * Default value for additional file options
     */
    private static final String DEFAULT_ADDITIONAL_FILE_OPTIONS = "";
    
/*==================================================================
| Ctor
==================================================================*/

    /**
     * constructor
     */
    public FileWriterTransformModel(String sID, IModel parent)
    {
        // The condition-action set ids are registered during construction so they are already
        // defined when addDefaultSettings loads the templates from the repository.
        super(sID, parent);
        createConditionActionSetTemplates();
    }
    
/*==================================================================
| Abstract methods from DataTransformModel
==================================================================*/

    public static String getTransformTypeID()
    {
        // Static so callers can identify this transform type without an instance.
        return TRANSFORMATION_CLASS;
    }

    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }

    protected String getDefaultName()
    {
        // Localized through the RB resource bundle, as is the display type below.
        return RB.getStringResource("FileWriterTransformModel.Name.txt");
    }

    public String getDisplayType()
    {
        return RB.getStringResource("FileWriterTransformModel.DisplayType.txt");
    }

    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }

    public void addDefaultSettings() throws MdException, RemoteException
    {
        // Loads the templates whose ids createConditionActionSetTemplates registered.
        loadConditionActionSetTemplatesFromOMR();
    }

    protected void createConditionActionSetTemplates()
    {
        // Registered in success, warning, error order; getGeneratedCode emits its DIS_CSUCCESSFUL,
        // DIS_CWARNINGS and DIS_CERRORS checks in that same order.
        getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
        getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
        getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
    }
    
    
/*==================================================================
| Overridden Methods - Accessors
==================================================================*/

    /**
     * Additional file options (part of options statement)
     * @return additional file options
     * @see #setAdditionalFileOptions
     */
    public String getAdditionalFileOptions()
    {
        // Never null: the default is the empty string and the setter rejects null.
        return m_sAdditionalFileOptions;
    }

    /**
     * Additional file options (part of options statement)
     * @param sOptions string to change to, null is not allowed
     * @throws IllegalArgumentException on any argument being invalid
     * @see #getAdditionalFileOptions
     * @see #ADDITIONAL_FILE_OPTIONS_CHANGED
     */
    public void setAdditionalFileOptions(String sOptions)
    {
        // Rejecting null keeps the equals call below safe and guarantees the undo edit's "never
        // null" fields.
        if (sOptions == null)
        {
            throw new IllegalArgumentException("null is not allowed for additional file options");
        }
        // An equal value returns with no undo edit and no event. This ends the loop when the
        // prompt listener writes back a value that the model listener just put into the prompt:
        // for example, "LRECL=256" coming back from the prompt matches the field and stops here.
        if (m_sAdditionalFileOptions.equals(sOptions))
        {
            return; // no change
        }
        if (isUndoSupported())
        {
            // The edit is built before the assignment because it needs the old value.
            undoableEditHappened(new SetAdditionalFileOptionsUndoable(m_sAdditionalFileOptions, sOptions));
        }
        m_sAdditionalFileOptions = sOptions;
        // Fired after the assignment so listeners that call getAdditionalFileOptions, as
        // cFileWriterModelChangeListener does, see the new value.
        fireModelChangedEvent(ADDITIONAL_FILE_OPTIONS_CHANGED, m_sAdditionalFileOptions);
    }

/*==================================================================
| Overridden Methods - Table management
==================================================================*/

    /**
     *   Work tables are not supported; always throws UnsupportedOperationException
     */
    public IWorkTable addNewWorkTable()
    {
        throw new UnsupportedOperationException("File writer does not support work tables");
    }

    /**
     *   Always returns false
     */
    public boolean isAddWorkTableAvailable()
    {
        // Matches addNewWorkTable, which always throws, so callers that check this first avoid the
        // exception.
        return false;
    }    

/*==================================================================
| Overridden Methods - Code Generation
==================================================================*/

    /**
     *  Get the server to use for steps on all it's tables
     *  
     * @param defaultServer  default server to use 
     * @return  null if there is no target table, otherwise the server on the target table,
     *          or the default server if the target table has none
     */
    public IServer getServerForStep(IServer defaultServer)
        throws BadServerDefinitionException, BadLibraryDefinitionException
    {
        
        // With no targets there is no table to take a server from; callers must handle null.
        if(getDataTargets().length == 0) return null;

        // Only the first target counts, and it must be an IExternalTable.
        IExternalTable targetTable = (IExternalTable) getDataTargets()[0];
        IServer server = targetTable.getServer();
        // A target without its own server falls back to the caller's default.
        if(server == null)
        {
            server = defaultServer;
        }
        
        return server;
    }

    
    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
     throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The base class writes its code first; this transform's steps are appended to the same
        // segment.
        super.getGeneratedCode(codeSegment);

        // create variables
        IExternalTable targetTable = (IExternalTable) getDataTargets()[0];
        IPhysicalTable source = (IPhysicalTable) getDataSources()[0];
        
        // Compares the source structure with the target, honoring the segment's quoting setting;
        // mapping is only generated on a mismatch.
        boolean mappingNeeded = isMappingNeeded(codeSegment.isQuoting(), source, targetTable, null, true);
        // Stays empty unless mapping runs, and it is only used inside the mappingNeeded branches.
        String mappingStepOutputName = "";
        if (mappingNeeded)
        {
            // check for mapping
            // --- Only do mapping if input table' structure does not match target
            mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);
            // The mapping step reads &SYSLAST and writes a uniquely named work table. In SAS,
            // &SYSLAST then names that new table, so the file-writing step below, which also reads
            // &SYSLAST, picks up the mapped data instead of the raw source.
            getOrdinaryMappingCode(codeSegment, source, targetTable, mappingStepOutputName,
                                   "&SYSLAST", "", "", true, true, true, null, null, false, null, null, null); 
        }
        
        // data step code that creates the file specified by target table
        codeSegment.addSourceCode(
            targetTable.getDataStepCodeToCreateFile(codeSegment.getCodeGenerationEnvironment(), "&SYSLAST",
                getTableOptionObject(source, true).getTableOptions(codeSegment.getCurrentServer()),
                getAdditionalFileOptions()));
        
        // Sets the step return code from SAS's &syserr after the file-writing data step, so the
        // condition checks below act on that step's outcome.
        codeSegment.genRCSetCall("&syserr");

        // Delete intermediate mapping dataset if it was used
        if (mappingNeeded)
        {
            // The intermediate table is deleted only when mapping ran and the target is not a
            // view.
            if(!targetTable.isView())
            {
                codeSegment.genTableDelete(mappingStepOutputName);
            }
        }
        
        // Each check is generated against this transform, one for each registered condition-action
        // set.
        codeSegment.genCodeConditionCheck(codeSegment, "DIS_CSUCCESSFUL", this, null);
        codeSegment.genCodeConditionCheck(codeSegment, "DIS_CWARNINGS", this, null);
        codeSegment.genCodeConditionCheck(codeSegment, "DIS_CERRORS", this, null);
                
        // The segment passed in is returned after being appended to, not a new one.
        return codeSegment;
    }

/*==================================================================
| Overridden Methods - Metadata communication
==================================================================*/

    /**
     * Loads the model's state from the OMR. Assumes metadata objects have been
     * set.
     * 
     */
    public void loadFromOMR(OMRAdapter omr) throws RemoteException,
        MdException
    {
        // Base state is loaded first, then this transform's own option.
        super.loadFromOMR(omr);

        // Reads the "FileOptions" property in the OPTIONS group with association index 2, the same
        // values saveToOMR writes, defaulting to the empty string. It goes through the setter, so
        // the usual event fires.
        setAdditionalFileOptions(loadPropertyFromOMR(omr, "OPTIONS", PROPERTYNAME_ADDITIONAL_FILE_OPTIONS, DEFAULT_ADDITIONAL_FILE_OPTIONS, 2));
        // Clears the changed flag the setter may have set, so a fresh load is not seen as an edit
        // and saveToOMR skips it until the user changes something.
        setChanged(false);
    }

    /**
     * Saves the model's state to the OMR. Assumes metadata objects have been
     * set.
     */
    public void saveToOMR(OMRAdapter omr)
        throws MdException, RemoteException
    {
        // An unchanged model saves nothing, not even the base state.
        if (!isChanged()) return;
        super.saveToOMR(omr);

        // The display grouping name and the stored property name differ. The stored name and
        // association index 2 must match loadFromOMR or the value won't load back.
        savePropertyToOMR(omr,
                         "OPTIONS",                                         // Tab (Subgroup)
                         PROPERTY_NAME_ADDITIONAL_FILE_OPTIONS,		    // Grouping in WYSWIG
                         PROPERTYNAME_ADDITIONAL_FILE_OPTIONS,		    // Property name in OMR (needn't match sas field name)
                         "OPTIONS",			                            // SAS Description field
                         m_sAdditionalFileOptions, 				        // String value of property/option
                         12,			                                // Metadata type in TransformationRootObject association
                         2); 	                                        // Name of association to root in TransformationRootObject

    }    
/*==================================================================
| Overridden Options model methods
==================================================================*/

    protected IPromptModel createOptionModel()
     throws IOException, ParserConfigurationException, SAXException,
     FileNotFoundException, ServerConnectionException, ServiceException, MdException
    {
        // An inner class so its listeners can reach this transform's setter and getter directly.
        return new cFileWriterOptionModel();
    }
    
/*==================================================================
| cFileWriterOptionModel
==================================================================*/

    protected class cFileWriterOptionModel extends BaseDataTransformPromptModel implements IPromptModel 
    { 
        /**
         * Ctor
         */
        public cFileWriterOptionModel()
            throws IOException, ParserConfigurationException, SAXException,
             FileNotFoundException, ServerConnectionException, ServiceException, MdException
        {
            // Passes this transform as the owner, which getOwner later casts back to
            // FileWriterTransformModel.
            super(FileWriterTransformModel.this.getModel(), FileWriterTransformModel.this);
        }
        
        protected PromptGroupInterface getPromptGroup() 
            throws IOException, ParserConfigurationException, SAXException,
             FileNotFoundException
        { 
            // The base prompts are combined with the FileWriter template XML loaded from a
            // resource next to this class.
            PromptGroupInterface grp = super.getPromptGroup();
            
            PromptGroupInterface templateGroup = 
                createPromptGroup(cFileWriterOptionModel.class.getResource("res/Options_FileWriter_Template.xml"));
            
            return combinePromptGroups(templateGroup, grp);
        }
        
        /**
         * Populate model with values from current model object
         */
        protected void setValuesFromModel() throws RemoteException, 
         MdException, ServiceException, ServerConnectionException
        { 
            super.setValuesFromModel();
            
            FileWriterTransformModel transform = (FileWriterTransformModel) getOwner();
            // Initial prompt value mirrors the model field.
            setOptionValue(PROMPT_NAME_ADDITIONAL_FILE_OPTIONS, transform.getAdditionalFileOptions());
        }

        /**
         *  Listener for changes to model
         */
        protected IModelListener createModelListener()
        {
            // Keeps the prompt in step when the model changes outside the prompt UI, for example
            // on undo or load.
            return new cFileWriterModelChangeListener();
        }
        
        /**
         * Listen for prompt value changes
         */
        public IPromptValueChangeListener createChangeListener()
        {
            // Routes prompt edits back into the model.
            return new FileWriterTransformValueChangedListener((FileWriterTransformModel) getOwner(), this);
        }
        
        private class cFileWriterModelChangeListener extends BaseDataTransformModelListener
        {
            public cFileWriterModelChangeListener()
            {
                super(cFileWriterOptionModel.this.getOwner(), cFileWriterOptionModel.this);
            }
            
            public void modelChanged(ModelEvent ev)
            {
                // Events from other model objects are ignored.
                if (ev.getModelObject() != getModelObject()) return;
                super.modelChanged(ev);
                
                // Listening is turned off so setting the prompt value doesn't re-enter the prompt
                // listener, which returns early when not listening; finally always turns it back
                // on.
                getPromptModel().setListeningForChanges(false);
                String type = ev.getType();
                try
                {                
                    //process option change - only need to do processing of option changes here if not immediate
                    if (type.equals(ADDITIONAL_FILE_OPTIONS_CHANGED))
                    {
                        // Only the options-changed event needs handling here; other event types
                        // fall through after the base handling.
                        cFileWriterOptionModel.this.setOptionValue(PROMPT_NAME_ADDITIONAL_FILE_OPTIONS, 
                                        FileWriterTransformModel.this.getAdditionalFileOptions());                        
                    }
                }
                catch (RemoteException exc)
                {
                    // The checked exceptions are logged rather than rethrown, since modelChanged
                    // declares none.
                    ModelLogger.getDefaultLogger().error("RemoteException" , exc);
                }
                catch (MdException exc)
                {
                    ModelLogger.getDefaultLogger().error("MdException" , exc);
                }
                catch (ServerConnectionException exc)
                {
                    ModelLogger.getDefaultLogger().error("ServerConnectionException" , exc);
                }
                catch (ServiceException exc)
                {
                    ModelLogger.getDefaultLogger().error("ServiceException" , exc);
                }
                finally
                {
                    getPromptModel().setListeningForChanges(true);
                }
            }
        }    
        
        /**
         * Prompt listener - handles any prompt change immediately
         */
        private class FileWriterTransformValueChangedListener extends BaseDataTransformValueChangedListener
        {
            public FileWriterTransformValueChangedListener(FileWriterTransformModel transformModel, IPromptModel promptModel)
            {
                super(transformModel, promptModel);
            }

            public void promptValueChanged(PromptValueChangeEventInterface event)
            {
                // Skips changes the model listener itself is writing into the prompt.
                if (!isListeningForChanges()) return;
                
                // Groups the base handling and the setter's edit into one undo step; finally
                // closes the group even if either throws.
                getOwner().getModel().startCompoundUndoable();
                try
                {
                    super.promptValueChanged(event);
                    PromptDefinitionInterface def = event.getPromptDefinition();
                    String optionName = def.getPromptName();
                    // The current value is read back from the prompt model by prompt name, not
                    // taken from the event.
                    Object value = m_model.getOptionValue(def.getPromptName());
                    if (value == null)
                    {
                        // Turning null into "" keeps the setter from throwing
                        // IllegalArgumentException on a cleared prompt.
                        value = ""; // missing values are empty strings
                    }
                    
                    // Only the file-options prompt maps to this transform's field; other prompts
                    // are left to the base handling above.
                    if (optionName.equals(PROMPT_NAME_ADDITIONAL_FILE_OPTIONS))
                    {	
                    	FileWriterTransformModel.this.setAdditionalFileOptions(value.toString());
                    }   
                }
                finally
                {
                    getOwner().getModel().endCompoundUndoable();
                }
            }
        }
    }

/*==================================================================
| SetAdditionalFileOptionsUndoable
==================================================================*/

    /**
     * Undoable for changing additional file options
     */
    private class SetAdditionalFileOptionsUndoable extends AbstractUndoableEdit
    {
        /**
         * Both values come from the setter, which rejects null, so neither field is null.
         */
        private String m_sOldOptions; // never null
        private String m_sNewOptions; // never null
        
        public SetAdditionalFileOptionsUndoable(String oldOptions, String newOptions)
        {
            m_sOldOptions = oldOptions;
            m_sNewOptions = newOptions;
        }

        public void undo()
        {
            // The Swing base undo throws CannotUndoException if the edit can't be undone, before
            // the state is touched.
            super.undo();
            
            // Goes through the public setter so the change event fires and the prompt picks up the
            // restored value.
            setAdditionalFileOptions(m_sOldOptions);
        }
        
        public void redo()
        {
            super.redo();
            
            // Like undo, the setter fires the event so the prompt shows the reapplied value.
            setAdditionalFileOptions(m_sNewOptions);
        }
    }

}
