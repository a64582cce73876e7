package com.ralnoro.etl.models.job.transforms.hpa;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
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
 * Transformation that removes a table from a SAS LASR Analytic Server.
 */
public class LASRUnloaderTransformModel extends AbstractDataTransform {

	private static final String TRANSFORMATION_CLASS = "LASRUnloader";
	private static final String TRANSFORMATION_ROLE = "LASRUnloader";
	private static final String ARM_DISPLAY_NAME = "SAS LASR Analytic Server Unloader";

	private static final String ADDITIONAL_PROC_OPTIONS = "ADDITIONAL_PROC_OPTIONS";

	/**
	 * Event type fired by setAdditionalProcOptions and matched in
	 * PromptModelListener.modelChanged; both sides use this constant, so the text must not be
	 * changed on only one side.
	 */
	private static final String ADDITIONAL_PROC_OPTIONS_CHANGED = "LasrLoaderTransformModel:"
			+ ADDITIONAL_PROC_OPTIONS + "_CHANGED";

	private String m_additionalProcOpts;

	/**
	 * Constructor for LASR unloader model
	 * 
	 * @param sID
	 *            Object ID
	 * @param containedBy
	 *            object containing this object
	 */
	public LASRUnloaderTransformModel(String sID, IModel containedBy) {
		super(sID, containedBy);
	}

	public String getDefaultName() {
		return RB.getStringResource("LASRUnloaderTransformModel.Name.txt");
	}

	public String getDisplayType() {
		return RB.getStringResource("LASRUnloaderTransformModel.DisplayType.txt");
	}

	public String getAbsoluteName() {
		// Fixed text, unlike the localized default name and display type.
		return ARM_DISPLAY_NAME;
	}

	protected String getTransformRole() {
		return TRANSFORMATION_ROLE;
	}

	protected String getTransformClass() {
		return TRANSFORMATION_CLASS;
	}

	/**
	 * The type ID is the same string as the transformation class.
	 */
	public static String getTransformTypeID() {
		return TRANSFORMATION_CLASS;
	}
	
	public String getAdditionalProcOptions() {
		return m_additionalProcOpts;
	}

	public void setAdditionalProcOptions(String sOpts) {
		// Equal values, including two nulls, return early, so no undo entry or change event is
		// produced for a no-op set.
		if (ObjectComparator.isEqual(sOpts, m_additionalProcOpts))
			return;

		String old = m_additionalProcOpts;
		// The undo entry captures the old and new values before the field is overwritten.
		if (isUndoSupported())
			undoableEditHappened(new SetAdditionalProcOptionsUndoable(
					m_additionalProcOpts, sOpts));
		m_additionalProcOpts = sOpts;
		// PromptModelListener reads ev.getData() as the value to show in the prompt.
		fireModelChangedEvent(ADDITIONAL_PROC_OPTIONS_CHANGED,
				m_additionalProcOpts, old);
	}
	
	/**
	 * Determines if the target mapping plays a role in whether we consider
	 * the model "incomplete" (and thus something for the developer to
	 * investigate) or not.  Some transformations consider the tables mapped
	 * to their targets to be a sign of a problem.  Others do not consider
	 * it a problem.
	 * 
	 * @return false if the existence of mappings to targets has no effect
	 * on model completeness, true otherwise.
	 */
	public boolean doesNoMappingsMeanIncomplete() {
		// Having no mappings never makes this transform incomplete.
		return false;
	}

	/**
	 * Determines if the target mapping plays a role in whether we consider
	 * the model "incomplete" (and thus something for the developer to
	 * investigate) or not.  Some transformations consider mappings to targets
	 * to be a sign of a problem.  Others do not consider it a problem.
	 * 
	 * @return false if the lack of mappings to targets has no effect
	 * on model completeness, true otherwise.
	 */
	public boolean doesNoTargetsMeanIncomplete() {
		// Having no targets never makes this transform incomplete.
		return false;
	}

	/**
	 * Saves to OMR.  Subclasses that have specific data to save may override
	 * this method.  In doing so they should call super.saveToOMR and then
	 * perform their own saves so they get a fully saved model
	 * @param omr OMR Adapter to write data to
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException,
			RemoteException {
		// An unchanged model is not written; the flag is cleared after a successful save.
		if (!isChanged())
			return;
		
		super.saveToOMR(omr);
		
		// Save Options themselves.
		saveStringOptionToOMR(omr, ADDITIONAL_PROC_OPTIONS,
				getAdditionalProcOptions());
		setChanged(false);
	}

	/**
	 * Loads a transform from an OMR adapter
	 * @param omr OMR Adapter to load from
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException,
			RemoteException {
		super.loadFromOMR(omr);
		
		// Loading goes through the setter, so the flag is cleared afterwards to leave a freshly
		// loaded model unchanged.
		setAdditionalProcOptions(loadStringOptionFromOMR(omr,
				ADDITIONAL_PROC_OPTIONS, null));

		setChanged(false);
	}
	
	public ILASRServer getLASRServer() {
		// Returns null when there are no sources, when the first source is not a LASR table, or
		// when its server is not a LASR server.
		if (getDataSourcesCount() > 0) {
			IPhysicalTable srcTable = (IPhysicalTable)getDataSources()[0];
			if (srcTable.getDBMSType() instanceof SASIOLAType) {
				IServer server = srcTable.getDatabaseServer();
				if (server instanceof ILASRServer) {
					return (ILASRServer) server;
				}
			}
		}
		return null;
	}

	/**
	 * Implementation for generating code. Override this in subclass and call
	 * super first then add any indenting and child targets.
	 * 
	 * @return code segment containing generated code plus any segments of
	 *         subtargets
	 */
	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
			throws CodegenException, MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
		
