package com.ralnoro.etl.models.job.transforms.hpa;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.SASHDATType;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.etl.models.other.IProperty;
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
 * SASHadoopDataLoaderTransformModel represents transform that
 * loads source data into HDFS as a SASHDAT type target.
 *
 * 
 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform
 */
public class SASHadoopDataLoaderTransformModel extends AbstractDataTransform {

	/**
	 * This is the same text as the role and as the literal returned by getTransformTypeID.
	 */
	private static final String TRANSFORMATION_CLASS = "SASHadoopDataLoader"; //$NON-NLS-1$

	private static final String TRANSFORMATION_ROLE = "SASHadoopDataLoader"; //$NON-NLS-1$

    /**
     * ARM_DISPLAY_NAME - String containing the absolute name of this transformation.
     */
	private static final String ARM_DISPLAY_NAME = "SAS Data in HDFS Loader"; //$NON-NLS-1$

    /**
     * BLOCKSIZE - String containing the option name for the actual Hadoop blocksize, in bytes.
     */
    private static final String BLOCKSIZE = "BLOCKSIZE"; //$NON-NLS-1$

    /**
     * COPIES - String containing the option name for the number of copies of the block in HDFS.
     */
    private static final String COPIES = "COPIES"; //$NON-NLS-1$

    /**
     * REPLACE - String containing the option name for whether or not to overwrite any existing data with the same name.
     */
    private static final String REPLACE = "REPLACE"; //$NON-NLS-1$
    
    /**
     * LOGUPDATE - String containing the option name to indicate that on each Hadoop node, activity and diagnostics are logged in syslog
     */
    private static final String LOGUPDATE = "LOGUPDATE"; //$NON-NLS-1$

    /**
     * Block size changed event type.
     */
    public static final String BLOCKSIZE_CHANGED = "LASRClusterStageTransformModel:BlockSizeChanged"; //$NON-NLS-1$

    /**
     * Redundant copies changed event type
     */
    public static final String COPIES_CHANGED = "LASRClusterStageTransformModel:CopiesChanged"; //$NON-NLS-1$

    /**
     * Replace changed event type.
     */
    public static final String REPLACE_CHANGED = "LASRClusterStageTransformModel:ReplaceChanged"; //$NON-NLS-1$

    /**
     * Log update changed event type.
     */
    public static final String LOGUPDATE_CHANGED = "LASRClusterStageTransformModel:LogUpdateChanged"; //$NON-NLS-1$

    /**
     * LIBRARY_PATH - String containing the library option (name of PATH)
     */
    private static final String LIBRARY_PATH = "PATH"; //$NON-NLS-1$

    /**
     * Null or "" means no blocksize in generated code; any other text is emitted as is.
     */
    private String m_sFileBlockSize;

    /**
     * This defaults to 2 on load when the option is absent, and 0 or less leaves copies out of
     * generated code.
     */
    private int m_iCopies;

    private boolean m_bReplace;

    private boolean m_bLog;

    /**
     * Simple constructor to pass parameters to superclass.
     *
     * @param sID An ID string used to link to external XML objects (for the job visualization)
     *
     * @param model The model that owns this transform.
     */
    public SASHadoopDataLoaderTransformModel(String sID, IModel model) {
        super(sID, model);
    }

    /**
     * Gets the default name for this transformation.
     *
     * @return The default name for this transformation.
     */
    public String getDefaultName() {
        return RB.getStringResource("SASHadoopDataLoader.Name.txt"); //$NON-NLS-1$
    }

    /**
     * Gets the display type for this transformation.
     *
     * @return The display type for this transformation.
     */
    public String getDisplayType() {
        return RB.getStringResource("SASHadoopDataLoader.DisplayType.txt"); //$NON-NLS-1$
    }

    /**
     * Get the absolute name for this tranformation.
     *
     * @return The absolute name for this transformation.
     */
    public String getAbsoluteName() {
        return ARM_DISPLAY_NAME;
    }

    /**
     * Gets the role used to differentiate this type of transformation.
     *
     * @return The role used to differentiate this type of transformation.
     */
    protected String getTransformRole() {
        return TRANSFORMATION_ROLE;
    }

