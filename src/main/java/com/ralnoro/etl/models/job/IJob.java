package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ILibrary;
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
 * The <code>IJob</code> interface provides access to the 
 * information necessary for the processing of a
 * job in the context of the Data Integration Studio user interface.
 * Information such as the inputs and outputs of a transform are
 * maintained within the transform itself, and could be quite
 * complex in nature.  This object provides the highest level of access
 * into the framework of a job. 
 * 
 */
public interface IJob extends IUserWritten, IComplexPersistableObject, ICodeGenerator, IPrePostCode, IParametersContainer
{

	/**
	 * Event posted when a transform has been added to the job. The source
	 * object will be an <code>IJob</code>.
	 */
	public static final String TRANSFORM_ADDED = "Job:TransformAdded";

	/**
	 * Event posted when a transform has been removed from the
	 * job.  The source object will be a <code>IJob</code>.	 
	 */
	public static final String TRANSFORM_REMOVED = "Job:TransformRemoved";

	/**
	 * Event posted when a transform has been added to <code>controlOrderedList</code>.  This 
	 * list is purely in-memory, and maintained for efficient access to gather transforms 
	 * that are ordered. Internally, it is used when saving the job deployment.
	 *  
	 */
	public static final String TRANSFORM_ADDED_TO_EXECUTION_ORDER = "Job:TransformAddedToExecutionOrder";

	/**
	 * Event posted when a transform has been removed from the <code>controlOrderedList</code>. This 
	 * list is purely in-memory, and maintained for efficient access to gather transforms 
	 * that are ordered. Internally, it is used when saving the job deployment.
	 */
	public static final String TRANSFORM_REMOVED_FROM_EXECUTION_ORDER = "Job:TransformRemovedFromExecutionOrder";

	/**
	 * Event posted when a data object has been added to the job.
	 * This event should only occur for data objects that are individual
	 * data objects as opposed to data objects that are associated with
	 * a transform. The source object is the job itself.
	 */
	public static final String DATA_OBJECT_ADDED = "Job:DataObjectAdded";

	/**
	 * Event posted when a data object has been removed from the job.
	 * This event should only occur for the data objects that are
	 * individual data objects as opposed to data objects that are
	 * associated with a transform. The source object is the job.
	 */
	public static final String DATA_OBJECT_REMOVED = "Job:DataObjectRemoved";

	/**
	 * Posted when the execution server changed.
	 */
	public static final String EXECUTION_SERVER_CHANGED = "IJob:ExecutionServerChanged";
	
	/**
	 * Posted when the code generation enabled indicator changed.
	 */
	public static final String CODE_GENERATION_ENABLED_CHANGED = "IJob:CodeGenerationEnabledChanged";
	
	/**
	 * Posted when the stored process pre-code value changed.
	 */
	public static final String STORED_PROCESS_PRE_CODE_CHANGED = "IJob:StoredProcessPreCodeChanged";
	
	/**
	 * posted when the system options settings change.
	 */
	public static final String SYSTEM_OPTIONS_CHANGED = "IJob:SystemOptionsChanged";
	
	/**
	 * Posted when the metadata macro variable generation changes.
	 */
	public static final String GENERATE_METADATA_MACROS_CHANGED = "IJob:GenerateMetadataMacroVariablesChanged";
	
    /**
     * Posted when the generate parallel macros indicator changes.
     */
	public static final String GENERATE_PARALLEL_MACROS_CHANGED = "IJob:GenerateParallelMacrosChanged";

    /**
     * Posted when the generate status handling last indicator changes.
     */
	public static final String GENERATE_STATUS_HANDLING_LAST_CHANGED = "IJob:GenerateStatusHandlingLastChanged";

    /**
     * Posted when the generate mapping warnings indicator changes.
     */
	public static final String WARNING_ON_MAPPING_CHANGED = "IJob:WarningOnMappingChanged";
	
