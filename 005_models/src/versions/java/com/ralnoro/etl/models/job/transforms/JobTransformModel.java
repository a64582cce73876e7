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
 * A job that exists inline in a job.  The type of this transform is com.ralnoro.wadmin.visuals.SASJob.<p>
 *
 * The job pointed to by this transform is identified by its fully qualified ID.
 * The object in the model pointed to by getID will be this class, while the
 * inner job is loaded into its own model under the ID of the inner job.<p>
 */
public class JobTransformModel extends AbstractDataTransform {
    /**
     * Class and role use the same string; getTransformTypeID exposes it as the type ID.
     */
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.SASJob";
    private static final String TRANSFORMATION_ROLE = "com.ralnoro.wadmin.visuals.SASJob";
    private static final String ARM_DISPLAY_NAME = "Job";
    
    public JobTransformModel (String sID, IModel model) {
        super(sID, model);
    }

    public static String getTransformTypeID () {
        return TRANSFORMATION_CLASS;
    }
    
    protected String getTransformRole () {
        return TRANSFORMATION_ROLE;
    }
    
    protected String getTransformClass () {
        return TRANSFORMATION_CLASS;
    }
    
    protected String getDefaultName () {
        return getName();
    }
    
    /**
     * Gets the name of this job transform.
     */
    public String getName () {
        // Falls back from the proxy to the job from setInnerJob, then to a not-found message
        // naming the transform class. getDefaultName and getDisplayType reuse this value.
        return (m_innerJobProxy != null) ? m_innerJobProxy.getName()
            : ((m_jobInnerHack != null) ? m_jobInnerHack.getName() 
                : MessageFormat.format(RB.getStringResource("JobTransformModel.JobNotFound.msg.txt"), new String[]{getTransformClass()}));
    }
    
    public String getDisplayType () {
        return getName();
    }

    /**
     * Get the name used for the transformation in the ARM tree.
     */
    public String getAbsoluteName() {
        return ARM_DISPLAY_NAME;
    }

    public void addDefaultSettings () throws MdException, RemoteException {
        loadConditionActionSetTemplatesFromOMR();
    }

    /**
     * Needs an attached inner job. There is no fallback here, unlike isUsingUserWrittenCode and
     * hasParameters.
     */
    public String getPrivateNote () {
        return m_innerJobProxy.getPrivateNote();
    }

    /**
     * Completeness is delegated entirely to the inner job and its subcomponents.
     */
    public boolean isComplete () {
        return m_innerJobProxy.isCompleteAndSubcomponents();
    }

    public List getReasonsIncomplete () {
        return m_innerJobProxy.getReasonsIncompleteAndSubcomponents();
    }

    /**
     * There is no classifier map type; saveClassifierMapToOMR writes the job link directly.
     */
    protected String getClassifierMapType () {
        return null;
    }

    private IJob m_jobInnerHack;
    private InnerJobProxy m_innerJobProxy;
    
    public SimpleObject getInnerJob() {
        return m_innerJobProxy;
    }
    
    /**
     * This should ONLY be called externally by the class that creates a JobTransformModel
     * just after JobTransformModel is created, before an inner job proxy exists.
     * attachInnerJob is the method to call once the inner job is in metadata.
     */
    public void setInnerJob (IJob innerJob) {
        // Passing the same job again is a no-op. This check comes before the proxy check, so it
        // succeeds even after a proxy exists.
        if (innerJob==m_jobInnerHack) {
            return;
        }
        
        // After attachInnerJob or loadFromOMR has made a proxy, the inner job can no longer be
        // swapped by this method.
        if (m_innerJobProxy != null) {
            throw new IllegalStateException("setInnerJob called when JobTransformModel already has an inner job proxy");
        }
        
        m_jobInnerHack = innerJob;
        // saveToOMR returns at once while the object is unchanged. Marking it changed here makes
        // sure the next save runs and writes the inner job's name.
        setChanged(true); //ensures that mdoTransform name gets set.
    }
    
    /**
     * Sets the job that this job transform will display, given the java job object and omradapter.
     * 
     * @param innerJob the new inner job for this job transform.
     * @param omr Metadata Manager document that has all of the objects used.
     */
    public void attachInnerJob (SimpleObject innerJob, OMRAdapter omr) 
        throws RemoteException,MdException {
        
        final String sJobID = innerJob.getID();
        
        acquireInnerJobProxy (sJobID, omr);
        
        // The outer name is taken from the inner job once the proxy exists.
        super.setName(innerJob.getName()); 
    }
    