    /**
     * Gets the class used to differentiate this type of transformation.
     *
     * @return The class used to differentiate this type of transformation.
     */
    protected String getTransformClass() {
        return TRANSFORMATION_CLASS;
    }

    /**
     * Gets the ID for this class of transformation.
     *
     * @return The ID for this class of transformation.
     */
    public static String getTransformTypeID() {
        return "SASHadoopDataLoader"; //$NON-NLS-1$
    }

    /**
     * Returns the File Block Size option
     * 
     * @return Hadoop blocksize in bytes
     **/
    public String getFileBlockSize() {
        return m_sFileBlockSize;
    }

    /**
     * Sets the File Block Size option
     * 
     * @param blockSize
     *            block size in bytes
     */

    public void setFileBlockSize(String blockSize) {
        // Null and "" are distinct values. Switching between them counts as a change, records an
        // undoable and fires BLOCKSIZE_CHANGED.
        if (blockSize == null && m_sFileBlockSize == null) {
        	// Both unset, no change needed
			return;
        }
        if (blockSize != null && blockSize.equals(m_sFileBlockSize))
        {
        	// No change
            return;
        }
        // The undoable is built before the field is assigned, so it captures the prior value.
        if (isUndoSupported()) {
            undoableEditHappened(new SetFileBlockSizeUndoable(m_sFileBlockSize,
                blockSize));
        }

        m_sFileBlockSize = blockSize;
        fireModelChangedEvent(BLOCKSIZE_CHANGED, null);
    }
    
    
    /**
     * Returns the Copies option for the number of redundant copies to use to store the file data in HDFS
     * 
     * @return Number of redundant copies of the data to make in HDFS
     **/
    public int getCopies() {
        return m_iCopies;
    }

    /**
     * Sets the Copies option for the number of copies of the data to save in HDFS
     * 
     * @param copies
     *            Number of redundant copies of the data in HDFS
     */

    public void setCopies(int copies) {
        // Any int is accepted. Values of 0 or less are kept but leave copies out of generated
        // code.
        if (copies == m_iCopies) {
        	// No change
            return;
        }
        if (isUndoSupported()) {
            undoableEditHappened(new SetCopiesUndoable(m_iCopies,
                copies));
        }

        m_iCopies = copies;
        fireModelChangedEvent(COPIES_CHANGED, null);
    }

    /**
     * Returns true if the REPLACE option is set. If true, indicates that the target in Hadoop
     * should be overwritten if it already exists. If false, the target is not written.
     * 
     * @return true if the REPLACE option is set, otherwise false
     */
    public boolean isReplace() {
        return m_bReplace;
    }

    /**
     * Sets or clears the REPLACE option of the active/non-active toggle button. If true, indicates 
     * that the target in Hadoop should be overwritten if it already exists. If false, the target 
     * is not written.
     * 
     * @param replace
     *            true/false indicating status of the toggle button
     */

    public void setReplace(boolean replace) {
        if (replace == m_bReplace ) {
        	//No changes
            return;
        }

        if (isUndoSupported()) {
            undoableEditHappened(new SetReplaceUndoable(m_bReplace, replace));
        }

        m_bReplace = replace;
        fireModelChangedEvent(REPLACE_CHANGED, null);
    }
    
    /**
     * Returns true if the LOGUPDATE option is set. If true, indicates that on each Hadoop node,
     * activity and diagnostics are logged in syslog.
     * 
     * @return true if the LOGUPDATE option is set, otherwise false
     */
    public boolean isLog() {
        return m_bLog;
    }

    /**
     * Sets or clears the LOGUPDATE option of the active/non-active toggle button. If true, indicates 
     * that on each Hadoop node, activity and diagnostics are logged in syslog.
     * 
     * @param log
     *            true/false indicating status of the toggle button
     */

    public void setLog(boolean log) {
    	if (log == m_bLog) {
            // No change
            return;
        }

        if (isUndoSupported()) {
            undoableEditHappened(new SetLogUndoable(m_bLog, log));
        }

        m_bLog = log;
        fireModelChangedEvent(LOGUPDATE_CHANGED, null);
    }


