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
 * A class to represent a file Writer transform.
 */
public class FileWriterTransformModel extends AbstractDataTransform {

    /**
     * This one string serves as both the transform type ID and the transformation class.
     */
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.FileWriter";
    private static final String TRANSFORMATION_ROLE = "FileWriter:HIDE";
    private static final String ARM_DISPLAY_NAME = "FileWriter";
    
    /** Fired after the additional file options has been changed. **/
    public static final String ADDITIONAL_FILE_OPTIONS_CHANGED = "FileWriterTransformModel:AdditionalFileOptionsChanged";
    private static final String PROPERTYNAME_ADDITIONAL_FILE_OPTIONS = "FileOptions";
    private static final String PROPERTY_NAME_ADDITIONAL_FILE_OPTIONS = "Additional File Options";
    private static final String PROMPT_NAME_ADDITIONAL_FILE_OPTIONS = "etls_fileOptions";
    
    private static final String DEFAULT_ADDITIONAL_FILE_OPTIONS = "";
    
    /**
     * Never null: it starts as "" and the setter rejects null.
     */
    private String m_sAdditionalFileOptions = DEFAULT_ADDITIONAL_FILE_OPTIONS;
    
    /**
     * Constructor for File writer transform model.
     * 
     * @param sID id of the file writer transform.
     * @param model the model that this transform is attached to.
     */
    public FileWriterTransformModel(String sID, IModel model) {
        super(sID, model);
        // The template IDs are registered at construction, so they exist before addDefaultSettings
        // loads them from the repository.
        createConditionActionSetTemplates();
    }
    
    /**
     * Returns the unique type ID for the file writer transform model class.
     * 
     * @return unique identifier for the file writer transform model class
     */
     public static String getTransformTypeID()
     {
         return TRANSFORMATION_CLASS;  
     }
         
    /**
     * The role of the transformation as shown in the metadata repository.
     * 
     * @return the role that is associated with a file writer transform
     *          which is ':HIDE' so it will not show up in the GUI.
     */
    protected String getTransformRole() {
        return TRANSFORMATION_ROLE;
    }
    
    /**
     * Returns the transformation class as shown in the metadata repository.
     * 
     * @return the transformation class for a file writer transform
     */
    protected String getTransformClass() { 
        return TRANSFORMATION_CLASS;
    }


    /**
     * Default name for this transform.
     * 
     * @return Transform display name
     */
    protected String getDefaultName() {  
        return RB.getStringResource("FileWriterTransformModel.Name.txt");
    }


    /**
     * Returns the display type for this transform.
     * 
     * @return Transform display type
     */
    public String getDisplayType() {
        return RB.getStringResource("FileWriterTransformModel.DisplayType.txt");
    }

    /**
     * This Transform is represented as FileWriter in the ARM.
     */
    public String getAbsoluteName() {
        return ARM_DISPLAY_NAME;
    }
    
    /**
     * Add the default settings for a new transform being inserted to the 
     * metadata repository.
     * 
     * @throws MdException for metadata errors
     * @throws RemoteException for Java remote errors
     */
    public void addDefaultSettings() throws MdException, RemoteException {
        loadConditionActionSetTemplatesFromOMR();     
    }
    
    protected void createConditionActionSetTemplates() {
        // These IDs must match the templates loaded in addDefaultSettings and the conditions
        // checked in getGeneratedCode.
        getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
        getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
        getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
    }

