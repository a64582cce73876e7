/*
 * Wraps another job so that it runs as one step inside an outer job. The inner job is held either
 * as a job given directly to setInnerJob, or as a private proxy. The proxy is obtained through
 * attachInnerJob or loadFromOMR; it builds its own model for that job and forwards name, notes,
 * completeness, user-written code, parameters and code generation to it. Saving writes the step
 * and links it to the inner job's metadata object, while the inner job itself is never saved
 * through the proxy. Sources, targets, mappings, work tables and changes to user-written code
 * settings are refused with UnsupportedOperationException.
 */
package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.List;

/**
 * A transform model for jobs that can be embedded into other jobs.
 */
public class JobTransformModel extends AbstractDataTransform {
	private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.SASJob";
	private static final String TRANSFORMATION_ROLE = "com.ralnoro.wadmin.visuals.SASJob";
	private static final String ARM_DISPLAY_NAME = "Job";

	/**
	 * The job set directly through setInnerJob, used when there is no inner job proxy.
	 */
	private IJob m_jobInnerHack;

	/**
	 * The inner job proxy we use internally to represent the actual contained job in
	 * loadFromOMR and in the UI.
	 */
	private InnerJobProxy m_innerJobProxy;

	public JobTransformModel(String sID, IModel model) {
		super(sID, model);
	}

