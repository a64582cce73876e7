package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.data.IParametersContainer;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.util.UsageVersion;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/* This interface represents the base for all instances of transforms in Data Integration jobs.  
 * It contains all the code generation interfaces and support for following the transform output forward.  
 * It also contains support for all the built in options.
 */
public interface ITransform
        extends IUserWritten, IComplexPersistableObject, ICodeGenerator, IPrePostCode, IParametersContainer,
                IConditionActionSetContainer, IValidateCode {
    /**
     * Persisted type name for transform instances. Other code may compare against this exact text,
     * so change the value only together with everything that stores or matches it.
     */
    public static final String PUBLIC_TYPE = "TransformInstance"; //$NON-NLS-1$

    /**
     * The event-name texts below are what identify each change. Renaming a constant is harmless,
     * but changing its text changes the event that listeners receive.
     */
    public static final String CODE_GENERATION_ENABLED_CHANGED =
            "ITransform:CodeGenerationEnabledChanged"; //$NON-NLS-1$
    public static final String SYSTEM_OPTIONS_CHANGED = "ITransform:SystemOptionsChanged"; //$NON-NLS-1$
    public static final String EXECUTION_SERVER_CHANGED =
            "ITransform:ExecutionServerChanged"; //$NON-NLS-1$
    public static final String COLLECT_DIAGNOSTICS_CHANGED =
            "ITransform:CollectDiagnosticsChanged"; //$NON-NLS-1$
    public static final String RUN_ALWAYS_CHANGED = "ITransform:RunAlwaysChanged"; //$NON-NLS-1$
    public static final String TRANSFORM_CHANGED = "ITransform:TransformChanged"; //$NON-NLS-1$
    public static final String EXPLICIT_ON_CHANGED = "ITransform:ExplicitOnChanged"; //$NON-NLS-1$
    /**
     * Name under which the system options value is exposed to generated code. It is separate from
     * the SYSTEM_OPTIONS_CHANGED event name above.
     */
    public static final String SYSTEM_OPTIONS_VARIABLE_NAME = "SystemOptions"; //$NON-NLS-1$
    public static final String DIAGNOSTICS_PROPERTY = "ETLS_DIAGNOSTICS"; //$NON-NLS-1$

    public static final String CHECKPOINT_ENABLED_CHANGED =
            "ITransform:CheckpointEnabledChanged"; //$NON-NLS-1$
    /**
     * Option keys are matched as plain strings. The spelling must stay identical wherever the
     * option is saved and read.
     */
    public static final String OPTION_ENABLE_CHECKPOINTS = "ENABLECHECKPOINT"; //$NON-NLS-1$
    public static final String OPTION_RUN_ALWAYS = "RUN_ALWAYS";

    public static final String TRANSFORM_MACRO_NAME = "etls_transformationStep"; //$NON-NLS-1$
    public static final String DEFAULT_MAPPING_TARGET_NAME = "work.mapped"; //$NON-NLS-1$
    /**
     * A single shared instance, built from 1 and 0, serves every implementer that reports this
     * default.
     */
    public static final UsageVersion DEFAULT_TRANSFORM_MODEL_VERSION = new UsageVersion(
            1, 0);

    public static final String CLEAR_LIBRREFS = "CLEARLIBREFSTRANSFORM";

    /**
     * Unlike the other event names, this text uses a double colon. Match it through the constant
     * rather than by building the "ITransform:" prefix.
     */
    public static final String CLEARLIBREFSTRANSFORM_CHANGED =
            "ITransform::ClearLibrefTransformChanged";

    /**
     * The three clear-libref texts are compared as strings, so each value must stay distinct from
     * the others.
     */
    public static final String CLEARLIBREFS_JOB = "JOB";
    public static final String CLEARLIBREFS_YES = "YES";
    public static final String CLEARLIBREFS_NO = "NO";

    /**
     * Internal type string, as opposed to getDisplayType, which returns the text meant for
     * display.
     */
    public String getType();

    public String getDisplayType();

    /**
     * return the absolute java style name of this transform It includes its
     * hierarchical location within the job
     *
     * @return String
     */
    public abstract String getAbsoluteName();

    /**
     * return true is collecting diagnostics. otherwise, false
     *
     * @return boolean
     */
    public abstract boolean isCollectingDiagnostics();

    /**
     * Set the status to indicate whether this transform should collect
     * diagnostics. By default, this is off.
     *
     * @param newCollectDiagnostics -
     *                flag whether to collect diagnostics
     */
    public abstract void setCollectDiagnostics(boolean newCollectDiagnostics);

    /**
     * returns true if the class has coding errors that might prevent future
     * persistence.
     */
    public abstract boolean isCorrect();

    /**
     * returns true if this transform almost completely in terms of user
     * written, except for its name. This transform doesn't need to be
     * customized by the user in Flow View; it is configured by the transform
     * wizard.
     *
     * @return true if this transform almost completely in terms of user
     *         written
     */
    public abstract boolean isCompleteWithUserWritten();

    /**
     * returns true if the generated code of this node does not exist and all of
     * the supplier tables are not mapped.
     */
    public abstract boolean isCleanUpRequired();

    /**
     * Version of the transform model, as opposed to getInstanceVersion, which versions this
     * particular instance.
     */
    public abstract UsageVersion getModelVersion();

    public abstract int getInstanceVersion();

    /**
     * Set the job that this transform is contained in
     *
     * @param newJob -
     *                the job that this transform is contained in
     */
    public abstract void setJob(IJob newJob);

    /**
     * Get the job that this transform is contained in
     *
     * @return the job that this transform is contained in
     */
    public abstract IJob getJob();

    /**
     * Update the data model with default settings for a new transform.
     *
     * @throws MdException
     * @throws RemoteException
     */
    public abstract void addDefaultSettings()
            throws MdException, RemoteException;

    /**
     * Sets the systemOptions property. Indicates any options for a proc, such
     * as the classifier options
     */
    public abstract void setSystemOptions(String newSystemOptions);

    /**
     * Gets the systemOptions property. Indicates any options for a proc, such
     * as the classifier options
     */
    public abstract String getSystemOptions();

    /**
     * Sets the execution server. Transform will be executed in this server.
     * Data from processor servers may be migrated to the execution server if
     * this is set. Data must be migrated ONTO this server type by an upper
     * level control. This property does not support the concept of a
     * preferred execution server. The server for execution must be explicitly
     * set before the property is used.
     */
    public abstract void setExecutionServer(IServer newExecutionServer);

    /**
     * Retrieves the execution server information. Refer to
     * setExecutionServer for more details.
     */
    public abstract IServer getExecutionServer();

    /**
     * Writes the transform to the stream, for debugging.
     */
    public abstract void dump(PrintStream strm);

    /**
     * Gets the option model for the Transform
     */
    public abstract IPromptModel getOptionModel()
            throws IOException, ParserConfigurationException, SAXException,
            FileNotFoundException, ServiceException, MdException, ServerConnectionException;

    /**
     * The flag selects whether table-related parameters are part of the returned array.
     */
    public abstract IPromptDefinitionValue[] getParameters(boolean includeTable);

    /**
     * Return whether checkpoints are enabled for this transform.
     *
     * @return true if checkpoints are enabled
     */
    public abstract boolean isCheckpointEnabled();

    /**
     * Counterpart of isCheckpointEnabled. The CHECKPOINT_ENABLED_CHANGED name belongs to this
     * property.
     */
    public abstract void setCheckpointEnabled(boolean newEnableCheckpoints);

    /**
     * Return whether checkpoint code generation is possible for this transform.
     *
     * @return true if checkpoint code generation is possible
     */
    public abstract boolean isCPRStepSetupComplete();

    /**
     * Return whether this checkpoint is restartable
     *
     * @return true if restartable
     */
    public abstract boolean isCPRStepCodeNeeded(boolean bPrePost);

    /**
     * Overload without the pre/post selector. Callers needing that distinction use the boolean
     * form.
     */
    public abstract boolean isCPRStepCodeNeeded();

    /**
     * The EXPLICIT_ON_CHANGED name belongs to this property.
     */
    public abstract boolean isExplicitOn();

    /*
     * Return true if the transform supports custom restartability. By default, a
     * transform does not support custom restartability but will modify this
     * method to return true if it does support it. Note that this does not mean
     * that it *is* custom restartable; just that it supports editing that
     * property.
     */
    public abstract boolean isCustomRestartSupported();

    /**
     * Returns the task matching the given code segment that will capture the
     * total number of observations and variables before the step runs.
     *
     * @param codeSegment the code segment to match
     */
    public abstract ICodeSegment getCPRCustomPreStepCode(
            ICodeSegment codeSegment);

    /**
     * Returns the task matching the given code segment that will capture the
     * total number of observations and variables after the step runs.
     *
     * @param codeSegment the code segment to match
     */
    public abstract ICodeSegment getCPRCustomPostStepCode(
            ICodeSegment codeSegment);

    /**
     * Read side of the RUN_ALWAYS option. RUN_ALWAYS_CHANGED is the matching event name.
     */
    public abstract boolean isRunAlways();

    public abstract void setRunAlways(boolean newRunAlways);

    /**
     * Takes a clear-libref setting as text. CLEARLIBREFSTRANSFORM_CHANGED is the matching event
     * name.
     */
    public abstract void setClearLibrefGeneration(String newClearLibref);

    public abstract String getClearLibrefGeneration();

    /**
     * Reports the setting as a boolean, whereas getClearLibrefGeneration returns the stored text.
     */
    public abstract boolean isClearLibrefEnabled();

}