    private void acquireInnerJobProxy (String sID, OMRAdapter omr) 
        throws RemoteException,MdException {
        
        // Proxies are looked up by the inner job's ID in the outer model. Two transforms that
        // point to the same job therefore share one proxy and one inner model, which is loaded
        // only when first created.
        final IObject object = getModel().getObject(sID);
        
        if (object == null) {
            m_innerJobProxy = new InnerJobProxy(sID, getModel());
            m_innerJobProxy.loadFromOMR(omr);
            
        } else if (object instanceof InnerJobProxy) {
            m_innerJobProxy = (InnerJobProxy)object;
            
        } else {
            // Any other object under that ID, such as the outer job itself, is refused.
            throw new IllegalStateException("There is a job object in the model that is not the main job nor an inner job proxy");
        }    
    }
    
    public void saveToOMR (OMRAdapter omr) throws MdException, RemoteException {
        if (isChanged()==false) {
            return ;
        }
        // The transform's name is recopied from the inner job on every save, so the metadata step
        // follows renames of the inner job. The proxy wins over the job given to setInnerJob. One
        // of the two must be set by now.
        super.setName( (m_innerJobProxy != null) ? m_innerJobProxy.getName() : m_jobInnerHack.getName() );
        super.saveToOMR(omr);
        setChanged(false);
    }
    
    protected AbstractTransformation getUserWrittenCodeAnchor (OMRAdapter omr) throws MdException, RemoteException {
        // Returning null keeps jobs out of the anchor mechanism for user written code.
        return null; //jobs don't use the uwc anchor subtype mechanism
    }

    
    protected void saveClassifierMapToOMR (OMRAdapter omr, TransformationStep mdoStep) 
        throws MdException, RemoteException {
        
        final IPersistableObject job = (m_innerJobProxy != null) ? 
                                                (IPersistableObject)m_innerJobProxy : 
                                                (IPersistableObject)m_jobInnerHack;
        final Job mdoJob = (Job)omr.acquireOMRObject(job);
        
        // The step's transformation list is replaced by a single entry, the inner job. The step
        // therefore always references exactly one job after a save.
        final List lTransformations = mdoStep.getTransformations(false);
        lTransformations.clear();
        lTransformations.add(mdoJob);
    }
    
    /**
     * There is no classifier map to delete; the step's link to the job is rewritten in
     * saveClassifierMapToOMR.
     */
    protected void deleteClassifierMapFromOMR (OMRAdapter omr) 
        throws MdException, RemoteException {
    }

    
    /**
     * Sources and targets are never loaded, because this transform refuses them in addDataSource
     * and addDataTarget.
     */
    protected void loadDataSourcesTargetsFromOMR (OMRAdapter adapter, TransformationStep mdoStep) 
        throws MdException,RemoteException {
    }
    
    public void loadFromOMR (OMRAdapter omr) throws MdException, RemoteException {
        super.loadFromOMR(omr);
        final TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject(this);
        final List transforms = mdoStep.getTransformations();
        // A step with no transformations has no inner job to point to. No proxy is made, and the
        // name is not refreshed.
        if (transforms.isEmpty()) {
            setCleanUpRequired(true);
            return; // no inner job, so this transform is marked for clean up
        }
        
        // Only the first transformation is used; any others are ignored.
        final Job mdoJob = (Job)transforms.get(0);
        acquireInnerJobProxy(mdoJob.getFQID(), omr);

        // The step is treated as unmodified after loading, so a following save does nothing unless
        // something is edited.
        setChanged(false);
        super.setName(m_innerJobProxy.getName());
    }
    
    public void dispose () {
        // Only the reference is dropped. The proxy lives in the model and may be shared with other
        // transforms.
        m_innerJobProxy = null;
        super.dispose();
    }

    public void setUseUserWrittenCode (boolean bUseUserWrittenCode) {
        throw new UnsupportedOperationException("Can not set use user written on a job transformation");
    }

