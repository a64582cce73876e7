/*
 * Models a data-integration job as an editable, persistable object and turns it into SAS macro
 * code. The job holds all its transform steps, a separate control-order list that is a subset of
 * them, data-object and virtual port lists, a user-written code container, a set of option flags
 * and a lazily built options prompt model. Each undo-aware setter records an undoable edit and
 * fires a model-changed event. The prompt model's listeners copy those events into prompt values,
 * and copy prompt edits back through the same setters. loadFromOMR and saveToOMR move the steps,
 * the control order and the options to and from one Job metadata object and its single
 * TransformationActivity. getCompleteCode and getCodeSegments emit a header, the body
 * (control-ordered transforms first, then the rest, or the user-written code instead) and a
 * footer, as one segment or as a list of segments.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IFilter;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IFolder;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.AbstractPrimaryModelList;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BasePromptModel;
import com.ralnoro.etl.models.prompts.impl.BasePromptModelListener;
import com.ralnoro.etl.models.prompts.impl.BasePromptValueChangedListener;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Default implementation of IJob.<br>
 */
public class BaseJob extends AbstractPrePostCodeContainer implements IJob 
{
	/**
	 * Name of the custom metadata list that holds the control order. saveToOMR writes the ordered
	 * transforms under it and loadFromOMR rebuilds m_lOrderedTransforms from it.
	 */
	private static final String CONTROL_ORDER_NAME = "ControlOrder";

	/**
	 * Keys inside the OPTIONS property set. Each is written by saveToOMR, read by loadFromOMR and
	 * mirrored by the prompt model. Apart from SystemOptions, their values are the YES or NO
	 * strings below.
	 */
	private static final String OPTIONS_PROPERTYSET = "OPTIONS";
	private static final String OPTION_USENLSDATEFORMAT = "USENLSDATEFORMAT";
	private static final String OPTION_SYSTEMOPTIONS = "SystemOptions";
	private static final String OPTION_METADATA_MACRO_VARIABLES = "MACROS";
	private static final String OPTION_PARALLEL_MACROS = "PARALLEL";
	private static final String OPTION_STATUS_HANDLINGLAST = "STATUSHANDLINGLAST";
	private static final String OPTION_MAPPING_WARNING = "GenerateMappingWarning";
	
	/**
	 * Stored forms of the boolean options. Loading tests YES.equals(value), so any stored value
	 * other than exactly YES reads as false.
	 */
	private static final String YES = "YES";	
	private static final String NO = "NO";	


	/**
	 * Option keys written through saveBooleanOptionToOMR and saveIntOptionToOMR rather than
	 * through the OPTIONS property set.
	 */
	private static final String COLLECT_DIAGNOSTICS = "CollectDiagnostics";
	private static final String COLLECT_STATISTICS = "CollectStatistics";
	private static final String COLLECT_TABLE_STATISTICS = "CollectTableStatistics";
	private static final String MAP_AUTOMATICALLY = "MapAutomatically";
	private static final String PROPAGATE_AUTOMATICALLY = "PropagateAutomatically";
	private static final String AUTOMATIC_PROPAGATION_DIRECTION = "AutomaticPropagationDirection";

	//	Prompt model for Options tab.
	private IPromptModel m_optionModel;

	/**
	 * All transformations in the job
	 */
	private ModelList m_lTransforms = new TransformsList();

	/**
	 * Ordered list of transforms in the job
	 */
	private ModelList m_lOrderedTransforms =
		new ModelList(
				this,
				new String[] {
						"Job:TransformAddedToExecutionOrder",
						"Job:TransformRemovedFromExecutionOrder" },
						0,
						ITransform.class);

	/**
	 * List of data objects referenced by transforms in this job.
	 */
	private ModelList m_lDataObjects =
		new ModelList(
				this,
				new String[] { "Job:DataObjectAdded", "Job:DataObjectRemoved" },
				2);

	/**
	 * List of data objects on virtual input ports to job
	 */
	private ModelList m_lInputJobPorts;

	/**
	 * List of data objects on virtual output ports of job
	 */
	private ModelList m_lOutputJobPorts;

	/**
	 * Flag indicating if this job should generate code or not
	 */
	private boolean m_bCodeGenerationEnabled;

	/**
	 * Flag indicating if this job should collect diagnostics.
	 */
	private boolean m_bCollectDiagnostics;

	/**
	 * Flag indicating if this job should collect statistics.
	 */
	private boolean m_bCollectStatistics;

	/**
	 * Flag indicating if this job should collect table statistics.
	 */
	private boolean m_bCollectTableStatistics;

	/**
	 * Flag indicating if this job should automatically map (generate on empty source)
	 * columns on all newly added transformations by default.
	 */
	private boolean m_bMapAutomatically;

	/**
	 * Flag indicating if this job should automatically propgate refactorings through
	 * the job.
	 */
	private boolean m_bPropagateAutomatically;

	/**
	 * Flag indicating the direction refactoring propagation should travel 
	 */
	private int m_eAutomaticPropagationDirection;

	/**
	 * Object ID for the transformation activity object.  The same
	 * transformation activity object is used for all transformations 
	 * in the job, so we don't need an object for each one.
	 */
	private String m_sActivityID;

	/**
	 * User-written code
	 */
	private IUserWrittenCodeContainer m_codeUserWritten;

	/**
	 * System options passed to job.
	 */
	private String m_sSystemOptions;

	/**
	 * Flag indicating if job ID macro variables should be generated.
	 */
	private boolean m_bGenerateMetadataMacroVariables;

	/**
	 * Flag indicating if parallel job macros should be generated.
	 */
	private boolean m_bGenerateParallelMacros;

	/**
	 * Flag indicating status handling code is generated after the post-process code.
	 */
	private boolean m_bGenerateStatusHandlingLast;

	/**
	 * Flag indicating NLS formats should be generated.
	 */
	private boolean m_bUseNLSDateFormat;

	/**
	 * The server that this job is run on.
	 */
	private IServer m_executionServer;

	/**
	 * Flag controlling whether the DIS Upgade header and footers Should be Generated
	 */
	private boolean m_bGenerateDISHeaderAndFooters;

	/**
	 * Transforms to leave out of code generation. getBodyCode and getCodeSegments clear the list
	 * before their loop, so only entries added while that loop is running, for example by a
	 * transform's own code generation, take effect.
	 */
	private List m_lTransformsToSkip;
	
	/**
	 * Whether the mapping-truncation warning is generated. It defaults to true and is persisted
	 * under GenerateMappingWarning as YES or NO.
	 */
	private boolean m_bWarningOnMapping;
	//	List of IDs of objects that were cleaned-up during the last load from
	//	OMR.
	private List m_lCleanedUpObjects;
	/**
	 * Constructor.
	 */
	public BaseJob(String sID, IModel model) {
		super(sID, model);
		// The filter admits only IDataObject instances that are not IWorkTable, so work tables
		// never enter the referenced-data list.
		m_lDataObjects.setAddFilter(new DataObjectsAddFilter());

		m_lInputJobPorts =
			new ModelList(
					this,
					new String[] { "Job:InputJobPortAdded", "Job:InputJobPortRemoved" },
					0,
					IDataObject.class);
		m_lOutputJobPorts =
			new ModelList(
					this,
					new String[] { "Job:OutputJobPortAdded", "Job:OutputJobPortRemoved" },
					0,
					IDataObject.class);

		// New jobs generate code; loadFromOMR later overrides this from the stored isActive value.
		m_bCodeGenerationEnabled = true;

		m_lCleanedUpObjects = new ArrayList();

		m_lTransformsToSkip = new ArrayList();

		// Define all the condition action set tempaltes that we use for this object

		createConditionActionSetTemplates();

		// Set default option values
		m_bUseNLSDateFormat = true;
		// Must stay non-null, because setSystemOptions compares by calling equals on the current
		// value.
		m_sSystemOptions = "";
		m_bGenerateMetadataMacroVariables = true;
		m_bGenerateParallelMacros = false;
		m_bGenerateStatusHandlingLast = true;
		m_bWarningOnMapping = true;

		// Zero is one of the two directions, 0 and 1, that setAutomaticPropagationDirection
		// accepts.
		m_eAutomaticPropagationDirection = 0;

		// The user-written code helper comes from the model's object factory and is tied to this
		// job through its ID and the Job OMR type, so it saves and loads beside the job.
		m_codeUserWritten = model.getObjectFactory().createUserWrittenHelper(this);
		m_codeUserWritten.setContainerId(sID);
		m_codeUserWritten.setContainerOMRType(getOMRType());
		m_codeUserWritten.setActiveFlagLocation(0x02);

		m_bGenerateDISHeaderAndFooters = true;

		// Load the option model now so it is available when somebody asks for it
		try {
			// Builds the prompt model eagerly. Each failure is only logged at debug level, so
			// construction still succeeds with m_optionModel left null, and a later getOptionModel
			// call tries again.
			getOptionModel();
		}catch (FileNotFoundException fnfExc)
		{
			ModelLogger.getDefaultLogger().debug("FileNotFoundException", fnfExc);
		}
		catch (RemoteException reExc)
		{
			ModelLogger.getDefaultLogger().debug("RemoteException", reExc);
		}
		catch (ServiceException seExc)
		{
			ModelLogger.getDefaultLogger().debug("ServiceException", seExc);
		}
		catch (ServerConnectionException scExc)
		{
			ModelLogger.getDefaultLogger().debug("ServerConnectionException", scExc);
		}
		catch (java.io.IOException ioException)
		{
			ModelLogger.getDefaultLogger().debug("IOException", ioException);
		}
		catch (javax.xml.parsers.ParserConfigurationException pcException)
		{
			ModelLogger.getDefaultLogger().debug("ParserConfigurationException", pcException);
		}
		catch (org.xml.sax.SAXException saxEx)
		{
			ModelLogger.getDefaultLogger().debug("SAXException", saxEx);
		}
		catch (MdException mdEx)
		{
			ModelLogger.getDefaultLogger().debug("MdException", mdEx);
		}
	}
	/**
	 * Gets the list of objects that were cleaned up, and thus may require
	 * further cleanup.
	 */
	public List getCleanedUpObjects()
	{
		// Returns the live list. loadFromOMR adds to it, and callers may read or extend it.
		return m_lCleanedUpObjects;
	}
	/**
	 * Array of transformations in this job.
	 */
	public ITransform[] getTransforms()
	{
		// Returns a snapshot array. Unlike getTransformsList, later list changes do not show in
		// it.
		return (ITransform[]) m_lTransforms.toArray(new ITransform[m_lTransforms.size()]);
	}

	public List getTransformsList()
	{
		return m_lTransforms;
	}

	/**
	 * Array of transformations in the proper order.
	 */
	public ITransform[] getControlOrderedTransforms()
	{
		return (ITransform[]) m_lOrderedTransforms.toArray(
				new ITransform[m_lOrderedTransforms.size()]);
	}
   /**
    * Returns every transform, with the control-ordered ones first in their set order and the rest
    * after them in list order. It relies on the control order being a subset of all transforms,
    * which TransformsList.preRemove keeps on removal. For example, transforms [A,B,C] with control
    * order [C,A] give [C,A,B].
    */
   public ITransform[] getControlOrderedTransformsAndOthers()
   {
	   ITransform[] aTransforms = new ITransform[m_lTransforms.size()];
	   // Fills the first slots of the array sized to all transforms; the remaining slots are
	   // overwritten by the loop below.
	   m_lOrderedTransforms.toArray(aTransforms);
	   int iTransform;
	   int iInsert = m_lOrderedTransforms.size();
	   ITransform xfm;
	   for (iTransform = 0; iTransform < m_lTransforms.size(); iTransform++)
	   {
		   xfm = (ITransform)m_lTransforms.get(iTransform);
		   if (!m_lOrderedTransforms.contains(xfm))
		   {
			   aTransforms[iInsert++] = xfm;
		   }
	   }
	   return aTransforms;
   }

	public List getControlOrderedTransformsList()
	{
		return m_lOrderedTransforms;
	}