    /**
     * Posted when the use NLSDATE changes
     */
	public static final String USE_NLS_DATE_CHANGED = "IJob:UseNLSDateChanged"; 
    /**
     * Posted when the RC Set SYSCC changes
     */
	public static final String RCSET_SYSCC_CHANGED = "IJob:RCSetSYSCCChanged";
     /**
     * Posted when the collect diagnostics indicator changes.
     */
	public static final String COLLECT_DIAGNOSTICS_CHANGED = "IJob:CollectDiagnosticsChanged";
	
	/**
	 * Posted when the collect statistics indicator changes.
	 */
	public static final String COLLECT_STATISTICS_CHANGED = "IJob:CollectStatisticsChanged";

	/**
	 * Posted when the collect table statistics indicator changes.
	 */
	public static final String COLLECT_TABLE_STATISTICS_CHANGED = "IJob:CollectTableStatisticsChanged";
	
	/**
	 * Posted when the applname changes
	 */
	public static final String COLLECT_STATISTICS_APPLNAME_CHANGED = "IJob:StatisticsApplNameChanged";
	
    
	/**
	 * Posted when an input job port has been added.
	 * source object will be an <code>IJob</code>.
	 */
	public static final String INPUT_JOB_PORT_ADDED = "Job:InputJobPortAdded";
	
	/**
	 * Posted when an input job port has been removed.
	 * source object will be an <code>IJob</code>.
	 */
	public static final String INPUT_JOB_PORT_REMOVED = "Job:InputJobPortRemoved";
	
	/**
	 * Posted when an output job port has been added.
	 * source object will be an <code>IJob</code>.
	 */
	public static final String OUTPUT_JOB_PORT_ADDED = "Job:OutputJobPortAdded";
	
	/**
	 * Posted when an output job port has been removed.
	 * source object will be an <code>IJob</code>.
	 */
	public static final String OUTPUT_JOB_PORT_REMOVED = "Job:OutputJobPortRemoved";
	

	/**
	 * Posted when the automatically mapping indicator changes.
	 */
	public static final String MAP_AUTOMATICALLY_CHANGED = "IJob:MapAutomaticallyChanged";
	
	/**
	 * Posted when the automatic propagation indicator changes.
	 */
	public static final String PROPAGATE_AUTOMATICALLY_CHANGED = "IJob:PropagateAutomaticallyChanged";
	
	/**
	 * Posted when the automatic propagation direction changes.
	 */
	public static final String AUTOMATIC_PROPAGATION_DIRECTION_CHANGED = "IJob:AutomaticPropagationDirectionChanged";
	
	
	/**
	 * Posted when the check point metadata library assignment changes.
	 */
	public static final String CHECKPOINT_STATE_LIBRARY_CHANGED = "IJob:CheckpointStateLibraryChanged";
	/**
	 * Posted when the disable checkpoints setting changes.
	 */
	public static final String DISABLE_CHECKPOINTS_CHANGED = "IJob:DisableCheckpointsChanged";
	/**
	 * Posted when the alternate temporary library assignment changes.
	 */
	public static final String ALTERNATE_TEMPORARY_LIBRARY_CHANGED = "IJob:AlternateTempLibraryChanged";
	/**
	 * Posted when the delete alternate temporary tables setting changes.
	 */
	public static final String DELETE_ALTERNATE_TEMPORARY_TABLES_CHANGED = "IJob:DeleteAlternateTempTablesChanged";
	
	
	/*
	 * Posted when the generate formats/informats option changes
	 */
	public static final String GENERATE_JOBFORMATINFORMAT_CHANGED =  "IJob:GenerateJOBFORMATINFORMATChanged";

	/*
	 * Posted when the 'Clear_Libref forced delete' option changes
	 */
	public static final String CLEARLIBREF_CHANGED =  "IJob:CLEARLIBREFChanged";
	

	
	
	/**
	 * Specifies the key for the collect statistics APPLNAME property
	 */
	public static final String COLLECT_STATISTICS_APPLNAME ="APPLNAME";

	/**
	 * Default value for the property keyed by COLLECT_STATISTICS_APPLNAME, the application name
	 * read through getApplName and set through setApplName. Changes to it are posted as
	 * COLLECT_STATISTICS_APPLNAME_CHANGED.
	 */
	public static final String STATS_DEFAULT_APPLNAME = "SAS Data Integration Studio";
	
