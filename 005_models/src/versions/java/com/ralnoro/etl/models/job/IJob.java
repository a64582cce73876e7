package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IParametersContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The <code>IJob</code> interface is the top level model object that groups
 * and execute several tasks at a once. Ideally, in an ETL context, it would
 * have the capabilities to move, transform, and profile data between one or
 * serveral sources into one or several targets.
 * 
 * <p>Every job has a list of several transforms that it manages.
 * 
 * <p>Any class that implements this interface should be sub-classed from an
 * existing implementation of this interface from the <code>AbstractModel*</code>
 * folder.
 */
public interface IJob
	extends IUserWritten, IComplexPersistableObject, ICodeGenerator , IPrePostCode, IParametersContainer
{
	
	// //////////////////////////////////////////////////////////////////////
	// Global Data members
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Property fired when a <code>ITransform</code> has been added to the job.
	 */
	final static String TRANSFORM_ADDED = "Job:TransformAdded" ; //$NON-NLS-1$
	
	/**
	 * Property fired when a <code>ITransform</code> has been removed from the
	 * job.
	 */
	final static String TRANSFORM_REMOVED	= "Job:TransformRemoved" ; //$NON-NLS-1$

	/**
	 * Property fired when a <code>ITransform</code> has been added to the
	 * execution order of the job.
	 */
	final static String TRANSFORM_ADDED_TO_EXECUTION_ORDER = "Job:TransformAddedToExecutionOrder" ; //$NON-NLS-1$
	
	/**
	 * Property fired when a <code>ITransform</code> has been removed from the
	 * execution order of the job.
	 */
	final static String TRANSFORM_REMOVED_FROM_EXECUTION_ORDER	= "Job:TransformRemovedFromExecutionOrder" ; //$NON-NLS-1$
	
	
	/**
	 * Property fired when an <code>IDataObject</code> has been added to the job.
	 */
	final static String DATA_OBJECT_ADDED = "Job:DataObjectAdded" ; //$NON-NLS-1$
	
	/**
	 * Property fired when an <code>IDataObject</code> has been removed from the
	 * job.
	 */
	final static String DATA_OBJECT_REMOVED	= "Job:DataObjectRemoved" ; //$NON-NLS-1$

	/**
	 * These use the "IJob:" prefix, while transform and data object events use "Job:". Listeners
	 * match the whole text, so the two forms are not interchangeable.
	 */
	final static String EXECUTION_SERVER_CHANGED = "IJob:ExecutionServerChanged" ; //$NON-NLS-1$
	final static String CODE_GENERATION_ENABLED_CHANGED = "IJob:CodeGenerationEnabledChanged" ; //$NON-NLS-1$
	final static String SYSTEM_OPTIONS_CHANGED = "IJob:SystemOptionsChanged" ; //$NON-NLS-1$
	final static String GENERATE_METADATA_MACROS_CHANGED = "IJob:GenerateMetadataMacroVariablesChanged" ; //$NON-NLS-1$
	final static String GENERATE_PARALLEL_MACROS_CHANGED = "IJob:GenerateParallelMacrosChanged" ; //$NON-NLS-1$
	final static String GENERATE_STATUS_HANDLING_LAST_CHANGED = "IJob:GenerateStatusHandlingLastChanged" ; //$NON-NLS-1$
	final static String WARNING_ON_MAPPING_CHANGED = "IJob:WarningOnMappingChanged" ; //$NON-NLS-1$
	final static String USE_NLS_DATE_CHANGED = "IJob:UseNLSDateChanged" ; //$NON-NLS-1$
	final static String COLLECT_DIAGNOSTICS_CHANGED = "IJob:CollectDiagnosticsChanged" ; //$NON-NLS-1$
	final static String COLLECT_STATISTICS_CHANGED = "IJob:CollectStatisticsChanged" ; //$NON-NLS-1$
	final static String COLLECT_TABLE_STATISTICS_CHANGED = "IJob:CollectTableStatisticsChanged" ; //$NON-NLS-1$

	/**
	 * Job port events follow the "Job:" prefix used for transforms and data objects.
	 */
	final static String INPUT_JOB_PORT_ADDED = "Job:InputJobPortAdded"; //$NON-NLS-1$
	final static String INPUT_JOB_PORT_REMOVED = "Job:InputJobPortRemoved"; //$NON-NLS-1$
	final static String OUTPUT_JOB_PORT_ADDED = "Job:OutputJobPortAdded"; //$NON-NLS-1$
	final static String OUTPUT_JOB_PORT_REMOVED = "Job:OutputJobPortRemoved"; //$NON-NLS-1$
	
	/**
	 * Fired by setMapAutomatically(boolean) and setPropagateAutomatically(boolean).
	 */
	final static String MAP_AUTOMATICALLY_CHANGED = "IJob:MapAutomaticallyChanged" ; //$NON-NLS-1$
	final static String PROPAGATE_AUTOMATICALLY_CHANGED = "IJob:PropagateAutomaticallyChanged" ; //$NON-NLS-1$
	/**
	 * This name uses "IJob." with a dot, unlike the "IJob:" names beside it. Listeners must match
	 * this exact form.
	 */
	final static String AUTOMATIC_PROPAGATION_DIRECTION_CHANGED = "IJob.AutomaticPropagationDirectionChanged"; //$NON-NLS-1$

	/**
	 * Values for setAutomaticPropagationDirection(int). 0x00 is 0 and 0x001 is 1; the extra digit
	 * does not change the value.
	 */
	final static int BEGINNING_TO_END = 0x00;
	final static int END_TO_BEGINNING = 0x001;
	
	
	// //////////////////////////////////////////////////////////////////////
	// Interface Methods
	// //////////////////////////////////////////////////////////////////////
	
	
	ITransform[] getTransforms();

	/**
	 * Returns a list of transforms owned by this job.
	 * 
	 * @return the list of transforms owned by this job
	 */
	List getTransformsList();
	

	/**
	 * Array forms of the control order. The "AndOthers" form also keeps entries in the control
	 * order that are not among the job's transforms, as getControlOrderedTransformsList()
	 * describes.
	 */
	ITransform[] getControlOrderedTransforms();
	
	ITransform[] getControlOrderedTransformsAndOthers();

	/**
	 * Returns a list of transforms ordered in the proper control order within the
	 * job. This list should be as stable as possible and contain all transforms within 
	 * the job plus any other transforms that were in the controlOrdered list.
	 * @return a list of transforms ordered in the proper control order within the
	 * job.
	 */
	List getControlOrderedTransformsList();
	

	/**
	 * Returns a list of all transforms and transform like objects in the control order
	 * Used to clean up the Job Outline and remove objects that cannot be found.
	 * @return a list of all transforms and transform like objects in the control order
	 */
	List getCleanedUpObjects();

	/**
	 * Job ports are held as data objects. Each side has an array form and a list form.
	 */
	public IDataObject[] getInputJobPorts();
	
	public IDataObject[] getOutputJobPorts();
	
	public List getInputJobPortsList();
	
	public List getOutputJobPortsList();


	/**
	 * Force all transforms to be in the control order of the job
	 * 
	 */
	void addAllUnorderedTransformsToControlOrder();

	/**
	 * Returns the array of data objects of several sort used by the job.
	 * 
	 * @return the array of data objects used by the job
	 * 
	 * @see #getDataObjectsList()
	 */
	IDataObject[] getDataObjects();

	/**
	 * Returns the list of data objects of several sort used by the job.
	 * 
	 * @return the list of data objects used by the job
	 * 
	 * @see #getDataObjects()
	 */
	List getDataObjectsList();
	
	/**
	 * Builds the job's option model with no arguments, unlike the definition-level variant that
	 * takes a transform.
	 */
	public IPromptModel getOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException,
			MdException, ServiceException, ServerConnectionException;
	

	/**
	 * Sets the flag indicating whether or not output should be mapped
	 * automatically to subsequent tables when output is added (true), or not (false)
	 * @param automaticallyMap whether or not to map output automatically
	 */
	public void setMapAutomatically(boolean automaticallyMap);

	/**
	 * Returns the flag indicating whether or not output should be mapped
	 * automatically to subsequent transforms when output is added
	 * @return true/false
	 */
	public boolean isMappingAutomatically();	

	/**
	 * Returns the flag indicating whether or not a warning should be generated
	 * when there are tables that have not been mapped
	 * @return true/false
	 */
	public boolean isGenerateWarningOnMapping();

	/**
	 * Sets the flag indicating whether or not a warning should be generated
	 * when there are tables that have not been mapped
	 * @param warning true/false
	 */
	public void setGenerateWarningOnMapping(boolean warning);

	/**
	 * Sets the flag indicate whether or not to automatically propagate
	 * the first input on a transform to the connected output and vice versa
	 * Does not affect the change in name of the input/output for the associated transform
	 * @param propagateAutomatically
	 */
	public void setPropagateAutomatically(boolean propagateAutomatically);

	/**
	 * Returns the flag indicating whether or not to automatically propagate
	 * the first input on a transform to the connected output and vice versa
	 * Does not affect the change in name of the input/output for the associated transform
	 * @return true/false
	 */
	public boolean isPropagatingAutomatically();

	/**
	 * Expects BEGINNING_TO_END (0) or END_TO_BEGINNING (1). Changing it fires
	 * AUTOMATIC_PROPAGATION_DIRECTION_CHANGED.
	 */
	public void setAutomaticPropagationDirection(int direction);
	
	/**
	 * Returns one of BEGINNING_TO_END or END_TO_BEGINNING.
	 */
	public int getAutomaticPropagationDirection();
	

	/**
	 * Turn on/off whether or not to collect diagnostics.
	 * 
	 * @param diagnose
	 *            true if diagnostics is to be collected during execution, false
	 *            otherwise.
	 * 
	 * @see #isCollectingDiagnostics()
	 */
	void setCollectDiagnostics(boolean diagnose);

	/**
	 * Returns whether or not data diagnostics are to be collected for all data
	 * objects used by this job.
	 * 
	 * @return true if diagnostics is collected during execution, false
	 *         otherwise.
	 * 
	 * @see #setCollectDiagnostics(boolean)
	 */
	boolean isCollectingDiagnostics();

	/**
	 * Turn on/off whether or not to collect job-level statistics.
	 * 
	 * @param diagnose
	 *            true if statistics are to be collected during execution, false
	 *            otherwise.
	 * 
	 * @see #isCollectingStatistics()
	 */
	void setCollectStatistics(boolean diagnose);

	/**
	 * Returns whether or not statistics data are to be collected for data transforms used by
	 * this job.  The statistics are collected at the job level only, and not at
	 * the table level.
	 * 
	 * @return true if statistics are to be collected during execution, false
	 *         otherwise.
	 * 
	 * @see #setCollectStatistics(boolean)
	 */
	boolean isCollectingStatistics();
	

	/**
	 * Checks that this is job is correct and its subcomponents.
	 * 
	 * @return true if this job and its subcomponents are correctly set up,
	 *         false otherwise.
	 * 
	 * @see #getReasonsIncompleteAndSubcomponents()
	 */
	boolean isCompleteAndSubcomponents();

	/**
	 * Returns the list of reasons why the job or its subcomponents are not
	 * setup correctly.
	 * 
	 * @return list of reasons why this job or its subcomponent is failing to
	 *         be complete.
	 */
	List getReasonsIncompleteAndSubcomponents();

	/**
	 * Turn on/off whether or not to collect table-level statistics.
	 * 
	 * @param diagnose
	 *            true if table statistics are to be collected during execution, false
	 *            otherwise.
	 * 
	 * @see #isCollectingTableStatistics()
	 */
	void setCollectTableStatistics(boolean diagnose);

	/**
	 * Returns whether or not table statistics are to be collected for all target data
	 * objects used by this job.
	 * 
	 * @return true if table statistics are to be collected during execution, false
	 *         otherwise.
	 * 
	 * @see #setCollectTableStatistics(boolean)
	 */
	boolean isCollectingTableStatistics();

	/**
	 * Returns any additional system options that should be added when an
	 * OPTION statement is generated.
	 * 
	 * @return the list of additional system options
	 * 
	 * @see #setSystemOptions(String)
	 */
	String getSystemOptions();

	/**
	 * Sets the list of additional system options that should be appended in the
	 * code of transform.
	 * 
	 * @param options
	 *            a space-delimited list of options, e.g. "autosignon nonotes"
	 * 
	 * @see #getSystemOptions()
	 */
	void setSystemOptions(String options);

	/**
	 * Returns a value indicating whether the job generates
	 * metadata macro variables based on the metadata information.
	 */
	boolean isGeneratingMetadataMacroVariables();
	
	/**
	 * Sets whether the job generates macro variables for the metadata
	 * information.
	 */
	void setGenerateMetadataMacroVariables(boolean generateMetadataMacros);
	
	/**
	 * Returns a value indicating whether the job generates
	 * parallel macro variables based on the metadata information.
	 */
	boolean isGeneratingParallelMacros();
	
	/**
	 * Sets whether the job generates parallel macro variables for the
	 * metadata information.
	 */
	void setGenerateParallelMacros(boolean generate);

	/**
	 * Returns a value indicating whether the job should signal job status
	 * sometime other than first line of code.
	 */
	boolean isGeneratingStatusHandlingLast();

	/**
	 * Sets whether the job should signal job status
	 * sometime other than first line of code.
	 */
	void setGenerateStatusHandlingLast(boolean generate);

	/**
	 * Returns a value indicating whether the job generates NLS date statements
	 * or not based on user preference.
	 */
	boolean isUsingNLSDateFormat();

	/**
	 * Sets whether the transform should generate NLS date statements or not.
	 * 
	 * @param generateDateStatements
	 */
	void setUseNLSDateFormat(boolean generateDateStatements);
	
	/**
	 * Adds a transform for which no code is to be generated.
	 * 
	 * @param transform
	 */
	void addTransformsToSkipCodeGeneration(ITransform transform);

	/**
	 * Used to clean the list of transforms for which no code is to be generated
	 */
	void clearTransformsToSkipCodeGeneration();

	public boolean isSendJobStatusEnabled();
	
	/**
	 * Pre-job and post-job code are built from a code generation environment, not from a segment
	 * passed in.
	 */
	ICodeSegment getPreJobCode(ICodeGenerationEnvironment env)
			throws CodegenException, MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

	ICodeSegment getPostJobCode(ICodeGenerationEnvironment env)
			throws CodegenException, MdException, RemoteException,
			BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
	

	/**
	 * Declares no checked exceptions, unlike getPreJobCode and getPostJobCode.
	 */
	ICodeSegment getJobIdMacrovarCode(ICodeSegment code, boolean includeCode);
	

	/**
	 * Same shape as getJobIdMacrovarCode, plus a program name.
	 */
	ICodeSegment getJobIdSyslputCode(ICodeSegment code, String programName,
			boolean includeCode);



}