    /**
     * Returns the additional file options. We will
     * put this value into the "FileOptions" property of the transform.
     * 
     * @return a String containing the additional options
     */
    public String getAdditionalFileOptions() {
        return m_sAdditionalFileOptions;
    }

    
    /**
     * Sets the additional file options. We will
     * need to update the "FileOptions" property when this value is changed.
     * 
     * @param sOptions new value of the additional file options. null is not allowed.
     */
    public void setAdditionalFileOptions(String sOptions) {
        if (sOptions == null)
            throw new IllegalArgumentException("null is not allowed for additional file options");
        
        // An unchanged value returns here, so no undo edit is recorded and no
        // ADDITIONAL_FILE_OPTIONS_CHANGED event is fired for a repeated set.
        if (m_sAdditionalFileOptions.equals(sOptions))
            return;
        
        // The old value is captured before the field is overwritten, so undo restores what was
        // there before this call.
        if (isUndoSupported())
            undoableEditHappened(new SetAdditionalFileOptionsUndoable(m_sAdditionalFileOptions, sOptions));

        m_sAdditionalFileOptions = sOptions;
        
        fireModelChangedEvent(ADDITIONAL_FILE_OPTIONS_CHANGED, m_sAdditionalFileOptions);
    }
    
    /**
     * Adds a work table.  FileWriter doesn't support work tables.
     * 
     * @return the newly added work table.
     */
    public IWorkTable addNewWorkTable() {
        // No work table is ever created for this transform; callers get
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("File writer does not support work tables");
    }


    /**
     * This overrides getServerForStep() since we need to run 
     * on the server of the target.
     */
    public IServer getServerForStep(IServer serverForJob) throws BadServerDefinitionException, BadLibraryDefinitionException {
        
        // With no target there is no server to pick, so null is returned.
        if (getDataTargets().length == 0)
            return null;
        
        // The first target must be an IExternalTable, or this cast throws ClassCastException.
        IExternalTable tableTarget = (IExternalTable)getDataTargets()[0];
        IServer tmpServer = tableTarget.getServer();
        // If the target has no server, the step falls back to the job's server.
        if (tmpServer == null)
            tmpServer = serverForJob;
        return tmpServer;
    }

    
    protected ICodeSegment getGeneratedCode(ICodeSegment segment) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {    
        // Base code is generated first, and the file-writing code is appended after it.
        super.getGeneratedCode(segment);

        // Code generation requires at least one target and one source. The first target must be an
        // IExternalTable and the first source an IPhysicalTable, or the array access or cast
        // throws.
        IExternalTable tableTarget = (IExternalTable)getDataTargets()[0];
        IPhysicalTable tableDest = (IPhysicalTable)getDataSources()[0];

        // We need to make a staging table if it is not compatible
        boolean bMappingNeeded = isMappingNeeded(segment.isQuoting(), tableDest, tableTarget, null, true);
        
        // Stays empty unless a staging table is created, and is only used when bMappingNeeded is
        // true.
        String 	sOrdinaryTable = "";
        // When mapping is needed, the mapping code writes the source into a unique work table.
        // That table then becomes &SYSLAST, which the file-writing step below reads.
        if (bMappingNeeded) {
	        // - Do the Mapping
	        sOrdinaryTable = segment.getUniqueWorkTableName(true, 0);
	        
	        getOrdinaryMappingCode(segment, 
	                tableDest, 
	                tableTarget, 
	                sOrdinaryTable, 
	                "&SYSLAST", 
	                "", 
	                "",
	                true, 
	                true,
	                true,
	                null, 
	                null, 
	                false, 
	                null, 
	                null, 
	                null);
        }

        // Write the file from the last created table
        segment.addSourceCode(tableTarget.getDataStepCodeToCreateFile(segment.getCodeGenerationEnvironment(),
                "&SYSLAST", tableDest.getTableOptions(), getAdditionalFileOptions()));

        // Save the status code from create table
        segment.genRCSetCall("&syserr");

        // Remove the staging table
        if (bMappingNeeded && !tableTarget.isView()) {
            // The staging table is deleted only if the mapping step created one and the target is
            // not a view.
            segment.genTableDelete(sOrdinaryTable);
        }
     
        // Now create code to handle the transform status.
        segment.genCodeConditionCheck(segment,  "DIS_CSUCCESSFUL", this, null);
        // Each condition check pairs with a condition action set registered in
        // createConditionActionSetTemplates: success, warnings and errors.
        segment.genCodeConditionCheck(segment,  "DIS_CWARNINGS", this, null);
        segment.genCodeConditionCheck(segment,  "DIS_CERRORS", this, null);
        
        return segment;
    }

