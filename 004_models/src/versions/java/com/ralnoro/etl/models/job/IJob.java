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
 * <p>
 * An instance of <code>IJob</code> can be described as a directed acyclic graph
 * where the nodes of the graph are data objects or transformations and the
 * edges correspond to constraints between the input and output of the node.
 * </p>
 * <p>
 * The job contains an array of transforms (which the nodes for the transforms
 * are randomly stored in). It also has optional pre and post job transforms
 * that contain custom code that is inserted into the pre job or post job code
 * segments.
 * </p>
 * <p>
 * The <code>IJob</code> maintains a list of data objects and ensures that all
 * the references to a specific physical table or library definition are shared
 * by all the nodes that reference the same table/library.
 * </p>
 * <p>
 * The <code>IJob</code> interface provides methods for generating the complete
 * sas code for the job. However the actual code generation process is performed
 * in the <code>ISasCodeGenerator</code> implementations instead of the
 * <code>IJob</code> implementations to prevent the <code>models</code> package
 * from depending on the <code>containers</code> package.
 * </p>
 * <p>
 * While there is usually only one job object opened at any given time in the
 * application, models allow the existence of multiple job objects
 * simultaneously.
 * </p>
 * 
 * 
 * @see ITransform
 * @see IPrePostJobTransform
 */
