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
import java.rmi.RemoteException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The ITransform defines the interface for transformations
 * 
 */
public interface ITransform extends IUserWritten, IComplexPersistableObject, ICodeGenerator, IPrePostCode, 
	IParametersContainer, IConditionActionSetContainer, IValidateCode
{
	// Property Change Names that can possibly be fired by instances of this class
	public String PUBLIC_TYPE = "TransformInstance";
	/**
	 * Event names on this interface use the "ITransform:" prefix with a single colon.
	 * DataTransform events use other separators, so match against the constant.
	 */
	public String CODE_GENERATION_ENABLED_CHANGED = "ITransform:CodeGenerationEnabledChanged";
	public String SYSTEM_OPTIONS_CHANGED = "ITransform:SystemOptionsChanged";	
	public String EXECUTION_SERVER_CHANGED = "ITransform:ExecutionServerChanged";
	public String COLLECT_DIAGNOSTICS_CHANGED = "ITransform:CollectDiagnosticsChanged";
	public String RUN_ALWAYS_CHANGED = "ITransform:RunAlwaysChanged";
	public String TRANSFORM_CHANGED = "ITransform:TransformChanged";
	public String EXPLICIT_ON_CHANGED = "ITransform:ExplicitOnChanged";
	
	public final static String SYSTEM_OPTIONS_VARIABLE_NAME = "SystemOptions";
	public final static String DIAGNOSTICS_PROPERTY = "ETLS_DIAGNOSTICS";

	// Property Change Name to use when the check point enabled flag changes
	public String CHECKPOINT_ENABLED_CHANGED = "ITransform:CheckpointEnabledChanged";
	/**
	 * This is the option name for checkpointing. It is a different string from
	 * CHECKPOINT_ENABLED_CHANGED, which is the event name.
	 */
	public String OPTION_ENABLE_CHECKPOINTS = "ENABLECHECKPOINT";
	
	// Run Always Option
	public String OPTION_RUN_ALWAYS = "RUN_ALWAYS";
	// Default macro name	
	public String TRANSFORM_MACRO_NAME = "etls_transformationStep";

	// MappingTarget default name
	public String DEFAULT_MAPPING_TARGET_NAME = "work.mapped";

	/**
	 * The value is 1.0. It has the same UsageVersion type that getModelVersion returns. It is one
	 * instance shared by every implementer of this interface.
	 */
	public UsageVersion DEFAULT_TRANSFORM_MODEL_VERSION = new UsageVersion(1, 0);

	/**
	 * Returns an internal type for this transformation.
	 * @return A value indicating this type, or null if none can be defined.
	 */
	public String getType();
	
	public String getDisplayType(); 
	
	public String getAbsoluteName();
	
	// Check to see if this model is currently setup to collect diagnostics
	public boolean isCollectingDiagnostics();

	// Set the collect diagnostics flag
	public void setCollectDiagnostics(boolean flag);

	/**
	 * 
	 * Performs internal structure checking to determine if the values are correct, but not necessarily complete
	 * @return True if the values are correctly set, false if not
	 */
	public boolean isCorrect();

	/**
	 * 
	 * Indicates if the model is complete with required user-written code segments, such as extended attributes.
	 * @return True if model is complete with user-written code, false otherwise.
	 */
	public boolean isCompleteWithUserWritten();

	/**
	 * Indicates that this model has generated code that needs to be cleaned up *
	 */
	public boolean isCleanUpRequired();

	/**
	 * Returns the (model) version number for this transform.
	 */
	public UsageVersion getModelVersion();
	
	/*
	* Return the actual version of this Transformation instance
	*/
	public int getInstanceVersion();
	
	/**
	 * Sets the job this transform is part of.
	 */
	public void setJob(IJob transformContainer);

	/**
	 * Gets the job this transform is part of.
	 */
	public IJob getJob();

	/**
	 * Adds default conditions/actions/parameters/source code to the transform.
	 */
	public void addDefaultSettings() throws MdException, RemoteException;

	public void setSystemOptions(String options);

	// Returns the currently set system options for this transformation
	public String getSystemOptions();

	public void setExecutionServer(IServer server);

	public IServer getExecutionServer();

	/**
	 * Declares I/O, XML parser, SAX, service, metadata and server-connection exceptions. Every
	 * caller must handle or declare each of them.
	 */
	public IPromptModel getOptionModel() throws IOException, ParserConfigurationException, SAXException,
			FileNotFoundException, ServiceException, MdException, ServerConnectionException;

	public IPromptDefinitionValue[] getParameters(boolean inherited);

	/***************************************************************************
	 * Gets the flag indicating if the checkpointing is enabled for this
	 * transformation
	 */
	public boolean isCheckpointEnabled();

	/***************************************************************************
	 * Sets the checkpoint enabled flag for this transformation
	 */
	public void setCheckpointEnabled(boolean flag);

	/***************************************************************************
	 * Gets the flag indicating if the required user written code elements have
	 * been setup correctly for check point step restart
	 */
	public boolean isCPRStepSetupComplete();

	/***************************************************************************
	 * Gets the flag indicating if check point step restart code is needed for
	 * this transformation
	 */
	public boolean isCPRStepCodeNeeded(boolean preCodeFlag);

	/**
	 * This overload sits beside isCPRStepCodeNeeded(boolean preCodeFlag). The interface does not
	 * fix which pre or post stage it reports, so check the implementation before swapping one for
	 * the other.
	 */
	public boolean isCPRStepCodeNeeded();

	/**
	 * IDataTransform declares isExplicitOn as well. A single implementation satisfies both, and
	 * EXPLICIT_ON_CHANGED is the matching event name.
	 */
	public boolean isExplicitOn();

	/**
	 * Pairs with getCPRCustomPreStepCode and getCPRCustomPostStepCode, which produce the custom
	 * restart code.
	 */
	public boolean isCustomRestartSupported();
	/**
	 * 
	 * Gets the custom code for this Transform. This code is between the checkpoint start 
	 * and checkpoint end codes.
	 * @param parentCodeSegment The parent ICodeSegment for the code about to be created, 
	 * all user written blocks will be children of that segment.
	 * @return An ICodeSegment containing the custom restart code for this transformation.
	 */
	public ICodeSegment getCPRCustomPreStepCode(ICodeSegment parentCodeSegment);
	
	
	/**
	 * 
	 * Gets the custom code for this Transform. This code is between the checkpoint start 
	 * and checkpoint end codes.
	 * @param parentCodeSegment The parent ICodeSegment for the code about to be created, 
	 * all user written blocks will be children of that segment.
	 * @return An ICodeSegment containing the custom restart code for this transformation.
	 */
	public ICodeSegment getCPRCustomPostStepCode(ICodeSegment parentCodeSegment);
	
	public boolean isRunAlways();

	public void setRunAlways(boolean runAlways);


}