		super.getGeneratedCode(codeSegment);
		
		// Assumes at least one source whose DBMS type is SASIOLAType; otherwise the index or the
		// cast throws.
		IPhysicalTable sourceTable = (IPhysicalTable)getDataSources()[0];
		SASIOLAType sourceLA = (SASIOLAType)sourceTable.getDBMSType();
		String sourceLibName = sourceLA.getTag(sourceTable);
	
		// Proc LASR ADDITIONAL PROCOPTIONS
		codeSegment.addSourceCode("proc lasr ");
		String sProcs = getAdditionalProcOptions();
		if (sProcs != null && sProcs.length() > 0)
			codeSegment.addSourceCode(sProcs); 
		codeSegment.addSourceCode(";");
		codeSegment.newLine();
		codeSegment.indent();
		
		//    remove 		libname.TABLENAME(source_tableoptions)
		codeSegment.addSourceCode("remove " + ((sourceLibName != null && sourceLibName.length() > 0) ? sourceLibName + "." : "") + sourceTable.getTableName());
		ITransformTableOptions sourceTableOptions = getTableOptionObject(
				sourceTable, true);
		String sSourceOpts = sourceTableOptions
				.getTableOptions(codeSegment.getCurrentServer());
		// Source table options are wrapped in parentheses after the table name, e.g. "(x)".
		if (sSourceOpts != null && sSourceOpts.length() > 0)
			codeSegment.indent().addSourceCode("(" + sSourceOpts + ") \n").unIndent();
			
		// ;
		codeSegment.addSourceCode(";");
		codeSegment.newLine();
		
		// performance lasrserver="<server file>";
		codeSegment.addSourceCode("performance lasrserver=\"" + getLASRServer().getServerFile() + "\";");
		codeSegment.newLine();