    /**
     * Load the state of a file writer transform from the metadata repository.
     */
    public void loadFromOMR(OMRAdapter rosa) throws RemoteException, MdException {
        super.loadFromOMR(rosa);

        // Absent options load as "". The value goes through the setter, so the null check, the
        // undo edit and the change event apply here too.
        setAdditionalFileOptions(loadPropertyFromOMR(rosa, "OPTIONS", PROPERTYNAME_ADDITIONAL_FILE_OPTIONS, DEFAULT_ADDITIONAL_FILE_OPTIONS, 2));
        
        // Clears the changed flag set by the setter, so a freshly loaded transform is not saved
        // back unless it is edited.
        setChanged(false);
    }


    /**
     * Save the state of a file writer transform back to the metadata
     */
    public void saveToOMR(OMRAdapter rosa) throws MdException, RemoteException {
        // An unchanged transform skips both the base save and the options save.
        if (!isChanged())
            return;

        super.saveToOMR(rosa);
        
        
        // Written under the same "FileOptions" property name that loadFromOMR reads.
        savePropertyToOMR(rosa,
                "OPTIONS",
                PROPERTY_NAME_ADDITIONAL_FILE_OPTIONS,
                PROPERTYNAME_ADDITIONAL_FILE_OPTIONS,
                "OPTIONS",
                m_sAdditionalFileOptions,
                12,
                2);
    }

    protected IPromptModel createOptionModel()
    throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
    {
        return new cFileWriterOptionModel();
    }
    
    /**
     * Options model class used by the FileWriterTransformModel class.
     */
    protected class cFileWriterOptionModel extends BaseDataTransformPromptModel implements IPromptModel
    {
        public cFileWriterOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
        {
            super(FileWriterTransformModel.this.getModel(), FileWriterTransformModel.this);
        }
    
        protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
        {
           PromptGroupInterface grp = super.getPromptGroup();
           
           // The FileWriter template is loaded relative to this class and combined with the base
           // prompt group.
           PromptGroupInterface grp1 = createPromptGroup(cFileWriterOptionModel.class.getResource("res/Options_FileWriter_Template.xml"));
           
           return combinePromptGroups(grp1, grp);
        }
        
        /**
         * Read values from the data transform model and place them in the option model so we can
         * display the current state of the model.
         */
        protected void setValuesFromModel() throws RemoteException, MdException, ServiceException, ServerConnectionException
        {
           super.setValuesFromModel();
           
           FileWriterTransformModel transform = (FileWriterTransformModel) getOwner();

           // The prompt name must match the one in the FileWriter options template.
           setOptionValue(PROMPT_NAME_ADDITIONAL_FILE_OPTIONS, transform.getAdditionalFileOptions());
        }
        
        /**
         * Create a model listener of type cFileWriterModelChangeListener. This listener
         * listens for model changes and updates the prompt values.
         */
        protected IModelListener createModelListener()
        {
            return new cFileWriterModelChangeListener();
        }
        
        public IPromptValueChangeListener createChangeListener() {
            return new FileWriterTransformValueChangedListener((FileWriterTransformModel)getOwner(), this);
        }

        /**
         * A listener that listens for value changes in the prompt model and updates the values set in
         * the transformation model.
         * 
         * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener
         */
        private class FileWriterTransformValueChangedListener extends BaseDataTransformValueChangedListener {
            
            public FileWriterTransformValueChangedListener(FileWriterTransformModel transformModel, IPromptModel promptModel) {
                super(transformModel, promptModel);
            }