	/**
	 * Option key for the return-code setting read by isRCSetSYSCCEnabled. Changes to it are posted
	 * as RCSET_SYSCC_CHANGED.
	 */
	public static final String OPTION_RCSET_SYSCC = "RCSETSYSCC";
	
	/**
	 * Accepted string values for the option keyed by OPTION_RCSET_SYSCC. The accessors expose the
	 * same setting as a boolean, so code that reads the raw option must compare against these
	 * exact strings.
	 */
	public static final String RCSET_SYSCC_YES = "YES";
	public static final String RCSET_SYSCC_NO = "NO";
	
	/**
	 * The only two values documented for setAutomaticPropagationDirection. 0 propagates from the
	 * first step toward the last, and 1 propagates from the last step toward the first. Other ints
	 * fall outside the documented contract.
	 */
	public final static int BEGINNING_TO_END = 0;
	public final static int END_TO_BEGINNING = 1;
	
	/**
	 * Name of the macro variable that PREVENT_ALTLIB_TABLE_DELETES sets. That statement is built
	 * from this constant, so renaming it here also changes the generated code. For example, the
	 * statement becomes "%let etls_runningInteractive =1;\n".
	 */
	public static final String RUNNING_INTERACTIVE_MACROVAR = "etls_runningInteractive";
	
	/*
	 * This code is used to prevent altlib tables from getting deleted when running in interactive
	 * mode.
	 */
	public static final String PREVENT_ALTLIB_TABLE_DELETES="%let "+RUNNING_INTERACTIVE_MACROVAR+" =1;\n";
	
	/**
	 * Ready-made macro statement that sets etls_resetRestart to 1. Like
	 * PREVENT_ALTLIB_TABLE_DELETES, it ends with a newline, so it can be concatenated ahead of
	 * more generated code without two statements running onto one line.
	 */
	public static final String FORCE_RESTART_RESET="%let etls_resetRestart = 1;\n";
	
        
	/**
	 * Returns the DIS version of the job.
	 * 
	 * @return the DIS version of the job
	 */
	Double getDISVersion();

	/**
	 * Return the transforms for the job.
	 * 
	 * @return An array of <code>ITransform</code> instances or an empty
	 *         array if no transforms have been defined.
	 */
	ITransform[] getTransforms();

	/**
	 * Return the transforms for the job.
	 * 
	 * @return A List of <code>ITransform</code> instances or empty List 
	 * if no transforms have been defined.
	 */
	List getTransformsList();

	/**
	 * Return the control ordered transforms for the job. The control ordered
	 * transforms also include any symbolic sources for the transform. Thus a
	 * subjob or a conditional link may be included in this list even though
	 * these are not ITransform objects.
	 * 
	 * @return An array of <code>ITransform</code> instances or an empty
	 *         array if no transforms have been defined.
	 *         
	 * To get the ordered transforms along with any extra objects, use getControlOrderedTransformsAndOthers().
	 *         
	 * @see IJob#getControlOrderedTransformsAndOthers() 
	 */
	ITransform[] getControlOrderedTransforms();

		/** 
	 * Return an array of all transforms together with any symbolic objects
	 * that are associated as for a transform.
	 * 
	 * @return An array of all ordered transforms and symbolic transforms
	 */
	ITransform[] getControlOrderedTransformsAndOthers();

	/**
	 * The control ordered transforms for the job. The control ordered
	 * transforms also include any symbolic sources for the transform. Thus a
	 * subjob or a conditional link may be included in this list even though
	 * these are not ITransform objects.
	 * 
	 * @return List of <code>ITransform</code> instances or empty List 
     * if no transforms have been defined.
     * To get the ordered transforms along with any extra objects, use getControlOrderedTransformsAndOthers().
     * 
     * @see IJob#getControlOrderedTransformsAndOthers()
	 */
	
	List getControlOrderedTransformsList();
	
	/**
	 * Raw List with no declared element type, so callers cast each entry themselves.
	 */
	List getCleanedUpObjects();
	