	/**
	 * Appends each transform missing from the control order to its end. The additions form one
	 * compound undoable, so a single undo removes all of them; the finally block closes it even if
	 * an add throws.
	 */
	public void addAllUnorderedTransformsToControlOrder()
	{
		startCompoundUndoable();
		try
		{
			ITransform xfm;
			for (int iTransform = 0; iTransform < m_lTransforms.size(); iTransform++)
			{
				xfm = (ITransform) m_lTransforms.get(iTransform);
				if (!m_lOrderedTransforms.contains(xfm))
				{
					m_lOrderedTransforms.add(xfm);
				}
			}
		}finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Disposes the prompt model, if one was created, before the base class cleans up.
	 */
	public void dispose()
	{
		if (m_optionModel !=null)
		{
			m_optionModel.dispose();
		}
		super.dispose();
	}
	/**
	 * Gets prompt model for option tab.
	 */
	public final IPromptModel getOptionModel()
	throws 
	java.io.IOException,
	javax.xml.parsers.ParserConfigurationException,
	org.xml.sax.SAXException,
	FileNotFoundException,
	RemoteException,
	MdException,
	ServiceException,
    ServerConnectionException
    {
		// Creates the model on first use, including after a constructor attempt failed.
		if (m_optionModel==null)
		{
			m_optionModel = createOptionModel();

		}

		// Refreshes the prompt values from the job on every call, so callers always receive
		// current settings.
		m_optionModel.updateModelValues();

		return m_optionModel;
	}

	// ================================================================================
	// Condition Action Sets
	// --------------------------------------------------------------------------------

	protected void createConditionActionSetTemplates()
	{
		// Registers the unique IDs of the condition-action sets a job supports.
		// isSendJobStatusEnabled later looks for DIS_SETJOBSTATUS among the sets actually
		// attached.
		getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETJOBSTATUS");
	}


	protected IPromptModel createOptionModel()
	throws 
	java.io.IOException,
	javax.xml.parsers.ParserConfigurationException,
	org.xml.sax.SAXException,
	FileNotFoundException,
	RemoteException,
	MdException,
	ServiceException,
    ServerConnectionException
    {
		// Subclasses may override this to supply a different options prompt model; getOptionModel
		// calls it once.
		return new cJobOptionModel(getModel(), this);
	}

	public boolean isGenerateDISHeaderAndFooters() {
		return m_bGenerateDISHeaderAndFooters;
	}


	/**
	 * Changing this flag also enables or disables the pre- and post-process code to match it. An
	 * unchanged value returns early, so no undo edit or event is produced.
	 */
	public void setGenerateDISHeaderAndFooters(boolean generateHeaderFooters) {
		if (m_bGenerateDISHeaderAndFooters == generateHeaderFooters)
			return;

		// The undo edit captures the old and new values before the field changes. The other
		// undo-aware setters follow the same order.
		if (isUndoSupported())
			undoableEditHappened(new SetGenerateDISHeaderAndFooters(m_bGenerateDISHeaderAndFooters, generateHeaderFooters));

		m_bGenerateDISHeaderAndFooters = generateHeaderFooters;

		// Update the Pre / Post Process Segments based on the state of the header / footer option
		setPreProcessEnabled(
				m_bGenerateDISHeaderAndFooters);
		setPostProcessEnabled(
				m_bGenerateDISHeaderAndFooters);

		fireModelChangedEvent("ICodeGenerator:GenerateDISHeaderAndFootersChanged", null);
	}

	/**
	 * Array of data objects on virtual input ports of this job
	 */
	public IDataObject[] getInputJobPorts()
	{
		return (IDataObject[]) m_lInputJobPorts.toArray(
				new IDataObject[m_lInputJobPorts.size()]);
	}

	/**
	 * Array of data objects on virtual output ports of this job
	 */
	public IDataObject[] getOutputJobPorts()
	{
		return (IDataObject[]) m_lOutputJobPorts.toArray(
				new IDataObject[m_lOutputJobPorts.size()]);
	}

	/**
	 * List of input data objects on virtual ports of this job.
	 */
	public List getInputJobPortsList()
	{
		return m_lInputJobPorts;
	}

	/**
	 * List of output data objects on virtual ports of this job.
	 */
	public List getOutputJobPortsList()
	{
		return m_lOutputJobPorts;
	}

	/**
	 * Sets the default mapping option for a job.
	 */
	public void setMapAutomatically(boolean bMapAutomatically)
	{
		// Returns early when the value is unchanged, so repeated sets record no undo edits and
		// fire no events; the other setters share this guard.
		if (m_bMapAutomatically == bMapAutomatically)
			return;

		if (isUndoSupported())
			undoableEditHappened(
					new SetMapAutomaticallyUndoable(m_bMapAutomatically, bMapAutomatically));

		m_bMapAutomatically = bMapAutomatically;
		fireModelChangedEvent("IJob:MapAutomaticallyChanged", null);
	}

	/**
	 * Gets the default mapping option for a job.
	 */
	public boolean isMappingAutomatically()
	{
		return m_bMapAutomatically;
	}

	/**
	 * Enables or disables refactoring propagation through a job.
	 */
	public void setPropagateAutomatically(boolean bPropagateAutomatically)
	{
		if (m_bPropagateAutomatically == bPropagateAutomatically)
			return;

		if (isUndoSupported())
			undoableEditHappened(
					new SetPropagateAutomaticallyUndoable(
							m_bPropagateAutomatically,
							bPropagateAutomatically));

		m_bPropagateAutomatically = bPropagateAutomatically;
		fireModelChangedEvent("IJob:PropagateAutomaticallyChanged", null);


	}

	/**
	 * Determines if refactoring propagation through a job has been enabled.
	 */
	public boolean isPropagatingAutomatically()
	{
		return m_bPropagateAutomatically;
	}

	/**
	 * Sets the direction of refactoring changes that should automatically be propagated
	 * through the job.
	 */
	public void setAutomaticPropagationDirection(int eDirection)
	{
		// The equality check runs first, so the current value is accepted without the range check.
		// Any value other than 0 or 1 then throws before undo or state change.
		if (m_eAutomaticPropagationDirection == eDirection)
			return;

		if (eDirection != 0 && eDirection != 1)
		{
			throw new IllegalArgumentException("Invalid value for automatic propagation direction");
		}
		if (isUndoSupported())
		{
			undoableEditHappened(
					new SetAutomaticPropagationDirectionUndoable(
							m_eAutomaticPropagationDirection,
							eDirection));
		}
		m_eAutomaticPropagationDirection = eDirection;
		// The event name uses a dot separator, unlike the colon used by the other setters, so
		// listeners must match this exact string.
		fireModelChangedEvent("IJob.AutomaticPropagationDirectionChanged", null);
	}

	/**
	 * Gets the direction of refactoring changes that should be propagated through
	 * the job.
	 */
	public int getAutomaticPropagationDirection()
	{
		return m_eAutomaticPropagationDirection;
	}

	/**
	 * Sets the flag indicating whether the job should collect 
	 * extended job diagnostic information.
	 */
	public void setCollectDiagnostics(boolean bCollectDiagnostics)
	{
		if (m_bCollectDiagnostics == bCollectDiagnostics)
			return;

		if (isUndoSupported())
			undoableEditHappened(
					new SetCollectDiagnosticsUndoable(m_bCollectDiagnostics, bCollectDiagnostics));

		m_bCollectDiagnostics = bCollectDiagnostics;
		fireModelChangedEvent("IJob:CollectDiagnosticsChanged", null);
	}

	/**
	 * Gets the flag indicating whether the job should collect 
	 * extended job diagnostic information.
	 */
	public boolean isCollectingDiagnostics()
	{
		return m_bCollectDiagnostics;
	}

	/**
	 * Sets the flag indicating whether the job should collect statistics.
	 */
	public void setCollectStatistics(boolean bCollectStatistics)
	{
		// Turning statistics off first turns table statistics off, keeping the rule that table
		// statistics can be on only while statistics are on. Both changes share one compound
		// undoable, so one undo reverts both.
		if (m_bCollectStatistics == bCollectStatistics)
			return;

		startCompoundUndoable();

		try
		{
			if (!bCollectStatistics)
				setCollectTableStatistics(false);

			if (isUndoSupported())
				undoableEditHappened(
						new SetCollectStatisticsUndoable(m_bCollectStatistics, bCollectStatistics));

			m_bCollectStatistics = bCollectStatistics;
			fireModelChangedEvent("IJob:CollectStatisticsChanged", null);
		}finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * Gets the flag indicating whether the job should collect statistics.
	 */
	public boolean isCollectingStatistics()
	{
		return m_bCollectStatistics;
	}

	/**
	 * Sets the flag indicating whether the job should collect statistics on the tables
	 * used in processing.
	 */
	public void setCollectTableStatistics(boolean bCollectTableStatistics)
	{
		if (m_bCollectTableStatistics == bCollectTableStatistics)
			return;

		// Rejects turning table statistics on while statistics are off. Turning it off is always
		// allowed.
		if (!m_bCollectStatistics && bCollectTableStatistics)
			throw new IllegalStateException(
			"Collecting statistics must be true before collect table statistics can be made true");

		if (isUndoSupported())
			undoableEditHappened(
					new SetCollectTableStatisticsUndoable(
							m_bCollectTableStatistics,
							bCollectTableStatistics));

		m_bCollectTableStatistics = bCollectTableStatistics;
		fireModelChangedEvent("IJob:CollectTableStatisticsChanged", null);

	}

	/**
	 * Gets the flag indicating whether the job should collect statistics on the tables
	 * used in processing.
	 */
	public boolean isCollectingTableStatistics()
	{
		return m_bCollectTableStatistics;
	}

	/**
	 * Gets the flag indicating whether the job status reports should be sent on job completion
	 */
	public boolean isSendJobStatusEnabled() {
		// True only when an attached condition-action set has the unique identifier
		// DIS_SETJOBSTATUS; an empty set array gives false.
		IConditionActionSet[] conditionActions = getConditionActionSets();
		for (int i = 0; i < conditionActions.length; i++) {
			if ( "DIS_SETJOBSTATUS".equals(conditionActions[i].getUniqueIdentifier()) )
				return true;
		}

		return false;
	}

	/**
	 * Array of data objects referenced in this job.
	 */

	public IDataObject[] getDataObjects()
	{
		return (IDataObject[]) m_lDataObjects.toArray(
				new IDataObject[m_lDataObjects.size()]);
	}

	/**
	 * Get the list of data objects for this job
	 *
	 * This list is the data objects from the Job Metadata Object in the metadata
	 *
	 * @return The list of data objects for this job
	 */
	public List getDataObjectsList()
	{
		return m_lDataObjects;
	}
	public IServer getExecutionServer()
	{
		return m_executionServer;
	}

	public void setExecutionServer(IServer server)
	{
		// Compares by reference. A null server is allowed and makes getServerForStep fall back to
		// its default.
		if (m_executionServer ==server)
		{
			return;
		}
		if (isUndoSupported())
		{
			undoableEditHappened(
					new SetExecutionServerUndoable(
							m_executionServer,
							server));
		}
		m_executionServer = server;
		fireModelChangedEvent("IJob:ExecutionServerChanged",
				m_executionServer);
	}

	/**
	 * Gets the system options generated at the start of the job.
	 */
	public String getSystemOptions()
	{
		return m_sSystemOptions;
	}

	/**
	 * Sets the system options generated at the start of the job.
	 */
	public void setSystemOptions(String systemOptions)
	{
		// An equal string returns early. Otherwise the new value is stored as given.
		if (m_sSystemOptions.equals(systemOptions))
			return;

		if (isUndoSupported())
			undoableEditHappened(
					new SystemOptionsUndoable(m_sSystemOptions, systemOptions));

		m_sSystemOptions = systemOptions;
		fireModelChangedEvent("IJob:SystemOptionsChanged", null);
	}

	public boolean isGeneratingMetadataMacroVariables()
	{
		return m_bGenerateMetadataMacroVariables;
	}

	public void setGenerateMetadataMacroVariables(boolean metadataMacroVariables)
	{
		if (m_bGenerateMetadataMacroVariables == metadataMacroVariables)
			return;

		if (isUndoSupported())
			undoableEditHappened(
					new GenerateJobMacrosUndoable(
							m_bGenerateMetadataMacroVariables,
							metadataMacroVariables));

		m_bGenerateMetadataMacroVariables = metadataMacroVariables;
		fireModelChangedEvent("IJob:GenerateMetadataMacroVariablesChanged", null);
	}

	/**
	 * Get the value for generating PARALLEL macros.
	 */
	public boolean isGeneratingParallelMacros()
	{
		return m_bGenerateParallelMacros;
	}

	/**
	 * Set the value for generating PARALLEL macros.
	 */
	public void setGenerateParallelMacros(boolean bGenerateParallelMacros)
	{
		if (m_bGenerateParallelMacros == bGenerateParallelMacros)
			return;

		if (isUndoSupported())
			undoableEditHappened(
					new GenerateParallelMacrosUndoable(
							m_bGenerateParallelMacros,
							bGenerateParallelMacros));

		m_bGenerateParallelMacros = bGenerateParallelMacros;
		fireModelChangedEvent("IJob:GenerateParallelMacrosChanged", null);
	}

	/**
	 * Gets whether status handling code is generated after the post-process code.
	 */
	public boolean isGeneratingStatusHandlingLast()
	{
		return m_bGenerateStatusHandlingLast;
	}

	/**
	 * Sets whether status handling code is generated after the post-process code.
	 */
	public void setGenerateStatusHandlingLast(boolean generateStatusHandlingLast)
	{
		if (m_bGenerateStatusHandlingLast == generateStatusHandlingLast)
			return;

		if (isUndoSupported())
			undoableEditHappened(
					new GenerateStatusHandlingLastUndoable(
							m_bGenerateStatusHandlingLast,
							generateStatusHandlingLast));

		m_bGenerateStatusHandlingLast = generateStatusHandlingLast;
		fireModelChangedEvent("IJob:GenerateStatusHandlingLastChanged", null);
	}

	/**
	 * Gets the value for the SAS warning on mapping truncation
	 */
	public boolean isGenerateWarningOnMapping()
	{
		return m_bWarningOnMapping;
	}

	/**
	 * Sets the value for the SAS warning on mapping truncation
	 */
	public void setGenerateWarningOnMapping(boolean bWarningOnMapping)
	{
		if (m_bWarningOnMapping == bWarningOnMapping)
			return;

		if (isUndoSupported())
			undoableEditHappened(
					new SetWarningOnMappingTruncationUndoable(
							m_bWarningOnMapping,
							bWarningOnMapping));

		m_bWarningOnMapping = bWarningOnMapping;
		fireModelChangedEvent("IJob:WarningOnMappingChanged", null);
	}

	/**
	 * Gets the flag indicating if generated code should use current NLS
	 * date formats when generating literals and default values.
	 */
	public boolean isUsingNLSDateFormat()
	{
		return m_bUseNLSDateFormat;
	}

	/**
	 * Sets the flag indicating if generated code should use current NLS date
	 * formats when generating literals and default values.
	 */
	public void setUseNLSDateFormat(boolean bUseNLSDateFormat)
	{
		if (m_bUseNLSDateFormat == bUseNLSDateFormat)
			return;

		if (isUndoSupported())
		{
			undoableEditHappened(
					new SetUseNLSDateUndoable(m_bUseNLSDateFormat, bUseNLSDateFormat));
		}

		m_bUseNLSDateFormat = bUseNLSDateFormat;
		fireModelChangedEvent("IJob:UseNLSDateChanged", null);
	}


	public boolean isUsingUserWrittenCode()
	{
		// Delegates to the user-written code container. When it is active, getBodyCode emits that
		// code instead of the transforms.
		return m_codeUserWritten.isActive();
	}

	public void setUseUserWrittenCode(boolean bUseUserWrittenCode)
	{
		m_codeUserWritten.setIsActive(bUseUserWrittenCode);
	}
	/**
	 * Records a SetCleanUpRequiredUndoable even when undo support is off, by switching support on
	 * for that one call and then restoring the previous setting. The edit itself changes no state.
	 */
	private void setCleanUpRequired()
	{
		// turn on undo support, then set the object as needed cleaning up, then
		// turn off undo support.
		boolean bSupported = isUndoSupported();
		getModel().setUndoSupported(true);
		undoableEditHappened(new SetCleanUpRequiredUndoable());
		getModel().setUndoSupported(bSupported);
	}
	public IUserWrittenCodeContainer getUserWrittenCode()
	{
		return m_codeUserWritten;
	}

	public void setUserWrittenCode(ICodeSource code)
	{
		m_codeUserWritten.setUserWrittenSourceCode(code);
	}

	public void deleteFromOMR(OMRAdapter omr)
	throws MdException,
	RemoteException
	{
		// A job that was never saved has nothing in the metadata to delete.
		if (isNew())
			return;

		// Deletes each transform, then the shared activity object and the user-written code, and
		// finally the job itself through the base class.
		for (int iTransform = 0; iTransform < m_lTransforms.size(); iTransform++)
		{
			((ITransform) m_lTransforms.get(iTransform)).deleteFromOMR(omr);
		}

		if (m_sActivityID != null)
		{
			omr.deleteOMRObject(m_sActivityID, "TransformationActivity");
		}

		m_codeUserWritten.deleteFromOMR(omr);

		super.deleteFromOMR(omr);
	}

	public void saveToOMR(OMRAdapter omr)
	throws MdException,
	RemoteException
	{
		// Nothing is written unless isChanged finds a change in the job, a transform, the
		// user-written code or one of the lists.
		if (!isChanged())
			return;

		super.saveToOMR(omr);

		// The activity ID is created once and reused on later saves, so every save updates the
		// same activity object.
		if (m_sActivityID==null)
		{
			m_sActivityID = createIDForNewObject();
		}

		Job mdoJob = (Job) omr.acquireOMRObject(this);
		// isActive is stored as 1 or 0; loadFromOMR treats only 1 as enabled.
		mdoJob.setIsActive(isCodeGenerationEnabled() ? 1 : 0);

		m_codeUserWritten.saveToOMR(omr);

		TransformationActivity mdoTA =
			(TransformationActivity) omr.acquireOMRObject(
					m_sActivityID,
					"TransformationActivity");
		mdoTA.setName("New Transformation Activity");

		// Clearing and then adding leaves the job with exactly one activity in the metadata after
		// each save.
		List lActivities = mdoJob.getJobActivities(false);
		lActivities.clear();
		lActivities.add(mdoTA);

		// The step list is rebuilt from m_lTransforms in list order. Each transform is saved
		// before its metadata object is fetched and attached as a step.
		List lSteps = mdoTA.getSteps(false);
		lSteps.clear();

		ITransform transform;
		for (int iTransform = 0; iTransform < m_lTransforms.size(); iTransform++)
		{
			transform = (ITransform) m_lTransforms.get(iTransform);
			transform.saveToOMR(omr);
			lSteps.add(omr.acquireOMRObject(transform));
		}

		// The referenced data objects are written as the activity's transformation targets, which
		// loadFromOMR reads back into the same list.
		m_lDataObjects.saveToOMR(omr, mdoTA.getTransformationTargets(false));

		// The control order is saved separately from the steps, so order and membership are stored
		// independently.
		saveCustomListToOMR(omr, CONTROL_ORDER_NAME, getControlOrderedTransforms());

		saveBooleanOptionToOMR(omr, COLLECT_DIAGNOSTICS, m_bCollectDiagnostics);
		saveBooleanOptionToOMR(omr, COLLECT_STATISTICS, m_bCollectStatistics);
		saveBooleanOptionToOMR(omr, COLLECT_TABLE_STATISTICS, m_bCollectTableStatistics);
		saveBooleanOptionToOMR(omr, MAP_AUTOMATICALLY, m_bMapAutomatically);
		saveBooleanOptionToOMR(omr, PROPAGATE_AUTOMATICALLY, m_bPropagateAutomatically);
		saveBooleanOptionToOMR(omr, "GenerateDISHeaderFooter", m_bGenerateDISHeaderAndFooters);
		saveIntOptionToOMR(
				omr,
				AUTOMATIC_PROPAGATION_DIRECTION,
				m_eAutomaticPropagationDirection);

		// Each option is written as a property of the OPTIONS set. Booleans become the YES or NO
		// strings.
		savePropertyToOMR(omr,
				OPTIONS_PROPERTYSET,
				OPTION_SYSTEMOPTIONS,
				"SystemOptions", "SystemOptions",
				getSystemOptions(),
				12, 2);
		savePropertyToOMR(omr,
				OPTIONS_PROPERTYSET,
				OPTION_METADATA_MACRO_VARIABLES,
				"MACROS", "MACROS",
				isGeneratingMetadataMacroVariables() ? YES : NO,
				12, 2);

		savePropertyToOMR(omr,
				OPTIONS_PROPERTYSET,
				OPTION_PARALLEL_MACROS,
				"PARALLEL", "PARALLEL",
				isGeneratingParallelMacros() ? YES : NO,
				12, 2);

		savePropertyToOMR(omr,
				OPTIONS_PROPERTYSET,
				OPTION_STATUS_HANDLINGLAST,
				"STATUSHANDLINGLAST", "STATUSHANDLINGLAST",
				isGeneratingStatusHandlingLast() ? YES : NO,
				12, 2);

		savePropertyToOMR(omr,
				OPTIONS_PROPERTYSET,
				OPTION_USENLSDATEFORMAT,
				"USENLSDATEFORMAT",
				"USENLSDATEFORMAT",
				isUsingNLSDateFormat() ? YES : NO,
				12, 2);

		savePropertyToOMR(omr,
				OPTIONS_PROPERTYSET,
				OPTION_MAPPING_WARNING,
				OPTION_MAPPING_WARNING,
				OPTION_MAPPING_WARNING,
				isGenerateWarningOnMapping() ? YES : NO,
				12, 2);
		// Saves the checkpoint, library and statistics settings after the older options.
		saveNewerJobSettingsToOMR(omr);
	}

	public boolean isChanged()
	{
		// Stops at the first change found: base state, then each transform, then user-written code
		// and the lists.
		if (super.isChanged())
			return true;

		ITransform transform;
		for (int iTransform = 0; iTransform < m_lTransforms.size(); iTransform++)
		{
			transform = (ITransform) m_lTransforms.get(iTransform);
			if (transform.isChanged())
				return true;
		}

		return m_codeUserWritten.isChanged()
		|| m_lDataObjects.isChanged()
		|| m_lOrderedTransforms.isChanged()
		|| m_lInputJobPorts.isChanged()
		|| m_lOutputJobPorts.isChanged();
	}

	public boolean isComplete()
	{
		if (!super.isComplete())
			return false;

		// The prompt model is checked only when it has been created; a null model does not make
		// the job incomplete.
		if ((m_optionModel !=null) &&  !m_optionModel.isComplete())
			return false;

		return true;
	}
	
	/**
	 * Requires the job to be complete and every transform with code generation enabled to be
	 * complete. A disabled transform is ignored even when incomplete.
	 */
	public boolean isCompleteAndSubcomponents()
	{
		if (!isComplete())
			return false;
		
		ITransform[] transforms = getControlOrderedTransformsAndOthers();
		for (int i = 0; i < transforms.length; i++)
		{
			if (!transforms[i].isComplete() && transforms[i].isCodeGenerationEnabled())
				return false;
		}
		
		return true;
	}

	public List getReasonsIncomplete()
	{
		List lReasons =  super.getReasonsIncomplete();

		if (m_optionModel != null)
		{
			lReasons.addAll(m_optionModel.getReasonsIncomplete());
		}
		return lReasons;
		
	}
	
	/**
	 * Adds the reasons of each incomplete, enabled transform, prefixed with its name. For example,
	 * a transform named Extract with the reason No target adds "Extract: No target".
	 */
	public List getReasonsIncompleteAndSubcomponents()
	{
		List lReasons = getReasonsIncomplete();
		ITransform[] transforms = getControlOrderedTransformsAndOthers();
		for (int i = 0; i < transforms.length; i++)
		{
			if (!transforms[i].isComplete() && transforms[i].isCodeGenerationEnabled())
			{
				List lTransReasons = transforms[i].getReasonsIncomplete();
				for (int j=0;j<lTransReasons.size();++j)
				{
					String reason = (String)lTransReasons.get(j);
					reason = transforms[i].getName().concat(": ".concat(reason));
					lReasons.add(reason);
				}
			}
		}
		return lReasons;
	}
	/**
	 * Remaps the activity ID and the user-written code's IDs along with the job's own, so saved
	 * references stay consistent after IDs change.
	 */
	public void updateIDs(Map mapIDs)
	{
		super.updateIDs(mapIDs);

		m_sActivityID = updateSubordinateID(m_sActivityID, mapIDs);
		m_codeUserWritten.updateIds(mapIDs);
	}

	public void loadFromOMR(OMRAdapter omr)
	throws MdException,
	RemoteException
	{
		super.loadFromOMR(omr);

		Job mdoJob = (Job) omr.acquireOMRObject(this);
		// Only a stored value of 1 enables code generation; any other value disables it.
		setCodeGenerationEnabled(mdoJob.getIsActive()==1);

		m_codeUserWritten.loadFromOMR(omr);

		ITransform transform;
		List lActivities = mdoJob.getJobActivities();
		TransformationActivity mdoActivity;
		// saveToOMR writes a single activity, but each stored activity is read here, and the
		// activity ID ends as the last one's.
		for (int iActivity = 0; iActivity < lActivities.size(); iActivity++)
		{
			mdoActivity = (TransformationActivity) lActivities.get(iActivity);
			m_sActivityID = mdoActivity.getFQID();

			m_lTransforms.loadFromOMR(omr, mdoActivity.getSteps());

			for (int iTransform = 0; iTransform < m_lTransforms.size(); iTransform++)
			{
				transform = (ITransform) m_lTransforms.get(iTransform);
				// A transform that needs clean-up is recorded by ID in the cleaned-up objects and
				// by name in the invalid steps, marked through an undoable edit, and then removed
				// from the job.
				if (transform.isCleanUpRequired())
				{
					// Since this object is getting cleaned up, put it into the cleaned up objects
					// collection.  Anyone using this object can check to see if such a thing exists
					// and if further pruning may be required.
					getCleanedUpObjects().add(transform.getID());
					m_lInvalidTransformationSteps.add(transform.getName());

					setCleanUpRequired();
					m_lTransforms.remove(transform);
					// Steps back one place, because removal shifts the next transform into the
					// current index. Removing index 1 of [A,B,C] leaves C at index 1, which the
					// next pass then checks.
					iTransform--;
				}
			}

			m_lDataObjects.loadFromOMR(omr, mdoActivity.getTransformationTargets());
		}

		// The control order is rebuilt from the stored custom list. Entries needing clean-up are
		// left out, so the control order stays a subset of the surviving transforms.
		m_lOrderedTransforms.clear();
		IPersistableObject[] aTransforms = loadCustomListFromOMR(omr, CONTROL_ORDER_NAME);
		for (int iTransform = 0; iTransform < aTransforms.length; iTransform++)
		{
			if ( ((ITransform)aTransforms[iTransform]).isCleanUpRequired() )
			{
				// When a skipped entry is one of the transforms just cleaned up, the job's own ID
				// is also added to the cleaned-up objects.
				if (getCleanedUpObjects().contains(aTransforms[iTransform].getID()))
				{
					getCleanedUpObjects().add(getID());
				}
			}
			else
			{
				m_lOrderedTransforms.add(aTransforms[iTransform]);
			}
		}
		// Options are applied through the setters, so they record undo edits and fire events.
		// Statistics is set before table statistics because setCollectTableStatistics refuses true
		// while statistics are off.
		setCollectDiagnostics(loadBooleanOptionFromOMR(omr, COLLECT_DIAGNOSTICS, false));
		setCollectStatistics(loadBooleanOptionFromOMR(omr, COLLECT_STATISTICS, true));
		setCollectTableStatistics(loadBooleanOptionFromOMR(omr, COLLECT_TABLE_STATISTICS, true));
		setMapAutomatically(loadBooleanOptionFromOMR(omr, MAP_AUTOMATICALLY, true));
		setPropagateAutomatically(loadBooleanOptionFromOMR(omr, PROPAGATE_AUTOMATICALLY, true));
		setGenerateDISHeaderAndFooters( loadBooleanOptionFromOMR(omr, "GenerateDISHeaderFooter", true) );
		// Passes the current direction as the default, so a missing stored value keeps it.
		setAutomaticPropagationDirection(
				loadIntOptionFromOMR(
						omr,
						AUTOMATIC_PROPAGATION_DIRECTION,
						m_eAutomaticPropagationDirection));

		setSystemOptions(loadPropertyFromOMR(omr, OPTIONS_PROPERTYSET,  OPTION_SYSTEMOPTIONS, "", 2));

		String sGenerateJobMacros =
			loadPropertyFromOMR(omr, OPTIONS_PROPERTYSET,OPTION_METADATA_MACRO_VARIABLES, NO, 2);
		// A missing key reads as NO here, although a new job defaults this option to true.
		setGenerateMetadataMacroVariables(YES.equals(sGenerateJobMacros));

		String sGenerateParallelMacros =
			loadPropertyFromOMR(
					omr,
					OPTIONS_PROPERTYSET,
					OPTION_PARALLEL_MACROS,
					NO, 2);
		setGenerateParallelMacros(YES.equals(sGenerateParallelMacros));

		String sGenerateStatusHandlingLast =
			loadPropertyFromOMR(omr,
					OPTIONS_PROPERTYSET,
					OPTION_STATUS_HANDLINGLAST,
					YES, 2);
		setGenerateStatusHandlingLast(YES.equals(sGenerateStatusHandlingLast));

		String sUseNLSFormats = loadPropertyFromOMR(omr,
				OPTIONS_PROPERTYSET,
				OPTION_USENLSDATEFORMAT,
				YES, 2);
		setUseNLSDateFormat(YES.equals(sUseNLSFormats));

		String sWarningOnMapping =  loadPropertyFromOMR(omr,
				OPTIONS_PROPERTYSET,
				OPTION_MAPPING_WARNING,
				YES, 2);
		setGenerateWarningOnMapping(YES.equals(sWarningOnMapping));
		loadNewerJobSettingsFromOMR(omr);

		// Clears the changed state that the setters above produced, so a freshly loaded job counts
		// as unchanged.
		setChanged(false);
	}

	public String getOMRType()
	{
		return "Job";
	}

	public String getPublicType()
	{
		return "Job";
	}

	public UsageVersion getArchitectureVersionNumber()
	{
		return new UsageVersion(1, 0);
	}

	public Map getOMRLoadTemplateMap()
	{
		// Assumes the base map already holds a list for the Job type. JobActivities is added to
		// it, and Steps and TransformationTargets are added for the activity, matching what
		// loadFromOMR reads.
		Map map = super.getOMRLoadTemplateMap();
		List lAssociations = (List) map.get(getOMRType());
		lAssociations.add("JobActivities");

		lAssociations = new ArrayList();
		lAssociations.add("Steps");
		lAssociations.add("TransformationTargets");
		map.put("TransformationActivity", lAssociations);

		m_codeUserWritten.getOMRLoadTemplateMap(map);

		return map;
	}

	public Map getOMRCopyTemplateMap()
	{
		return null;
	}

	public Map getOMRExportTemplateMap()
	{
		return null;
	}

	public Map getOMRCheckOutTemplateMap()
	{
		return null;
	}

	public void dump(PrintStream strm)
	{
		super.dump(strm);

		strm.println("<Transforms>");
		ITransform transform;
		for (int iTransform = 0; iTransform < m_lTransforms.size(); iTransform++)
		{
			transform = (ITransform) m_lTransforms.get(iTransform);
			transform.dump(strm);
		}
		strm.println("</Transforms>");
	}
	
	/**
	 * Dumps each transform in control order followed by the others; the job's own properties are
	 * not written.
	 */
	public void dumpXML(java.io.PrintStream stream)
	{
		ITransform transform;
		ITransform[] transforms;
		transforms = getControlOrderedTransformsAndOthers();
		int value = 1;
		for (int iTransform=0; iTransform < transforms.length; iTransform++)
		{
			transform = transforms[iTransform];
			transform.dump(stream);
			value++;
		}
	}

	//
	// IJobCodeGenerator interface
	// --------------------------------------------------------------------------------
	//	 

	/*
	 * Adds a transform to the list of transforms that will not have code
	 * generated for it.
	 */
	public final void addTransformsToSkipCodeGeneration(ITransform transform)
	{
		// Entries added here are honoured until the next clear. getBodyCode and getCodeSegments
		// clear the list at their start.
		m_lTransformsToSkip.add(transform);
	}

	public final void clearTransformsToSkipCodeGeneration()
	{
		m_lTransformsToSkip.clear();
	}
	
	/**
	 * A set execution server takes precedence over the default. The declared exceptions are not
	 * thrown by this implementation.
	 */
	public IServer getServerForStep(IServer defaultServer)
	throws
	BadServerDefinitionException,
	BadLibraryDefinitionException
	
	{
		IServer server = getExecutionServer();
		if (server != null)
		{
			return server;
		}
		else
		{
			return defaultServer;
		}
	}
	
	public final ICodeSegment getCompleteCode(ICodeGenerationEnvironment environment)
	throws
	CodegenException,
	MdException,
	RemoteException,
	BadServerDefinitionException,
	BadLibraryDefinitionException,
    ServerException
    {
		return getCompleteCode(environment.createNewCodeSegment(this));
	}
	
	/**
	 * When code generation is disabled, the segment is returned unchanged. A complete job gets a
	 * header in a child segment of the pre-process code, then the body, then a footer in a child
	 * of the post-process code. An incomplete job gets the job comment and one comment line per
	 * reason.
	 */
	public final ICodeSegment getCompleteCode(ICodeSegment codeSegment)
	throws
	CodegenException,
	MdException,
	RemoteException,
	BadServerDefinitionException,
	BadLibraryDefinitionException,
    ServerException
    {
		
		try
		{
			if ( isCodeGenerationEnabled())
			{
				if (isComplete())
				{
					// ... pre process
					if (isGenerateDISHeaderAndFooters())
					{
						ICodeSegment header = codeSegment.createNewCodeSegment(this.getPreProcessCode());
						getGeneratedCodeHeader(header, codeSegment.getCurrentServer(), false);
					}					
					getBodyCode(codeSegment);
					if (isGenerateDISHeaderAndFooters())
					{
						// ... post process
						ICodeSegment footer = codeSegment.createNewCodeSegment(this.getPostProcessCode());
						getGeneratedCodeFooter(footer, codeSegment.getCurrentServer(), false);
					}
				}
				else
				{
					getJobComment(codeSegment);
					List inc = getReasonsIncomplete();
					for (int i = 0; i < inc.size(); i++)
					{
						codeSegment.addCommentLine(inc.get(i).toString());
					}
					codeSegment.addSourceCode("\n" );			}
			}
			
			
			return codeSegment;
		} catch (CodegenException cg)
		{
			codeSegment.handleException(cg);
			throw cg;
		}
		catch (MdException mde)
		{
			codeSegment.handleException(mde);
			throw mde;
		}
		catch (RemoteException re)
		{
			codeSegment.handleException(re);
			throw re;
		}
		catch (BadServerDefinitionException bsde)
		{
			codeSegment.handleException(bsde);
			throw bsde;
		}
		catch (BadLibraryDefinitionException blde)
		{
			codeSegment.handleException(blde);
			throw blde;
		}	
		catch (ServerException se)
		{
			codeSegment.handleException(se);
			throw se;			
		}
		
	}
	
	public final ICodeSegment getBodyCode(ICodeGenerationEnvironment environment)
	throws
	CodegenException,
	RemoteException,
	MdException,
	BadServerDefinitionException,
	BadLibraryDefinitionException,
    ServerException
	{
		return getBodyCode( environment.createNewCodeSegment(this));
	}
	/**
	 * Emits either the user-written code or each transform's complete code in its own child
	 * segment. An incomplete job gets its reasons as comment lines instead.
	 */
	public final ICodeSegment getBodyCode(ICodeSegment codeSegment)
	throws
	CodegenException,
	RemoteException,
	MdException,
	BadServerDefinitionException,
	BadLibraryDefinitionException,
    ServerException
	{
		// Clearing first means only transforms marked for skipping during this loop are left out.
		m_lTransformsToSkip.clear();

		try
		{
			if ( isCodeGenerationEnabled())
			{
				// generated transformation code unless user-written code is active
				if (!isUsingUserWrittenCode() )
				{
					if (isComplete())
					{
						// Uses the same order as getCodeSegments: control-ordered transforms
						// first, then the rest.
						ITransform[] transforms = getControlOrderedTransformsAndOthers();     
						for (int i = 0; i < transforms.length; i++)
						{
							if (!m_lTransformsToSkip.contains(transforms[i]))
							{
								ICodeSegment seg = codeSegment.createNewCodeSegment(transforms[i]);
								transforms[i].getCompleteCode(seg);
								
							}							
						}
					} else
					{
						List inc = getReasonsIncomplete();
						for (int i = 0; i < inc.size(); i++)
						{
							codeSegment.addCommentLine(inc.get(i).toString());
						}
						codeSegment.addSourceCode("\n" );
					}
				} else
				{
					codeSegment.addSourceCode(
							getUserWrittenCode().getCode());
				}
			}
			
			return codeSegment;
		} catch (CodegenException cg)
		{
			codeSegment.handleException(cg);
			throw cg;
		}
		catch (MdException mde)
		{
			codeSegment.handleException(mde);
			throw mde;
		}
		catch (RemoteException re)
		{
			codeSegment.handleException(re);
			throw re;
		}
		catch (BadServerDefinitionException bsde)
		{
			codeSegment.handleException(bsde);
			throw bsde;
		}
		catch (BadLibraryDefinitionException blde)
		{
			codeSegment.handleException(blde);
			throw blde;
		}
		catch (ServerException se)
		{
			codeSegment.handleException(se);
			throw se;
		}

		catch (Exception exception)
		{
			codeSegment.handleException(exception);
			throw new CodegenException(exception, this);
		}
	}
	
	public final ICodeSegment getJobComment(ICodeSegment codeSegment)
	throws
	CodegenException,
	BadLibraryDefinitionException
	{
		// A row of 77 asterisks that opens and closes the banner comment.
		String divider = codeSegment.repeat("*", 77);
			//		---------------------------------------------------------------------------
			ICodeGenerationEnvironment environment = codeSegment.getCodeGenerationEnvironment();

			codeSegment.addSourceCode("/*").addSourceCode(divider).addSourceCode(" \n");
			// The job name
		    codeSegment.genCommentLine(codeSegment.getCommentLabelForJob(), this);
			// The job description
	    	String description = getDescription();
	    	codeSegment.genCommentLine(
	    		codeSegment.getCommentLabelForDescription(),
	    		description,
	    		"");	    	
	    	codeSegment.genCommentLine();
	    
	    	// The metadata server host and port come from the current workspace file's properties.
	    	WorkspaceFile file = Workspace.getWorkspace().getWorkspaceFile();
	    	// The metadata server name
	    	codeSegment.genCommentLine(
	    		codeSegment.getCommentLabelForMetadataServer(),
	    		file.getPropertyString("host"),
	    		""); 
	    	// The metadata server port
	    	codeSegment.genCommentLine(
	    		codeSegment.getCommentLabelForPort(),
	    		file.getPropertyString("port"),
	    		"");
	    	// The reposity folder
	    	IFolder folder = getFolder();
	    	// A job with no folder gets an empty location value.
	    	codeSegment.genCommentLine(
	    		codeSegment.getCommentLabelForLocation(),
	    		folder != null ? folder.getURLtoFolder() : "",
	    		"");
	    	codeSegment.genCommentLine();
	    	
	    	// The execution server
	    	IServer server = environment.getCurrentServer();
	    	// The environment's current server must be set. Its name and host are joined with no
	    	// separator, and its ID is passed as the third argument.
	    	codeSegment.genCommentLine(
	    		codeSegment.getCommentLabelForServer(),
	    		server.getName() + server.getHost(),
	    		server.getID());
	    	codeSegment.genCommentUserWrittenLine(this, codeSegment.getCommentLabelForUserWritten());
	    	codeSegment.genCommentLine();

		    // getDataSources and getDataTargets only include 'permanent'
	    	// objects; work tables are left out.
		    IDataObject[] sources = getDataSources();
		    // Both lists may hold the same data object more than once when several transforms
		    // share it.
		    IDataObject[] targets = getDataTargets();

		    // source tables
		    codeSegment.genCommentTableLine(
		    		sources,
		    		codeSegment.getCommentLabelForSource(),
		    		codeSegment.getCommentLabelForSources());
		    codeSegment.genCommentTableLine(
		    		targets,
		    		codeSegment.getCommentLabelForTarget(),
		    		codeSegment.getCommentLabelForTargets());
		    // A blank comment line is added only when at least one source or target was listed.
		    if (sources.length >0 || targets.length>0)
		    {
		    	codeSegment.genCommentLine();
		    }
	    	
	    	// Uses the full date and time style of the default locale at generation time.
	    	String date =
	    		DateFormat.getDateTimeInstance(
	    								DateFormat.FULL, DateFormat.FULL).format(
						Calendar.getInstance().getTime());
	    	codeSegment.genCommentLine( codeSegment.getCommentLabelForGeneratedOn(), date, "");
	    	codeSegment.genCommentLine( codeSegment.getCommentLabelForGeneratedBy(), environment.getUserName(), "");

	    	String version = environment.getApplicationVersion();
			// The version line is written only for a non-empty application version.
			if (version != null && version.length() > 0)
				codeSegment.genCommentLine(codeSegment.getCommentLabelForVersion(), version, "");
			
		    codeSegment.genCommentNotesLine(this, divider);
		    
			if (!isCodeGenerationEnabled())
			{
				codeSegment.genCommentNotActive(divider);
			}

			//		---------------------------------------------------------------------------
			codeSegment.addSourceCode(" *").addSourceCode(divider).addSourceCode("/ \n\n");
			
			return codeSegment;
	
	}
	
	/**
	 * Collects the sources of each IDataTransform in transform-list order, dropping objects whose
	 * OMR type is WorkTable. Duplicates are kept.
	 */
	protected IDataObject[] getDataSources()
	{
		List sources = new ArrayList();
		ITransform[] transforms = getTransforms();
		for (int i = 0; i < transforms.length; i++)
		{
			if (transforms[i] instanceof IDataTransform)
			{
				IDataTransform dt = (IDataTransform) transforms[i];
				IDataObject[] src = dt.getDataSources();
	
				for (int j = 0; j < src.length; j++)
				{
					if ( !src[j].getOMRType().equals("WorkTable") )
					{
						sources.add(src[j]);
					}
				} 
			}
		}
		IDataObject[] temp = new IDataObject[sources.size()];
		return (IDataObject[]) sources.toArray(temp);
	}


	/**
	 * Data targets of all data transforms in the job, excluding work tables.
	 */
	protected IDataObject[] getDataTargets()
	{
		List targets = new ArrayList();
		ITransform[] transforms = getTransforms();
		for (int i = 0; i < transforms.length; i++)
		{
			if (transforms[i] instanceof IDataTransform)
			{
				IDataTransform dt = (IDataTransform) transforms[i];
				IDataObject[] tar = dt.getDataTargets();
				for (int j = 0; j < tar.length; j++)
				{
					if ( !tar[j].getOMRType().equals("WorkTable") )
					{
						targets.add(tar[j]);
					}
				}
			}
		}
		
		IDataObject[] temp = new IDataObject[targets.size()];
		return (IDataObject[]) targets.toArray(temp);
	}
	
	/**
	 * With status handling last, the post-process user code comes before the condition-action
	 * code; otherwise the order is reversed. Performance statistics are closed last when enabled.
	 */
	public ICodeSegment getGeneratedCodeFooter(ICodeSegment codeSegment, IServer defaultServer, boolean isRemote)
	throws
	CodegenException,
	MdException,
	RemoteException,
	BadServerDefinitionException,
	BadLibraryDefinitionException,
    ServerException
    {
		//---------------------------------------------------------
		// If using user-written code, set &sqlrc, &syserr to 0, for use
	    // in the condition-action code.
		//---------------------------------------------------------
		if (isUsingUserWrittenCode())
		{
			codeSegment.genRCSetCall("&syserr", false);
			codeSegment.genRCSetCall("&sqlrc");
		}
		
		if ( isGeneratingStatusHandlingLast())
		{
			//------------------------------------------------------------------------------
			ICodeSource postprocess = getPostProcessCode().getUserWrittenSourceCode();
			if ( isUsingPostProcessCode() && postprocess != null )
			{
				codeSegment.genCodeSource(postprocess, ICodeSegment.POSTPROCESS_START_COMMENT, ICodeSegment.POSTPROCESS_END_COMMENT);
			}
			
			//---------------------------------------------------------
			// Condition-action code at end of job
			//---------------------------------------------------------
			genConditionActionSet(codeSegment);
		} else
		{
			//---------------------------------------------------------
			// Condition-action code at end of job
			//---------------------------------------------------------
			genConditionActionSet(codeSegment);	
			//------------------------------------------------------------------------------
			ICodeSource postprocess = getPostProcessCode().getUserWrittenSourceCode();
			if ( isUsingPostProcessCode() && postprocess != null )
			{
				codeSegment.genCodeSource(postprocess, ICodeSegment.POSTPROCESS_START_COMMENT, ICodeSegment.POSTPROCESS_END_COMMENT);
			}			
			
		}
		
		// generate call to server side etls_endStatistics
		if ( codeSegment.isRunStatisticsEnabled() )
		{
			codeSegment.genEndPerformanceStatistics(codeSegment.getCurrentServer());
		}		
		
		
		return codeSegment;
	}

	/**
	 * Sets etls_endTime first. Each condition-action set whose condition is not DIS_CJOBSTATUS is
	 * wrapped in an etls_jobRCChk macro that tests job_rc and is invoked at once, so the same
	 * macro name is redefined for each set. The job-status condition gets a section comment and
	 * its action code directly.
	 */
	private ICodeSegment genConditionActionSet(ICodeSegment codeSegment)
	{
		codeSegment.addSourceCode("%let etls_endTime = %sysfunc(datetime(),datetime.);\n\n");
		IConditionActionSet caSet;

		List lConditionActionSets = getConditionActionSetsList();
		for (int i = 0; i < lConditionActionSets.size(); i++)
		{
			caSet = (IConditionActionSet)lConditionActionSets.get(i);
			if ( !caSet.getCondition().getUniqueIdentifier().equals("DIS_CJOBSTATUS") )
			{
				codeSegment
						.addCommentLine("Check return code for job")
						.addSourceCode("%macro etls_jobRCChk; \n")
						.indent();
					
				codeSegment
						.addSourceCode(caSet.getCondition().getConditionMacroCall("job_rc"))
						.addSourceCode("\n");
				
				codeSegment
						.addSourceCode("%do; \n")
						.indent();				

				codeSegment
						.genActionCodeConditionCheck(this.isUsingNLSDateFormat(), codeSegment, caSet, null, null);
				
				codeSegment
						.unIndent()
						.addSourceCode("%end; \n")
						.unIndent()
						.addSourceCode("%mend etls_jobRCChk; \n")
						.addSourceCode("%etls_jobRCChk; \n\n");

			} else
			{
				codeSegment.addSectionComment(RB.getStringResource("BaseJob.JobStatusCode.msg.txt"));
				codeSegment.genActionCodeConditionCheck(this.isUsingNLSDateFormat(), codeSegment, caSet, null, null);
			}
			
		}

		return codeSegment;
	}

	/**
	 * Gives the start time and the record, library and table variables their initial values before
	 * any step code runs.
	 */
	protected void doJobStatusSetup(ICodeSegment codeSegment)
	{
		codeSegment.addCommentLine(RB.getStringResource("BaseJob.JobStatusSetup.msg.txt"))
				.addSourceCode("%let etls_startTime = %sysfunc(datetime(),datetime.);\n")
				.addSourceCode("%let etls_recordsBefore = 0;\n")
				.addSourceCode("%let etls_recordsAfter = 0;\n")
				.addSourceCode("%let etls_lib = 0;\n")
				.addSourceCode("%let etls_table = 0;\n\n");
	}

	
	/**
	 * Emits, in order: the job comment, the job ID variables, the statistics setup, the
	 * return-code setup, the default parameters, the optional metadata macros, the status setup,
	 * the debug macro, the pre-process code, the optional parallel macros and the system options.
	 */
	public ICodeSegment getGeneratedCodeHeader(ICodeSegment codeSegment, IServer defaultSever, boolean isRemote)
	throws
	CodegenException,
	MdException,
	RemoteException,
	BadServerDefinitionException,
	BadLibraryDefinitionException,
    ServerException
    {
	    
		getJobComment(codeSegment);
	    ICodeGenerationEnvironment env = codeSegment.getCodeGenerationEnvironment();

	    //------------------------------------------------------------------------------    
	    // Job ID macro variables
	    codeSegment	    	  
	    	.addCommentLine(RB.getStringResource("BaseJob.GeneralMacroVariables.comment.txt"));
	    	    
	    getJobIdMacrovarCode(codeSegment, true /*bIncludeUserID*/);	    
	    codeSegment.addSourceCode("\n");
	    
		//------------------------------------------------------------------------------
		// Initialize remote performance statistics collection code
		if ( codeSegment.isRunStatisticsEnabled() )
		{
			codeSegment.genInitPerformanceStatistics( 
					env.getCurrentServer(),
					codeSegment.isRunTableStatisticsEnabled(),
					true);
		}
			    
		//-------------------------------------------------------------------------------
		// Call the generator just so the rc-initializing code can be added
		codeSegment.addSourceCode(codeSegment.getReturnCodeSetup(false)).addSourceCode("\n");
		
		//------------------------------------------------------------------------------	    	
		// Generate DIS Upgrade parameter defaults 
		getGeneratedDefaultParameterCode(codeSegment);
		
		//------------------------------------------------------------------------------	    	
	    if ( isGeneratingMetadataMacroVariables())
	    {
	    	codeSegment.genMetadataMacrosAndOptions(
	    			this,
	    			env.getCurrentServer(), 
	    			/*bForceGenerate*/false,
	    			/*anchoredOptionsSuffix*/null,
	    			null);
	    }
		
		//-------------------------------------------------------------------------------------
		// Job status condition tracking setup - sets default values for DIS 
		// Job status report attributes
		doJobStatusSetup(codeSegment);
		
		//-------------------------------------------------------------------------------------
		// Allow debugging.
		codeSegment
				.addSourceCode("%global etls_debug; \n")
				.addSourceCode("%macro etls_setDebug; \n")
					.indent()
					.addSourceCode("%if %str(&etls_debug) ne 0 %then \n")
						.indent()
						.addSourceCode("OPTIONS MPRINT%str(;); \n")
					.unIndent()
				.unIndent()
				.addSourceCode("%mend; \n")
				.addSourceCode("%etls_setDebug; \n\n");
		
		// Registers etls_debug with the segment as a remote macro variable alongside the local
		// definition above.
		codeSegment.addRemoteMacroVariable("etls_debug");
		
		//---------------------------------------------------------
		// PreProcess code.
		//---------------------------------------------------------
		ICodeSource preprocess = getPreProcessCode().getUserWrittenSourceCode();
		if ( isUsingPreProcessCode() && preprocess != null )
		{
			codeSegment.genCodeSource(preprocess, ICodeSegment.PREPROCESS_START_COMMENT, ICodeSegment.PREPROCESS_END_COMMENT);
		}

		// Generate parallel macros if enabled
		if (isGeneratingParallelMacros())
		{
			codeSegment.genParallelMacros(env.getCurrentServer(), true);
		}

		// And now add the system options
		String systemOptions = getSystemOptions();
	    // Null or empty system options emit nothing.
	    if (systemOptions!=null && systemOptions.length() > 0)
	    {
	    	codeSegment.genSystemOptions(systemOptions);
	    }
		return codeSegment;
	}
	
    /**
     * Generates macro variables specifying specifying the current job ID.
     */
    public ICodeSegment getJobIdMacrovarCode(ICodeSegment codeSegment, boolean bIncludeUserid)
    {
    	 codeSegment.addSourceCode("%let jobID = %quote(").addSourceCode(getID()).addSourceCode(
            ");\n").addSourceCode("%let etls_jobName =")
            .addSourceCode(
             " %nrquote(").addSourceCode(codeSegment.getEscapedMacroValue(getName())).addSourceCode(");\n");
        if (bIncludeUserid) {
            codeSegment.addSourceCode("%let etls_userID = %nrquote(").addSourceCode(
             codeSegment.getCodeGenerationEnvironment().getUserName()).addSourceCode(
             ");\n");
        }
    	return codeSegment;
    }

    /**
     * Generates server-side macro variables specifying specifying the current job ID.
     */
    public ICodeSegment getJobIdSyslputCode(ICodeSegment codeSegment, String remoteName, boolean bIncludeUserid)
    {

        codeSegment.addSourceCode("%syslput jobID = &jobID / remote = ").addSourceCode(remoteName)
        .addSourceCode("; \n")
        .addSourceCode("%syslput etls_jobName = &etls_jobName / remote = ").addSourceCode(
         remoteName).addSourceCode("; \n");
        if (bIncludeUserid)
        {
            codeSegment.addSourceCode("%syslput etls_userID = &etls_userID / remote = ").addSourceCode(
             remoteName).addSourceCode("; \n");
        }
        return codeSegment;
    }

	public boolean isCodeGenerationEnabled()
	{
		return m_bCodeGenerationEnabled;
	}

	/**
	 * Follows the same guard, undo, assign and event order as the other option setters.
	 */
	public void setCodeGenerationEnabled(boolean bEnabled)
	{
		if (m_bCodeGenerationEnabled == bEnabled)
			return;


		if (isUndoSupported())
			undoableEditHappened(
					new SetCodeGenerationEnabledUndoable(m_bCodeGenerationEnabled, bEnabled));

		m_bCodeGenerationEnabled = bEnabled;
		fireModelChangedEvent("IJob:CodeGenerationEnabledChanged", null);
	}
	/*
	 * IJob getJob()
	 */
	public IJob getJob()
	{
		return this;
	}

	/**
	 * Returns null when headers and footers are off, so getCodeSegments adds no pre-job segment.
	 */
	public final ICodeSegment getPreJobCode(ICodeGenerationEnvironment environment)
	throws
	CodegenException,
	MdException,
	RemoteException,
	BadServerDefinitionException,
	BadLibraryDefinitionException,
    ServerException
    {
		if ( isGenerateDISHeaderAndFooters())
		{
			ICodeSegment segment = environment.createNewCodeSegment(this.getPreProcessCode());
			segment.setName(RB.getStringResource("BaseJob.PreCodeSegment.Name.txt"));
			return getGeneratedCodeHeader(segment, environment.getCurrentServer(), false);
		} 
		
		return null;
	}

	public final ICodeSegment getPostJobCode(ICodeGenerationEnvironment environment)
	throws
	CodegenException,
	MdException,
	RemoteException,
	BadServerDefinitionException,
	BadLibraryDefinitionException,
    ServerException
    {
		if ( isGenerateDISHeaderAndFooters())
		{
			ICodeSegment segment = environment.createNewCodeSegment(this.getPostProcessCode());
			segment.setName(RB.getStringResource("BaseJob.PostCodeSegment.Name.txt"));
			return getGeneratedCodeFooter(segment, environment.getCurrentServer(), false);
		}
		
		return null;
	}

	/**
	 * Returns the pre-job segment, then either one segment per transform or a single job segment
	 * holding the body, then the post-job segment. An incomplete job instead yields one segment
	 * with its comment and reasons.
	 */
	public final ICodeSegment[] getCodeSegments(ICodeGenerationEnvironment environment)
	throws
	CodegenException,
	MdException,
	RemoteException,
	BadServerDefinitionException,
	BadLibraryDefinitionException,
    ServerException
    {
		m_lTransformsToSkip.clear();	    

		List segments = new ArrayList();
		
		if (isComplete() )
		{
			// ... pre process
			ICodeSegment preCode = getPreJobCode(environment);
			if (preCode != null )
			{
				segments.add(preCode);
			}
				
			ICodeSegment jobCode;
			if (!isUsingUserWrittenCode() && isComplete())
			{
				// Control-ordered transforms get segments first, then transforms outside the
				// control order, matching the order used by getBodyCode.
				ITransform[] transforms = getControlOrderedTransformsAndOthers();				
				for (int i = 0; i < transforms.length; i++)
				{
					if ( !m_lTransformsToSkip.contains(transforms[i]))
					{
						segments.add(transforms[i].getCompleteCode(environment));						
					}
				}
			} else
			{
				jobCode = environment.createNewCodeSegment(this);
				// With user-written code active, getBodyCode fills a second segment that is then
				// added into this one.
				jobCode.addSourceCode(getBodyCode(environment));
				segments.add(jobCode);
			}

			// ... post process
			ICodeSegment postCode = getPostJobCode(environment);
			if (postCode != null)
			{
				segments.add(postCode);
			} 
			
		} else
		{
			ICodeSegment codeSegment;
			codeSegment = environment.createNewCodeSegment(this);
			getJobComment(codeSegment);
			List inc = getReasonsIncomplete();
			for (int i = 0; i < inc.size(); i++)
			{
				codeSegment.addCommentLine(inc.get(i).toString());
			}
			codeSegment.addSourceCode("\n" );
			segments.add(codeSegment);
		}

		ICodeSegment[] arr = new ICodeSegment[segments.size()];
		return (ICodeSegment[]) segments.toArray(arr);
	}

	/**
	 * Undoable edit that stores the old and new values. Undo and redo call the setter again, so
	 * the pre- and post-process enabling follows the flag on replay.
	 */
	private class SetGenerateDISHeaderAndFooters extends AbstractUndoableEdit
	{
		private boolean m_bOldGenerateDISHeaderAndFooters;
		private boolean m_bNewGenerateDISHeaderAndFooters;

		/**
		 * Constructor.
		 */
		public SetGenerateDISHeaderAndFooters(
				boolean bOldGenerateDISHeaderAndFooters,
				boolean bNewGenerateDISHeaderAndFooters) {
			m_bOldGenerateDISHeaderAndFooters = bOldGenerateDISHeaderAndFooters;
			m_bNewGenerateDISHeaderAndFooters = bNewGenerateDISHeaderAndFooters;
		}

		/**
		 * Undo.
		 */
		public void undo() {
			super.undo();
			setGenerateDISHeaderAndFooters( m_bOldGenerateDISHeaderAndFooters);
		}

		/**
		 * Redo.
		 */
		public void redo() {
			super.redo();
			setGenerateDISHeaderAndFooters( m_bNewGenerateDISHeaderAndFooters);
		}
	}


	/**
	 * Replayed values pass through setAutomaticPropagationDirection, so they are checked against 0
	 * and 1 again.
	 */
	private class SetAutomaticPropagationDirectionUndoable extends AbstractUndoableEdit
	{
		private int m_eOldPropagationDirection;
		private int m_eNewPropagationDirection;

		/**
		 * Constructor.
		 */
		public SetAutomaticPropagationDirectionUndoable(
				int eOldPropagationDirection,
				int eNewPropagationDirection)
		{
			m_eOldPropagationDirection = eOldPropagationDirection;
			m_eNewPropagationDirection = eNewPropagationDirection;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setAutomaticPropagationDirection(m_eOldPropagationDirection);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setAutomaticPropagationDirection(m_eNewPropagationDirection);
		}
	}

	/**
	 * Each edit of this kind holds both values, so undo and redo can be repeated through the
	 * public setter.
	 */
	private class SetPropagateAutomaticallyUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldPropagateAutomatically;
		private boolean m_bNewPropagateAutomatically;

		/**
		 * Constructor.
		 */
		public SetPropagateAutomaticallyUndoable(
				boolean bOldPropagateAutomatically,
				boolean bNewPropagateAutomatically)
		{
			m_bOldPropagateAutomatically = bOldPropagateAutomatically;
			m_bNewPropagateAutomatically = bNewPropagateAutomatically;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setPropagateAutomatically(m_bOldPropagateAutomatically);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setPropagateAutomatically(m_bNewPropagateAutomatically);
		}
	}
	private class SetWarningOnMappingTruncationUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldValue;
		private boolean m_bNewValue;

		/**
		 * Constructor.
		 */
		public SetWarningOnMappingTruncationUndoable(
				boolean bOldValue,
				boolean bNewValue)
		{
			m_bOldValue = bOldValue;
			m_bNewValue = bNewValue;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setGenerateWarningOnMapping(m_bOldValue);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setGenerateWarningOnMapping(m_bNewValue);
		}
	}
	/**
	 * Undoable edit for changes to the map automatically option for a job.
	 */
	private class SetMapAutomaticallyUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldMapAutomatically;
		private boolean m_bNewMapAutomatically;