	public static String getTransformTypeID() {
		return TRANSFORMATION_CLASS;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#getTransformRole()
	 */
	protected String getTransformRole() {
		return TRANSFORMATION_ROLE;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#getTransformClass()
	 */
	protected String getTransformClass() {
		return TRANSFORMATION_CLASS;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ralnoro.etl.models.job.impl.AbstractDataTransform#getDefaultName()
	 */
	protected String getDefaultName() {
		// The default name is the computed name, so it follows the wrapped job.
		return getName();
	}

	public String getName() {
		// The proxy wins over a directly set job; with neither, the result is a resource message
		// formatted with the transform class string as its only argument.
		if (m_innerJobProxy != null) {
			return m_innerJobProxy.getName();
		} else if (m_jobInnerHack != null) {
			return m_jobInnerHack.getName();
		} else {
			return MessageFormat.format(RB.getStringResource("JobTransformModel.JobNotFound.msg.txt"),
					new String[]{getTransformClass()});
		}
	}

	public String getDisplayType() {
		// The display type is the wrapped job's name, not a fixed label.
		return getName();
	}

	public String getAbsoluteName() {
		return ARM_DISPLAY_NAME;
	}

	public void addDefaultSettings() throws MdException, RemoteException {
		// Loads condition-action set templates from metadata; unlike other transforms, no work
		// table is added, since addNewWorkTable throws here.
		loadConditionActionSetTemplatesFromOMR();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.etl.models.IObject#getPrivateNote()
	 */
	public String getPrivateNote() {
		// Delegates to the proxy, so attachInnerJob or loadFromOMR must have set one first; the
		// same holds for the other methods that call m_innerJobProxy directly.
		return m_innerJobProxy.getPrivateNote();
	}

	public boolean isComplete() {
		// Completeness is that of the inner job and its subcomponents; the step's own sources,
		// targets and mappings play no part.
		return m_innerJobProxy.isCompleteAndSubcomponents();
	}

	public List getReasonsIncomplete() {
		return m_innerJobProxy.getReasonsIncompleteAndSubcomponents();
	}

	protected String getClassifierMapType() {
		return null;
	}

	public SimpleObject getInnerJob() {
		// Returns only the proxy, never a job given to setInnerJob, so this is null until
		// attachInnerJob or loadFromOMR has run.
		return m_innerJobProxy;
	}

	public void setInnerJob(IJob innerJob) {
		// Setting the job already held, including null when none is held, returns early and leaves
		// the changed flag alone.
		if (innerJob == m_jobInnerHack) {
			return;
		}
		// Once a proxy exists the direct job can no longer be set, so the two holders are filled
		// in that order or not at all.
		if (m_innerJobProxy != null) {
			throw new IllegalStateException("setInnerJob called when JobTransformModel already has an inner job proxy"); //$NON-NLS-1$
		}
		m_jobInnerHack = innerJob;
		// Without this flag saveToOMR would return early and the new job would not be written.
		setChanged(true);
	}

	public void attachInnerJob(SimpleObject innerJob, OMRAdapter omr) throws RemoteException, MdException {
		// Only the given object's ID is used to find or load the proxy; its name is copied into
		// the step's stored name through the superclass setter, because getName here is computed.
		acquireInnerJobProxy(innerJob.getID(), omr);
		super.setName(innerJob.getName());
	}

	private void acquireInnerJobProxy(String sID, OMRAdapter omr) throws RemoteException, MdException {
		// An object already in the model under this ID is reused; otherwise a new proxy is created
		// and loads the job into a model of its own.
		IObject object = getModel().getObject(sID);
		if (object == null) {
			m_innerJobProxy = new InnerJobProxy(sID, getModel());
			m_innerJobProxy.loadFromOMR(omr);
		} else {
			if (!(object instanceof InnerJobProxy)) {
				// Any other kind of object under this ID is treated as an invalid model state.
				throw new IllegalStateException("There is a job object in the model that is not the main job nor an inner job proxy"); //$NON-NLS-1$
			}
			m_innerJobProxy = (InnerJobProxy)object;
		}
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
		// Unchanged steps are skipped entirely, including the name refresh below.
		if (!isChanged()) {
			return;
		}
		// Refreshes the stored name from the inner job before writing, with the same preference as
		// getName: proxy first, then the direct job.
		super.setName(m_innerJobProxy != null ? m_innerJobProxy.getName() : m_jobInnerHack.getName());
		super.saveToOMR(omr);
		// Cleared only after the superclass save succeeds, so a failed save leaves the step marked
		// changed.
		setChanged(false);
	}

	protected AbstractTransformation getUserWrittenCodeAnchor(OMRAdapter omr) throws MdException, RemoteException {
		// Returns null, so this step supplies no transformation to hold user-written code.
		return null;
	}
	/*
	 * (non-Javadoc)
	 * @see
	 * com.ralnoro.etl.models.job.impl.AbstractDataTransform#saveClassifierMapToOMR(com.ralnoro.etl.models.impl.OMRAdapter,
	 * com.ralnoro.metadata.remote.TransformationStep)
	 */
	protected void saveClassifierMapToOMR(OMRAdapter omr, TransformationStep mdoStep) throws MdException, RemoteException {
		// Same preference order as getName: the proxy if present, otherwise the directly set job.
		IPersistableObject job = m_innerJobProxy != null ? m_innerJobProxy : m_jobInnerHack; 
		Job mdoJob = (Job)omr.acquireOMRObject(job);
		List lTransformations = mdoStep.getTransformations(false);
		// After clearing, the step's transformation list holds exactly one entry, the inner job's
		// metadata object; loadFromOMR reads it back from index 0.
		lTransformations.clear();
		lTransformations.add(mdoJob);
	}

	/**
	 * Empty override: no classifier-map cleanup runs for this step.
	 */
	protected void deleteClassifierMapFromOMR(OMRAdapter omr) throws MdException, RemoteException {
	}

	/**
	 * Empty override: no sources or targets are loaded, in line with addDataSource and
	 * addDataTarget refusing them below.
	 */
	protected void loadDataSourcesTargetsFromOMR(OMRAdapter omr, TransformationStep mdoStep) throws MdException,
			RemoteException {
	}

	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		// Base properties load first; the step's metadata object is then fetched to find the
		// wrapped job.
		super.loadFromOMR(omr);
		TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject(this);
		List transforms = mdoStep.getTransformations();
		// A step with no linked transformation is flagged for clean-up and left without a proxy,
		// so getName falls back to the not-found message.
		if (transforms.isEmpty()) {
			setCleanUpRequired(true);
			return;
		}
		// Only the first entry is read and cast to Job, matching the single entry that
		// saveClassifierMapToOMR writes.
		Job mdoJob = (Job)transforms.get(0);
		acquireInnerJobProxy(mdoJob.getFQID(), omr);
		// Loading counts as no edit, so the step is marked unchanged before its stored name is
		// copied from the proxy.
		setChanged(false);
		super.setName(m_innerJobProxy.getName());
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#dispose()
	 */
	public void dispose() {
		// Drops the reference only; the proxy's own dispose is what releases its inner model.
		m_innerJobProxy = null;
		super.dispose();
	}

	public void setUseUserWrittenCode(boolean bUseUserWrittenCode) {
		throw new UnsupportedOperationException("Can not set use user written on a job transformation"); //$NON-NLS-1$
	}

	public boolean isUsingUserWrittenCode() {
		// Without a proxy this reports false, even when a job was given to setInnerJob.
		return m_innerJobProxy != null ? m_innerJobProxy.isUsingUserWrittenCode() : false;
	}

	public void setUserWrittenCode(ICodeSource code) {
		throw new UnsupportedOperationException("Can not set user written on a job transformation"); //$NON-NLS-1$
	}

	public IUserWrittenCodeContainer getUserWrittenCode() {
		return m_innerJobProxy.getUserWrittenCode();
	}

	public void setUsePreProcessCode(boolean bUsePreProcessCode) {
		throw new UnsupportedOperationException("Can not set use pre process code on a job transformation"); //$NON-NLS-1$
	}

	public boolean isUsingPreProcessCode() {
		return m_innerJobProxy.isUsingPreProcessCode();
	}

	public void setUsePostProcessCode(boolean bUsePostProcessCode) {
		throw new UnsupportedOperationException("Can not set use post process code on a job transformation"); //$NON-NLS-1$
	}

	public boolean isUsingPostProcessCode() {
		return m_innerJobProxy.isUsingPostProcessCode();
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#addDataSource(int, com.ralnoro.etl.models.data.IDataObject)
	 */
	public void addDataSource(int iSource, IDataObject source) {
		throw new UnsupportedOperationException("job transform does not support sources"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#addDataTarget(int, com.ralnoro.etl.models.data.IDataObject)
	 */
	public void addDataTarget(int iTarget, IDataObject target) {
		throw new UnsupportedOperationException("job transform does not support targets"); //$NON-NLS-1$
	}

	public boolean isAddWorkTableAvailable() {
		// False here matches addNewWorkTable below, which throws.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#addMapping(com.ralnoro.etl.models.data.IColumn[], com.ralnoro.etl.models.data.IColumn[], java.lang.String, com.ralnoro.etl.models.job.IExpression)
	 */
	public IMapping addMapping(IColumn[] aSourceColumns, IColumn[] aTargetColumns, String sType, IExpression oExpression) {
		throw new UnsupportedOperationException("job transform does not support mappings"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#addMapping(com.ralnoro.etl.models.job.IMapping)
	 */
	public void addMapping(IMapping mapping) {
		throw new UnsupportedOperationException("job transform does not support mappings"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#addNewWorkTable()
	 */
	public IWorkTable addNewWorkTable() {
		throw new UnsupportedOperationException("job transform does not support work tables"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#getPromptGroup()
	 */
	public PromptGroupInterface getPromptGroup() {
		// Prompts come from the inner job when a proxy exists, and otherwise from the step's own
		// group.
		if (m_innerJobProxy != null) {
			return m_innerJobProxy.getPromptGroup();
		} else {
			return super.getPromptGroup();
		}
	}

	public IPromptDefinitionValue[] getParameters() {
		return m_innerJobProxy.getParameters();
	}

	public IPromptDefinitionValue[] getParameters(boolean includeSubComponents) {
		// The flag is ignored, and the inner job's parameters are returned either way.
		return getParameters();
	}

	public boolean hasParameters() {
		// Without a proxy there are no parameters to report, so this returns false instead of
		// delegating.
		return m_innerJobProxy != null ? m_innerJobProxy.hasParameters() : false;
	}

	public ICodeSegment getCompleteCode(ICodeSegment codeSegment) throws CodegenException, MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
	    // With code generation disabled the segment comes back untouched, with nothing from the
	    // inner job or the trailer.
	    if (!isCodeGenerationEnabled()) {
	    	return codeSegment;
	    }
		m_innerJobProxy.getCompleteCode(codeSegment);
		codeSegment.addSourceCode("\n\n/**  Job end ").addSourceCode(getName()).addSourceCode(" **/") //$NON-NLS-1$ //$NON-NLS-2$
				.addSourceCode("\n\n/* Reset jobid and name */\n"); //$NON-NLS-1$
		getJob().getJobIdMacrovarCode(codeSegment, false).addSourceCode("\n"); //$NON-NLS-1$
		return codeSegment;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#getBodyCode(com.ralnoro.etl.models.job.ICodeGenerationEnvironment)
	 */
	public final ICodeSegment getBodyCode(ICodeGenerationEnvironment environment) throws RemoteException, CodegenException,
			MdException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
		// The body is entirely the inner job's, and final keeps subclasses from replacing it.
		return m_innerJobProxy.getBodyCode(environment);
	}

	/**
	 * Stands in for the wrapped job inside the outer model: loadFromOMR builds a separate model
	 * for the job by ID, and almost every read is forwarded to the job in that model. Saving and
	 * changes to user-written code settings are refused.
	 */
	private static class InnerJobProxy extends AbstractPersistableObject implements SimpleObject {
		/**
		 * Model built for the inner job by loadFromOMR; disposing it also clears m_jobInner.
		 */
		private IModel m_mdlInner;

		/**
		 * The job found in m_mdlInner under this proxy's ID; null before loadFromOMR and after
		 * disposal, so every forwarding method below needs a prior load.
		 */
		private IJob m_jobInner;

		public InnerJobProxy(String sID, IModel model) {
			super(sID, model);
		}

		/*
		 * (non-Javadoc)
		 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getName()
		 */
		public String getName() {
			return m_jobInner.getName();
		}

		public String getPrivateNote() {
			return m_jobInner.getPrivateNote();
		}

		public boolean isCompleteAndSubcomponents() {
		    return m_jobInner.isCompleteAndSubcomponents();
		}

		public List getReasonsIncompleteAndSubcomponents() {
		    return m_jobInner.getReasonsIncompleteAndSubcomponents();
		}

		public void setUseUserWrittenCode(boolean bUseUserWrittenCode) {
			throw new UnsupportedOperationException("Can not set use user written on a job transformation"); //$NON-NLS-1$
		}

		public boolean isUsingUserWrittenCode() {
			return m_jobInner.isUsingUserWrittenCode();
		}

		public void setUserWrittenCode(ICodeSource code) {
			throw new UnsupportedOperationException("Can not set user written on a job transformation"); //$NON-NLS-1$
		}

		public IUserWrittenCodeContainer getUserWrittenCode() {
			return m_jobInner.getUserWrittenCode();
		}

		public boolean isUsingPreProcessCode() {
			return m_jobInner.isUsingPreProcessCode();
		}

		public IUserWrittenCodeContainer getPreProcessCode() {
			return m_jobInner.getPreProcessCode();
		}

		public boolean isPreProcessEnabled() {
			return m_jobInner.isPreProcessEnabled();
		}
	
		public boolean isUsingPostProcessCode() {
			return m_jobInner.isUsingPostProcessCode();
		}

		public IUserWrittenCodeContainer getPostProcessCode() {
			return m_jobInner.getPostProcessCode();
		}

		public boolean isPostProcessEnabled() {
			return m_jobInner.isPostProcessEnabled();
		}

		public PromptGroupInterface getPromptGroup() {
			return m_jobInner.getPromptGroup();
		}

		public IPromptDefinitionValue[] getParameters() {
			return m_jobInner.getParameters();
		}

		public boolean hasParameters() {
			return m_jobInner.hasParameters();
		}

		public ICodeSegment getCompleteCode(ICodeSegment codeSegment) throws CodegenException, MdException,
				RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
			return m_jobInner.getCompleteCode(codeSegment);
		}

		public final ICodeSegment getBodyCode(ICodeGenerationEnvironment environment) throws RemoteException,
				CodegenException, MdException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
			return m_jobInner.getBodyCode(environment);
		}

		/*
		 * (non-Javadoc)
		 * @see com.ralnoro.etl.models.IPersistableObject#getOMRType()
		 */
		public String getOMRType() {
			// The metadata object type is the fixed metadata type "Job".
			return getMetadataType();
		}

		public void dispose() {
			// Releases the inner model before the superclass cleanup.
			disposeInnerModel();
			super.dispose();

		}

		private void disposeInnerModel() {
			// The guard makes disposal before any load, or a second disposal, do nothing.
			if (m_mdlInner != null) {
				m_mdlInner.dispose();
				m_mdlInner = null;
				m_jobInner = null;
			}
		}

		public void loadFromOMR(OMRAdapter omr) throws RemoteException, MdException {
			// Any model from an earlier load is disposed first, so a reload replaces it instead of
			// keeping two.
			disposeInnerModel();
			m_mdlInner = DesignTimeJobModel.createModelForExistingJob(getID());
			// Events and undo are switched off for the inner model, which this proxy only reads
			// and never saves.
			m_mdlInner.setModelEventsEnabled(false);
			m_mdlInner.setUndoSupported(false);
			// The job is looked up in the new model by the same ID, and its contents are then
			// loaded through the metadata factory.
			m_jobInner = (IJob)m_mdlInner.getObject(getID());
			m_mdlInner.loadFromOMR(m_jobInner, omr.getOMRFactory());
		}

		public void saveToOMR(OMRAdapter omr) {
			// The inner job is never written from here; the outer step only links to it in
			// saveClassifierMapToOMR.
			throw new UnsupportedOperationException("saveToOMR is not supported for inner jobs"); //$NON-NLS-1$
		}

		public String getMetadataType() {
			return "Job"; //$NON-NLS-1$
		}

		/* (non-Javadoc)
		 * @see com.ralnoro.etl.models.IObject#getPublicType()
		 */
		public String getPublicType() {
			return "Job"; //$NON-NLS-1$
		}

        /* (non-Javadoc)
         * @see com.ralnoro.etl.models.IObject#isPublicObject()
         */
        public boolean isPublicObject() {
            return true;
        }
		
	}
}