    /**
     * Saves the transform definition to BI OMR
     * 
     * @param omr
     *            The OMRAdapter that the model information is saved to.
     * @throws MdException
     *             The OMR-specific exception indicating the saved failed.
     * @throws RemoteException
     *             The java-specific exception indicating the save failed.
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        // Nothing is written when the transform is unchanged, including the base class state. The
        // flag is cleared only after all four options are saved, so a failure partway through
        // leaves it set.
        if (!isChanged()) {
            return;
        }

        super.saveToOMR(omr);

        saveStringOptionToOMR(omr, BLOCKSIZE, m_sFileBlockSize);
        saveIntOptionToOMR(omr, COPIES, m_iCopies);
        saveBooleanOptionToOMR(omr, REPLACE,m_bReplace );
        saveBooleanOptionToOMR(omr, LOGUPDATE,m_bLog );

        this.setChanged(false);
    }

    /**
     * Gets the transform definition from saved BI OMR
     * 
     * @param omr
     *            The OMRAdapter to load the model information from.
     * @throws MdException
     *             The OMR-specific exception indicating the loading failed.
     * @throws RemoteException
     *             The java-specific exception indicating the loading failed.
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        super.loadFromOMR(omr);

        // Loading goes through the setters, so each differing value fires its change event and,
        // when undo is supported, records an undoable edit. Defaults when an option is absent are
        // blocksize "" (left out of generated code), copies 2, and replace and logupdate false.
        setFileBlockSize(loadStringOptionFromOMR(omr, BLOCKSIZE,""));
        setCopies(loadIntOptionFromOMR(omr, COPIES,2));
        setReplace(loadBooleanOptionFromOMR(omr, REPLACE,false));
        setLog(loadBooleanOptionFromOMR(omr, LOGUPDATE,false));

        // This is cleared only after every setter has run, so saveToOMR returns early on a
        // transform that has just been loaded.
        this.setChanged(false);
    }

    /**
     * Returns the Hadoop Server object corresponding to the SASHDAT data target
     * that has its HDFS file loaded
     */
    public IHadoopServer getHadoopServer() {
    	// Only the first target is examined. Null is returned when there are no targets, when the
    	// first one is not SASHDAT, or when its server is not an IHadoopServer.
    	if (this.getDataTargetsCount() > 0) {
          	IPhysicalTable table = (IPhysicalTable) this.getDataTargets()[0];
          	if (table.getDBMSType() instanceof SASHDATType) {
          		IServer server = table.getDatabaseServer();
          		if (server instanceof IHadoopServer) {
          			IHadoopServer target = (IHadoopServer)server;
          			return (target);
          		}
          	}
        }
    	return null;
    }

    // javadoc inherited
    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
        throws CodegenException, MdException, RemoteException,
            BadServerDefinitionException, BadLibraryDefinitionException,
            ServerException {

        super.getGeneratedCode(codeSegment);

        // Only the first source and the first target are used. Both must exist and be
        // IPhysicalTable for the indexing and the casts to succeed.
        IPhysicalTable source = (IPhysicalTable) getDataSources()[0];
        IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];
        IProperty path = target.getLibraryForUseInJob().
           findOption(LIBRARY_PATH);

        // With log on, copies 2 and replace on, the output is "proc oliphant <grid options>
        // logupdate;", then "add <source> path="<path>" copies=2 replace;", then "run;".
        codeSegment.addSourceCode("proc oliphant "); //$NON-NLS-1$

       	// getHadoopServer() returns null unless the first target is a SASHDAT table whose database
       	// server is an IHadoopServer, so code generation relies on the target being set up that
       	// way before it runs. The grid options text follows the procedure name directly and comes
       	// before any logupdate keyword.
       	codeSegment.addSourceCode(getHadoopServer().getSASGridOptions());
        if (m_bLog) {
       		codeSegment.addSourceCode(" logupdate");
       	}
        codeSegment.addSourceCode(";"); //$NON-NLS-1$
        codeSegment.newLine();
        codeSegment.indent();

