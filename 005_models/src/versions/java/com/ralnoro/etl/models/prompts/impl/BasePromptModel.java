/*
 * Keeps the option values of a prompt group for a model object and saves them as metadata Property
 * objects. A prompt group is set by setPromptGroup, and setupPromptValues wraps each of its
 * definitions in a value object that shares one PromptValues instance and one change listener.
 * These values are saved to and loaded from the repository through an OMRAdapter, either inside a
 * PropertySet that has a set role or straight on the owner. Two maps cache the repository IDs of
 * those objects, and updateIDs rewrites those IDs. The same values also produce option text for
 * code segments, and a data provider built from the source and target tables calls back into
 * fixDefinitions whenever it changes.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IDataProviderListener;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.workspace.Workspace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Acts as the data provider's listener, so that its changes reach fixDefinitions, and as the
 * owner's notify listener, so that a rename of the owner can be logged.
 */
public class BasePromptModel implements IPromptModel, IDataProviderListener, INotifyListener
{
	/**
	 * Acts only on model events of type "Object:NameChanged" when a provider exists, and then logs
	 * which owner the provider belongs to. Any checked error from the lookup is logged, not
	 * thrown, because the notification interface cannot throw it.
	 */
	public void notify(NotifyEvent ev)
	{
		ModelEvent mdlEvent = ev.getModelEvent();
		if (mdlEvent != null)
		{
			if ("Object:NameChanged".equals(mdlEvent.getType()) && m_dataProvider != null)
			{
				try
				{
					printDebugMessage(m_dataProvider);
				}
				catch (ServiceException ex)
				{
					ModelLogger.getDefaultLogger().error("ServiceException", ex);
				}
				catch (RemoteException ex)
				{
					ModelLogger.getDefaultLogger().error("RemoteException", ex);
				}
				catch (ServerConnectionException ex)
				{
					ModelLogger.getDefaultLogger().error("ServerConnectionException", ex);
				}
				catch (MdException ex)
				{
					ModelLogger.getDefaultLogger().error("MdException", ex);
				}
			}
		}
	}
	public BasePromptModel(IModel model, IObject owner, PromptGroupInterface promptGroup)
	{
		this(model, owner, promptGroup, false);
	}
	/**
	 * Builds the model around a given prompt group and registers it with the owner for
	 * notifications. Checked errors during setup are logged rather than thrown, so the object can
	 * exist with some fields still unset. No model listener is created here.
	 */
	public BasePromptModel(
		IModel model, IObject owner, PromptGroupInterface promptGroup, boolean bFixDefinitionsForSourceTargets)
	{
		m_model = model;
		m_owner = owner;
		m_saveValuesAsStrings = false;
		m_bFixDefinitionsForSourceTargets = bFixDefinitionsForSourceTargets;
		if (m_owner != null)
		{
			m_owner.addNotifyListener(this);
		}
		try
		{
			// The empty table lists must exist before createDataProvider runs, because it copies
			// them into arrays.
			setSourceTables(new IDataObject[] {});
			setTargetTables(new IDataObject[] {});
			m_dataProvider = createDataProvider();
			m_mapProperties = new HashMap();
			m_mapPropertySets = new HashMap();
			m_propertySetRole = "MACROOPTIONS";
			m_usePropertySet = true;
			// The property maps and the set role are set before this call, because setPromptGroup
			// triggers fixDefinitions.
			setPromptGroup(promptGroup);
		}
		catch (ServiceException e)
		{
			ModelLogger.getDefaultLogger().error("Exception", e);
		}
		catch (RemoteException e)
		{
			ModelLogger.getDefaultLogger().error("Exception", e);
		}
		catch (ServerConnectionException e)
		{
			ModelLogger.getDefaultLogger().error("Exception", e);
		}
		catch (MdException e)
		{
			ModelLogger.getDefaultLogger().error("Exception", e);
		}
		// Setup may have set values, so the dirty flag is reset to make a new model report itself
		// as unchanged.
		setChanged(false);
	}
	public BasePromptModel(IModel model, IObject owner)
		throws IOException,
			ParserConfigurationException,
			SAXException,
			FileNotFoundException,
			RemoteException,
			MdException,
			ServerConnectionException,
			ServiceException
	{
		this(model, owner, (IDataObject[]) null, (IDataObject[]) null);
	}
	/**
	 * Builds the model from source and target tables, with definition fixing turned on. The steps
	 * run in a fixed order: tables, then provider, then maps, then the group taken from the
	 * overridable getPromptGroup hook, then values from the model with listening paused, then the
	 * model listener. Any checked error is passed on to the caller.
	 */
	public BasePromptModel(
		IModel model,
		IObject owner,
		IDataObject[] sources,
		IDataObject[] targets)
		throws
			IOException,
			ParserConfigurationException,
			SAXException,
			FileNotFoundException,
			ServerConnectionException,
			ServiceException,
			MdException
	{
		m_model = model;
		m_owner = owner;
		m_bFixDefinitionsForSourceTargets = true;
		m_saveValuesAsStrings = false;
		setSourceTables(sources);
		setTargetTables(targets);
		m_dataProvider = createDataProvider();
		m_mapProperties = new HashMap();
		m_mapPropertySets = new HashMap();
		m_propertySetRole = "MACROOPTIONS";
		m_usePropertySet = true;
		// getPromptGroup is a hook. Here it returns a new empty PromptGroup, and subclasses can
		// supply a loaded one.
		setPromptGroup(getPromptGroup());
		updateModelValues();
		m_modelListener = createModelListener();
		if (m_modelListener != null)
		{
			m_model.addModelListener(m_modelListener);
		}
		setChanged(false);
	}
	public boolean isFixDefinitionsEnabled()
	{
		return m_bFixDefinitionsForSourceTargets;
	}
	public void setFixDefinitionsEnabled(boolean bFixDefinitionsForSourceTargets)
	{
		m_bFixDefinitionsForSourceTargets = bFixDefinitionsForSourceTargets;
	}
	/**
	 * Acts on the group this model currently holds.
	 */
	public void removeOption(String optionName)
	{
		removeOption(optionName, m_promptGroup);
	}
	/**
	 * Finds the definition by name in the given group and takes it out of the subgroup that
	 * contains it. The cached value wrapper is dropped from m_promptDefinitions only when the
	 * group is the same instance as the current m_promptGroup. For any other group only the group
	 * itself changes.
	 */
	public void removeOption(String optionName, PromptGroupInterface promptGroup)
	{
		if (promptGroup != null)
		{
			PromptDefinitionInterface def = promptGroup.getPromptDefinition(optionName, true);
			if (def != null)
			{
				if (m_promptGroup == promptGroup)
				{
					IPromptDefinitionValue defValue = getPromptDefinitionValue(def);
					if (defValue != null)
					{
						// The array is copied into a mutable list because a list from
						// Arrays.asList cannot shrink. After the removal the list is turned back
						// into an array one element shorter.
						List defList = new ArrayList(Arrays.asList(m_promptDefinitions));
						defList.remove(defValue);
						m_promptDefinitions =
							(IPromptDefinitionValue[]) (IPromptDefinitionValue[]) defList.toArray(
								new IPromptDefinitionValue[defList.size()]);
					}
				}
				PromptGroupInterface subgrp = promptGroup.findPromptSubgroup(def);
				if (subgrp != null)
				{
					subgrp.removePromptDefinition(def);
				}
			}
		}
	}
	/**
	 * Writes the XML of the group returned by getPromptGroup to the debug log. That group may not
	 * be m_promptGroup, and any error is silently ignored.
	 */
	public void debugPromptXML()
	{
		try
		{
			ModelLogger.getDefaultLogger().debug(
				"PromptXML...\n" + PromptUtils.getXMLForObject(getPromptGroup(), null));
		}
		catch (FileNotFoundException e)
		{
		}
		catch (ParserConfigurationException e)
		{
		}
		catch (BackingStoreException e)
		{
		}
		catch (IOException e)
		{
		}
		catch (SAXException e)
		{
		}
	}
	/**
	 * Listening is paused so that values set from the model do not fire change events. The finally
	 * block turns listening back on even if it was off before and even when loading fails.
	 */
	public void updateModelValues() throws RemoteException, MdException, ServerConnectionException, ServiceException
	{
		setListeningForChanges(false);
		try
		{
			setValuesFromModel();
		}
		finally
		{
			setListeningForChanges(true);
		}
	}
	/**
	 * Hook for subclasses to copy values from the model into the prompts. The base version does
	 * nothing.
	 */
	protected void setValuesFromModel()
		throws RemoteException, MdException, ServerConnectionException, ServiceException
	{
	}
	protected IModelListener createModelListener()
	{
		return new BasePromptModelListener(getOwner(), this);
	}
	/**
	 * Does nothing until the change listener exists, and then passes the flag on to it.
	 */
	public void setListeningForChanges(boolean isListening)
	{
		if (m_valueChangeListener != null)
		{
			m_valueChangeListener.setListeningForChanges(isListening);
		}
	}
	/**
	 * Reports false when no change listener has been created.
	 */
	public boolean isListeningForChanges()
	{
		if (m_valueChangeListener != null)
		{
			return m_valueChangeListener.isListeningForChanges();
		}
		return false;
	}
	protected PromptGroupInterface getPromptGroup()
		throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
	{
		return new PromptGroup();
	}
	public PromptGroupInterface getPromptGroupObject()
	{
		return m_promptGroup;
	}
	/**
	 * Complete means that no required prompt is missing a value and that no two macros share a
	 * name. With no prompt values at all it returns true.
	 */
	public boolean isComplete()
	{
		PromptValuesInterface pValues = getPromptValues();
		if (pValues != null)
		{
			Map dupMacroNames = PromptUtils.getDuplicateMacrosByName(pValues);
			List nvld = PromptUtil.getRequiredPromptsWithoutValues(pValues);
			return nvld.isEmpty() && dupMacroNames.isEmpty();
		}
		return true;
	}
	/**
	 * Removes one trailing colon so the label fits inside a message, so "Table name:" becomes
	 * "Table name". An empty label is returned as it is.
	 */
	private String getDefinitionLabelForMessage(PromptDefinitionInterface defInterface)
	{
		String label = defInterface.getPromptLabel(Locale.getDefault());
		if (label.length() > 0 && label.charAt(label.length() - 1) == ':')
		{
			return label.substring(0, label.length() - 1);
		}
		return label;
	}
	/**
	 * Adds one formatted message for each required prompt that has no value, then one entry with
	 * the list of duplicate macro names if there is any. The list is empty when nothing is wrong
	 * or when there are no prompt values.
	 */
	public List getReasonsIncomplete()
	{
		List lReasons = new ArrayList();
		PromptValuesInterface pValues = getPromptValues();
		if (pValues != null)
		{
			List nvld = PromptUtil.getRequiredPromptsWithoutValues(pValues);
			int size = nvld.size();
			for (int i = 0; i < size; i++)
			{
				PromptDefinitionInterface defInterface = (PromptDefinitionInterface) nvld.get(i);
				lReasons.add(
					MessageFormat.format(
						RB.getStringResource("BasePromptModel.RequiredPromptNotComplete.msg.txt"),
						new String[] { getDefinitionLabelForMessage(defInterface)}));
			}
			StringBuffer dups = PromptUtils.getDuplicateMacroNameList(pValues.getPromptGroup());
			if (dups != null && dups.length() > 0)
			{
				// This entry is the StringBuffer itself, not a String, so the list holds mixed
				// element types.
				lReasons.add(dups);
			}
		}
		return lReasons;
	}
	/**
	 * Returns a copy of pg1 that also holds pg2's subgroups, and neither argument is changed
	 * through the copy. Each subgroup that pg2.getPromptSubgroups(false) returns is matched by its
	 * US English label against getPromptSubgroups(true) of the copy. A match has the subgroup's
	 * definitions added to it. A subgroup with no match is appended as a new last subgroup.
	 */
	public PromptGroupInterface combinePromptGroups(PromptGroupInterface pg1, PromptGroupInterface pg2)
	{
		PromptGroupInterface newPromptGroup =
			PromptUtils.copyPromptGroup(Workspace.getWorkspace().getUserContext(), pg1);
		List subGrps = pg2.getPromptSubgroups(false);
		int size = subGrps.size();
		for (int i = 0; i < size; i++)
		{
			PromptGroupInterface sub = (PromptGroupInterface) subGrps.get(i);
			PromptGroupInterface foundGroup =
				findSubGroup(newPromptGroup.getPromptSubgroups(true), sub.getPromptGroupLabel(Locale.US));
			if (foundGroup == null)
			{
				newPromptGroup.addPromptSubgroup(sub, newPromptGroup.getPromptSubgroups(false).size());
			}
			else
			{
				foundGroup.addPromptDefinitions(sub.getPromptDefinitions(true));
			}
		}
		return newPromptGroup;
	}
	/**
	 * Labels are compared exactly (case sensitive) in Locale.US, so translated labels do not
	 * change the matching. Returns the first match, or null.
	 */
	private PromptGroupInterface findSubGroup(List subgroups, String enLabel)
	{
		for (int i = 0; i < subgroups.size(); i++)
		{
			PromptGroupInterface grp = (PromptGroupInterface) subgroups.get(i);
			if (grp.getPromptGroupLabel(Locale.US).equals(enLabel))
			{
				return grp;
			}
		}
		return null;
	}
	protected IPromptValueChangeListener createChangeListener()
	{
		return new BasePromptValueChangedListener(m_owner, this);
	}
	/**
	 * A non-null array is wrapped by Arrays.asList, so the list has a fixed size and shares the
	 * caller's array. Null becomes an empty list, so later toArray calls never see null.
	 */
	private void setSourceTables(IDataObject[] sources)
	{
		if (sources != null)
		{
			m_sourceTables = Arrays.asList(sources);
		}
		else
		{
			m_sourceTables = new ArrayList();
		}
	}
	private void setTargetTables(IDataObject[] targets)
	{
		if (targets != null)
		{
			m_targetTables = Arrays.asList(targets);
		}
		else
		{
			m_targetTables = new ArrayList();
		}
	}
	/**
	 * Asks each value wrapper to fix its definition, but only when fixing is enabled. Values of
	 * the group get fixed on each prompt group setup, and also on each provider change or table
	 * swap.
	 */
	public void fixDefinitions()
		throws RemoteException, ServiceException, MdException, ServerConnectionException
	{
		if (m_promptDefinitions != null && isFixDefinitionsEnabled())
		{
			for (int i = 0; i < m_promptDefinitions.length; i++)
			{
				m_promptDefinitions[i].fixDefinition();
			}
		}
	}
	/**
	 * A null group is replaced by a new group from PromptUtils, so m_promptGroup is not null once
	 * this returns.
	 */
	public void setPromptGroup(PromptGroupInterface group)
		throws RemoteException, ServiceException, MdException, ServerConnectionException
	{
		if (group != null)
		{
			m_promptGroup = group;
		}
		else
		{
			m_promptGroup = PromptUtils.createPromptGroup();
		}
		setupPromptValues();
	}
	/**
	 * Rebuilds the PromptValues and the value wrappers for the current group. The shared listener
	 * is first detached from the old values so it no longer follows them. It is created only once
	 * and is then reused for every group.
	 */
	private void setupPromptValues()
		throws RemoteException, ServiceException, MdException, ServerConnectionException
	{
		if (m_promptValues != null && m_valueChangeListener != null)
		{
			m_promptValues.removePromptValueChangeListener(m_valueChangeListener);
		}
		if (m_valueChangeListener == null)
		{
			m_valueChangeListener = createChangeListener();
		}
		if (m_promptGroup != null)
		{
			m_promptValues = new PromptValues(m_promptGroup);
			// Wrappers are made in the order getOrderToSetPromptValues returns, so later steps
			// that loop over m_promptDefinitions work in that order.
			List defs = PromptUtil.getOrderToSetPromptValues(m_promptGroup);
			int size = defs.size();
			m_promptDefinitions = new IPromptDefinitionValue[size];
			for (int i = 0; i < size; i++)
			{
				PromptDefinitionInterface def = (PromptDefinitionInterface) defs.get(i);
				// Every wrapper shares m_promptValues, so a value set through one wrapper is seen
				// by the others and by the validity checks.
				IPromptDefinitionValue defValue = new BasePromptDefinitionValue(this, def, m_promptValues);
				defValue.addChangeListener(m_valueChangeListener);
				m_promptDefinitions[i] = defValue;
			}
		}
		else
		{
			m_promptValues = new PromptValues();
		}
		if (m_promptValues != null)
		{
			((PromptValues) m_promptValues).setLoggerFactory(DISPromptLogFactory.getInstance());
		}
		// Runs last, once the whole array is filled, so fixing can see every definition.
		fixDefinitions();
	}
	public IModel getModel()
	{
		return m_model;
	}
	public void setUsePropertySet(boolean usePropertySet)
	{
		m_usePropertySet = usePropertySet;
	}
	public boolean isUsePropertySet()
	{
		return m_usePropertySet;
	}
	public void setSetRole(String role)
	{
		m_propertySetRole = role;
	}
	public String getSetRole()
	{
		return m_propertySetRole;
	}
	public void setSaveValuesAsStrings(boolean useStrings)
	{
		m_saveValuesAsStrings = useStrings;
	}
	public boolean isSavingValuesAsStrings()
	{
		return m_saveValuesAsStrings;
	}
	/**
	 * Creates the provider lazily when it is missing, for example after dispose has set it to
	 * null. Subclasses cannot change this lookup.
	 */
	public final PromptDataProvider getDataProvider()
		throws ServiceException, RemoteException, MdException, ServerConnectionException
	{
		if (m_dataProvider == null)
		{
			m_dataProvider = createDataProvider();
		}
		return m_dataProvider;
	}
	/**
	 * Copies the current source and target lists into the provider and registers this model as its
	 * listener. That listener path leads to onDataProviderChanged and then to fixDefinitions.
	 */
	public PromptDataProvider createDataProvider()
		throws ServiceException, RemoteException, MdException, ServerConnectionException
	{
		PromptDataProvider prov =
			new PromptDataProvider(
				getModel(),
				(IDataObject[]) (IDataObject[]) m_sourceTables.toArray(new IDataObject[m_sourceTables.size()]),
				(IDataObject[]) (IDataObject[]) m_targetTables.toArray(new IDataObject[m_targetTables.size()]));
		prov.addListeners(this);
		printDebugMessage(prov);
		return prov;
	}
	/**
	 * Logs only when both the provider and the owner exist. The owner name and its runtime class
	 * tell apart providers of same-named owners.
	 */
	private void printDebugMessage(PromptDataProvider prov)
		throws ServiceException, RemoteException, MdException, ServerConnectionException
	{
		IObject owner = getOwner();
		if (prov != null && owner != null)
		{
			ModelLogger.getDefaultLogger().debug(
				"PromptDataProvider belongs to "
					+ owner.getName()
					+ "("
					+ owner.getClass()
					+ "): "
					+ prov.getName());
		}
	}
	/**
	 * Any checked error from fixDefinitions is logged, because this callback cannot throw it.
	 */
	public void onDataProviderChanged()
	{
		try
		{
			fixDefinitions();
		}
		catch (RemoteException e)
		{
			ModelLogger.getDefaultLogger().error("Exception", e);
		}
		catch (ServiceException e)
		{
			ModelLogger.getDefaultLogger().error("Exception", e);
		}
		catch (ServerConnectionException e)
		{
			ModelLogger.getDefaultLogger().error("Exception", e);
		}
		catch (MdException e)
		{
			ModelLogger.getDefaultLogger().error("Exception", e);
		}
	}
	public IObject getOwner()
	{
		return m_owner;
	}
	public PromptValuesInterface getPromptValues()
	{
		return m_promptValues;
	}
	/**
	 * Loads a group from the URL in the workspace's user context. With a null URL, or when loading
	 * returns null, it falls back to a new empty group, so the result is not null.
	 */
	public PromptGroupInterface createPromptGroup(URL promptGroupURL)
		throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
	{
		PromptGroupInterface newGroup = null;
		if (promptGroupURL != null)
		{
			newGroup =
				PromptUtils.getPromptGroupFromFile(
					Workspace.getWorkspace().getUserContext(),
					promptGroupURL);
		}
		if (newGroup == null)
		{
			newGroup = PromptUtils.createPromptGroup();
		}
		return newGroup;
	}
	/**
	 * After a save gives new objects lasting IDs, rewrites the cached property and set IDs and
	 * then the provider's IDs. A failure to get the provider is logged only at debug level, and
	 * the local IDs stay rewritten.
	 */
	public void updateIDs(Map mapIDs)
	{
		updatePropertyAndPropertySetIDs(mapIDs);
		try
		{
			PromptDataProvider provider = getDataProvider();
			if (provider != null)
			{
				provider.updateIDs(mapIDs);
			}
		}
		catch (ServiceException e)
		{
			ModelLogger.getDefaultLogger().debug("Exception", e);
		}
		catch (RemoteException e)
		{
			ModelLogger.getDefaultLogger().debug("Exception", e);
		}
		catch (ServerConnectionException e)
		{
			ModelLogger.getDefaultLogger().debug("Exception", e);
		}
		catch (MdException e)
		{
			ModelLogger.getDefaultLogger().debug("Exception", e);
		}
	}
	/**
	 * The values are copied into an array before the loop. Trackers are changed in place, and each
	 * set entry is rewritten with Map.Entry.setValue, so no key is added or removed while the map
	 * is being walked.
	 */
	protected void updatePropertyAndPropertySetIDs(Map mapIDs)
	{
		Collection values = m_mapProperties.values();
		PropertyTracker[] aTrackers = new PropertyTracker[values.size()];
		values.toArray(aTrackers);
		for (int iTracker = 0; iTracker < aTrackers.length; iTracker++)
		{
			PropertyTracker tracker = aTrackers[iTracker];
			tracker.m_sFQID = updateSubordinateID(tracker.m_sFQID, mapIDs);
			tracker.m_sHolderFQID = updateSubordinateID(tracker.m_sHolderFQID, mapIDs);
		}
		Set setEntries = m_mapPropertySets.entrySet();
		Map.Entry[] aEntries = new Map.Entry[setEntries.size()];
		setEntries.toArray(aEntries);
		for (int iEntry = 0; iEntry < aEntries.length; iEntry++)
		{
			String sValue = (String) aEntries[iEntry].getValue();
			sValue = updateSubordinateID(sValue, mapIDs);
			aEntries[iEntry].setValue(sValue);
		}
	}
	/**
	 * Only IDs that the model reports as new are mapped. Others, and null, are returned unchanged.
	 * A new ID missing from mapIDs maps to null.
	 */
	protected final String updateSubordinateID(String sSubordinateID, Map mapIDs)
	{
		if (sSubordinateID != null && getModel().isNewObjectID(sSubordinateID))
		{
			return (String) mapIDs.get(sSubordinateID);
		}
		return sSubordinateID;
	}
	/**
	 * Deletes each tracked property first, then each tracked property set. The two maps are not
	 * cleared, so they still name the deleted IDs afterwards.
	 */
	protected void deletePropertiesAndPropertySetsFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		Collection values = m_mapProperties.values();
		PropertyTracker[] aTrackers = new PropertyTracker[values.size()];
		values.toArray(aTrackers);
		for (int iTracker = 0; iTracker < aTrackers.length; iTracker++)
		{
			deleteProperty(omr, aTrackers[iTracker]);
		}
		values = m_mapPropertySets.values();
		String[] aIDs = new String[values.size()];
		values.toArray(aIDs);
		for (int iID = 0; iID < aIDs.length; iID++)
		{
			omr.deleteOMRObject(aIDs[iID], "PropertySet"); //$NON-NLS-1$
		}
	}
	/**
	 * A null tracker is ignored. When a holder ID was recorded, that holder is deleted as a
	 * Transformation.
	 */
	private void deleteProperty(OMRAdapter omr, PropertyTracker tracker) throws MdException, RemoteException
	{
		if (tracker != null)
		{
			omr.deleteOMRObject(tracker.m_sFQID, "Property"); //$NON-NLS-1$
			if (tracker.m_sHolderFQID != null)
			{
				omr.deleteOMRObject(tracker.m_sHolderFQID, "Transformation"); //$NON-NLS-1$
			}
		}
	}
	public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		deletePropertiesAndPropertySetsFromOMR(omr);
	}
	/**
	 * Returns the set for the role, and creates one the first time. If the map already holds an ID
	 * for the role, findPropertySet is used, or else the set is acquired by that ID. Otherwise a
	 * new ID is made under the owner's ID and cached by role before the set is acquired, named and
	 * given its role. The set is then attached to the anchor.
	 */
	private PropertySet acquirePropertySet(OMRAdapter omr, Root mdoAnchor, String sSetRole)
		throws MdException, RemoteException
	{
		PropertySet pSet = findPropertySet(omr);
		String sSetID = (String) m_mapPropertySets.get(sSetRole);
		if (sSetID != null)
		{
			if (pSet == null)
			{
				pSet = (PropertySet) omr.acquireOMRObject(sSetID, "PropertySet");
			}
			return pSet;
		}
		sSetID = getModel().createIDForNewObject(getOwner().getID());
		m_mapPropertySets.put(sSetRole, sSetID);
		PropertySet mdoSet = (PropertySet) omr.acquireOMRObject(sSetID, "PropertySet");
		mdoSet.setName(sSetRole);
		mdoSet.setSetRole(sSetRole);
		mdoAnchor.getPropertySets(false).add(mdoSet);
		return mdoSet;
	}
	/**
	 * The tracker key is the set role joined to the property name, for example "MACROOPTIONS" plus
	 * "COLS" gives "MACROOPTIONSCOLS". This matches getPropertyTrackerName, so saving and loading
	 * use the same entries. A tracked property is reacquired as it is, without setting its
	 * attributes again.
	 */
	private Property acquireProperty(
		OMRAdapter omr,
		Root mdoAnchor,
		String sSetRole,
		String sName,
		String sPropertyName,
		String sPropertyRole,
		int eSQLType,
		boolean useValueOnly,
		String delimiter)
		throws MdException, RemoteException
	{
		PropertyTracker tracker = (PropertyTracker) m_mapProperties.get(sSetRole + sPropertyName);
		if (tracker != null)
		{
			return (Property) omr.acquireOMRObject(tracker.m_sFQID, "Property");
		}
		String sID = getModel().createIDForNewObject(getOwner().getID());
		// The tracker is stored before the object is acquired, so the same key is not created
		// twice later.
		m_mapProperties.put(sSetRole + sPropertyName, new PropertyTracker(sID));
		Property mdoProperty = (Property) omr.acquireOMRObject(sID, "Property");
		mdoProperty.setName(sName);
		mdoProperty.setPropertyName(sPropertyName);
		mdoProperty.setPropertyRole(sPropertyRole);
		mdoProperty.setSQLType(eSQLType);
		mdoProperty.setUseValueOnly(useValueOnly ? 0 : 1);
		// The delimiter is written only when useValueOnly is true. Otherwise it is an empty
		// string.
		mdoProperty.setDelimiter(useValueOnly ? delimiter : "");
		// Where the property goes depends on m_usePropertySet. It goes into the role's set,
		// created if needed, or straight onto the anchor.
		if (m_usePropertySet)
		{
			PropertySet mdoSet = acquirePropertySet(omr, mdoAnchor, sSetRole);
			mdoSet.getProperties(false).add(mdoProperty);
		}
		else
		{
			mdoAnchor.getProperties(false).add(mdoProperty);
		}
		return mdoProperty;
	}
	public void setChanged(boolean changed)
	{
		m_bIsChanged = changed;
	}
	public boolean isChanged()
	{
		return m_bIsChanged;
	}
	/**
	 * Builds a new model for newOwner through the copyObject hook and gives it a copy of the group
	 * and the three storage settings. Values are copied by name only after setPromptGroup, because
	 * it rebuilds the target's wrappers and they must exist before setOptionValue can find them.
	 */
	public IPromptModel copy(IObject newOwner)
		throws
			IOException,
			ParserConfigurationException,
			SAXException,
			FileNotFoundException,
			ServerConnectionException,
			ServiceException,
			MdException
	{
		IPromptModel newModel = copyObject(newOwner);
		newModel.setPromptGroup(
			PromptUtils.copyPromptGroup(Workspace.getWorkspace().getUserContext(), getPromptGroupObject()));
		newModel.setSaveValuesAsStrings(m_saveValuesAsStrings);
		newModel.setSetRole(m_propertySetRole);
		newModel.setUsePropertySet(m_usePropertySet);
		for (int i = 0; i < m_promptDefinitions.length; i++)
		{
			newModel.setOptionValue(m_promptDefinitions[i].getName(), m_promptDefinitions[i].getValue());
		}
		return newModel;
	}
	/**
	 * Hook that lets subclasses return their own type. The base version reuses the model and
	 * copies of the table lists.
	 */
	protected IPromptModel copyObject(IObject newOwner)
		throws
			IOException,
			ParserConfigurationException,
			SAXException,
			FileNotFoundException,
			ServerConnectionException,
			ServiceException,
			MdException
	{
		return new BasePromptModel(
			m_model,
			newOwner,
			(IDataObject[]) (IDataObject[]) m_sourceTables.toArray(new IDataObject[m_sourceTables.size()]),
			(IDataObject[]) (IDataObject[]) m_targetTables.toArray(new IDataObject[m_targetTables.size()]));
	}
	/**
	 * Both ID caches are cleared so that lookups find objects again from the repository. Each
	 * wrapper whose property is found loads its value from it, and wrappers with no matching
	 * property keep their current value. The earlier listening state is restored, unlike in
	 * updateModelValues, and the model ends up unchanged.
	 */
	public final void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		boolean isListening = isListeningForChanges();
		setListeningForChanges(false);
		m_mapPropertySets.clear();
		m_mapProperties.clear();
		IPromptDefinitionValue[] definitionValues = getPromptDefinitionValues();
		if (definitionValues != null)
		{
			for (int i = 0; i < definitionValues.length; i++)
			{
				IPromptDefinitionValue defValue = definitionValues[i];
				Property property = findProperty(omr, defValue.getName());
				if (property != null)
				{
					defValue.loadFromOMR(omr, property);
				}
			}
		}
		setListeningForChanges(isListening);
		setChanged(false);
	}
	/**
	 * Does nothing unless the model is marked changed. Properties go into the role's set or onto
	 * the owner, following m_usePropertySet. The set role, or an empty string when no set is used,
	 * goes into the tracker key.
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		if (!isChanged())
		{
			return;
		}
		IPromptDefinitionValue[] definitionValues = getPromptDefinitionValues();
		if (definitionValues != null)
		{
			Root propertyHolder = null;
			Root owner = (Root) omr.acquireOMRObject((IOMRPersistable) m_owner);
			if (m_usePropertySet)
			{
				PropertySet propertySet = acquirePropertySet(omr, owner, getSetRole());
				propertyHolder = propertySet;
			}
			else
			{
				propertyHolder = owner;
			}
			for (int i = 0; i < definitionValues.length; i++)
			{
				IPromptDefinitionValue def = definitionValues[i];
				// A property is acquired for every value, even one with no value set. For such a
				// value it is created, or found, only to be detached and deleted in the else
				// branch.
				Property property =
					acquireProperty(
						omr,
						propertyHolder,
						m_usePropertySet ? getSetRole() : "",
						def.getName(),
						def.getName(),
						def.getRole(),
						def.getSQLType(),
						def.isUseValueOnly(),
						def.getDelimiter());
				if (def.isValueSet())
				{
					def.saveToOMR(omr, property);
				}
				else
				{
					if (property != null)
					{
						// The tracker is looked up before its entry is removed, so deleteProperty
						// still gets the ID to delete.
						String trackerName = getPropertyTrackerName(def.getName());
						PropertyTracker tracker = (PropertyTracker) m_mapProperties.get(trackerName);
						if (tracker != null)
						{
							m_mapProperties.remove(trackerName);
						}
						propertyHolder.getProperties(false).remove(property);
						deleteProperty(omr, tracker);
					}
				}
			}
		}
		setChanged(false);
	}
	/**
	 * The new table is added to the provider and definitions are fixed before the prompts are
	 * remapped, so each prompt can resolve the new table while the old one is still present. The
	 * old table is removed and definitions are fixed again only after every prompt has moved over.
	 */
	public void replaceSourceTable(
		ITable oldTable,
		ITable newTable,
		Map columnsMap,
		boolean caseSensitive)
		throws RemoteException, ServiceException, MdException, ServerConnectionException
	{
		// update the data provider
		getDataProvider().addDataSource(newTable);
		fixDefinitions();
		// update the prompts
		IPromptDefinitionValue[] vals = getPromptDefinitionValues();
		for (int i = 0; i < vals.length; i++)
		{
			vals[i].replaceSourceTable(oldTable, newTable, columnsMap, caseSensitive);
		}
		// update the data provider
		getDataProvider().removeDataSource(oldTable);
		fixDefinitions();
	}
	/**
	 * Follows the same order as replaceSourceTable, but works on the provider's data targets.
	 */
	public void replaceTargetTable(
		ITable oldTable,
		ITable newTable,
		Map columnsMap,
		boolean caseSensitive)
		throws RemoteException, ServiceException, MdException, ServerConnectionException
	{
		// update the data provider
		getDataProvider().addDataTarget(newTable);
		fixDefinitions();
		// update the prompts
		IPromptDefinitionValue[] vals = getPromptDefinitionValues();
		for (int i = 0; i < vals.length; i++)
		{
			vals[i].replaceTargetTable(oldTable, newTable, columnsMap, caseSensitive);
		}
		// update the data provider
		getDataProvider().removeDataTarget(oldTable);
		fixDefinitions();
	}
	/**
	 * Collects the definitions, not the wrappers, of the values that say they need a refresh, in
	 * the order of m_promptDefinitions.
	 */
	public final List getDefinitionsToRefresh()
	{
		List defs = new ArrayList();
		for (int i = 0; i < m_promptDefinitions.length; i++)
		{
			IPromptDefinitionValue defValue = m_promptDefinitions[i];
			if (defValue.isRefreshNeeded())
			{
				defs.add(defValue.getDefinition());
			}
		}
		return defs;
	}
	/**
	 * Finds the option by name. An unknown name gives null, and the overload below then ignores
	 * the call.
	 */
	public void setOptionDefaultValue(String optionName, Object defaultValue)
		throws RemoteException, ServerConnectionException, ServiceException, MdException
	{
		setOptionDefaultValue(getPromptDefinitionValue(optionName), defaultValue);
	}
	public void setOptionDefaultValue(IPromptDefinitionValue option, Object defaultValue)
		throws RemoteException, ServerConnectionException, ServiceException, MdException
	{
		if (option != null)
		{
			option.setDefaultValue(defaultValue);
		}
	}
	public void clearOptionDefaultValue(String optionName)
	{
		clearOptionDefaultValue(getPromptDefinitionValue(optionName));
	}
	public void clearOptionDefaultValue(IPromptDefinitionValue option)
	{
		if (option != null)
		{
			option.clearDefaultValue();
		}
	}
	/**
	 * Unknown names resolve to null, and then setting the value does nothing.
	 */
	public final void setOptionValue(String optionName, Object value)
		throws RemoteException, MdException, ServiceException, ServerConnectionException
	{
		setOptionValue(getPromptDefinitionValue(optionName), value);
	}
	public final void setOptionValue(IPromptDefinitionValue option, Object value)
		throws RemoteException, MdException, ServiceException, ServerConnectionException
	{
		if (option != null)
		{
			option.setValue(value);
		}
	}
	/**
	 * Returns null both for an unknown option and for an option whose value is null.
	 */
	public final Object getOptionValue(String optionName)
	{
		return getOptionValue(getPromptDefinitionValue(optionName));
	}
	public final Object getOptionValue(IPromptDefinitionValue option)
	{
		Object value = null;
		if (option != null)
		{
			value = option.getValue();
		}
		return value;
	}
	/**
	 * Returns the first wrapper whose name equals optionName exactly (case sensitive), or null.
	 * Wrappers with a null name are skipped.
	 */
	public IPromptDefinitionValue getPromptDefinitionValue(String optionName)
	{
		if (m_promptDefinitions != null)
		{
			for (int i = 0; i < m_promptDefinitions.length; i++)
			{
				IPromptDefinitionValue defValue = m_promptDefinitions[i];
				String promptName = defValue.getName();
				if (promptName != null && optionName.equals(promptName))
				{
					return defValue;
				}
			}
		}
		return null;
	}
	public StringBuffer getOptionsString(ICodeSegment codeSegment)
		throws
			RemoteException,
			MdException,
			ServerConnectionException,
			BadLibraryDefinitionException,
			BadServerDefinitionException,
			ServiceException,
			CodegenException,
			ServerException
	{
		return getOptionsString(codeSegment, null);
	}
	public StringBuffer getOptionsString(ICodeSegment codeSegment, String role)
		throws
			RemoteException,
			MdException,
			ServerConnectionException,
			BadLibraryDefinitionException,
			BadServerDefinitionException,
			ServiceException,
			CodegenException,
			ServerException
	{
		return getOptionsString(codeSegment, role, false, false);
	}
	public StringBuffer getOptionsString(
		ICodeSegment codeSegment,
		boolean useLetStatement,
		boolean genBlankValues)
		throws
			RemoteException,
			MdException,
			ServerConnectionException,
			BadLibraryDefinitionException,
			BadServerDefinitionException,
			ServiceException,
			CodegenException,
			ServerException
	{
		return getOptionsString(codeSegment, null, useLetStatement, genBlankValues);
	}
	public StringBuffer getOptionsString(
		ICodeSegment codeSegment,
		boolean useLetStatement,
		boolean genBlankValues,
		boolean genPercentLocalStatements)
		throws
			RemoteException,
			MdException,
			ServerConnectionException,
			BadLibraryDefinitionException,
			BadServerDefinitionException,
			ServiceException,
			CodegenException,
			ServerException
	{
		return getOptionsString(
			codeSegment,
			null,
			useLetStatement,
			genBlankValues,
			genPercentLocalStatements);
	}
	public StringBuffer getOptionsString(
		ICodeSegment codeSegment,
		String role,
		boolean useLetStatement,
		boolean genBlankValues)
		throws
			RemoteException,
			MdException,
			ServerConnectionException,
			BadLibraryDefinitionException,
			BadServerDefinitionException,
			ServiceException,
			CodegenException,
			ServerException
	{
		return getOptionsString(codeSegment, role, useLetStatement, genBlankValues, false);
	}
	public StringBuffer getOptionsString(
		ICodeSegment codeSegment,
		String role,
		boolean useLetStatement,
		boolean genBlankValues,
		boolean genPercentLocalStatements)
		throws
			RemoteException,
			MdException,
			ServerConnectionException,
			BadLibraryDefinitionException,
			BadServerDefinitionException,
			ServiceException,
			CodegenException,
			ServerException
	{
		return getOptionsString(
			codeSegment,
			role,
			useLetStatement,
			genBlankValues,
			genPercentLocalStatements,
			true);
	}
	/**
	 * Joins the option text of each value whose role matches and that has a value, or every
	 * matching value when blank values are wanted. A null role matches every value, and roles are
	 * compared without case. Without let statements each entry is followed by a newline and the
	 * last newline is cut off, so "A=1" and "B=2" give "A=1\nB=2". With let statements the entries
	 * are joined directly, with nothing between them.
	 */
	public StringBuffer getOptionsString(
		ICodeSegment codeSegment,
		String role,
		boolean useLetStatement,
		boolean genBlankValues,
		boolean genPercentLocalStatements,
		boolean bUseEscapeQuotes)
		throws
			RemoteException,
			MdException,
			ServerConnectionException,
			BadLibraryDefinitionException,
			BadServerDefinitionException,
			ServiceException,
			CodegenException,
			ServerException
	{
		StringBuffer buffer = new StringBuffer();
		IPromptDefinitionValue[] definitionValues = getPromptDefinitionValues();
		if (definitionValues != null)
		{
			for (int i = 0; i < definitionValues.length; i++)
			{
				IPromptDefinitionValue defValue = definitionValues[i];
				if ((role == null || role.equalsIgnoreCase(defValue.getRole()))
					&& (genBlankValues || defValue.isValueSet()))
				{
					StringBuffer strValue =
						defValue.getOptionNameAndValue(
							codeSegment,
							useLetStatement,
							genBlankValues,
							genPercentLocalStatements,
							bUseEscapeQuotes);
					// Null or empty results are skipped, so they add no blank lines.
					if (strValue != null && strValue.length() > 0)
					{
						buffer.append(strValue);
						if (!useLetStatement)
						{
							buffer.append("\n");
						}
					}
				}
			}
			if (!useLetStatement && buffer.length() > 0)
			{
				buffer.deleteCharAt(buffer.length() - 1);
			}
		}
		return buffer;
	}
	/**
	 * Matches by identity, so an equal but different definition object is not found.
	 */
	public IPromptDefinitionValue getPromptDefinitionValue(PromptDefinitionInterface definition)
	{
		if (m_promptDefinitions != null)
		{
			for (int i = 0; i < m_promptDefinitions.length; i++)
			{
				IPromptDefinitionValue defValue = m_promptDefinitions[i];
				if (defValue.getDefinition() == definition)
				{
					return defValue;
				}
			}
		}
		return null;
	}
	public IPromptDefinitionValue[] getPromptDefinitionValues()
	{
		return m_promptDefinitions;
	}
	/**
	 * Closes the provider and clears the field, so a later getDataProvider builds a new one. A
	 * connection error on close is ignored. The listeners are detached and every wrapper is
	 * disposed.
	 */
	public void dispose()
	{
		if (m_dataProvider != null)
		{
			try
			{
				ModelLogger.getDefaultLogger().debug(
					"PromptDataProvider disposed for "
						+ m_owner.getName()
						+ ": "
						+ m_dataProvider.getName());
				m_dataProvider.close();
			}
			catch (ServerConnectionException exc)
			{
			}
			m_dataProvider = null;
		}
		if (m_modelListener != null)
		{
			m_model.removeModelListener(m_modelListener);
		}
		if (m_valueChangeListener != null)
		{
			m_promptValues.removePromptValueChangeListener(m_valueChangeListener);
		}
		IPromptDefinitionValue[] promptDefinitions = getPromptDefinitionValues();
		if (promptDefinitions != null)
		{
			for (int i = 0; i < promptDefinitions.length; i++)
			{
				m_promptDefinitions[i].dispose();
			}
		}
	}
	public boolean isPromptValuesValid()
	{
		return getInvalidPrompts().isEmpty();
	}
	/**
	 * Walks the definitions in visual order from PromptUtil. A definition counts as invalid when
	 * its value fails validation, or when it is required and no value is available, so the list
	 * keeps display order.
	 */
	public List getInvalidPrompts()
	{
		List invalidPrompts = new ArrayList();
		List defs = PromptUtil.getVisualOrderOfDefinitions(m_promptValues, false);
		int size = defs.size();
		for (int i = 0; i < size; i++)
		{
			PromptDefinitionInterface def = (PromptDefinitionInterface) defs.get(i);
			if (!(m_promptValues.isPromptValueValid(def))
				|| (def.isRequired() && !m_promptValues.isPromptValueAvailable(def)))
			{
				invalidPrompts.add(def);
			}
		}
		return invalidPrompts;
	}
	/**
	 * With a property set the role comes first, for example "MACROOPTIONS" plus "X" gives
	 * "MACROOPTIONSX". Without one the bare name is used, which matches the empty role that
	 * saveToOMR passes.
	 */
	private String getPropertyTrackerName(String propertyName)
	{
		return m_usePropertySet ? m_propertySetRole + propertyName : propertyName;
	}
	/**
	 * A cached tracker is used first. Otherwise the owner's properties, or those of the role's
	 * set, are searched by property name without case. A match is cached by its FQID so later
	 * lookups skip the search. Returns null when using sets and no set exists, or when no name
	 * matches.
	 */
	private Property findProperty(OMRAdapter omr, String sName) throws MdException, RemoteException
	{
		String trackerName = getPropertyTrackerName(sName);
		PropertyTracker tracker = (PropertyTracker) m_mapProperties.get(trackerName);
		if (tracker != null)
		{
			return (Property) omr.acquireOMRObject(tracker.m_sFQID, "Property");
		}
		List lProperties;
		if (!isUsePropertySet())
		{
			lProperties = omr.acquireOMRObject((IOMRPersistable) m_owner).getProperties();
		}
		else
		{
			PropertySet mdoSet = findPropertySet(omr);
			if (mdoSet == null)
			{
				return null;
			}
			lProperties = mdoSet.getProperties();
		}
		for (int iProperty = 0; iProperty < lProperties.size(); iProperty++)
		{
			Property mdoProperty = (Property) lProperties.get(iProperty);
			if (mdoProperty.getPropertyName().equalsIgnoreCase(sName))
			{
				m_mapProperties.put(trackerName, new PropertyTracker(mdoProperty.getFQID()));
				return mdoProperty;
			}
		}
		return null;
	}
	/**
	 * The cached ID for the current role is used first. Otherwise the owner's sets are searched by
	 * set role without case, and the first match is cached. Returns null when none matches.
	 */
	private PropertySet findPropertySet(OMRAdapter omr) throws MdException, RemoteException
	{
		String sSetID = (String) m_mapPropertySets.get(m_propertySetRole);
		if (sSetID != null)
		{
			return (PropertySet) omr.acquireOMRObject(sSetID, "PropertySet");
		}
		List lSets = omr.acquireOMRObject((IOMRPersistable) m_owner).getPropertySets();
		for (int iSet = 0; iSet < lSets.size(); iSet++)
		{
			PropertySet mdoSet = (PropertySet) lSets.get(iSet);
			if (mdoSet.getSetRole().equalsIgnoreCase(m_propertySetRole))
			{
				m_mapPropertySets.put(m_propertySetRole, mdoSet.getFQID());
				return mdoSet;
			}
		}
		return null;
	}
	protected IModel m_model;
	protected IObject m_owner;
	private boolean m_usePropertySet;
	private String m_propertySetRole;
	private boolean m_saveValuesAsStrings;
	private PromptGroupInterface m_promptGroup;
	private PromptValuesInterface m_promptValues;
	/**
	 * Wrappers for the current group in value-setting order. This array is rebuilt on each
	 * setPromptGroup.
	 */
	private IPromptDefinitionValue[] m_promptDefinitions;
	private PromptDataProvider m_dataProvider;
	/**
	 * Maps a tracker key, the set role plus the property name, to the repository IDs of that
	 * property.
	 */
	private Map m_mapProperties;
	/**
	 * Maps a set role to the repository ID of its PropertySet.
	 */
	private Map m_mapPropertySets;
	private List m_sourceTables;
	private List m_targetTables;
	/**
	 * Dirty flag. saveToOMR writes nothing while it is false, and saving or loading clears it.
	 */
	private boolean m_bIsChanged;
	private boolean m_bFixDefinitionsForSourceTargets;
	private IPromptValueChangeListener m_valueChangeListener;
	private IModelListener m_modelListener;
	/**
	 * Holds the repository ID of a saved property and an optional holder ID. updateIDs rewrites
	 * both IDs, and deleteProperty deletes both objects.
	 */
	private static class PropertyTracker
	{
		String m_sFQID;
		String m_sHolderFQID;
		PropertyTracker(String sFQID)
		{
			m_sFQID = sFQID;
		}
	}
}