    /**
     * Returns whether the inner job uses user written code; false if there is no inner job.
     */
    public boolean isUsingUserWrittenCode () {
        // Returns false before an inner job is attached.
        return m_innerJobProxy!=null ? m_innerJobProxy.isUsingUserWrittenCode() : false;
    }

    public void setUserWrittenCode (ICodeSource code) {
        throw new UnsupportedOperationException("Can not set user written on a job transformation");
    }
    
    /**
     * {@inheritDoc}
     */
    public IUserWrittenCodeContainer getUserWrittenCode () {
        // Needs an attached inner job.
        return m_innerJobProxy.getUserWrittenCode();
    }


    public void setUsePreProcessCode (boolean bUsePreProcessCode) {
        throw new UnsupportedOperationException("Can not set use pre process code on a job transformation");
    }

    public boolean isUsingPreProcessCode () {
        // Needs an attached inner job.
        return m_innerJobProxy.isUsingPreProcessCode();
    }

    public void setUsePostProcessCode (boolean bUsePostProcessCode) {
        throw new UnsupportedOperationException("Can not set use post process code on a job transformation");
    }

    public boolean isUsingPostProcessCode () {
        return m_innerJobProxy.isUsingPostProcessCode();
    }


    public void addDataSource (int iSource, IDataObject source) {
        throw new UnsupportedOperationException("job transform does not support sources");
    }

    public void addDataTarget (int iTarget, IDataObject target) {
        throw new UnsupportedOperationException("job transform does not support targets");
    }

    public boolean isAddWorkTableAvailable () {
        return false;
    }

    public IMapping addMapping (IColumn[] aSourceColumns, IColumn[] aTargetColumns, String sType, IExpression oExpression) {
        throw new UnsupportedOperationException("job transform does not support mappings");
    }

    public void addMapping (IMapping mapping) {
        throw new UnsupportedOperationException("job transform does not support mappings");
    }

    public IWorkTable addNewWorkTable () {
        throw new UnsupportedOperationException("job transform does not support work tables");
    }


    
    /**
     * This is overridden from AbstractDataTransform. Returns the prompt group
     * of the inner job, or the inherited one when there is no inner job.
     */
    public PromptGroupInterface getPromptGroup() {
        // Without a proxy, the inherited prompt group is used.
        if (m_innerJobProxy != null) {
            return m_innerJobProxy.getPromptGroup();
        }
        else {
            return super.getPromptGroup();
        }
    }

    /**
     * Get the inner job IPromptDefinitionValue.
     */
    public IPromptDefinitionValue[] getParameters () {
    	// Needs an attached inner job.
    	return m_innerJobProxy.getParameters();
    }
    
    /**
     * Get the inner job IPromptDefinitionValue; includeSubComponents is ignored.
     */
    public IPromptDefinitionValue[] getParameters (boolean includeSubComponents) {
    	return getParameters();
    }
    
    /**
     * Returns whether the inner job has parameters; false if there is no inner job.
    */
    public boolean hasParameters() {
        // Returns false before an inner job is attached.
        return (m_innerJobProxy != null) ? m_innerJobProxy.hasParameters() : false;
    }
    
    public ICodeSegment getCompleteCode (ICodeSegment codeSegment) 
        throws CodegenException, MdException, RemoteException, 
            BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
        
        // the inner job's code, followed by a reset of the jobid and name macrovars
        m_innerJobProxy.getCompleteCode(codeSegment);
        codeSegment.addSourceCode("\n\n/**  Job end ").addSourceCode(getName()).addSourceCode(" **/").
                    addSourceCode("\n\n/* Reset jobid and name */\n");
        
        // Get the job id macrovar code of the outer job, so we can reset those after an inner job.  
       getJob().getJobIdMacrovarCode(codeSegment, false).addSourceCode("\n");