	/**
	 * Raw List with no declared element type, so callers cast each entry themselves. Unlike the
	 * array getters, it has no documented guarantee of being empty rather than null.
	 */
	List getInvalidTransformationStepsList();

	/**
	 * Returns the complete list of input objects for the job. If a
	 * transformation does not have an input table that means it receives a
	 * portion of it's input from the result of another transformation. If this
	 * inputTable is not displayed within a table viewer window, then it is one
	 * of the top-level input objects.
	 * 
	 * @return An array of <code> IDataObject</code> instances or an empty
	 *         array if no input objects have been defined.
	 */
	IDataObject[] getInputJobPorts();
	
	/**
	 * Returns the complete list of output objects for the job.
	 * 
	 * @return An array of <code> IDataObject</code> instances or an empty
	 *         array if no output objects have been defined.
	 */
	IDataObject[] getOutputJobPorts();

	/**
	 * Returns the current list of input objects for the job. If a
	 * transformation does not have an input table that means it receives a
	 * portion of it's input from the result of another transformation. If this
	 * inputTable is not displayed within a table viewer window, then it is one
	 * of the top-level input objects.
	 * 
	 * @return a
	 *         List of  <code> IDataObject</code> instances. 
	 */
	List getInputJobPortsList();

	/**
	 * Returns the current list of output objects for the job. A null entry in the
	 * schema area of the array returned indicates that the corresponding work
	 * table in the returned data objects is not affected by the scope of this
	 * top-level job. Instead the work table is worked on in a different scope.
	 * 
	 * @return an empty list or a list of <code> IDataObject</code> instances
	 */
	List getOutputJobPortsList();

	/**
	 * Adds all unordered transforms to the control order, if the specified
	 * transforms are not already candidates for code generation.
	 */
	void addAllUnorderedTransformsToControlOrder();

	/**
	 * Returns all of the data objects associated with the job.
	 * 
	 * @return An array of IDataObjects in the job
	 */
	IDataObject[] getDataObjects();

	/**
	 * Return the data objects objects as a list
	 * 
	 * @return List of <code>IDataObject</code> instances
	 */
	List getDataObjectsList();

	/**
	 * Return the prompt model for the options prompt. The prompt model
	 * describes how to render the prompted items. The prompt models values are
	 * the only reliable means for getting the state of the prompted options.
	 * 
	 * @return <code>IPromptModel</code> model for this job option prompts.
	 * @throws RemoteException
	 * @throws MdException
	 * @throws ServiceException
	 * @throws ServerConnectionException
	 */
	IPromptModel getOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException, ServiceException, ServerConnectionException;

	/**
	 * Flags the job so that it is mapped automatically in any way that is
	 * possible.
	 * 
	 * @param mapAutomatically
	 *            true if job is to be mapped automatically, false otherwise.
	 */
	void setMapAutomatically(boolean mapAutomatically);

	/**
	 * Indicates automatic mapping is set for the job.
	 * 
	 * @return true indicates mapping is automatic; false indicates the job is
	 *         to be explicitly mapped.
	 */
	boolean isMappingAutomatically();

	/**
	 * @return a true value indicates that the automatic generation of warnings in the code editor
	 * for lack of source or target maps is enabled.
	 */
	boolean isGenerateWarningOnMapping();

	
	/**
	 * Enables or disables the generation of warnings for source or target maps.
	 * @param generateWarning True means that code for source or target maps without data will include a
	 * warning.
	 */
	void setGenerateWarningOnMapping(boolean generateWarning);

	
	
	/**
	 * Flags the job so that propagation of column mappings is done
	 * automatically in any way that is possible.
	 * 
	 * @param propagate
	 *            true if job is to be propagated automatically, false otherwise.
	 */
	void setPropagateAutomatically(boolean propagate);

	/**
	 * Indicates automatic propagation is set for the job.
	 * 
	 * @return true indicates propagation is automatic; false indicates the job data targets need to be mapped before
	 * the job is executed.
	 */
	boolean isPropagatingAutomatically();