		// run;
		codeSegment.unIndent();
		codeSegment.addSourceCode("run;");
		codeSegment.newLine();
		return codeSegment;
	}

	/**
	 * Determines whether the transformation is complete or not. In this
	 * implementation, it requires that the source table be a SAS LASR table
	 * whose server is a SAS LASR Analytic Server.
	 * 
	 * @return true if the Transformation is complete, false if not
	 */
	public boolean isComplete() {
		// Short-circuit means the first source is only read when super.isComplete() is true.
		return super.isComplete()
				&& ((IPhysicalTable)getDataSources()[0]).getDBMSType() instanceof SASIOLAType
				&& getLASRServer() != null;
	}

	public List getReasonsIncomplete() {
		List reasons = super.getReasonsIncomplete();
		// Count is checked before indexing so that an empty source list adds no LASR reason.
		if (getDataSourcesCount() > 0) {
			if (!(((IPhysicalTable)getDataSources()[0]).getDBMSType() instanceof SASIOLAType)
					|| getLASRServer() == null)
				reasons.add(RB
						.getStringResource("LASRUnloaderTransformModel.SourceTableError.txt"));
		}
		return reasons;
	}
	
	/**
	 *
	 *  Creates a View Model for this model.
	 *
	 **/
	protected IPromptModel createOptionModel()
		throws IOException,
		       ParserConfigurationException,
		       SAXException,
		       FileNotFoundException,
		       ServerConnectionException,
				 ServiceException,
		       MdException
	{
		return new OptionModel();
	}
	
	/**
	 * Option model for this transform.
	 * 
	 */
	protected class OptionModel extends BaseDataTransformPromptModel implements
			IPromptModel {

		/**
		 * Creates the Option Model.
		 */
		public OptionModel() throws IOException,
				ParserConfigurationException, SAXException,
				FileNotFoundException, ServerConnectionException,
				ServiceException, MdException {
			super(LASRUnloaderTransformModel.this.getModel(), LASRUnloaderTransformModel.this);
			
		}

		/**
		 * Gets the Prompt Group. Adds in properties for this prompt group.
		 * 
		 * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel#getPromptGroup()
		 */
		protected PromptGroupInterface getPromptGroup() throws IOException,
				ParserConfigurationException, SAXException,
				FileNotFoundException {
			
			PromptGroupInterface grp1 = super.getPromptGroup();

			// The template is resolved relative to the LASRLoaderTransformModel class, and its
			// group is placed before the base group.
			PromptGroupInterface grp2 = createPromptGroup(LASRLoaderTransformModel.class
					.getResource("res/" + "Options_LASR_Unloader_Template.xml"));

			return combinePromptGroups(grp2, grp1);
		}

		/**
		 * Sets the values to the model.
		 * 
		 * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel#setValuesFromModel()
		 */
		protected void setValuesFromModel() throws RemoteException, MdException, ServiceException, ServerConnectionException {
			super.setValuesFromModel();
			setOptionValue(ADDITIONAL_PROC_OPTIONS,
					getAdditionalProcOptions());
		}

		/**
		 * Creates a model listener for this view model.
		 * 
		 * @return an implementation of IModelListener.
		 * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel#createModelListener()
		 */
		protected IModelListener createModelListener() {
			return new PromptModelListener();
		}

		/**
		 * Creates a listener to handle prompt changes in the Option View model.
		 * 
		 * @return an implementation of IPromptValueChangeListener.
		 * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel#createChangeListener()
		 */
		protected IPromptValueChangeListener createChangeListener() {
			return new PromptChangeListener();
		}

		/**
		 * Inner class to listen to changes in the model.
		 */
		private class PromptModelListener extends
				BaseDataTransformModelListener {

			/**
			 * Constructor for PromptModelListener.
			 * 
			 * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener#BaseDataTransformModelListener(AbstractDataTransform,
			 *      BaseDataTransformPromptModel)
			 */
			public PromptModelListener() {
				super(LASRUnloaderTransformModel.this, OptionModel.this);
			}
			
			/**
			 * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener#modelChanged(com.ralnoro.etl.models.impl.ModelEvent)
			 */
			public void modelChanged(ModelEvent ev) {
				// Events from other model objects are ignored.
				if (ev.getModelObject() != getModelObject())
					return;

				super.modelChanged(ev);
				// Listening is turned off so that pushing the new value into the prompt does not
				// come back through PromptChangeListener and call setAdditionalProcOptions again;
				// the finally block turns it back on even when setOptionValue throws.
				getPromptModel().setListeningForChanges(false);

				String sType = ev.getType();
				try {

					if (ADDITIONAL_PROC_OPTIONS_CHANGED.equals(sType))
						OptionModel.this.setOptionValue(ADDITIONAL_PROC_OPTIONS, ev.getData());

				} catch (RemoteException exc) {
					ModelLogger.getDefaultLogger().error(
							"RemoteException", exc);
				} catch (MdException exc) {
					ModelLogger.getDefaultLogger().error(
							"MdException", exc);
				} catch (ServerConnectionException exc) {
					ModelLogger.getDefaultLogger().error(
							"ServerConnectionException", exc);
				} catch (ServiceException exc) {
					ModelLogger.getDefaultLogger().error(
							"ServiceException", exc);
				} finally {
					getPromptModel().setListeningForChanges(true);
				}
			}
		}
		
		private class PromptChangeListener extends
			BaseDataTransformValueChangedListener {
			
			public PromptChangeListener() {
				super(LASRUnloaderTransformModel.this, OptionModel.this);
			}
			
			public void promptValueChanged(PromptValueChangeEventInterface event) {
				// Skips changes made while the model listener is updating the prompt.
				if (!isListeningForChanges())
					return;

				// Groups the edits made by the base listener and by setAdditionalProcOptions into
				// one undo step; the finally block closes the group even if a handler throws.
				getOwner().getModel().startCompoundUndoable();
				try {
					super.promptValueChanged(event);
					
					PromptDefinitionInterface def = event.getPromptDefinition(); 
					String sOption = def.getPromptName();
					Object oValue = m_model.getOptionValue(def.getPromptName());
					
					if (ADDITIONAL_PROC_OPTIONS.equals(sOption))
						setAdditionalProcOptions(
								oValue == null ? null : oValue.toString());
					
				} finally {
					getOwner().getModel().endCompoundUndoable();
				}
			}
		}
	}
	
	private class SetAdditionalProcOptionsUndoable extends
	AbstractUndoableEdit {
		/**
		 * Old value that was replaced if undo to be necessary
		 */
		private String m_old;

		/**
		 * New value that replaced old for undo or redo needs
		 */
		private String m_new;

		public SetAdditionalProcOptionsUndoable(String sOld, String sNew) {
			super();
			m_old = sOld;
			m_new = sNew;
		}

		public void undo() {
			// super.undo updates the edit's state and throws CannotUndoException when undo is not
			// allowed, before the value is restored.
			super.undo();
			setAdditionalProcOptions(m_old);
		}

		public void redo() {
			// super.redo likewise throws CannotRedoException when redo is not allowed.
			super.redo();
			setAdditionalProcOptions(m_new);
		}
	}
}
