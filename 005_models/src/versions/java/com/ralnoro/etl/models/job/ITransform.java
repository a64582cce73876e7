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
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The <code>ITransform</code> interface is the base interface of all the data
 * transformations that a job can perform. It is used to move, transform, or
 * blend data just as any other plug-in that goes through a well defined
 * interface is able to.
 * 
 * 
 * <p>
 * Any class that implements this interface should be sub-classed from an
 * existing implementation from the <code>AbstractModel*</code> folder.
 */
public interface ITransform
		extends IUserWritten, IComplexPersistableObject, ICodeGenerator, IPrePostCode, IParametersContainer, IConditionActionSetContainer
{
	// //////////////////////////////////////////////////////////////////////
	// Global Data members
	// //////////////////////////////////////////////////////////////////////
	/**
	 * The public type name of a transform.
	 */
	String PUBLIC_TYPE	= "TransformInstance"; //$NON-NLS-1$

	/**
	 * Same field names as in IJob, but with "ITransform:" text so transform-level changes are
	 * distinct from job-level ones. Listeners compare the whole string.
	 */
	final static String CODE_GENERATION_ENABLED_CHANGED = "ITransform:CodeGenerationEnabledChanged" ; //$NON-NLS-1$
	final static String SYSTEM_OPTIONS_CHANGED = "ITransform:SystemOptionsChanged" ; //$NON-NLS-1$
	final static String EXECUTION_SERVER_CHANGED = "ITransform:ExecutionServerChanged" ; //$NON-NLS-1$
	final static String COLLECT_DIAGNOSTICS_CHANGED = "ITransform:CollectDiagnosticsChanged" ; //$NON-NLS-1$

	/**
	 * General change notice for the transform, separate from the specific property names above.
	 */
	final static String TRANSFORM_CHANGED = "ITransform:TransformChanged"; //$NON-NLS-1$

	/**
	 * Name under which the system options text is stored or referenced.
	 */
	final static String SYSTEM_OPTIONS_VARIABLE_NAME = "SystemOptions";  //$NON-NLS-1$

	/**
	 * Property name tied to setCollectDiagnostics(boolean). The transform-level change event is
	 * COLLECT_DIAGNOSTICS_CHANGED.
	 */
	final static String DIAGNOSTICS_PROPERTY = "ETLS_DIAGNOSTICS";  //$NON-NLS-1$

	final static String TRANSFORM_MACRO_NAME = "etls_transformationStep"; //$NON-NLS-1$

	/**
	 * Two-level SAS name: library "work", member "mapped".
	 */
	final static String DEFAULT_MAPPING_TARGET_NAME = "work.mapped";//$NON-NLS-1$

	/**
	 * Version 1.0, the UsageVersion form returned by getModelVersion(). getInstanceVersion() is a
	 * separate int.
	 */
	final static UsageVersion DEFAULT_TRANSFORM_MODEL_VERSION = new UsageVersion( 1,0 );
	/**
	 * Returns the (internal) type of this transform
	 * 
	 * @return name of this transform
	 */
	String getType();

	/**
	 * Returns the displayed name of this transform
	 * 
	 * @return displayed name of this transform
	 */
	String getDisplayType();

	/**
	 * Returns the absolute name of this transform on the platform.
	 * 
	 * @return absolute name of this transform
	 */
	String getAbsoluteName();

	/**
	 * Returns whether or not to collect diagnostics on the data sources and target used
	 * by this transform.
	 * 
	 * @return true if diagnostics is to be collected during execution, false otherwise.
	 * 
	 * @see #setCollectDiagnostics(boolean)
	 */
	boolean isCollectingDiagnostics();

	/**
	 * Turn on/off whether or not to collect diagnostics on the data sources and target used
	 * by this transform.
	 * 
	 * @param diagnose true if diagnostics is to be collected during execution, false otherwise.
	 * 
	 * @see #isCollectingDiagnostics()
	 */
	void setCollectDiagnostics(boolean diagnose);

	/**
	 * Returns whether or no the transform is setup correctly.
	 * 
	 * @return whether or no the transform is setup correctly
	 */
	boolean isCorrect();

	/**
	 * Returns whether the whole transform needs to go through a clean up phase
	 * or not. Most of the time, this method will return false, but it can
	 * return true in weird situation where the transform can get its parameters
	 * again, e.g. no connection/server was setup, etc.
	 * 
	 * @return if the whole transform needs to go through a clean up phase
	 */
	boolean isCleanUpRequired();
	
	/**
	 * Returns the version of the data model for this transform.
	 * @return transform model version
	 */
	UsageVersion getModelVersion();
	
	/**
	 * Returns the version of the transform.
	 * @return transform version
	 */
	int getInstanceVersion();
	
	/**
	 * Set the job that owns this transform
	 * @param newJob to assign transform to
	 */
	void setJob(IJob newJob);
	
	/**
	 * Get the job that owns this transform
	 */
	IJob getJob();	

	/**
	 * Adds the default settings of this transform, i.e. the various parameters
	 * that need to go in a transform added to a job.
	 * 
	 * @throws MdException
	 * @throws RemoteException
	 */
	void addDefaultSettings() throws MdException, RemoteException;

	/**
	 * Sets the additional system options that should be appended in the code of
	 * transform.
	 * 
	 * @see #getSystemOptions()
	 */
	void setSystemOptions(String options);


	/**
	 * Returns the additional system options that should be appended in the code
	 * of transform.
	 * 
	 * @return system options to add to source code
	 * 
	 * @see #setSystemOptions(String)
	 */
	String getSystemOptions();

	/**
	 * Sets the server this transform will be executed on.
	 * 
	 * @param server the server to use when this transform is executed
	 * 
	 * @see #getExecutionServer()
	 */
	void setExecutionServer(IServer server);

	/**
	 * Returns the server this transform will be executed on.
	 * 
	 * @return server where this transform will be executed or
	 *         <code>null</code> if no server was specified.
	 * 
	 * @see #setExecutionServer(IServer)
	 */
	IServer getExecutionServer();

	
	/**
	 * Declares no RemoteException, unlike IJob.getOptionModel().
	 */
	public IPromptModel getOptionModel() throws IOException, ParserConfigurationException, SAXException,
			FileNotFoundException, ServiceException, MdException, ServerConnectionException;
	
	/**
	 * Builds connect macros for runtime statistics against the given code segment.
	 */
	Map getRuntimeStatsConnectMacros(ICodeSegment segment);

	/**
	 * The flag selects whether system values are included in the returned parameter values.
	 */
	IPromptDefinitionValue[] getParameters(boolean systemValues);

}