	/**
	 * Indicates direction by which description is to be propagated. Description is propagated
	 * from the first step or from the last step based on the value of this property.
	 * 
	 * The value is expected to be one of:
	 * <ul>
	 * <li>IJob.BEGINNING_TO_END: Description propagation is from beginning to end, in terms of involved transforms.</li>
	 * <li>IJob.END_TO_BEGINNING: Description propagation is end to beginning, in terms of involved transforms.</li>
	 * </ul>
	 * 
	 * @param direction Either IJob.BEGINNING_TO_END or IJob.END_TO_BEGINNING.
	 */
	void setAutomaticPropagationDirection(int direction);
	
	/**
	 * @see #setAutomaticPropagationDirection(int)
	 * @return direction of description propagation.
	 */
	int getAutomaticPropagationDirection();


	/**
	 * Enables or disables collection of diagnostic
	 * information for the job when it runs.
	 * 
	 * @param collectDiagnostics True indicates diagnostic information is to be collected.
	 */
	void setCollectDiagnostics(boolean collectDiagnostics);

	/**
	 * Indicates if the job is collecting job run diagnostic information
	 * when it runs.
	 * 
	 * @return true if the job collects diagnostic information; false otherwise.
	 */
	boolean isCollectingDiagnostics();

	/**
	 * Enables or disables collection of job execution statistics information for the job when it runs.
	 * 
	 * @param collectStatistics True indicates statistics information is to be collected.
	 */
	void setCollectStatistics(boolean collectStatistics);
	/**
	 * Indicates if return codes are being set by the deployed job
	 * 
	 * @return true if the deployed job sets return codes
	 *
	 */
	boolean isRCSetSYSCCEnabled();

	/**
	 * Set OK Return Code 
	 * @param  enabled - When set to TRUE - return code is set.
	 */
	void setRCSetSYSCCEnabled(boolean enabled);
	


	
	/**
	 * Indicates if the job is collecting job execution statistics.
	 * 
	 * @return true if the job collects job run statistics; false otherwise.
	 */
	boolean isCollectingStatistics();
	
	/**
	 * Indicates whether the job and all its constituent transforms have been set with
	 * user specified values or are set to defaults.
	 * 
	 * @return true if the settings of the job have been marked as completed;
	 * false otherwise.
	 */
	boolean isCompleteAndSubcomponents();
	
	/**
	 * Return a list of reasons that the job or its sub components are not completed.
	 * Returns empty list if there are no reasons.
	 * 
	 * @return List<String>
	 */
	List getReasonsIncompleteAndSubcomponents();

	
	
	
	/**
	 * Enables or disables collection of job execution statistics for table statistics information for the job when it runs.
	 * 
	 * @param collectTableStatistics True indicates table statistics information is to be collected.
	 */
	void setCollectTableStatistics(boolean collectTableStatistics);

	/**
	 * Indicates if the job is collecting job execution statistics for table statistics.
	 * 
	 * @return true if the job collects table statistics; false otherwise.
	 */
	boolean isCollectingTableStatistics();
	
	/**
	 * Return the current system options string value 
	 * As set for the job.
	 * 
	 * @return the system options set for the job.
	 */
	String getSystemOptions();

	/**
	 * Sets the system options that will be set during execution
	 * of the job on the execution server.
	 * 
	 * @param options The system options for the job.
	 */
	void setSystemOptions(String options);
	
	/**
	 * Checks whether metadata macro variables are to be generated; metadata
	 * macro variables are identified with the prefix "etls_". Metadata macro variables
	 * provide contextual information about objects and deployment for use within a
	 * job.
	 * @return true indicates macro variables are to be generated; false otherwise.
	 */
	boolean isGeneratingMetadataMacroVariables();
	
	/**
	 * Enables or disables the generation of metadata macro variables in
	 * the code.
	 * 
	 *@param enabled True indicates metadata macro variables are to be generated; false otherwise.
	 */
	void setGenerateMetadataMacroVariables(boolean enabled);
	
	/**
	 * Checks whether the parallel macros are enabled or disabled.
	 * @return true if parallel macros are enabled; false otherwise.
	 */
	boolean isGeneratingParallelMacros();
	/**
	 * Enables or disables the generation of macros supporting parallel deployments.
	 * 
	 * @param enabled True indicates parallel macros are to be generated; false otherwise.
	 */
	void setGenerateParallelMacros(boolean enabled);
	