      	codeSegment.addSourceCode("add "); //$NON-NLS-1$
      	codeSegment.addSourceCode(source.getFullNameQuotedAsNeeded(
      			codeSegment));
       	ITransformTableOptions sourceOptions =
    		   getTableOptionObject(source, true);
       	String sourceTableOptions =
    		   sourceOptions.getTableOptions(codeSegment.getCurrentServer());
       	// Source table options are appended only when non-empty, as "(options) " followed by a
       	// newline, so " path=" and the later keywords start on the next line.
       	if (sourceTableOptions != null && sourceTableOptions.length() > 0)
       	{
       		codeSegment.indent().addSourceCode("(" + sourceTableOptions + //$NON-NLS-1$
       			") \n").unIndent(); //$NON-NLS-1$
       	}

        // The HDFS path is the default value of the PATH option on the target's library, placed in
        // double quotes as is. For example, a path of /hps appends ' path="/hps"'.
        codeSegment.addSourceCode(" path=\"" + path.getDefaultValue() + "\""); //$NON-NLS-1$ //$NON-NLS-2$ 
        // Copies is written only when positive, so 0 or a negative count leaves the option out.
        // With m_iCopies = 2 this appends " copies=2".
        if (m_iCopies > 0) {
        	codeSegment.addSourceCode(" copies=" + m_iCopies); //$NON-NLS-1$
        }
        // Blocksize is written only when it is non-null and non-empty, and the text is used
        // verbatim. For example, "67108864" appends " blocksize=67108864".
        if (m_sFileBlockSize != null && m_sFileBlockSize.length() > 0) {
        	codeSegment.addSourceCode(" blocksize=" + m_sFileBlockSize); //$NON-NLS-1$
        }
        if (m_bReplace) {
            codeSegment.addSourceCode(" replace");
        }
        codeSegment.addSourceCode(";"); //$NON-NLS-1$
        codeSegment.newLine();
        codeSegment.unIndent();
        codeSegment.addSourceCode("run;"); //$NON-NLS-1$
        codeSegment.newLine();