public interface IJob extends IUserWritten, IComplexPersistableObject, ICodeGenerator, IPrePostCode,
        IParametersContainer {

    /**
     * Event Type fired when a transform is added to the job
     */
    public static final String TRANSFORM_ADDED = "Job:TransformAdded";

    /**
     * Event type fired when a transform is removed from the job
     */
    public static final String TRANSFORM_REMOVED = "Job:TransformRemoved";

    /**
     * Event Type fired when a document element is added to the execution order.
     */
    public static final String TRANSFORM_ADDED_TO_EXECUTION_ORDER = "Job:TransformAddedToExecutionOrder";

    /**
     * Event Type fired when a document element is removed from the execution
     * order.
     */
    public static final String TRANSFORM_REMOVED_FROM_EXECUTION_ORDER = "Job:TransformRemovedFromExecutionOrder";

    /**
     * Event Type fired when a data object is added to the job
     */
    public static final String DATA_OBJECT_ADDED = "Job:DataObjectAdded";

    /**
     * Event type fired when a data object is removed from the job
     */
    public static final String DATA_OBJECT_REMOVED = "Job:DataObjectRemoved";

    /**
     * Event Type fired when the execution server changes
     */
    public static final String EXECUTION_SERVER_CHANGED = "IJob:ExecutionServerChanged";

    /**
     * Event Type fired when the code generation status changes
     */
    public static final String CODE_GENERATION_ENABLED_CHANGED = "IJob:CodeGenerationEnabledChanged";

    /**
     * Event type fired when the system options change value
     */
    public static final String SYSTEM_OPTIONS_CHANGED = "IJob:SystemOptionsChanged";

    /**
     * Fired when metadata macros is turned off or on
     */
    public static final String GENERATE_METADATA_MACROS_CHANGED = "IJob:GenerateMetadataMacroVariablesChanged";

    /**
     * Fired when turned off or on
     */
    public static final String GENERATE_PARALLEL_MACROS_CHANGED = "IJob:GenerateParallelMacrosChanged";

    /**
     * Fired when generating the job lines of status handling last are turned on
     * or off
     */
    public static final String GENERATE_STATUS_HANDLING_LAST_CHANGED = "IJob:GenerateStatusHandlingLastChanged";

    /**
     * Fired when configuration for the producing the job map messages is turned
     * on/off
     */
    public static final String WARNING_ON_MAPPING_CHANGED = "IJob:WarningOnMappingChanged";

    /**
     * Fired when configuration for the NLS Datetime FMT for auto generated
     * datetime constants changes
     */
    public static final String USE_NLS_DATE_CHANGED = "IJob:UseNLSDateChanged";

    /**
     * Fired when configuration for collecting diagnostic info changes
     */
    public static final String COLLECT_DIAGNOSTICS_CHANGED = "IJob:CollectDiagnosticsChanged";

    /**
     * Fired when configuration for collecting statistics info changes
     */
    public static final String COLLECT_STATISTICS_CHANGED = "IJob:CollectStatisticsChanged";

    /**
     * Fired when configuration for collecting table level statistics info
     * changes
     */
    public static final String COLLECT_TABLE_STATISTICS_CHANGED = "IJob:CollectTableStatisticsChanged";

    /**
     * Fired when an input job port is added
     */
    public static final String INPUT_JOB_PORT_ADDED = "Job:InputJobPortAdded";

    /**
     * Fired when an input job port is removed
     */
    public static final String INPUT_JOB_PORT_REMOVED = "Job:InputJobPortRemoved";

    /**
     * Fired when an output job port is added
     */
    public static final String OUTPUT_JOB_PORT_ADDED = "Job:OutputJobPortAdded";

    /**
     * Fired when an output job port is removed
     */
    public static final String OUTPUT_JOB_PORT_REMOVED = "Job:OutputJobPortRemoved";

    /**
     * Fired when map automatically is changed
     */
    public static final String MAP_AUTOMATICALLY_CHANGED = "IJob:MapAutomaticallyChanged";

    /**
     * Fired when propagate automatically is changed
     */
    public static final String PROPAGATE_AUTOMATICALLY_CHANGED = "IJob:PropagateAutomaticallyChanged";

    /**
     * Fired when automatic propagation direction is changed
     */
    public static final String AUTOMATIC_PROPAGATION_DIRECTION_CHANGED = "IJob:AutomaticPropagationDirectionChanged";

    /**
     * Fired when checkpoint library is changed
     */
    public static final String CHECKPOINT_STATE_LIBRARY_CHANGED = "IJob:CheckpointStateLibraryChanged";

    /**
     * Fired when disable checkpoints array is changed
     */
    public static final String DISABLE_CHECKPOINTS_CHANGED = "IJob:DisableCheckpointsChanged";

    /**
     * Fired when alternate temporary library is changed
     */
    public static final String ALTERNATE_TEMPORARY_LIBRARY_CHANGED = "IJob:AlternateTempLibraryChanged";

    /**
     * Fired when delete alternate temporary library tables is changed
     */
    public static final String DELETE_ALTERNATE_TEMPORARY_TABLES_CHANGED = "IJob:DeleteAlternateTempTablesChanged";

    /**
     * Indicates job is propagating automatically from beginning of plan to end.
     */
    public static final int BEGINNING_TO_END = 0;

    /**
     * Indicates job is propagating automatically from end of plan back to
     * beginning.
     */
    public static final int END_TO_BEGINNING = 1;

    /**
     * Static macro that gets printed in normall executions and gets unset for
     * interactive sessions
     */
    public static final String RUNNING_INTERACTIVE_MACROVAR = "etls_runningInteractive";

    /**
     * Code segment prevents alternate temporary library tables from getting
     * deleted.
     */
    public static final String PREVENT_ALTLIB_TABLE_DELETES = "%let " + RUNNING_INTERACTIVE_MACROVAR + " =1;\n";

    /**
     * Code segment to reset restart at first prompt.
     */
    public static final String FORCE_RESTART_RESET = "%let etls_resetRestart = 1;\n";

    /**
     * Returns the <code>array</code> of transforms for this job. Does not
     * return transforms contained within flows or collections, only those on
     * the top level of the job structure.
     * 
     * @return Returns an array of <code>ITransform</code> objects representing
     * the objects included in this job.
     * @see ITransform
     */
    public ITransform[] getTransforms();

    /**
     * Returns <code>List</code> of transforms for this job. Does not return
     * transforms contained within flows or collections, only those on the top
     * level of the job structure.
     * 
     * @return Returns the <code>List of ITransform</code> objects for this job.
     * @see ITransform
     */
    public List getTransformsList();

    /**
     * Returns the transforms, excluding flows, in order that transforms should
     * execute when executed using control plan or when Execute Job step is
     * embedded in a job. The order in the array should be respected for partial
     * execution, such as when stopping execution and restarting in the middle.
     * This method is the order of the control nodes only, it does not include
     * nodes that belong to flows.
     * 
     * @return the set of transform that this job has a control order for
     */
    public ITransform[] getControlOrderedTransforms();

    /**
     * This method will return transforms, excluding flows, in order that
     * transforms should execute if the folder contents setting is chosen. This
     * list it simply a list of all ordered and unordered transforms at the top
     * level of the job.
     * 
     * @return the set of transform that this job has a control order for
     */
    public ITransform[] getControlOrderedTransformsAndOthers();

    /**
     * Returns the transforms, excluding flows, in order that transforms should
     * execute when executed using control plan or when Execute Job step is
     * embedded in a job. The order in the array should be respected for partial
     * execution, such as when stopping execution and restarting in the middle.
     * 
     * @return the set of transform that this job has a control order for
     */
    public List getControlOrderedTransformsList();

    /**
     * Fetch collection of objects to have their metapkgs removed when the job
     * is cleared of its content.
     * 
     * @return List of objects to cleanup
     */
    public List getCleanedUpObjects();

    /**
     * Returns an array of the input ports added to the job.
     * 
     * @return array of the input ports added to the job.
     * @see IDataObject
     */
    public IDataObject[] getInputJobPorts();

    /**
     * Returns an array of the output ports added to the job.
     * 
     * @return Returns an array of the output port objects added to the job.
     * @see IDataObject
     */
    public IDataObject[] getOutputJobPorts();

    /**
     * Returns a <code>List</code> of the input ports added to the job.
     * 
     * @return Returns the <code>List</code> of input ports
     * @see IDataObject
     */
    public List getInputJobPortsList();

    /**
     * Returns a <code>List</code> of the output ports added to the job.
     * 
     * @return Returns the <code>List</code> of output ports.
     * @see IDataObject
     */
    public List getOutputJobPortsList();

    /**
     * Create a control plan between all the nodes in the current control order,
     * to the beginning and end nodes. Contrary to the name, only top level
     * physical structure objects of this job are excluded.
     */
    public void addAllUnorderedTransformsToControlOrder();

    /**
     * Returns an array of the data objects for the job.
     * 
     * @return Returns an array of the data objects for the job.
     * @see IDataObject
     */
    public IDataObject[] getDataObjects();

    /**
     * Returns a <code>List</code> of the data objects for the job.
     * 
     * @return Returns the list of the data objects for the job
     * @see IDataObject
     */
    public List getDataObjectsList();

    /**
     * Generates a new instance of the <code>IPromptModel</code> using the
     * ObjectFactory find method to grab any other tables referenced by
     * understandable physical tables
     * 
     * @return Returns an IPromptModel for this object
     * @throws IOException, ParserConfigurationException, SAXException,
     * FileNotFoundException, RemoteException, MdException, ServiceException,
     * ServerConnectionException, if there are any exceptions thrown assembling
     * the prompt model for the job
     * @see com.ralnoro.etl.models.prompts.IPromptModel
     */

    public IPromptModel getOptionModel() throws IOException, ParserConfigurationException, SAXException,
            FileNotFoundException, RemoteException, MdException, ServiceException, ServerConnectionException;

    /**
     * Indicates job will map automatically after operations that can change
     * column sets, such as adding or removing table rows on a transform or
     * switching a transform.
     * 
     * @param mapping
     */
    public void setMapAutomatically(boolean mapping);

    /**
     * Indicates whether job will map automatically after operations that can
     * change column sets, such as adding or removing table rows on a transform
     * or switching a transform.
     * 
     * @return <code>true</code> if mapping automatically, <code>false</code>
     * otherwise.
     */
    public boolean isMappingAutomatically();

    /**
     * Gets whether warnings are generated when mapping automatically as a way
     * of reminding the user to manually follow up on the mapping through user
     * interface interaction.
     * 
     * @return
     */
    public boolean isGenerateWarningOnMapping();

    /**
     * Sets whether warnings should be generated when mapping automatically as a
     * way of reminding the user to manually follow up on the mapping through
     * user interface interaction.
     */
    public void setGenerateWarningOnMapping(boolean generate);

    /**
     * Indicates job should propagate metadata automatically from one
     * transformation to the next.
     * 
     * @param enable
     */
    public void setPropagateAutomatically(boolean enable);

    /**
     * Indictates whether or not job currently has automatic propagation on or
     * off.
     * 
     * @return <code>true</code> if propagating automatically,
     * <code>false</code> otherwise.
     */
    public boolean isPropagatingAutomatically();

    /**
     * Indicates this job will propagate from beginning of plan to the end, or
     * from the end of plan to the beginning.
     * 
     * @param direction
     */
    public void setAutomaticPropagationDirection(int direction);

    /**
     * Indicates what direction job is propagating, from beginning of plan to
     * the end, or from the end of plan to the beginning.
     * 
     * @return
     */
    public int getAutomaticPropagationDirection();

    /**
     * Set whether the SAS built in collection of diagnostics should be used in
     * in the generated code
     * 
     * @param collect <code>true</code> will add diagnostics collection code in
     * the generated code, <code>false</code> otherwise
     */
    public void setCollectDiagnostics(boolean collect);

    /**
     * Whether the SAS built in collection of diagnostics should be used in in
     * the generated code
     * 
     * @return <code>true</code> if the diagnostics collection code should be
     * added in the generated code, <code>false</code> otherwise
     */
    public boolean isCollectingDiagnostics();

    /**
     * Set whether the SAS built in collection of statistics should be used in
     * in the generated code
     * 
     * @param collect <code>true</code> will add statistics collection code in
     * the generated code, <code>false</code> otherwise
     */
    public void setCollectStatistics(boolean collect);

    /**
     * Whether the SAS built in collection of statistics should be used in in
     * the generated code
     * 
     * @return <code>true</code> if the statistics collection code should be
     * added in the generated code, <code>false</code> otherwise
     */
    public boolean isCollectingStatistics();

    /**
     * Checks this job and all its children for complete state and returns true
     * if they are all complete, otherwise returns false. Additionally, if any
     * are incomplete a list is created that describes the problem and added to
     * the collection.
     * 
     * @return true if the job, all its children, and all its subchildren are
     * marked as complete
     */
    public boolean isCompleteAndSubcomponents();

    /**
     * This call will gather the reasons that this job reports it is incomplete.
     * This method will go deeper than the basic "is the job object individually
     * complete", but will search all fully extended elements in this job to
     * determine the completness.
     * 
     * @return a list of reasons that this job reports itself incomplete.
     */
    public List getReasonsIncompleteAndSubcomponents();

    /**
     * Set whether the SAS built in collection of statistics should be used in
     * in the generated code for the DBMS-supported tables
     * 
     * @param collect <code>true</code> will add table statistics collection code
     * in the generated code, <code>false</code> otherwise
     */
    public void setCollectTableStatistics(boolean collect);

    /**
     * Whether the SAS built in collection of statistics should be used in in
     * the generated code for the DBMS-supported tables
     * 
     * @return <code>true</code> if the table statistics collection code should
     * be added in the generated code, <code>false</code> otherwise
     */
    public boolean isCollectingTableStatistics();

    /**
     * Returns the system options for this job
     * 
     * @return the systems options of this job
     */
    public String getSystemOptions();

    /**
     * Sets the system options for this job. Must be a valid SAS system option
     * otherwise the SAS compiler will complain.
     * 
     * @param options SAS system options
     */
    public void setSystemOptions(String options);

    /**
     * Returns a boolean stating if metadata macro variables need to be pushed
     * throughout the job.
     * 
     * @return <code>true</code> if metadata macro variables are set to job as a
     * whole, <code>false</code> otherwise
     */
    public boolean isGeneratingMetadataMacroVariables();

    /**
     * Sets the metadata macro variable generation throughout the job and all
     * the children transforms
     * 
     * @param generate <code>true</code> will set the metadata macrovar
     * generation and push it to all of the transforms, <code>false</code>
     * otherwise
     */
    public void setGenerateMetadataMacroVariables(boolean generate);

    /**
     * Returns a boolean stating if code for parallel code support should be
     * generated in the job as a whole
     * 
     * @return <code>true</code> if parallel code generation is set to job as a
     * whole, <code>false</code> otherwise
     */
    public boolean isGeneratingParallelMacros();

    /**
     * Sets the parallel macros code generation for the entire job to the value
     * provided as an argument
     * 
     * @param generate value of the parallel macros code generation
     */
    public void setGenerateParallelMacros(boolean generate);

    /**
     * Returns a boolean stating if code for status handling last style is
     * generated or standard
     * 
     * @return <code>true</code> if status handling last is to be generated,
     * <code>false</code> otherwise
     */
    public boolean isGeneratingStatusHandlingLast();

    /**
     * Sets the status handling last attribute of the job to the specified style
     * 
     * @param generate boolean value to set the style, <code>true</code> will set
     * style to status handling last, <code>false</code> will set to the usual
     * one
     */
    public void setGenerateStatusHandlingLast(boolean generate);

    /**
     * Returns whether the generated code for this job should add the property
     * <b>setProcessOptionOverrides="TRUE"</b> that will use the NLS dateformat
     * to use for the generated dateformat for datetime constants. What this
     * does is making use of the NLS setup in the SAS configuration of a
     * production system when generating dates and times for constants, rather
     * than all that depend on the involved machines when generating with the
     * Enterprise ETL modeler.
     * 
     * @return <code>true</code> if this job code will be using
     * setProcessOptionOverrides property, <code>false</code> otherwise
     */
    public boolean isUsingNLSDateFormat();

    /**
     * Sets whether the generated code should use a setProcessOptionOverrides
     * property, which will use the NLS dateformat to use for the generated
     * dateformat for datetime constants. What this does is makes use of the NLS
     * setup in the SAS configuration of a production system when generating
     * dates and times for constants, rather than all that depend on the
     * involved machines when generating with the Enterprise ETL modeler.
     * 
     * @param useNLSDate <code>true</code> will use the setProcessOptionOverrides
     * property, <code>false</code> will turn off this functionality when
     * generating constants for dateformats
     */
    public void setUseNLSDateFormat(boolean useNLSDate);

    /**
     * Returns whether the tables in the alternate temporary library will be
     * deleted after job execution.
     * 
     * @return <code>true</code> if this job will delete tables in the alternate
     * temporary library, <code>false</code> otherwise.
     */
    public boolean isDeletingAlternateTemporaryTables();

    /**
     * Sets whether the generated job code will delete the temporary library
     * after the job execution.
     * 
     * @param deleteAlternateTemporaryTables
     *        <code>true</code> will delete temporary tables in the alternate
     * temporary library, <code>false</code> will not.
     */
    public void setDeleteAlternateTemporaryTables(boolean deleteAlternateTemporaryTables);

    /**
     * Returns the library where the checkpoint state tables will be stored and
     * then read from on later runs if using restart or checkpoints.
     * 
     * @return library where the checkpoint state tables will be stored and then
     * read from on later runs if using restart or checkpoints
     */
    public ILibrary getCheckpointStateLibrary();

    /**
     * Sets the location where the checkpoint state tables will be stored and
     * then read from on later runs if using restart or checkpoints.
     * 
     * @param lib
     */
    public void setCheckpointStateLibrary(ILibrary lib);

    /**
     * Add a task to a list on this job to not generate code for. This is mainly
     * for when the transform needs to be included in checkpoints, but the
     * transforms are run concurrently in some manner and may have code that
     * needs to execute in a specific order as specified by the user.
     * 
     * @param transform
     */
    public void addTransformsToSkipCodeGeneration(ITransform transform);

    /**
     * Remove any ordered objects that have specified code generation called out
     * explicitly.
     */
    public void clearTransformsToSkipCodeGeneration();

    /**
     * Get states if the job status generation is enabled, its basically
     * enabled.
     * 
     * @return
     */
    public boolean isSendJobStatusEnabled();

    /**
     * Generates the Pre Job Code for this job.
     * 
     * @param environment Code generator
     * @return Code segment that contains this job's pre job code.
     * @throws CodegenException The CodegenException thrown
     * @throws MdException The MdException thrown
     * @throws RemoteException The RemoteException thrown
     * @throws BadServerDefinitionException The BadServerDefinitionException
     * thrown
     * @throws BadLibraryDefinitionException The BadLibraryDefinitionException
     * thrown
     * @throws ServerException The ServerException thrown
     */
    public ICodeSegment getPreJobCode(ICodeGenerationEnvironment environment) throws CodegenException, MdException,
            RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    /**
     * Generates the Post Job Code for this job.
     * 
     * @param environment Code generator
     * @return Code segment that contains this job's post job code.
     * @throws CodegenException The CodegenException thrown
     * @throws MdException The MdException thrown
     * @throws RemoteException The RemoteException thrown
     * @throws BadServerDefinitionException The BadServerDefinitionException
     * thrown
     * @throws BadLibraryDefinitionException The BadLibraryDefinitionException
     * thrown
     * @throws ServerException The ServerException thrown
     */
    public ICodeSegment getPostJobCode(ICodeGenerationEnvironment environment) throws CodegenException, MdException,
            RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    /**
     * Returns new code segment which contains the macro variables for status
     * reporting.
     * 
     * @param segment The addition to code to which the job id macrovars and
     * afterwards %include is added
     * @param isZOS determine what method to use for referencing job id var.
     * @return ICodeSegment - with job id macrovars in it
     */
    public ICodeSegment getJobIdMacrovarCode(ICodeSegment segment, boolean isZOS);

    /**
     * Returns new code segment which contains the code to get job id info. This
     * is used for non-zos only. Used in job step and outside of individual job
     * generation.
     * 
     * @param existingSegment The addition to code to which the job id info is
     * added
     * @param jobIdMacrovar The macro variable holding the job id
     * @param addCommandCode Set true if command code block desired, false
     * otherwise
     * @return ICodeSegment - with job id run info in it
     */
    public ICodeSegment getJobIdSyslputCode(ICodeSegment existingSegment, String jobIdMacrovar, boolean addCommandCode);

    /**
     * Indicates if the job is set to disable checkpoints on all ordered
     * transforms.
     * 
     * @return Returns true that all checkpoints are disabled on all ordered
     * transforms, false otherwise
     */
    public boolean isDisableCheckpoints();

    /**
     * Sets all ordered transforms to disable checkpoints.
     * 
     * @param disable true will disable checkpoints on all ordered transforms
     */
    public void setDisableCheckpoints(boolean disable);

    /**
     * Returns the logical library object for the alternate temporary storage.
     * 
     * @return the alternate temp lib ILibrary object
     */
    public ILibrary getAlternateTemporaryLibrary();

    /**
     * Sets the alternate temporary library object for the job, used in
     * checkpoint/restart.
     * 
     * @param alternateTempLib - ILibrary object
     */
    public void setAlternateTemporaryLibrary(ILibrary alternateTempLib);

    /**
     * Checks for the checkpoint library, set to job.
     * 
     * @return true if it is set
     */
    public boolean isCPRJobSetupComplete();

    /**
     * Loops through all top level children, both transforms and flows. Find all
     * checkpoints (whether its checkpoint on error or checkpoint on failure) on
     * anything other than import or export and if there is one found with mode
     * populate, then return as the job needs the define engine transformation
     * needs code generated to gather up the job transformation names to get
     * written out to orchestration metadata. Throughout the run we need a place
     * to hold the mode info name, which is sure to be exported (as opposed to
     * created code time)
     * 
     * @return true if any children have checkpoints with populate mode, false
     * if none found.
     */
    public boolean isCPRJobCodeNeeded();

    /**
     * Gets a combined job predicate evaluating all the ports if they are
     * restartable or not. All ports have to be restartable as if one port is
     * not, we cannot restart.
     * 
     * @return
     */
    public boolean isCPRJobCodeNeeded(boolean includeOuterJobChildren);

    /**
     * Returns setup code for this job's checkpoint/restart functionality
     * segment is appended with new code and returned.
     * 
     * @param environment code generation environment that has state facilities.
     * @param CPRJobLib the library to create the temporary Orchestration step
     * tables on
     * @return segment with new code block inserted on it.
     * @throws MdException The MdException thrown
     * @throws RemoteException The RemoteException thrown
     * @throws BadLibraryDefinitionException The
     * BadLibraryDefinitionException thrown
     * @throws BadServerDefinitionException The
     * BadServerDefinitionException thrown
     * @throws CodegenException The CodegenException thrown
     * @throws ServerException The ServerException thrown
     */
    public ICodeSegment getRestartPendingCode(ICodeGenerationEnvironment environment, String CPRJobLib)
            throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException;

    /**
     * Gets the codesegments for all transforms, since the code generation is no
     * longer interleaved between the code blocks, make sure this is done as a
     * single pass once.
     * 
     * @param environment
     * @param transforms
     * @return array of segments, for each transform passed in that can have
     * code gen'd for it
     * @throws CodegenException
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws ServerException
     */
    public ICodeSegment[] getTransformCodeSegments(ICodeGenerationEnvironment environment, ITransform[] transforms)
            throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException;

}