	/**
	 * Checks the status of the "generate status handling macros"
	 * option.
	 * 
	 * @return true indicates that status macros will be generated;
	 * false indicates that they will not be generated.
	 */
	boolean isGeneratingStatusHandlingLast();
	
	/**
	 * Enables or disables the generation of status macros.
	 * 
	 * @param newValue The value of the generation indication
	 */
	void setGenerateStatusHandlingLast(boolean newValue);
	
	/**
	 * Checks whether NLSDATESTYLE will be used in the generated code.
	 * 
	 * @return true if NLSDATESTYLE is to be used in any generated code.
	 */
	boolean isUsingNLSDateFormat();
	
	/**
	 * Sets the status of using NLSDATESTYLE expressions to create dates that
	 * follow local national language support conventions.
	 * 
	 * @param enabled True indicates that NLSDATESTYLE should be used in code.
	 */

	void setUseNLSDateFormat(boolean enabled);
	
	/**
	 * Checks whether alternate temporary tables are deleted at job completion.
	 * 
	 * @return true if alternate temporary tables will be deleted; false otherwise.
	 */
	boolean isDeletingAlternateTemporaryTables();
	/**
	 * Enables deletion of alternate temporary tables (if any) defined by the transforms.
	 * @param delete True indicates that alternate temporary tables are to be deleted.
	 */
	void setDeleteAlternateTemporaryTables(boolean delete);


	
	/**
	 * Returns the reference to library for the checkpoint state metadata table.
	 * @return The currently assigned library or null if none is assigned.
	 */
	ILibrary getCheckpointStateLibrary();
	
	/**
	 * Sets the checkpoint metadata library for the job.
	 * @param library A non-null library. 
	 */
	void setCheckpointStateLibrary(ILibrary library);
	

 
	/**
	 * Adds the transform to the list of transforms for which code is not generated.
	 * 
	 * @param transform An existing transform for which no code if generated.  
	 */
	void addTransformsToSkipCodeGeneration(ITransform transform);
	
	/**
	 * Clears any Transforms that are waiting for code to be skipped.  Use after <code>addTransformsToSkipCodeGeneration</code> as needed to
	 * remove all Transforms that were added to the list.
	 */
	void clearTransformsToSkipCodeGeneration();
		
	/**
	 * This returns a boolean indicating if setting job status is enabled.
	 * @return True indicates job status calls are enabled.
	 */
	boolean isSendJobStatusEnabled();
	

	/**
	 * Generate the Pre-Job pre code to be executed before any job other code.
	 * @param environment contains the environment object that contains the 
	 * job referenced by this job.
	 * @return the pre-job code segment
	 */
	ICodeSegment getPreJobCode(ICodeGenerationEnvironment environment) throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
	BadLibraryDefinitionException, ServerException;
	

	/**
	 * Generate the Post-Job code to be executed after all other job code.
	 * @param environment contains the environment object that contains the 
	 * job referenced by this job.
	 * @return the post-job code segment
	 */
	ICodeSegment getPostJobCode(ICodeGenerationEnvironment environment)  throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
	BadLibraryDefinitionException, ServerException;
	

	/**
	 * Append code to set the jobId macrovariable conditionally.
	 * @param definedSegment Existing segment to which the code is to be added.
	 * @param checkForIdCode True indicates that the code should check for existence
	 * of the macro variable before setting its value.
	 * @return A non-null but possible empty pre job code segment.
	 */
	public ICodeSegment getJobIdMacrovarCode(ICodeSegment definedSegment, boolean checkForIdCode);

    /**
     * Sets a macrovariable for the jobId for use as pre-job job code.  
     * @param definedSegment Existing segment to which the code is to be added.
     * @param jobId Name of the macrovariable associated with the jobId value.
     * @param checkForIdCode True indicates a check for the existence of execution metadata.
     * @return A non-null but possible empty pre job code segment.
     */
	ICodeSegment getJobIdSyslputCode(ICodeSegment definedSegment, String jobId, boolean checkForIdCode);
	