            public void promptValueChanged(PromptValueChangeEventInterface oEvent) {    
                // Returns while the prompt model is being filled from the transform (see
                // modelChanged), so a value pushed from the model is not written back to it.
                if (!isListeningForChanges())
                    return;
                
                // The base prompt changes and the file options change are grouped into one undo
                // step. The finally block ends the group even if a setter throws.
                getOwner().getModel().startCompoundUndoable();
                
                try {
                    super.promptValueChanged(oEvent);
                    
                    PromptDefinitionInterface oChangedPrompt = oEvent.getPromptDefinition();
                    String sOptionName = oChangedPrompt.getPromptName();
    
                    // a missing value is treated as ""
                    Object oValue = m_model.getOptionValue(oChangedPrompt.getPromptName());
                    // The setter rejects null, so a cleared prompt is stored as an empty string.
                    if (oValue == null)
                        oValue = "";
                          
                    // Only the file options prompt is handled here; every other prompt is handled
                    // by super.promptValueChanged.
                    if (sOptionName.equals(PROMPT_NAME_ADDITIONAL_FILE_OPTIONS)) {
                        FileWriterTransformModel.this.setAdditionalFileOptions(oValue.toString());
                    }
                } finally {
                    getOwner().getModel().endCompoundUndoable();            
                }
            }
        }
        
        /**
         * Listens for changes in the model and handles these changes.
         */
        private class cFileWriterModelChangeListener extends BaseDataTransformModelListener
        {
            /**
             * Pass the transform and the prompt model to the super class.
             */
            public cFileWriterModelChangeListener()
            {
                super(cFileWriterOptionModel.this.getOwner(), cFileWriterOptionModel.this);
            }
            
            /**
             * Passes all the basic model events to the super class. Also listens to the following model events:
             * <ul>
             * <li>FileWriterTransformModel.ADDITIONAL_FILE_OPTIONS_CHANGED</li>
             * </ul>
             */
            public void modelChanged(ModelEvent oEvent)
            {
                // Events from other model objects are ignored, so another transform's changes
                // never touch this prompt model.
                if (oEvent.getModelObject() != getModelObject())
                    return;
                
                super.modelChanged(oEvent);
                
                // Prompt listening is turned off so that setOptionValue below does not fire
                // promptValueChanged back into setAdditionalFileOptions. The finally block turns
                // it back on even when setting the value throws.
                getPromptModel().setListeningForChanges(false);
                
                String sType = oEvent.getType();
                
                try {
                    if (sType.equals(FileWriterTransformModel.ADDITIONAL_FILE_OPTIONS_CHANGED))
                        cFileWriterOptionModel.this.setOptionValue(PROMPT_NAME_ADDITIONAL_FILE_OPTIONS, FileWriterTransformModel.this.getAdditionalFileOptions());
    
                } catch (RemoteException exc) {
                    ModelLogger.getDefaultLogger().error("RemoteException", exc);
                } catch (MdException exc) {
                    ModelLogger.getDefaultLogger().error("MdException", exc);
                } catch (ServerConnectionException exc) {
                    ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
                } catch (ServiceException exc) {
                    ModelLogger.getDefaultLogger().error("ServiceException", exc);
                } finally {
                    getPromptModel().setListeningForChanges(true);                    
                }
            }
        }
    }

    /**
     * This is an undoable edit for a change of the additional file options.
     */
    private class SetAdditionalFileOptionsUndoable extends AbstractUndoableEdit
    {
        private String m_sOldOptions;
        private String m_sNewOptions;
        
        public SetAdditionalFileOptionsUndoable(String oldOptions, String newOptions)
        {
            m_sOldOptions = oldOptions;
            m_sNewOptions = newOptions;
        }
        
        public void undo() {
            // super.undo() runs first, so the Swing edit-state check throws CannotUndoException
            // before the value is touched. redo below follows the same order.
            super.undo();
            FileWriterTransformModel.this.setAdditionalFileOptions(m_sOldOptions);
        }
        
        public void redo() {
            super.redo();
            FileWriterTransformModel.this.setAdditionalFileOptions(m_sNewOptions);
        }
    }
    
}
