package com.ralnoro.etl.models.job.transforms.hpa;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.SASIOLAType;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.ILASRServer;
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
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Model for the SAS LASR Analytic Server Loader transformation.
 */
public class LASRLoaderTransformModel extends AbstractDataTransform
{
 // Predefined constants used for the transformation role attribute.
    private static final java.lang.String TRANSFORMATION_CLASS = "LASRLoader";
    private static final java.lang.String TRANSFORMATION_ROLE = "LASRLoader";
    
    private static final java.lang.String ARM_DISPLAY_NAME = "SAS LASR Analytic Server Loader";
    
    private static final java.lang.String LIBRARY_TAG = "TAG";
    
    // Changed events for options supported by this model
     public static final java.lang.String DELETE_TARGETS_CHANGED = "LASRLoaderTransformModel:DeleteTargetsChanged";
    /**
     * Listeners match event types by exact string, so this value must stay exactly as spelled,
     * including its differently cased prefix.
     */
    private static final java.lang.String ADDITIONAL_PROC_OPTIONS_CHANGED = "LasrLoaderTransformModel:ADDITIONAL_PROC_OPTIONS_CHANGED";
    
    
 // Constants for plugin options.
     // options that are actually saved in the model
    private static final java.lang.String DELETE_TARGETS = "DELETE_TARGETS";
    /**
     * These keys name the option both in the OMR and in the prompt definitions. Renaming one
     * breaks loading of saved values and the prompt-to-model mapping.
     */
    private static final java.lang.String ADDITIONAL_PROC_OPTIONS = "ADDITIONAL_PROC_OPTIONS";
    
    // Simple options
    private boolean m_bDeleteTargets;
    private java.lang.String m_additionalProcOpts;
    
    public LASRLoaderTransformModel(java.lang.String sID, IModel modelParent)
    {
        super(sID, modelParent);
        // The field starts false, so this passes the no-change check and goes through the setter.
        // The default of true matches the fallback used in loadFromOMR.
        setDeleteTargets(true);
    }
    
    
    public java.lang.String getDefaultName()
    { 
        return RB.getStringResource("LASRLoaderTransformModel.Name.txt");
    }

    public java.lang.String getDisplayType()
    {
        return RB.getStringResource("LASRLoaderTransformModel.DisplayType.txt");
    } 
    