		/**
		 * Constructor.
		 */
		public SetMapAutomaticallyUndoable(
				boolean bOldMapAutomatically,
				boolean bNewMapAutomatically)
		{
			m_bOldMapAutomatically = bOldMapAutomatically;
			m_bNewMapAutomatically = bNewMapAutomatically;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setMapAutomatically(m_bOldMapAutomatically);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setMapAutomatically(m_bNewMapAutomatically);
		}
	}

	/**
	 * Replaying a true value throws if statistics are off at that moment, because the setter
	 * enforces that rule.
	 */
	private class SetCollectTableStatisticsUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldCollectTableStatistics;
		private boolean m_bNewCollectTableStatistics;

		/**
		 * Constructor.
		 */
		public SetCollectTableStatisticsUndoable(
				boolean bOldCollectTableStatistics,
				boolean bNewCollectTableStatistics)
		{
			m_bOldCollectTableStatistics = bOldCollectTableStatistics;
			m_bNewCollectTableStatistics = bNewCollectTableStatistics;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setCollectTableStatistics(m_bOldCollectTableStatistics);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setCollectTableStatistics(m_bNewCollectTableStatistics);
		}
	}


	private class SetCollectStatisticsUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldCollectStatistics;
		private boolean m_bNewCollectStatistics;

		/**
		 * Constructor.
		 */
		public SetCollectStatisticsUndoable(
				boolean bOldCollectStatistics,
				boolean bNewCollectStatistics)
		{
			m_bOldCollectStatistics = bOldCollectStatistics;
			m_bNewCollectStatistics = bNewCollectStatistics;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setCollectStatistics(m_bOldCollectStatistics);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setCollectStatistics(m_bNewCollectStatistics);
		}
	}

	private class SetCollectDiagnosticsUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldCollectDiagnostics;
		private boolean m_bNewCollectDiagnostics;

		/**
		 * Constructor.
		 */
		public SetCollectDiagnosticsUndoable(
				boolean bOldCollectDiagnostics,
				boolean bNewCollectDiagnostics)
		{
			m_bOldCollectDiagnostics = bOldCollectDiagnostics;
			m_bNewCollectDiagnostics = bNewCollectDiagnostics;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setCollectDiagnostics(m_bOldCollectDiagnostics);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setCollectDiagnostics(m_bNewCollectDiagnostics);
		}
	}
	/**
	 * Holds server references, either of which may be null. Undo and redo go back through
	 * setExecutionServer, which fires the change event again.
	 */
	private class SetExecutionServerUndoable extends AbstractUndoableEdit
	{
		private IServer m_serverOld;
		private IServer m_serverNew;

		public SetExecutionServerUndoable(IServer serverOld, IServer serverNew)
		{
			m_serverOld = serverOld;
			m_serverNew = serverNew;
		}

		public void undo()
		{
			super.undo();
			setExecutionServer(m_serverOld);
		}

		public void redo()
		{
			super.redo();
			setExecutionServer(m_serverNew);
		}
	}

	private class SetUseNLSDateUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldUseNLSDateFormat;
		private boolean m_bNewUseNLSDateFormat;

		/**
		 * Constructor.
		 */
		public SetUseNLSDateUndoable(
				boolean bOldUseNLSDateFormat,
				boolean bNewUseNLSDateFormat)
		{
			m_bOldUseNLSDateFormat = bOldUseNLSDateFormat;
			m_bNewUseNLSDateFormat = bNewUseNLSDateFormat;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setUseNLSDateFormat(m_bOldUseNLSDateFormat);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setUseNLSDateFormat(m_bNewUseNLSDateFormat);
		}
	}

	/**
	 * Holds the old and new option strings despite the b prefix on the field names.
	 */
	private class SystemOptionsUndoable extends AbstractUndoableEdit
	{
		private String m_bOldSystemOptions;
		private String m_bNewSystemOptions;

		/**
		 * Constructor.
		 */
		public SystemOptionsUndoable(
				String bOldSystemOptions,
				String bNewSystemOptions)
		{
			m_bOldSystemOptions = bOldSystemOptions;
			m_bNewSystemOptions = bNewSystemOptions;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setSystemOptions(m_bOldSystemOptions);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setSystemOptions(m_bNewSystemOptions);
		}
	}

	/**
	 * Carries no state. Undo and redo only update the edit's own state, so the edit only marks a
	 * point in the undo history.
	 */
	private class SetCleanUpRequiredUndoable extends AbstractUndoableEdit
	{
		/**
		 * Constructor.
		 */
		public SetCleanUpRequiredUndoable()
		{
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
		}
	}

	private class GenerateStatusHandlingLastUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldGenerateStatusHandlingLast;
		private boolean m_bNewGenerateStatusHandlingLast;

		/**
		 * Constructor.
		 */
		public GenerateStatusHandlingLastUndoable(
				boolean bOldGenerateStatusHandlingLast, boolean bNewGenerateStatusHandlingLast)
		{
			m_bOldGenerateStatusHandlingLast = bOldGenerateStatusHandlingLast;
			m_bNewGenerateStatusHandlingLast = bNewGenerateStatusHandlingLast;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setGenerateStatusHandlingLast(m_bOldGenerateStatusHandlingLast);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setGenerateStatusHandlingLast(m_bNewGenerateStatusHandlingLast);
		}
	}


	private class GenerateParallelMacrosUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldGenerateParallelMacros;
		private boolean m_bNewGenerateParallelMacros;

		/**
		 * Constructor.
		 */
		public GenerateParallelMacrosUndoable(
				boolean bOldGenerateParallelMacros, boolean bNewGenerateParallelMacros)
		{
			m_bOldGenerateParallelMacros = bOldGenerateParallelMacros;
			m_bNewGenerateParallelMacros = bNewGenerateParallelMacros;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setGenerateParallelMacros(m_bOldGenerateParallelMacros);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setGenerateParallelMacros(m_bNewGenerateParallelMacros);
		}
	}

	private class GenerateJobMacrosUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldGenerateJobMacros;
		private boolean m_bNewGenerateJobMacros;

		/**
		 * Constructor.
		 */
		public GenerateJobMacrosUndoable(
				boolean bOldGenerateJobMacros, boolean bNewGenerateJobMacros)
		{
			m_bOldGenerateJobMacros = bOldGenerateJobMacros;
			m_bNewGenerateJobMacros = bNewGenerateJobMacros;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setGenerateMetadataMacroVariables(m_bOldGenerateJobMacros);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setGenerateMetadataMacroVariables(m_bNewGenerateJobMacros);
		}
	}

	/**
	 * Undoable edit for changes to the code generation enabled flag of a job.
	 */
	private class SetCodeGenerationEnabledUndoable extends AbstractUndoableEdit
	{
		private boolean m_bOldEnabled;
		private boolean m_bNewEnabled;

		/**
		 * Constructor.
		 */
		public SetCodeGenerationEnabledUndoable(
				boolean bOldEnabled,
				boolean bNewEnabled)
		{
			m_bOldEnabled = bOldEnabled;
			m_bNewEnabled = bNewEnabled;
		}

		/**
		 * Undo.
		 */
		public void undo()
		{
			super.undo();
			setCodeGenerationEnabled(m_bOldEnabled);
		}

		/**
		 * Redo.
		 */
		public void redo()
		{
			super.redo();
			setCodeGenerationEnabled(m_bNewEnabled);
		}
	}

	/**
	 *  Transforms in this job.
	 */
	private class TransformsList extends AbstractPrimaryModelList
	{
		/**
		 * Primary list of the job's transforms, with the event names fired when transforms are
		 * added or removed.
		 */
		public TransformsList()
		{
			super(
					BaseJob.this,
					new String[] {
							"Job:TransformAdded",
							"Job:TransformRemoved" },
							3,
							ITransform.class);
		}

		/**
		 * Sets the transform's job back-reference to this job.
		 */
		protected void addTo(Object secondary)
		{
			((ITransform) secondary).setJob(BaseJob.this);
		}

		/**
		 * Clears the back-reference so the removed transform no longer points at this job.
		 */
		protected void removeFrom(Object secondary)
		{
			((ITransform) secondary).setJob(null);
		}

		/** A step of the job the factory makes no transform of (it keeps no class) stands as a proxy. */
		protected IPersistableObject createObjectFromOMRObject(OMRAdapter omr, com.ralnoro.metadata.remote.Root mdoObject) throws MdException, RemoteException
		{
			IPersistableObject obj = super.createObjectFromOMRObject(omr, mdoObject);
			// The proxy takes the step's FQID, so a step the factory could not turn into a
			// transform keeps its identity in the job.
			return obj instanceof ITransform ? obj : new com.ralnoro.etl.models.job.transforms.proxy.ProxyTransformModel(mdoObject.getFQID(), getModel());
		}

		/**
		 * Removing a transform also removes it from the control order, keeping that list a subset
		 * of all transforms.
		 */
		protected void preRemove(Object obj)
		{
			if (BaseJob.this.getControlOrderedTransformsList().contains(obj))
			{
				// remove from control order list
				BaseJob.this.getControlOrderedTransformsList().remove(obj);
			}
		}
	}

	private static class DataObjectsAddFilter implements IFilter
	{
		public boolean pass(Object obj)
		{
			// Admits only data objects that are not work tables.
			return (obj instanceof IDataObject) && !(obj instanceof IWorkTable);
		}
	}

	// ================================================================================
	// IJobOptionModel
	// --------------------------------------------------------------------------------
	//	 
	protected class cJobOptionModel
	extends BasePromptModel
	implements IPromptModel
	{
		/**
		 * Options prompt model owned by this job; getOptionModel builds it through
		 * createOptionModel.
		 */
		public cJobOptionModel(IModel model, IObject owner)
		throws
		java.io.IOException,
		javax.xml.parsers.ParserConfigurationException,
		org.xml.sax.SAXException,
		FileNotFoundException,
		RemoteException,
		MdException,
		ServiceException,
		ServerConnectionException
		{
			super(model, owner);
		}

		/**
		 * Allows each prompt mode the opportunity to supply
		 * an appropriate change listener.
		 */
		public IPromptValueChangeListener createChangeListener()
		{
			// Copies prompt edits into the job through its setters.
			return new JobValueChangedListener((IJob)getOwner(), this);
		}

		/**
		 * Allows each prompt model the opportunity to create
		 * a model change listener.
		 */
		protected IModelListener createModelListener()
		{
			// Copies job model changes into the prompt values.
			return new JobModelChangeListener(getOwner(), this);
		}

		/**
		 * Sets option values from the container object.
		 */
		protected void setValuesFromModel()
		throws
		RemoteException,
		MdException,
		ServerConnectionException,
		ServiceException
		{
			// Loads every mirrored option from the owning job; booleans are turned into the YES or
			// NO strings.
			super.setValuesFromModel();

			IJob job = (IJob)getOwner();

			setOptionValue(OPTION_SYSTEMOPTIONS, job.getSystemOptions());
			setOptionValue(OPTION_METADATA_MACRO_VARIABLES, job.isGeneratingMetadataMacroVariables() ? YES : NO);
			setOptionValue(OPTION_PARALLEL_MACROS, job.isGeneratingParallelMacros() ? YES : NO);
			setOptionValue(OPTION_STATUS_HANDLINGLAST, job.isGeneratingStatusHandlingLast() ? YES : NO);
			setOptionValue(OPTION_USENLSDATEFORMAT, job.isUsingNLSDateFormat()? YES : NO);
			setOptionValue(OPTION_MAPPING_WARNING, job.isGenerateWarningOnMapping()? YES : NO);

		}

		protected PromptGroupInterface getPromptGroup()
		throws 
		java.io.IOException,
		javax.xml.parsers.ParserConfigurationException,
		org.xml.sax.SAXException,
		FileNotFoundException

		{
			PromptGroupInterface grp = super.getPromptGroup();
			// The job template is loaded as a resource relative to this class and combined with
			// the base group, with the job group first.
			PromptGroupInterface grp1 = createPromptGroup(cJobOptionModel.class.getResource("res/Options_Job_Template.xml"));

			PromptGroupInterface newGrp =  combinePromptGroups(grp1, grp);

			return newGrp;
		}




		/**
		 * The job model change listener.
		 */
		private class JobModelChangeListener
		extends BasePromptModelListener
		{
			public JobModelChangeListener(IObject modelObject, IPromptModel promptModel)
			{
				super(modelObject, promptModel);
			}

			/**
			 * Ignores events from other objects. For this job, it switches listening off while it
			 * sets the matching prompt value, and the finally block switches it back on even when
			 * setOptionValue throws.
			 */
			public void modelChanged(ModelEvent ev)
			{
				if (ev.getModelObject() !=getModelObject())
				{
					return;
				}
				super.modelChanged(ev);

				getPromptModel().setListeningForChanges(false);

				String type = ev.getType();

				try {

					if ("IJob:SystemOptionsChanged".equals(type))
					{
						cJobOptionModel.this.setOptionValue(OPTION_SYSTEMOPTIONS, BaseJob.this.getSystemOptions());
					}
					else if ("IJob:GenerateMetadataMacroVariablesChanged".equals(type))
					{
						cJobOptionModel.this.setOptionValue(OPTION_METADATA_MACRO_VARIABLES, BaseJob.this.isGeneratingMetadataMacroVariables() ? YES : NO);
					}
					else if ("IJob:GenerateParallelMacrosChanged".equals(type))
					{
						cJobOptionModel.this.setOptionValue(OPTION_PARALLEL_MACROS, BaseJob.this.isGeneratingParallelMacros() ? YES : NO);
					}
					else if ("IJob:GenerateStatusHandlingLastChanged".equals(type))
					{
						cJobOptionModel.this.setOptionValue(OPTION_STATUS_HANDLINGLAST, BaseJob.this.isGeneratingStatusHandlingLast() ? YES : NO);
					}
					else if ("IJob:UseNLSDateChanged".equals(type))
					{
						cJobOptionModel.this.setOptionValue(OPTION_USENLSDATEFORMAT, BaseJob.this.isUsingNLSDateFormat() ? YES : NO);
					}else if ("IJob:WarningOnMappingChanged".equals(type))
					{
						cJobOptionModel.this.setOptionValue(OPTION_MAPPING_WARNING, BaseJob.this.isGenerateWarningOnMapping() ? YES : NO);
					}
				}
				catch (RemoteException exc)
				{
					// Failures are logged at error level and not rethrown, so the event dispatch
					// continues.
					ModelLogger.getDefaultLogger().error("RemoteException", exc);
				}
				catch (MdException exc)
				{
					ModelLogger.getDefaultLogger().error("MdException", exc);
				}
				catch (ServerConnectionException exc)
				{
					ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
				}
				catch (ServiceException exc)
				{
					ModelLogger.getDefaultLogger().error("ServiceException", exc);
				}
				finally {
					getPromptModel().setListeningForChanges(true);
				}
			}
		}

		/**
		 * The job prompt value change listener.
		 */
		private class JobValueChangedListener
		extends BasePromptValueChangedListener
		{
			public JobValueChangedListener(IJob job, IPromptModel promptModel)
			{
				super(job, promptModel);
			}

			/**
			 * Returns at once when not listening. Otherwise each edit runs inside one compound
			 * undoable, so a prompt change and the job changes it causes undo together.
			 */
			public void promptValueChanged(PromptValueChangeEventInterface event)
			{
				if (!isListeningForChanges())
				{
					return;
				}

				getOwner().getModel().startCompoundUndoable();

				try {
			
					super.promptValueChanged(event);

					PromptDefinitionInterface def = event.getPromptDefinition();
					String optionName = def.getPromptName();

					Object value = m_model.getOptionValue(def.getPromptName());
					// A missing value becomes an empty string. System options then become empty,
					// and each boolean option becomes false.
					if (value==null)
					{
						value = "";
					}

					if (OPTION_SYSTEMOPTIONS.equals(optionName))
					{
						BaseJob.this.setSystemOptions(value.toString());
					}
					else if (OPTION_METADATA_MACRO_VARIABLES.equals(optionName))
					{
						// Only the exact string YES enables the option.
						BaseJob.this.setGenerateMetadataMacroVariables(YES.equals(value));
					}
					else if (OPTION_PARALLEL_MACROS.equals(optionName))
					{
						BaseJob.this.setGenerateParallelMacros(YES.equals(value));
					}
					else if (OPTION_STATUS_HANDLINGLAST.equals(optionName))
					{
						BaseJob.this.setGenerateStatusHandlingLast(YES.equals(value));
					}
					else if (OPTION_USENLSDATEFORMAT.equals(optionName))
					{
						BaseJob.this.setUseNLSDateFormat(YES.equals(value));
					}
					else if (OPTION_MAPPING_WARNING.equals(optionName))
					{
						BaseJob.this.setGenerateWarningOnMapping(YES.equals(value));
					}
				}
				finally
				{
					getOwner().getModel().endCompoundUndoable();
				}
			}
		}
	}

	//
	// Job settings of the newer IJob interface
	// --------------------------------------------------------------------------------
	//

	/** Names of the transformation steps removed while loading, because they needed clean-up. */
	private List m_lInvalidTransformationSteps = new ArrayList();
	/**
	 * Settings of the newer job interface. loadNewerJobSettingsFromOMR and
	 * saveNewerJobSettingsToOMR persist them; unlike the older options, their setters record no
	 * undo edits.
	 */
	private ILibrary m_alternateTemporaryLibrary;
	private boolean m_bDeleteAlternateTemporaryTables = false;
	private ILibrary m_checkpointStateLibrary;
	private boolean m_bDisableCheckpoints = false;
	private boolean m_bFormatInformatGenerationEnabled = true;
	/**
	 * Statistics application name; it starts at the interface default and setApplName stores null
	 * as an empty string.
	 */
	private String m_sApplName = STATS_DEFAULT_APPLNAME;
	private boolean m_bClearLibrefEnabled = false;
	private boolean m_bRCSetSYSCCEnabled = false;
	private String m_sStoredProcessPreCode = "";
	private Double m_disVersion;

	/**
	 * Option keys and custom-list names used to persist the newer settings.
	 */
	private static final String OPTION_DISABLE_CHECKPOINTS = "DisableCheckpoints";
	private static final String OPTION_DELETE_ALTERNATE_TEMPORARY_TABLES = "DeleteAlternateTemporaryTables";
	private static final String OPTION_FORMAT_INFORMAT_GENERATION = "GenerateJobFormatInformat";
	private static final String OPTION_CLEAR_LIBREF = "ClearLibref";
	private static final String OPTION_STORED_PROCESS_PRE_CODE = "StoredProcessPreCode";
	private static final String ALTERNATE_TEMPORARY_LIBRARY_LIST = "AlternateTemporaryLibrary";
	private static final String CHECKPOINT_STATE_LIBRARY_LIST = "CheckpointStateLibrary";

	/** Saves the settings of the newer IJob beside the job's other options. */
	private void saveNewerJobSettingsToOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		saveBooleanOptionToOMR(omr, OPTION_DISABLE_CHECKPOINTS, m_bDisableCheckpoints);
		saveBooleanOptionToOMR(omr, OPTION_DELETE_ALTERNATE_TEMPORARY_TABLES, m_bDeleteAlternateTemporaryTables);
		saveBooleanOptionToOMR(omr, OPTION_FORMAT_INFORMAT_GENERATION, m_bFormatInformatGenerationEnabled);
		saveBooleanOptionToOMR(omr, OPTION_CLEAR_LIBREF, m_bClearLibrefEnabled);
		savePropertyToOMR(omr, OPTIONS_PROPERTYSET, OPTION_RCSET_SYSCC, OPTION_RCSET_SYSCC, OPTION_RCSET_SYSCC,
				m_bRCSetSYSCCEnabled ? RCSET_SYSCC_YES : RCSET_SYSCC_NO, 12, 2);
		savePropertyToOMR(omr, OPTIONS_PROPERTYSET, COLLECT_STATISTICS_APPLNAME, COLLECT_STATISTICS_APPLNAME,
				COLLECT_STATISTICS_APPLNAME, m_sApplName, 12, 2);
		savePropertyToOMR(omr, OPTIONS_PROPERTYSET, OPTION_STORED_PROCESS_PRE_CODE, OPTION_STORED_PROCESS_PRE_CODE,
				OPTION_STORED_PROCESS_PRE_CODE, m_sStoredProcessPreCode, 12, 2);
		// Each library is stored as a custom list of zero or one element; a null library writes an
		// empty list.
		saveCustomListToOMR(omr, ALTERNATE_TEMPORARY_LIBRARY_LIST, m_alternateTemporaryLibrary == null
				? new IPersistableObject[0] : new IPersistableObject[] { m_alternateTemporaryLibrary });
		saveCustomListToOMR(omr, CHECKPOINT_STATE_LIBRARY_LIST, m_checkpointStateLibrary == null
				? new IPersistableObject[0] : new IPersistableObject[] { m_checkpointStateLibrary });
	}

	private void loadNewerJobSettingsFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		// Fields are assigned directly rather than through setters, so loading them fires no
		// events. Each missing key falls back to the default given here.
		m_bDisableCheckpoints = loadBooleanOptionFromOMR(omr, OPTION_DISABLE_CHECKPOINTS, false);
		m_bDeleteAlternateTemporaryTables = loadBooleanOptionFromOMR(omr, OPTION_DELETE_ALTERNATE_TEMPORARY_TABLES, false);
		m_bFormatInformatGenerationEnabled = loadBooleanOptionFromOMR(omr, OPTION_FORMAT_INFORMAT_GENERATION, true);
		m_bClearLibrefEnabled = loadBooleanOptionFromOMR(omr, OPTION_CLEAR_LIBREF, false);
		m_bRCSetSYSCCEnabled = RCSET_SYSCC_YES.equals(
				loadPropertyFromOMR(omr, OPTIONS_PROPERTYSET, OPTION_RCSET_SYSCC, RCSET_SYSCC_NO, 2));
		m_sApplName = loadPropertyFromOMR(omr, OPTIONS_PROPERTYSET, COLLECT_STATISTICS_APPLNAME, STATS_DEFAULT_APPLNAME, 2);
		m_sStoredProcessPreCode = loadPropertyFromOMR(omr, OPTIONS_PROPERTYSET, OPTION_STORED_PROCESS_PRE_CODE, "", 2);
		IPersistableObject[] aLibraries = loadCustomListFromOMR(omr, ALTERNATE_TEMPORARY_LIBRARY_LIST);
		// The first stored library is used; an empty list gives null.
		m_alternateTemporaryLibrary = aLibraries.length > 0 ? (ILibrary) aLibraries[0] : null;
		aLibraries = loadCustomListFromOMR(omr, CHECKPOINT_STATE_LIBRARY_LIST);
		m_checkpointStateLibrary = aLibraries.length > 0 ? (ILibrary) aLibraries[0] : null;
	}

	public List getInvalidTransformationStepsList()
	{
		return m_lInvalidTransformationSteps;
	}

	public ILibrary getAlternateTemporaryLibrary()
	{
		return m_alternateTemporaryLibrary;
	}

	/**
	 * Assigns without an equality check or undo edit and fires the event on every call, even when
	 * the value is unchanged; the setters below do the same.
	 */
	public void setAlternateTemporaryLibrary(ILibrary library)
	{
		m_alternateTemporaryLibrary = library;
		fireModelChangedEvent(ALTERNATE_TEMPORARY_LIBRARY_CHANGED, library);
	}

	public boolean isDeletingAlternateTemporaryTables()
	{
		return m_bDeleteAlternateTemporaryTables;
	}

	public void setDeleteAlternateTemporaryTables(boolean bDelete)
	{
		m_bDeleteAlternateTemporaryTables = bDelete;
		fireModelChangedEvent(DELETE_ALTERNATE_TEMPORARY_TABLES_CHANGED, null);
	}

	public ILibrary getCheckpointStateLibrary()
	{
		return m_checkpointStateLibrary;
	}

	public void setCheckpointStateLibrary(ILibrary library)
	{
		m_checkpointStateLibrary = library;
		fireModelChangedEvent(CHECKPOINT_STATE_LIBRARY_CHANGED, library);
	}

	public boolean isDisableCheckpoints()
	{
		return m_bDisableCheckpoints;
	}

	public void setDisableCheckpoints(boolean bDisable)
	{
		m_bDisableCheckpoints = bDisable;
		fireModelChangedEvent(DISABLE_CHECKPOINTS_CHANGED, null);
	}

	public boolean isFormatInformatGenerationEnabled()
	{
		return m_bFormatInformatGenerationEnabled;
	}

	public void setFormatInformatGenerationEnabled(boolean bEnabled)
	{
		m_bFormatInformatGenerationEnabled = bEnabled;
		fireModelChangedEvent(GENERATE_JOBFORMATINFORMAT_CHANGED, null);
	}

	public String getApplName()
	{
		return m_sApplName;
	}

	public void setApplName(String applName)
	{
		// Null is stored as an empty string, so getApplName never returns null after this call.
		m_sApplName = applName == null ? "" : applName;
		fireModelChangedEvent(COLLECT_STATISTICS_APPLNAME_CHANGED, null);
	}

	public boolean isClearLibrefEnabled()
	{
		return m_bClearLibrefEnabled;
	}

	public void setClearLibrefEnabled(boolean bEnabled)
	{
		m_bClearLibrefEnabled = bEnabled;
		fireModelChangedEvent(CLEARLIBREF_CHANGED, null);
	}

	public boolean isRCSetSYSCCEnabled()
	{
		return m_bRCSetSYSCCEnabled;
	}

	public void setRCSetSYSCCEnabled(boolean bEnabled)
	{
		m_bRCSetSYSCCEnabled = bEnabled;
		fireModelChangedEvent(RCSET_SYSCC_CHANGED, null);
	}

	public String getStoredProcessPreCode()
	{
		return m_sStoredProcessPreCode;
	}

	public void setStoredProcessPreCode(String sCode)
	{
		// Null is stored as an empty string.
		m_sStoredProcessPreCode = sCode == null ? "" : sCode;
		fireModelChangedEvent(STORED_PROCESS_PRE_CODE_CHANGED, null);
	}

	/** The version the job was saved with; null when not known. */
	public Double getDISVersion()
	{
		return m_disVersion;
	}

	/** A job defines no parameters of its own, so it has no parameter group. */
	public PromptGroupInterface getPromptGroup()
	{
		return null;
	}

	/** A job defines no parameters of its own. */
	public IPromptDefinitionValue[] getParameters()
	{
		return new IPromptDefinitionValue[0];
	}

	/**
	 * Always false here, since getParameters returns an empty array.
	 */
	public boolean hasParameters()
	{
		return getParameters().length > 0;
	}

	/**
	 * Checkpoint code is needed when checkpoints are not disabled and a step is a restart
	 * point; with completed, the checkpoint setup must also be complete.
	 */
	public boolean isCPRJobCodeNeeded(boolean completed)
	{
		// Disabled checkpoints rule out checkpoint code whatever the steps say.
		if (isDisableCheckpoints())
			return false;
		ITransform[] transforms = getTransforms();
		for (int i = 0; i < transforms.length; i++)
		{
			// The first checkpoint-enabled step decides. If completed is false the answer is true.
			// If completed is true, the answer depends on every step's setup, including steps
			// without checkpoints.
			if (transforms[i].isCheckpointEnabled())
				return !completed || isCPRJobSetupComplete();
		}
		return false;
	}

	public boolean isCPRJobCodeNeeded()
	{
		// Asks with completed set, so checkpoint code counts as needed only when every step's
		// setup is complete.
		return isCPRJobCodeNeeded(true);
	}

	/** The checkpoint setup is complete when every step's is. */
	public boolean isCPRJobSetupComplete()
	{
		// True for a job with no transforms; otherwise false as soon as one step's setup is
		// incomplete.
		ITransform[] transforms = getTransforms();
		for (int i = 0; i < transforms.length; i++)
		{
			if (!transforms[i].isCPRStepSetupComplete())
				return false;
		}
		return true;
	}

	/** A code segment of the job holding the given step code. */
	public ICodeSegment getRestartPendingCode(ICodeGenerationEnvironment environment, String transformCode)
	throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
	BadLibraryDefinitionException, ServerException
	{
		// A null code string leaves the new segment empty.
		ICodeSegment codeSegment = environment.createNewCodeSegment(this);
		if (transformCode != null)
			codeSegment.addSourceCode(transformCode);
		return codeSegment;
	}

	/** The complete code of each of the given steps that is not to be skipped. */
	public ICodeSegment[] getTransformCodeSegments(ICodeGenerationEnvironment environment, ITransform[] transforms)
	throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
	BadLibraryDefinitionException, ServerException
	{
		// Does not clear the skip list first, so it honours every transform marked since the last
		// clear. Order follows the given array.
		List segments = new ArrayList();
		for (int i = 0; i < transforms.length; i++)
		{
			if (!m_lTransformsToSkip.contains(transforms[i]))
				segments.add(transforms[i].getCompleteCode(environment));
		}
		return (ICodeSegment[]) segments.toArray(new ICodeSegment[segments.size()]);
	}
}