        return codeSegment;
    }

    public boolean isComplete() {
        // The && short-circuits, so the first target is indexed and cast only after the base
        // checks pass.
        return super.isComplete()
        && ((IPhysicalTable)getDataTargets()[0]).getDBMSType()
        		instanceof SASHDATType;
    }

 
    public List getReasonsIncomplete() {
        List reasons = super.getReasonsIncomplete();

        // The count check guards the index, so with no targets no SASHDAT message is added here.
        if (getDataTargetsCount() > 0) {
        	if (!(((IPhysicalTable)getDataTargets()[0]).getDBMSType()
        			instanceof SASHDATType)) {
        		reasons.add(RB.getStringResource(
        				"SASHadoopDataLoader.TargetTableError.txt")); //$NON-NLS-1$
        	}
        }

        return reasons;
    }

    // javadoc inherited
    protected IPromptModel createOptionModel()
        throws IOException, ParserConfigurationException, SAXException,
            FileNotFoundException, ServerConnectionException, ServiceException,
            MdException {
        // A new OptionModel is built on each call.
        return new OptionModel();
    }

    /**
     * <strong>INTERNAL USE ONLY</strong>.&nbsp; Returns the option model for
     * the SAS Data in HDFS Loader transformation within the model.
     */
    protected class OptionModel extends BaseDataTransformPromptModel implements IPromptModel {

        /**
         * Opens the template file that creates the basic prompt group for the
         * transformations.
         * 
         */
        public OptionModel() throws IOException,
                ParserConfigurationException, SAXException,
                FileNotFoundException, ServerConnectionException,
                ServiceException, MdException {
            // this constructor opens the template file that creates the basic
            // prompt
            // group for the transformations
            super(SASHadoopDataLoaderTransformModel.this.getModel(), SASHadoopDataLoaderTransformModel.this);
        }

        protected PromptGroupInterface getPromptGroup() throws IOException,
                ParserConfigurationException, SAXException,
                FileNotFoundException {
            // Kicker function in prompt model, each inherited or re-implemented
            // function
            // has to get/modify the prompt group by calling this super
            PromptGroupInterface grp = super.getPromptGroup();

            // Options from the template are combined with the base prompt group. The template is a
            // resource under res/ relative to this class.
            PromptGroupInterface grp1 = createPromptGroup(
            		 SASHadoopDataLoaderTransformModel.class.getResource(
            				"res/Options_SASHadoopDataLoader_Template.xml"));  //$NON-NLS-1$
            return combinePromptGroups(grp1, grp);
        }

        // javadoc inherited
        protected void setValuesFromModel() throws RemoteException,
                MdException, ServiceException, ServerConnectionException {
            super.setValuesFromModel();
            
            setOptionValue(BLOCKSIZE, getFileBlockSize());
            setOptionValue(COPIES, getCopies());
            // Booleans are shown to the prompts as "YES"/"NO", and PromptChangeListener turns them
            // back with an exact "YES" test.
            setOptionValue(REPLACE, isReplace() ? "YES":"NO"); //$NON-NLS-1$ //$NON-NLS-2$
            setOptionValue(LOGUPDATE, isLog() ? "YES":"NO"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // javadoc inherited
        protected IModelListener createModelListener() {
            return new PromptModelListener();
        }

        /**
         * Creates a value changed listener for an options and table options
         * prompt model.
         */
        protected IPromptValueChangeListener createChangeListener() {
            return new PromptChangeListener();
        }

        /**
         * <strong>INTERNAL USE ONLY</strong>.&nbsp; Model listener for an
         * options and table options prompt model.
         */
        private class PromptModelListener extends
                BaseDataTransformModelListener {
            public PromptModelListener() {
                super(SASHadoopDataLoaderTransformModel.this,OptionModel.this);
            }

            public void modelChanged(ModelEvent ev) {
                // Events for other model objects also reach this listener; only those for this
                // transform are handled.
                if (ev.getModelObject() != getModelObject()) {
                    // ignore
                    return;
                }

                super.modelChanged(ev);

                // we set value of prompts here, but don't want to listen for
                // the changes
                // raised as a result. so set a flag.
                getPromptModel().setListeningForChanges(false);

                String type = ev.getType();
                try {
                    if (type.equals(BLOCKSIZE_CHANGED)) {
                        setOptionValue(BLOCKSIZE, getFileBlockSize());
                    } else if (type.equals(COPIES_CHANGED)) {
                        setOptionValue(COPIES, getCopies());
                    } else if (type.equals(REPLACE_CHANGED)) {
                        setOptionValue(REPLACE, isReplace() ? "YES":"NO");
                    } else if (type.equals(LOGUPDATE_CHANGED)) {
                        setOptionValue(LOGUPDATE, isLog() ? "YES":"NO");
                    } 
                } catch (RemoteException exc) {
                    ModelLogger.getDefaultLogger().error("RemoteException", exc); //$NON-NLS-1$
                } catch (MdException exc) {
                    ModelLogger.getDefaultLogger().error("MdException", exc); //$NON-NLS-1$
                } catch (ServerConnectionException exc) {
                    ModelLogger.getDefaultLogger().error("ServerConnectionException", exc); //$NON-NLS-1$
                } catch (ServiceException exc) {
                    ModelLogger.getDefaultLogger().error("ServiceException", exc); //$NON-NLS-1$
                } finally {
                    getPromptModel().setListeningForChanges(true);
                }
            }
        }

        /**
         * <strong>INTERNAL USE ONLY</strong>.&nbsp; Prompt value changed
         * listener for an options and table options prompt model.
         */
        private class PromptChangeListener extends
                BaseDataTransformValueChangedListener {
            public PromptChangeListener() {
                super(SASHadoopDataLoaderTransformModel.this,OptionModel.this);
            }

            public void promptValueChanged(
                PromptValueChangeEventInterface event) {
                // This returns while PromptModelListener is pushing model values into the prompts,
                // so those updates are not written back into the model.
                if (!isListeningForChanges()) {
                    // ignore
                    return;
                }

                // The base handling and the setter call below may each record an undoable edit.
                // Bracketing them makes one prompt edit undo as a single step. endCompoundUndoable
                // is in finally, so the bracket is closed even when a setter throws.
                getOwner().getModel().startCompoundUndoable();
                try {
                    super.promptValueChanged(event);

                    PromptDefinitionInterface def = event.getPromptDefinition();
                    String optionName = def.getPromptName();
                    // A cleared prompt yields null, which becomes "" here. A cleared BLOCKSIZE is
                    // therefore stored as "", not null, and generated code then leaves blocksize
                    // out.
                    Object value = m_model.getOptionValue(def.getPromptName());
                    if (value == null) {
                        value = ""; //$NON-NLS-1$
                    }
                   
                    if (optionName.equals(BLOCKSIZE)) {
                        setFileBlockSize(value.toString());
                    } else if (optionName.equals(COPIES)) {
                        try {
                            setCopies(Integer.parseInt(value.toString()));
                        } catch (NumberFormatException exc) {
                            ModelLogger.getDefaultLogger().error("NumberFormatException", exc); //$NON-NLS-1$
                        }
                    } else if (optionName.equals(REPLACE)) {
                        // Only the exact value "YES" maps to true; "NO", "" or any other text maps
                        // to false. This matches the "YES"/"NO" pair written by setValuesFromModel
                        // and the model listener.
                        setReplace(value.equals("YES")?true:false);
                    } else if (optionName.equals(LOGUPDATE)) {
                        setLog(value.equals("YES")?true:false);
                    }

                } finally {
                    getOwner().getModel().endCompoundUndoable();
                }
            }
        }
    }

    /**
     * Undoable for set file block size method
     */
    private class SetFileBlockSizeUndoable extends AbstractUndoableEdit {
        private String m_old;

        private String m_new;

        public SetFileBlockSizeUndoable(String sOld, String sNew) {
            m_old = sOld;
            m_new = sNew;
        }

        /**
         * Restores the model to the prior state.
         */
        public void undo() {
            super.undo();
            // Undo and redo go back through the setter, so the change event fires and the option
            // prompt follows the restored value.
            setFileBlockSize(m_old);
        }

        /**
         * Reapplies the model change.
         */
        public void redo() {
            super.redo();
            setFileBlockSize(m_new);
        }
    }

    /**
     * Undoable for a change in the number of copies 
     */
    private class SetCopiesUndoable extends AbstractUndoableEdit {
        private int m_old;

        private int m_new;

        public SetCopiesUndoable(int iOld, int iNew) {
            m_old = iOld;
            m_new = iNew;
        }

        /**
         * Restores the model to the prior state.
         */
        public void undo() {
            super.undo();
            setCopies(m_old);
        }

        /**
         * Reapplies the model change.
         */
        public void redo() {
            super.redo();
            setCopies(m_new);
        }
    }

    /**
     * Undoable for set replace method
     */
    private class SetReplaceUndoable extends AbstractUndoableEdit {
        private boolean m_old;

        private boolean m_new;

        public SetReplaceUndoable(boolean bOld, boolean bNew) {
            m_old = bOld;
            m_new = bNew;
        }

        /**
         * Restores the model to the prior state.
         */
        public void undo() {
            super.undo();
            setReplace(m_old);
        }

        /**
         * Reapplies the model change.
         */
        public void redo() {
            super.redo();
            setReplace(m_new);
        }
    }

    /**
     * Undoable for set log method
     */
    private class SetLogUndoable extends AbstractUndoableEdit {
        private boolean m_old;

        private boolean m_new;

        public SetLogUndoable(boolean bOld, boolean bNew) {
            m_old = bOld;
            m_new = bNew;
        }

        /**
         * Restores the model to the prior state.
         */
        public void undo() {
            super.undo();
            setLog(m_old);
        }

        /**
         * Reapplies the model change.
         */
        public void redo() {
            super.redo();
            setLog(m_new);
        }
    }

}