       return codeSegment;
    }

    public final ICodeSegment getBodyCode(ICodeGenerationEnvironment environment) 
        throws RemoteException, CodegenException , MdException, 
                    BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
        // The body is exactly the inner job's body; nothing is added. The end marker and macro
        // variable reset appear only in getCompleteCode.
        return m_innerJobProxy.getBodyCode(environment);
    }
   

    /**
     * Stands in the outer model for the inner job, which is loaded into its own model.
     * It is also a SimpleObject.
     */
    private static class InnerJobProxy extends AbstractPersistableObject implements SimpleObject {
        private IModel m_mdlInner;
        private IJob m_jobInner;
        
        public InnerJobProxy (final String  sID, final IModel mdlOuter) {
            super(sID, mdlOuter);
        }

        public String getName () {
            return m_jobInner.getName();
        }

        public String getPrivateNote () {
            return m_jobInner.getPrivateNote();
        }
        
        public boolean isCompleteAndSubcomponents () {
            return m_jobInner.isCompleteAndSubcomponents();
        }
    
        public List getReasonsIncompleteAndSubcomponents () {
            return m_jobInner.getReasonsIncompleteAndSubcomponents();
        }
    
        public void setUseUserWrittenCode (boolean bUseUserWrittenCode) {
            throw new UnsupportedOperationException("Can not set use user written on a job transformation");
        }
    
        public boolean isUsingUserWrittenCode () {
            return m_jobInner.isUsingUserWrittenCode();
        }
    
        public void setUserWrittenCode (ICodeSource code) {
            throw new UnsupportedOperationException("Can not set user written on a job transformation");
        }
        
        public IUserWrittenCodeContainer getUserWrittenCode () {
            return m_jobInner.getUserWrittenCode();
        }
    
        public boolean isUsingPreProcessCode () {
            return m_jobInner.isUsingPreProcessCode();
        }
    
        public IUserWrittenCodeContainer getPreProcessCode () {
            return m_jobInner.getPreProcessCode();
        }
        
        public boolean isPreProcessEnabled() {
        	return m_jobInner.isPreProcessEnabled();
        }
    
        public boolean isUsingPostProcessCode () {
            return m_jobInner.isUsingPostProcessCode();
        }
    
        public IUserWrittenCodeContainer getPostProcessCode () {
            return m_jobInner.getPostProcessCode();
        }
        
        public boolean isPostProcessEnabled() {
        	return m_jobInner.isPostProcessEnabled();
        }
    
        public PromptGroupInterface getPromptGroup () {
            return m_jobInner.getPromptGroup();
        }
    
        public IPromptDefinitionValue[] getParameters () {
            return m_jobInner.getParameters();
        }
        
        public boolean hasParameters() {
            return m_jobInner.hasParameters();
        }
        
        public ICodeSegment getCompleteCode (ICodeSegment codeSegment) 
            throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
            return m_jobInner.getCompleteCode(codeSegment);
        }
        
        public final ICodeSegment getBodyCode(ICodeGenerationEnvironment environment) 
            throws RemoteException, CodegenException , MdException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
            return m_jobInner.getBodyCode(environment);
        }
    
        public String getOMRType () {
            // The metadata type is always "Job", the same as the ARM display name.
            return getMetadataType();
        }
        
        public void dispose () {
            disposeInnerModel();
            super.dispose();
        }
        
        private void disposeInnerModel () {
            // The null check lets dispose and reload call this more than once.
            if (m_mdlInner != null) {
                m_mdlInner.dispose();
                m_mdlInner = null;
                m_jobInner = null;
            }
        }
     
        public void loadFromOMR (OMRAdapter omr) throws RemoteException, MdException {
            // Disposing first keeps a reload from holding a second inner model.
            disposeInnerModel();
            m_mdlInner = DesignTimeJobModel.createModelForExistingJob(getID());
            // Events and undo are turned off before loading, so the load itself records neither.
            m_mdlInner.setModelEventsEnabled(false);
            m_mdlInner.setUndoSupported(false);
            
            m_jobInner = (IJob)m_mdlInner.getObject(getID());
            // The inner job is only read here; saveToOMR on the proxy always throws.
            m_mdlInner.loadFromOMR(m_jobInner, omr.getOMRFactory());
        }
        
        public void saveToOMR (OMRAdapter omr) {
            // Proxies are never saved; the step only references the inner job by its metadata
            // object.
            throw new UnsupportedOperationException("saveToOMR is not supported for inner jobs");
        }
        
        /*
         * This is the same as getPublicType().  It is always job.
         */
        public String getMetadataType() {
            return ARM_DISPLAY_NAME;
        }

        /*
         * @return Job
         */
        public String getPublicType () {
            return ARM_DISPLAY_NAME;
        }
        
        public boolean isPublicObject () {
            return true;
        }
    }
}