    /**
     * Returns true if checkpoint file restart code is not to be
     * generated for the job.
     * @return True indicates that checkpoint data files are not
     * to be generated for the job.
     */
	boolean isDisableCheckpoints();
	
	/**
	 * Enables or disables the generation of checkpoint file code for the job.
	 * @param disable True indicates that checkpoint data files are
	 * not to be generated for the job.
	 */
	void setDisableCheckpoints(boolean disable);

	/**
	 * Assigns a work library for data source, target, and temporary tables whose library
	 * is the Temporary Data library (&lt;Temporary Data&gt;).
	 * @param library The alternate library in which to generate temporary data tables or null.
	 */
	void setAlternateTemporaryLibrary(ILibrary library);
	
	/**
	 * Returns the alternate temporary library.  
	 * May be null if the setting is unassigned.
	 * @return An ILibrary value that may be null.
	 */
	ILibrary getAlternateTemporaryLibrary();
	
	/**
	 * This option determines if the formats/informats are to be generated.
	 * 
	 * @return true if formats/informats are to be generated. False otherwise.
	 */
	boolean isFormatInformatGenerationEnabled();
	/**
	 * This sets the option to generate the formats/informats. 
	 * @param formInfJob 'true' generates the formats/informats.
	 */
	void setFormatInformatGenerationEnabled(boolean formInfJob);

	/**
	 * This returns the name of the current application for which an 
	 * application server session context will be opened.
	 * 
	 * @return String
	 */
	public String getApplName();

	/**
	 * This sets the name of the current application for which an 
	 * application server session context will be opened.
	 * 
	 * @param applName String
	 */
	public void setApplName(String applName);
	
	/**
	 * This returns true if 'Clear Libref forced delete' option was enabled or not
	 * @return boolean
	 */
	boolean isClearLibrefEnabled();

	/**
	 * This sets the 'Clear Libref forced delete' option
	 * @param enabled
	 */
	void setClearLibrefEnabled(boolean enabled);

	/**
	 * Answers the question of whether or not CPR job
	 * support code is needed for this job (including
	 * the checkpoint state objects are defined/mapped).
	 * @return True if CPR support is required.
	 */
	boolean isCPRJobCodeNeeded();

	
	/**
	 * Answers the question of whether or not CPR job
	 * support code is needed for this job (including
	 * the checkpoint state objects are defined/mapped).
	 * @param completed Indicator as to whether the
	 * checking has been completed or not for the object.
	 * @return True if CPR support is required.
	 */
	boolean isCPRJobCodeNeeded(boolean completed);
	
	/**
	 * Checks the CPR settings for the job and subcomponents.
	 * @return False if any issues found with the metadata.
	 */
	boolean isCPRJobSetupComplete();
	
	/**
	 * Generate the code to check for dependent steps that are in a restart state
	 *  and set the condition paths restart code if appropriate.
	 * @param environment contains the environment object that contains the 
	 * job referenced by this job.
	 * @param transformCode The current code string for the reference.
	 * @return code segment containing the code.
	 * @throws MdException
	 * @throws RemoteException
	 * @throws CodegenException
	 * @throws ServerException 
	 */
	ICodeSegment getRestartPendingCode(ICodeGenerationEnvironment environment, String transformCode)  throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
	BadLibraryDefinitionException, ServerException;
	
	/**
	 * Generate the code segments for the transforms
	 * @param transforms An array of transforms for which the code should be generated	
	 * @return The array of ICodeSegments for the defined transforms
	 * @throws RemoteException
	 * @throws CodegenException
	 * @throws ServerException 
	 */
	public ICodeSegment[] getTransformCodeSegments(ICodeGenerationEnvironment environment, ITransform[] transforms) throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
	BadLibraryDefinitionException, ServerException;
	
	/**
	 * Returns user defined code to run before all other job code.
	 * @return Text of the code or empty string, never null..
	 */
	String getStoredProcessPreCode();
	/**
	 * Sets user defined code to run before all other job code.
	 * @param preCodeText Text of the code.
	 */
	void setStoredProcessPreCode(String preCodeText);
	
	
}