    public java.lang.String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }
    
    protected java.lang.String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }
    
    protected java.lang.String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }
    
    /**
     * Returns a unique identifier.
     */
    public static java.lang.String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }
    
    /**
     * Returns false indicating that having no mappings does not make this model incomplete.
     */
    public boolean doesNoMappingsMeanIncomplete()
    {
        return false;
    }
    
    /**
     * Returns the value of the DELETE_TARGETS option value.
     */
    public boolean isDeleteTargets()
    {
        return m_bDeleteTargets;
    }
    
    /**
     * Sets the value of the DELETE_TARGETS option. Includes undo support and fires a
     * "DeleteTargetsChanged" model change event if the value is changed.
     */
    public void setDeleteTargets(boolean deleteTargets)
    {
        // If the value is not changing, do nothing.
        if (deleteTargets == m_bDeleteTargets)
            return;
        
        // Add undo support for changing the value.
        if (isUndoSupported())
        {
            // The edit must capture the current value before the field is overwritten below.
            undoableEditHappened(new SetDeleteTargetsUndoable(m_bDeleteTargets, deleteTargets));
        }
        
        m_bDeleteTargets = deleteTargets;
        
        // Fire a model change event.
        fireModelChangedEvent(DELETE_TARGETS_CHANGED, Boolean.valueOf(deleteTargets));
    }
    
    /**
     * Returns the value of the Additional PROC Options option value.
     */
    public java.lang.String getAdditionalProcOptions()
    {
        return m_additionalProcOpts;
    }
    
    /**
     * Sets the value of the Additional PROC Options option. Includes undo support and fires an
     * "ADDITIONAL_PROC_OPTIONS_CHANGED" model change event if the value is changed.
     */
    public void setAdditionalProcOptions(java.lang.String opts)
    {
        // If the value is not changing, do nothing.
        if (ObjectComparator.isEqual(opts, m_additionalProcOpts))
            return;
        
        
        // Kept so the change event can carry both the new and the previous value.
        java.lang.String old = m_additionalProcOpts;
        
        // Add undo support for changing the value.
        if (isUndoSupported())
        {
            // The old value is read before the assignment below, for the same reason as in
            // setDeleteTargets.
            undoableEditHappened(new SetAdditionalProcOptionsUndoable(m_additionalProcOpts, opts));
        }
        
        m_additionalProcOpts = opts;
        
        // Fire a model change event.
        fireModelChangedEvent(ADDITIONAL_PROC_OPTIONS_CHANGED, m_additionalProcOpts, old);
    }
    
    
    
    /**
     * Saves this model to the OMR.
     * 
     * Overrides the implementation in the parent model in order to save the
     * value of the custom settings.
     * 
     * @param omr The OMR in which to save this model.
     * 
     * @throws MdException When the OMR throws an error.
     * @throws RemoteException When the OMR throws an error.
     * 
     * @see com.ralnoro.etl.models.IModel#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {	
    	// When nothing has changed, no save happens at all, not even the base-class save.
    	if (!isChanged())
    		return;
        // Let the base class have first shot.
        super.saveToOMR(omr);
        
        // Save the value of the custom options.
        saveBooleanOptionToOMR(omr, DELETE_TARGETS, isDeleteTargets());
        saveStringOptionToOMR(omr, ADDITIONAL_PROC_OPTIONS, getAdditionalProcOptions());
        
        // Cleared after saving so a second call with no edits writes nothing.
        setChanged(false);
    }
    
    /**
     * Loads the model from the OMR.
     * 
     * Overrides the implementation in the parent model in order to load the
     * value of the custom settings.
     * 
     * @param omr The OMR in which to load this option model.
     * 
     * @throws MdException When the OMR throws an error.
     * @throws RemoteException When the OMR throws an error.
     * 
     * @see com.ralnoro.etl.models.IModel#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Let the base class have first shot.
        super.loadFromOMR(omr);
        
        // Load the value from the OMR.
        setDeleteTargets(loadBooleanOptionFromOMR(omr, DELETE_TARGETS, true));
        // A missing ADDITIONAL_PROC_OPTIONS loads as null, meaning no extra options are generated.
        setAdditionalProcOptions(loadStringOptionFromOMR(omr, ADDITIONAL_PROC_OPTIONS, null));
        
        // Cleared after the setters so a freshly loaded model reports no unsaved changes.
        setChanged(false);
    }
    
    /**
     * Returns the <code>ILASRServer</code> instance for the target table.
     * 
     * @return the associated <code>ILASRServer</code> for the target table.  Returns null
     *  if the target table has a different DBMSType or if there is no
     *  target table.
     *
     */
    public ILASRServer getLASRServer()
    {
        // There will only be one target table.
        if (getDataTargetsCount() > 0)
        {
            // Only the first target is considered. A target that is not an IPhysicalTable throws
            // ClassCastException.
            IPhysicalTable table = (IPhysicalTable)getDataTargets()[0];
            if (table.getDBMSType() instanceof SASIOLAType)
            {
                IServer server = table.getDatabaseServer();
                if(server instanceof ILASRServer)
                {
                    return (ILASRServer) server;
                }
            }
        }
        // Null when there is no target, the target is not SASIOLAType, or its server is not an
        // ILASRServer.
        return null;
    }
    
    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
        throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException
    {
        
        // Let the base class handle common transform stuff.
        super.getGeneratedCode(codeSegment);
        
        // There must be exactly one source and one target.
        IPhysicalTable source = (IPhysicalTable)getDataSources()[0];
        // Index 0 on both arrays requires at least one source and one target. An empty array
        // throws ArrayIndexOutOfBoundsException.
        IPhysicalTable target = (IPhysicalTable)getDataTargets()[0];
        
        // Deal with delete targets option.
        if (isDeleteTargets())
        {
            // The delete code is emitted before PROC LASR, so the old target is removed before the
            // load runs.
            target.genTableDelete(codeSegment);
        }
        
        // PROC LASR
        codeSegment.addSourceCode("proc lasr ");
        
        // Source table.
        codeSegment.addSourceCode("data = ").addSourceCode(source.getFullNameQuotedAsNeeded(codeSegment));
        
        // Source table options
        ITransformTableOptions sourceOptions = getTableOptionObject(source, true);
        java.lang.String sourceTableOptions = sourceOptions.getTableOptions(codeSegment.getCurrentServer());
        
        if (sourceTableOptions != null && sourceTableOptions.length() > 0)
        {
            // Options are wrapped in parentheses after the table name; for example "obs=10" is
            // emitted as "(obs=10)".
            codeSegment.indent().addSourceCode("(" + sourceTableOptions + ") \n").unIndent();
        }
        
        // This keyword is always emitted. Additional options follow it on the same statement,
        // before the semicolon.
        codeSegment.addSourceCode(" add");

		java.lang.String  add = getAdditionalProcOptions();
		if(add != null && add.length() > 0)
		{
			// User options are appended verbatim, with no validation or quoting.
			codeSegment.addSourceCode(" ").addSourceCode(add);
		}

        codeSegment.addSourceCode(";");
        codeSegment.newLine();
		  // This indent is paired with the unIndent after the performance statement.
		  codeSegment.indent();
       
       // Format values
       
       StringBuffer formats = new StringBuffer();
       
       // Only columns with a non-empty format contribute a line. For example, a column x with
       // format 8.2 adds "x 8.2".
       for(IColumn c : target.getColumns())
       {
    	   java.lang.String format =c.getValidFormat();
    	   if (format != null && format.length() > 0)
    	   {
    		   formats.append(c.getColumnName(codeSegment)).append(" ").append(format).append("\n");
    	   }
       }
       // If no column has a format, the FORMAT statement is left out entirely.
       if(formats.length() > 0)
       {
    	   codeSegment.addSourceCode("format\n").indent().addSourceCode(formats).unIndent().addSourceCode(";\n");
       }

        // getLASRServer() is non-null here: isComplete requires a SASIOLAType target on an ILASRServer.
        codeSegment.addSourceCode("performance lasrserver=\"")
          .addSourceCode(getLASRServer().getServerFile())
          .addSourceCode("\";");          
		  codeSegment.newLine();
		  codeSegment.unIndent();
        codeSegment.addSourceCode("run;");          

        // Newline to end
        codeSegment.newLine();
        
        return codeSegment;
    }
    
    public boolean isComplete()
    {
        // Because of short-circuit evaluation, the target is inspected only after the base check
        // passes.
        return super.isComplete() &&
               ((IPhysicalTable)getDataTargets()[0]).getDBMSType() instanceof SASIOLAType &&
               getLASRServer() != null;
    }
    
    public List getReasonsIncomplete()
    {
        List reasons = super.getReasonsIncomplete();
        
        // Check that target table is a SAS LASR table.
        if (getDataTargetsCount() > 0)
        {
            // Guarded by the target count, so an empty target list adds no reason here.
            if (!(((IPhysicalTable)getDataTargets()[0]).getDBMSType() instanceof SASIOLAType)
                    || getLASRServer() == null)
            {
                reasons.add(RB.getStringResource("LASRLoaderTransformModel.TargetTableError.txt"));
            }
        }
        
        return reasons;
    }
    
    // OPTION MODEL
    
    protected IPromptModel createOptionModel()
        throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
            ServerConnectionException, ServiceException, MdException
    {
        return new OptionModel();
    }
    
    protected class OptionModel extends BaseDataTransformPromptModel implements IPromptModel
    {
        public OptionModel()
            throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
                ServerConnectionException, ServiceException, MdException
        {
            super(LASRLoaderTransformModel.this.getModel(), LASRLoaderTransformModel.this);
        }
        
        /**
         * Gets the prompt group. The prompt group is loaded from an XML
         * resource inside the jar and combined with the parent's group.
         * 
         * @return The prompt group.
         * 
         * @throws IOException.
         */
        protected PromptGroupInterface getPromptGroup()
            throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
        {
            PromptGroupInterface grp = super.getPromptGroup();
            // The template is resolved relative to this class's package. The custom group is
            // passed first when combining.
            PromptGroupInterface grp1 = createPromptGroup(LASRLoaderTransformModel.class.getResource("res/Options_LASR_Loader_Template.xml"));
            
            return combinePromptGroups(grp1,grp);
        }
        
        /**
         * Copies the values from the model into the option model.
         * 
         * Overrides the implementation in the parent in order to initialize
         * the values of the custom options.
         * 
         * @throws MdException When the OMR throws an error.
         * @throws RemoteException When the OMR throws an error.
         */
        protected void setValuesFromModel()
            throws RemoteException, MdException, ServiceException, ServerConnectionException
        {
              // Parent handles common stuff.
            super.setValuesFromModel();
            
            // The boolean is stored in the prompt as "YES"/"NO". PromptChangeListener turns it
            // back using "YES".equals.
            setOptionValue(DELETE_TARGETS, LASRLoaderTransformModel.this.isDeleteTargets() ? "YES" : "NO");
            setOptionValue(ADDITIONAL_PROC_OPTIONS, LASRLoaderTransformModel.this.getAdditionalProcOptions());
        }
        
        /**
         * Supplies a model listener that listens for the plugin-specific
         * model changed events.
         */
        protected IModelListener createModelListener()
        {
            return new PromptModelListener();
        }
        
        /**
         * Supplies a prompt change listener that listens for the
         * plugin-specific prompt change events.
         */
        protected IPromptValueChangeListener createChangeListener()
        {
            return new PromptChangeListener();
        }
        
        /**
         * Listens for changes in the model and propagates them to the
         * UI component.
         */
        private class PromptModelListener extends BaseDataTransformModelListener
        {        
            public PromptModelListener()
            {
                super(LASRLoaderTransformModel.this, OptionModel.this);
            }
            
            /**
             * Listens for the model change events and propagates them to
             * the UI component. Events for other model objects are
             * ignored.
             */
            public void modelChanged(ModelEvent ev)
            {
                // Identity check: events fired by any other model object are ignored.
                if (ev.getModelObject() != getModelObject())
                    return;
                
                super.modelChanged(ev);
                
                // Listening is switched off so that setting prompt values here does not echo back
                // into the model through PromptChangeListener. The finally block restores it even
                // when an exception is thrown.
                getPromptModel().setListeningForChanges(false);
                
                try
                {
                    java.lang.String type = ev.getType();
                    
                    if (type.equals(DELETE_TARGETS_CHANGED))
                    {
                        OptionModel.this.setOptionValue(DELETE_TARGETS, LASRLoaderTransformModel.this.isDeleteTargets() ? "YES" : "NO");
                    } else if (ADDITIONAL_PROC_OPTIONS_CHANGED.equals(type)){
						OptionModel.this.setOptionValue(ADDITIONAL_PROC_OPTIONS, ev.getData());						
					} 
                }           
                catch (RemoteException exc)
                {
                    ModelLogger.getDefaultLogger().error("RemoteException", exc);
                }
                catch (MdException exc)
                {
                    ModelLogger.getDefaultLogger().error("MdException", exc);
                }
                catch (ServerConnectionException exc)
                {
                    ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
                }
                catch (ServiceException exc)
                {
                    ModelLogger.getDefaultLogger().error("ServiceException", exc);
                }
                finally
                {
                    getPromptModel().setListeningForChanges(true);
                }   // finally
            } // modelChanged
        }           
        
        
        /**
         * Listens for changes to the user interface component and propagates
         * them back to the model.
         */
        private class PromptChangeListener extends BaseDataTransformValueChangedListener
        {
            public PromptChangeListener()
            {
                super(LASRLoaderTransformModel.this, OptionModel.this);
            }
            
            /**
             * Listens to UI changes and propagates them back to the model.
             */
            public void promptValueChanged(PromptValueChangeEventInterface event)
            {
                // If for some reason we are not listening for changes, return.
                if (!isListeningForChanges())
                    return;
                
                // Groups the base-class edits and the setter edits below into one undo step. The
                // finally block always closes the group.
                getOwner().getModel().startCompoundUndoable();
                
                try
                {
                    super.promptValueChanged(event);
                
                    PromptDefinitionInterface def = event.getPromptDefinition();
                    java.lang.String optionName = def.getPromptName();
                        Object value = m_model.getOptionValue(def.getPromptName());
                        
                        if (optionName.equals(DELETE_TARGETS))
                        {
                            // Any value other than exactly "YES", including null, turns the option
                            // off.
                            LASRLoaderTransformModel.this.setDeleteTargets("YES".equals(value));
                        }
                        else if (ADDITIONAL_PROC_OPTIONS.equals(optionName))
    					{
                     				// A non-string value is stored through toString; null stays
                     				// null.
                     				LASRLoaderTransformModel.this.setAdditionalProcOptions(value != null ? value.toString() : null);
                    	}
                }   // try
                finally
                {
                    getOwner().getModel().endCompoundUndoable();
                }   // finally
            }   // promptValueChanged()
        }   // class PromptChangeListener
    }   // class OptionModel
    
    
    /**
     * Undo and redo go through the setter, so listeners and prompts receive the same change event
     * as a user edit.
     */
    private class SetDeleteTargetsUndoable extends AbstractUndoableEdit
    {
        private boolean m_old;
        private boolean m_new;
        
        public SetDeleteTargetsUndoable(boolean bOld, boolean bNew)
        {
            m_old = bOld;
            m_new = bNew;
        }
        
        public void undo()
        {
            // AbstractUndoableEdit throws CannotUndoException here when undo is not allowed,
            // before any state is touched.
            super.undo();
            LASRLoaderTransformModel.this.setDeleteTargets(m_old);
        }
        
        public void redo()
        {
            // AbstractUndoableEdit throws CannotRedoException here when redo is not allowed,
            // before any state is touched.
            super.redo();
            LASRLoaderTransformModel.this.setDeleteTargets(m_new);
        }
    }    
    
     private class SetAdditionalProcOptionsUndoable extends AbstractUndoableEdit
    {
        private java.lang.String m_old;
        private java.lang.String m_new;
        
        public SetAdditionalProcOptionsUndoable(java.lang.String sOld, java.lang.String sNew)
        {
            m_old = sOld;
            m_new = sNew;
        }
        
        public void undo()
        {
            // AbstractUndoableEdit checks that undo is allowed before the value is restored.
            super.undo();
            LASRLoaderTransformModel.this.setAdditionalProcOptions(m_old);
        }
        
        public void redo()
        {
            // AbstractUndoableEdit checks that redo is allowed before the new value is reapplied.
            super.redo();
            LASRLoaderTransformModel.this.setAdditionalProcOptions(m_new);
        }
    }    
  
}
