/*
 * Wraps a prompt group as a list of option definition values that can be edited, checked for
 * completeness, turned into generated option text, and stored as Property and PropertySet metadata
 * objects under an owning object. Each constructor calls initialize, which records the source and
 * target tables, builds a PromptDataProvider over them and then calls setPromptGroup.
 * setPromptGroup wraps each definition of the group in an IPromptDefinitionValue, attaches one
 * shared value-change listener to each wrapper and runs fixDefinitions against the provider's
 * sources and targets. Bulk value writes during loading, copying and model updates switch that
 * listener off first. loadFromOMR, saveToOMR, updateIDs and deleteFromOMR share two caches: one
 * maps tracker names to the IDs of a Property and its holder, the other maps set roles to
 * PropertySet IDs.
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
import com.ralnoro.models.datasources.DataSourceInterface;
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
 * Acts as a prompt model, as a listener that reacts when its data provider changes, and as a
 * notify listener on its owner so that owner name changes reach the debug log.
 */
public class BasePromptModel
   implements IPromptModel, IDataProviderListener, INotifyListener
{
   /**
    * The group whose definitions are wrapped in m_promptDefinitions. setPromptGroup replaces null
    * with a freshly created group, so after initialize this field is never null.
    */
   private PromptGroupInterface m_promptGroup;
   /**
    * Values object built over m_promptGroup in setupPromptValues. Every wrapper created by
    * createPromptDefinition reads and writes its value through this object.
    */
   private PromptValuesInterface m_promptValues;
   protected IObject m_owner;
   /**
    * Live list of IPromptDefinitionValue wrappers, kept in the order returned by
    * PromptUtil.getOrderToSetPromptValues. Entries that are already present are never added a
    * second time.
    */
   private List m_promptDefinitions;
   private boolean m_usePropertySet;
   private String m_propertySetRole;
   protected IModel m_model;
   /**
    * Only stored, copied and reported by this class; it does not change how values are saved here.
    */
   private boolean m_saveValuesAsStrings;
   private PromptDataProvider m_dataProvider;
   private IPromptValueChangeListener m_valueChangeListener;
   /**
    * Maps a tracker name (see getPropertyTrackerName) to the PropertyTracker of a Property already
    * found or created. findProperty checks this map before it searches the repository.
    */
   private Map m_mapProperties;
   /**
    * Maps a set role to the FQID of its PropertySet. findPropertySet and acquirePropertySet fill
    * it, and loadFromOMR clears it.
    */
   private Map m_mapPropertySets;
   private List m_sourceTables;
   private List m_targetTables;
   private IModelListener m_modelListener;
   /**
    * Dirty flag read by saveToOMR. Loading, saving and construction each reset it to false.
    */
   private boolean m_bIsChanged;
   private boolean m_bFixDefinitionsForSourceTargets;
   /**
    * Listeners added through addChangeListener. They are kept so that getChangeListeners can hand
    * out a copy of the list.
    */
   private List m_lstnPromptValueChanged;

   /**
    * Bit flags for the save location, tested with '&'. A value with bit 1 set stores properties
    * directly on the owner. Otherwise bit 2 chooses the set's Properties list, and 0 chooses the
    * set's SetProperties list. For example, 3 goes to the owner, 2 goes to the set's Properties
    * and 0 goes to the set's SetProperties.
    */
   protected static final int USE_PROPERTIES_DIRECTLY = 1;
   protected static final int USE_PROPERTYSET_PROPERTIES = 2;
   protected static final int USE_PROPERTYSET_SETPROPERTIES = 0;

   /**
    * Save location used by load, save and delete. initialize sets it to
    * USE_PROPERTYSET_PROPERTIES.
    */
   private int m_intSaveLocation;

   public BasePromptModel(IModel model, IObject owner,
				  PromptGroupInterface promptGroup)
   {
	  // Fixing of definitions is off for this form, and no source or target tables are given.
	  this(model, owner, promptGroup, false);
   }

   /**
    * Builds the model from a prompt group the caller supplies, which may be null. Checked service
    * failures during initialize are logged instead of thrown, so the object may come back only
    * partly set up. This form registers with the owner for notify events but does not add a model
    * listener.
    */
   public BasePromptModel(IModel model, IObject owner,
				  PromptGroupInterface promptGroup,
				  boolean bFixDefinitionsForSourceTargets)
   {
	  // The model and owner must be in place before initialize, because createDataProvider reads
	  // getModel and printDebugMessage reads getOwner.
	  this.setModel(model);
	  this.setOwner(owner);

	  try
	  {
		 initialize(bFixDefinitionsForSourceTargets, new IDataObject[0], new IDataObject[0], promptGroup);
	  }
	  catch (ServiceException e)
      {
             ModelLogger.getDefaultLogger().error("ServiceException", e);
      }
      catch (RemoteException e)
      {
             ModelLogger.getDefaultLogger().error("RemoteException", e);
      }
      catch (ServerConnectionException e)
      {
             ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
      }
      catch (MdException e)
      {
             ModelLogger.getDefaultLogger().error("MdException", e);
      }

	  if (this.m_owner != null)
	  {
		 this.m_owner.addNotifyListener(this);
	  }

	  // Building the prompt group and its values must not count as a user change, so the dirty
	  // flag is cleared last.
	  this.setChanged(false);
   }

   public BasePromptModel(IModel model, IObject owner)
	  throws IOException, ParserConfigurationException,
			 SAXException, FileNotFoundException, RemoteException,
			 MdException, ServerConnectionException, ServiceException
   {
	  // Null source and target arrays become empty lists in setSourceTables and setTargetTables.
	  this(model, owner, null, null);
   }

   /**
    * Builds a model with fixing turned on, from a copy of the prompt group cached for the concrete
    * class. It then pulls current values from the model through updateModelValues and registers a
    * model listener. Unlike the other constructor, this one throws checked failures to the caller.
    */
   public BasePromptModel(IModel model, IObject owner, IDataObject[] sources,
				  IDataObject[] targets)
	  throws IOException, ParserConfigurationException,
			 SAXException, FileNotFoundException, ServerConnectionException,ServiceException,MdException
   {
	  this.setModel(model);
	  this.setOwner(owner);

	  // getPromptGroupInstance is called on the runtime class, so a subclass's getPromptGroup
	  // decides which definitions are used.
	  this.initialize(true, sources, targets, getPromptGroupInstance());

	  this.updateModelValues();

	  // The listener is added after the values are filled in, so the initial fill does not come
	  // back through it.
	  m_modelListener = createModelListener();
	  if ((m_modelListener != null) && (m_model != null))
	  {
		 m_model.addModelListener(m_modelListener);
	  }

	  // The construction steps above may set values, so the model is marked unchanged only at the
	  // end.
	  this.setChanged(false);
   }

   /**
    * Cache shared by all instances: it maps the fully qualified name of the concrete class to the
    * first group returned by that class's getPromptGroup.
    */
   private static HashMap PROMPT_GROUP_STATIC = new HashMap();

   /**
    * Returns the result of PromptUtils.copyPromptGroup on the cached group, not the cached group
    * itself. getPromptGroup therefore runs at most once per class name for as long as the map
    * keeps the entry. For example, two instances of the same subclass both copy from the one group
    * that the first instance cached.
    */
   protected PromptGroupInterface getPromptGroupInstance()
	  throws IOException, ParserConfigurationException,
			 SAXException, FileNotFoundException, ServerConnectionException,ServiceException,MdException
   {
	  String cName = this.getClass().getName();

	  PromptGroupInterface group = null;
	  if (PROMPT_GROUP_STATIC.containsKey(cName))
	  {
		 group = (PromptGroupInterface) PROMPT_GROUP_STATIC.get(cName);
	  }
	  else
	  {
		 group = getPromptGroup();
		 PROMPT_GROUP_STATIC.put(cName, group);
	  }

	  return PromptUtils.copyPromptGroup(Workspace.getWorkspace().getUserContext(), group);
   }

   /**
    * The order of the steps matters. The listener list and the definition list must exist before
    * setPromptGroup reads them. The table lists must be set before createDataProvider turns them
    * into arrays. setPromptGroup comes last because it ends in fixDefinitions, which uses the data
    * provider.
    */
   protected void initialize(boolean bFixDefinitionsForSourceTargets,
				 IDataObject[] sources, IDataObject[] targets,
				 PromptGroupInterface promptGroup)
		throws ServiceException,RemoteException,MdException,ServerConnectionException
   {
	  this.m_lstnPromptValueChanged = new ArrayList();
	  this.setFixDefinitionsEnabled(bFixDefinitionsForSourceTargets);
	  // Defaults for persistence. Properties go into a property set with the role MACROOPTIONS, in
	  // that set's Properties list.
	  this.m_intSaveLocation = USE_PROPERTYSET_PROPERTIES;
	  this.m_saveValuesAsStrings = false;
	  this.m_promptDefinitions = new ArrayList();
	  this.setSourceTables(sources);
	  this.setTargetTables(targets);

	  this.m_dataProvider = this.createDataProvider();
	  this.m_mapProperties = new HashMap();
	  this.m_mapPropertySets = new HashMap();
	  this.m_propertySetRole = "MACROOPTIONS";
	  this.m_usePropertySet = true;

	  this.setPromptGroup(promptGroup);
   }

   /**
    * Only "Object:NameChanged" events act here, and only while a data provider exists; they re-log
    * which owner the provider belongs to, using the new name. Checked failures are logged and are
    * not thrown.
    */
   public void notify(NotifyEvent ev)
   {
	  ModelEvent mdlEvent = ev.getModelEvent();
	  if ((mdlEvent != null) &&
		  "Object:NameChanged".equals(mdlEvent.getType()) &&
		  (m_dataProvider != null))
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

   /**
    * Asks each current definition value to return to its default. Values held by other models are
    * not touched.
    */
   public void revertDefaults()
   {
	  IPromptDefinitionValue[] vals = getPromptDefinitionValues();
	  for (int i = 0; i < vals.length; i++)
	  {
		 vals[i].revertDefault();
	  }
   }

   public void swapValuesToDefaultValues()
   {
	  // Disable the change listener, because when values are swapped for a prompt, then other prompts may be enabled different times.
	  // In general values will not be swapped and swapped again, so lets just disable listening for changes and re-enable when we are
	  //  done.
	  boolean old = this.isListeningForChanges();
	  // The earlier state is restored at the end instead of being forced to true, so a caller that
	  // had listening off keeps it off.
	  this.setListeningForChanges(false);

	  IPromptDefinitionValue[] vals = getPromptDefinitionValues();
	  for (int i = 0; i < vals.length; i++)
	  {
		 vals[i].swapValuesToDefaultValues();
	  }

	  this.setListeningForChanges(old);
   }

   /**
    * Returns true if every change to this model should result in any prompts
    * that are defined for a source table or target table to have their definitions
    * fixed.
    *
    * @return true if definitions are fixed for sources and targets
    */
   public boolean isFixDefinitionsEnabled()
   {
	  return m_bFixDefinitionsForSourceTargets;
   }

   /**
    * Allows the definitions in this model to change the target table names and
    * source table names based on the table's properties of the same name (for
    * instance table source/target name).
    * @param bFixDefinitionsForSourceTargets New value for source/target fix
    */
   public void setFixDefinitionsEnabled(boolean bFixDefinitionsForSourceTargets)
   {
	  this.m_bFixDefinitionsForSourceTargets = bFixDefinitionsForSourceTargets;
   }

   /**
	* Removes an option from the model and from the prompt group
	* @param optionName The Name of the prompt definition to remove
	*/
   public void removeOption(String optionName)
   {
	  removeOption(optionName, m_promptGroup);
   }

   /**
	* Removes an option definition from the specified prompt group.  The
	*   definition is removed from the model as well only if the group is the
	*   model's own prompt group.  Passing null does nothing.
	* @param optionName Name of the definition to remove.
	* @param promptGroup Prompt group to remove definition from (or null).
	*/
   public void removeOption(String optionName,
					PromptGroupInterface promptGroup)
   {
	  if (promptGroup != null)
	  {
		 // Looks the definition up by name in promptGroup; if no definition comes back, the method
		 // does nothing.
		 PromptDefinitionInterface def = promptGroup.getPromptDefinition(optionName, true);
		 if (def != null)
		 {
			if (m_promptGroup == promptGroup)
			{
			   IPromptDefinitionValue defValue = this.getPromptDefinitionValue(def);
			   if (defValue != null)
			   {
				  this.removePromptDefinition(defValue);
			   }
			}

			// Lets remove the definition from its subgroup if applicable
			PromptGroupInterface subgrp = promptGroup.findPromptSubgroup(def);
			if (subgrp != null)
			{
			   subgrp.removePromptDefinition(def);
			}
		 }
	  }
   }

   /**
	* Writes the PromptXML to the log file
	*/
   public void debugPromptXML()
   {
	  try
	  {
		 ModelLogger.getDefaultLogger().debug("PromptXML...\n" + PromptUtils.getXMLForObject(getPromptGroup(),null));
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
	* Fills up the prompt definition values with any current objects from the
	*    model that will be needed to call getPromptDefinitionValues().  This
	*    prevents the condition where the definitions need to be rebuilt during
	*    runtime to get values that could have been retrieved ahead of time and
	*    stored in the model.
	*/
   public void updateModelValues()
	  throws RemoteException,MdException,ServerConnectionException,ServiceException
   {
	  // Turns listening off so values set from the model do not mark the model changed or fire
	  // listeners. The finally block turns listening back on even when setValuesFromModel throws.
	  // The listener ends up listening even if it was off before the call.
	  this.setListeningForChanges(false);
	  try
	  {
		 setValuesFromModel();
	  }
	  finally
	  {
		 this.setListeningForChanges(true);
	  }
   }

   /**
	* Internal method that can be overridden.  It should always be assumed that
	*    if this is called then listening for changes is disabled.
	*/
   protected void setValuesFromModel()
	  throws RemoteException,MdException,ServerConnectionException,ServiceException
   {
   }

   /**
	* Creates an model listener that can be added to the model that is attached to
	*    this object.
	* @return New model listener
	*/
   protected IModelListener createModelListener()
   {
	  // The listener is given this object and its owner. The listener-based constructor adds it to
	  // m_model, and dispose removes it.
	  return new BasePromptModelListener(this.getOwner(), this);
   }

   /**
    * Listening is controlled on the shared value-change listener. Until setupPromptValues has
    * created that listener, this call has no effect.
    */
   public void setListeningForChanges(boolean isListening)
   {
	  if (m_valueChangeListener != null)
	  {
		 m_valueChangeListener.setListeningForChanges(isListening);
	  }
   }

   /**
    * Returns false when no value-change listener exists yet.
    */
   public boolean isListeningForChanges()
   {
	  if (m_valueChangeListener != null)
	  {
		 return m_valueChangeListener.isListeningForChanges();
	  }

	  return false;
   }

   /**
    * Factory that subclasses override to supply their own definitions. The base version returns an
    * empty PromptGroup, and getPromptGroupInstance caches the result once per class.
    */
   protected PromptGroupInterface getPromptGroup()
		  throws IOException, ParserConfigurationException,
				 SAXException, FileNotFoundException
   {
	  return new PromptGroup();
   }

   public PromptGroupInterface getPromptGroupObject()
   {
	  return m_promptGroup;
   }

   /**
	* Returns true if every required option value has been filled in and no
	*    macro names are duplicated.  This is a check for whether all values are
	*    set that are needed to persist or code generate, but this is not for
	*    prompt validation.
	*
	* @return True if every required prompt is filled in.
	*/
   public boolean isComplete()
   {
	  PromptValuesInterface pValues = this.getPromptValues();
	  if (pValues != null)
	  {
		 Map dupMacroNames = PromptUtils.getDuplicateMacrosByName(pValues);
		 List nvld = PromptUtil.getRequiredPromptsWithoutValues(pValues);
		 return nvld.isEmpty() && dupMacroNames.isEmpty();
	  }
	  return true;
   }

   /**
    * Drops one trailing colon from the label in the default locale. For example, "Table name:"
    * becomes "Table name", while an empty label or "Name" comes back unchanged.
    */
   private String getDefinitionLabelForMessage(PromptDefinitionInterface defInterface)
   {
	  String label = defInterface.getPromptLabel(Locale.getDefault());
	  if ((label.length() > 0) && (label.charAt(label.length() - 1) == ':'))
	  {
		 return label.substring(0, label.length() - 1);
	  }
	  return label;
   }

   /**
	* Returns the list of strings that describe the reasons why the model is not
	* complete.
	*/
   public List getReasonsIncomplete()
   {
	  List lReasons = new ArrayList();
	  PromptValuesInterface pValues = this.getPromptValues();
	  if (pValues != null)
	  {
		 List nvld = PromptUtil.getRequiredPromptsWithoutValues(pValues);
		 int size = nvld.size();
		 for (int i = 0; i < size; i++)
		 {
			PromptDefinitionInterface defInterface = (PromptDefinitionInterface)nvld.get(i);
			// The resource pattern is filled with a single argument, the prompt label without its
			// trailing colon.
			lReasons.add(MessageFormat.format(RB.getStringResource("BasePromptModel.RequiredPromptNotComplete.msg.txt"),new String[]{getDefinitionLabelForMessage(defInterface)}));
		 }

		 StringBuffer dups = PromptUtils.getDuplicateMacroNameList(pValues.getPromptGroup());
		 if ((dups != null) && (dups.length() > 0))
		 {
			lReasons.add(dups);
		 }
	  }

	  return lReasons;
   }

   /**
    * Passes the work to PromptUtils. Neither group is attached to this model.
    */
   public PromptGroupInterface combinePromptGroups(PromptGroupInterface pg1,
						   PromptGroupInterface pg2)
   {
	  return PromptUtils.combinePromptGroups(pg1, pg2);
   }

   /**
    * Factory for the single listener that setupPromptValues attaches to every definition wrapper.
    * Subclasses may override it.
    */
   protected IPromptValueChangeListener createChangeListener()
   {
	  return new BasePromptValueChangedListener(m_owner, this);
   }

   /**
    * A non-null array is wrapped with Arrays.asList. That gives a fixed-size list backed by the
    * caller's array, so later writes to that array show through until a new provider is built.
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
	* Fixes every definition against the current data sources and targets,
	* if fixing definitions is enabled.
	*/
   public void fixDefinitions()
	  throws RemoteException, ServiceException,MdException,ServerConnectionException
   {
	  IPromptDefinitionValue[] defs = this.getPromptDefinitionValues();
	  if ((defs != null) && this.isFixDefinitionsEnabled())
	  {
		 for (int i = 0; i < defs.length; i++)
		 {
			fixDefinition(defs[i]);
		 }
	  }
   }

   /**
	* calls fixDefinition on the definition if isFixDefinitionsEnabled is true.
	*/
   public void fixDefinition(IPromptDefinitionValue definition)
	  throws RemoteException, ServiceException,MdException,ServerConnectionException
   {
	  if ((definition != null) && this.isFixDefinitionsEnabled())
	  {
		 PromptDataProvider prov = this.getDataProvider();
		 DataSourceInterface[] sources = (prov != null) ? prov.getPromptDataSources() : null;
		 DataSourceInterface[] targets = (prov != null) ? prov.getPromptDataTargets() : null;

		 definition.fixDefinition(sources, targets, this.getDataProvider());
	  }
   }

   /**
    * Replacing the group rebuilds every definition wrapper and the prompt values object. Values
    * held in the old wrappers are therefore not carried over. copy sets them again afterwards for
    * this reason.
    */
   public void setPromptGroup(PromptGroupInterface group)
	  throws RemoteException, ServiceException,MdException,ServerConnectionException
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
    * Detaches the old shared listener from the old values object and creates a new one. The old
    * wrappers are removed, and new wrappers are built over a PromptValues object for
    * m_promptGroup. Finally fixDefinitions runs.
    */
   private void setupPromptValues()
	  throws RemoteException, ServiceException,MdException,ServerConnectionException
   {
	  if ((m_promptValues != null) && (m_valueChangeListener != null))
	  {
		 m_promptValues.removePromptValueChangeListener(m_valueChangeListener);
		 m_valueChangeListener = null;
	  }

	  // If an old listener survived because no values object existed yet, it is reused and not
	  // created again.
	  if (m_valueChangeListener == null)
	  {
		 m_valueChangeListener = this.createChangeListener();
	  }

	  // By this point m_promptGroup already refers to the new group, so the subgroup lookup inside
	  // removePromptDefinition searches the new group, not the old one.
	  IPromptDefinitionValue[] old = this.getPromptDefinitionValues();
	  for (int i = 0; i < old.length; i++)
	  {
		 this.removePromptDefinition(old[i]);
	  }

	  if (m_promptGroup != null)
	  {
		 m_promptValues = new PromptValues(m_promptGroup);
		 // Wrappers are added in the order that PromptUtil gives for setting values. Every list
		 // that reads m_promptDefinitions, such as generated option text, follows this order.
		 List defs = PromptUtil.getOrderToSetPromptValues(m_promptGroup);

		 int size = defs.size();
		 for (int i = 0; i < size; i++)
		 {
			PromptDefinitionInterface prompt = (PromptDefinitionInterface)defs.get(i);
			this.addPromptDefinition(this.createPromptDefinition(prompt));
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

	  // Runs after all wrappers exist, so each definition can be adjusted to the current sources
	  // and targets.
	  this.fixDefinitions();
   }

   /**
    * Attaches the listener to the wrappers that exist at this moment and records it in
    * m_lstnPromptValueChanged. Wrappers created later by setupPromptValues receive only the shared
    * value-change listener.
    */
   public void addChangeListener(IPromptValueChangeListener list)
   {
	  m_lstnPromptValueChanged.add(list);

	  IPromptDefinitionValue[] definitions = getPromptDefinitionValues();
	  for (int i = 0; i < definitions.length; i++)
	  {
		 definitions[i].addChangeListener(list);
	  }
   }

   public void removeChangeListener(IPromptValueChangeListener list)
   {
	  m_lstnPromptValueChanged.remove(list);

	  IPromptDefinitionValue[] definitions = getPromptDefinitionValues();
	  for (int i = 0; i < definitions.length; i++)
	  {
		 definitions[i].removeChangeListener(list);
	  }
   }

   /**
    * Returns a copy, so callers may change the returned list without touching the registered
    * listeners.
    */
   public List getChangeListeners()
   {
	  return new ArrayList(m_lstnPromptValueChanged);
   }

   public void addChangeListeners(List listeners)
   {
	  for (int i = 0; i < listeners.size(); i++)
	  {
		 this.addChangeListener((IPromptValueChangeListener) listeners.get(i));
	  }
   }

   public void removeChangeListeners(List listeners)
   {
	  for (int i = 0; i < listeners.size(); i++)
	  {
		 this.removeChangeListener((IPromptValueChangeListener) listeners.get(i));
	  }
   }

   /**
	* This method allows to modify the type of IPromptDefinitionValue created for each
	* PromptDefinitionInterface of the model.
	*
	* Creates a BasePromptDefinitionValue for each Prompt
	*
	* Use with care because all users might be impacted
	*/
   protected IPromptDefinitionValue createPromptDefinition(PromptDefinitionInterface prompt)
   {
	  return new BasePromptDefinitionValue(this, prompt, m_promptValues);
   }

   /**
    * Membership uses the list's contains, so it depends on the wrapper's equals method.
    */
   public boolean containsPromptDefinition(IPromptDefinitionValue defValue)
   {
	  return this.getPromptDefinitionValuesList().contains(defValue);
   }

   /**
    * A duplicate is ignored, so the shared listener is never attached twice through this path.
    */
   public void addPromptDefinition(IPromptDefinitionValue def)
   {
	  if (m_promptDefinitions.contains(def))
	  {
		 return;
	  }

	  def.addChangeListener(m_valueChangeListener);
	  m_promptDefinitions.add(def);
   }

   /**
    * setPromptDefinitionHidden checks membership first, which is always true here because the
    * array comes from this model.
    */
   public void showAllDefinitions()
   {
	  IPromptDefinitionValue[] defValues = this.getPromptDefinitionValues();
	  for (int i = 0; i < defValues.length; i++)
	  {
		 this.setPromptDefinitionHidden(defValues[i], false);
	  }
   }

   public void setPromptDefinitionsHidden(IPromptDefinitionValue[] defValues,
						  boolean hide)
   {
	  if (defValues != null)
	  {
		 for (int i = 0; i < defValues.length; i++)
		 {
			this.setPromptDefinitionHidden(defValues[i], hide);
		 }
	  }
   }

   /**
    * Wrappers that do not belong to this model are left unchanged.
    */
   public void setPromptDefinitionHidden(IPromptDefinitionValue defValue,
						 boolean hide)
   {
	  if (this.containsPromptDefinition(defValue))
	  {
		 defValue.setHidden(hide);
	  }
   }

   public void removePromptDefinitions(IPromptDefinitionValue[] defValues)
   {
	  if (defValues != null)
	  {
		 for (int i = 0; i < defValues.length; i++)
		 {
			this.removePromptDefinition(defValues[i]);
		 }
	  }
   }

   /**
    * Undoes addPromptDefinition. The wrapper is taken out of the list, the shared listener is
    * detached, and the underlying definition is removed from the subgroup of the current group
    * that holds it. Wrappers that are not in the list are ignored.
    */
   public void removePromptDefinition(IPromptDefinitionValue defValue)
   {
	  if (this.containsPromptDefinition(defValue))
	  {
		 m_promptDefinitions.remove(defValue);

		 defValue.removeChangeListener(m_valueChangeListener);

		 PromptGroupInterface subgrp = this.getPromptGroupObject().findPromptSubgroup(defValue.getDefinition());
		 if (subgrp != null)
		 {
			subgrp.removePromptDefinition(defValue.getDefinition());
		 }
	  }
   }

   /**
	* Returns all prompt definitions to code generate.  This can be overridden
	*    so that specific prompts do not get code generated.
	*
	* @return All definitions to code generate.
	*/
   public IPromptDefinitionValue[] getPromptDefinitionsToCodeGen()
   {
	  return this.getPromptDefinitionValues();
   }

   /**
	* Returns all prompt definitions to persist to the repository.  This can be
	*    overridden so that specific prompts do not get saved to the repository.
	*
	* @return All definitions to persist.
	*/
   public IPromptDefinitionValue[] getPromptDefinitionsToPersist()
   {
	  return this.getPromptDefinitionValues();
   }

   /**
    * Returns a new array each time. Callers may therefore remove definitions while looping over
    * the result, as setupPromptValues does.
    */
   public IPromptDefinitionValue[] getPromptDefinitionValues()
   {
	  return (IPromptDefinitionValue[])m_promptDefinitions.toArray(new IPromptDefinitionValue[m_promptDefinitions.size()]);
   }

   public IPromptDefinitionValue[] getPromptDefinitionsWithUserInfo(String key,
							String value)
   {
	  return this.getPromptDefinitionsWithUserInfo(this.getPromptDefinitionValues(), key, value);
   }

   /**
    * Collects, in input order, the wrappers whose user-info value for key equals value. The match
    * test is left to each wrapper. A null array gives an empty result.
    */
   public IPromptDefinitionValue[] getPromptDefinitionsWithUserInfo(
				IPromptDefinitionValue[] defs,
				String key, String value)
   {
	  List matches = new ArrayList();
	  if (defs != null)
	  {
		 for (int i = 0; i < defs.length; i++)
		 {
			if (defs[i].isUserInfoValueEqual(key, value))
			{
			   matches.add(defs[i]);
			}
		 }
	  }
	  return (IPromptDefinitionValue[])matches.toArray(new IPromptDefinitionValue[matches.size()]);
   }

   /**
    * Returns the live list itself, not a copy, so subclass changes made through it affect the
    * model directly.
    */
   protected java.util.List getPromptDefinitionValuesList()
   {
	  return m_promptDefinitions;
   }

   public void setModel(IModel model)
   {
	  m_model = model;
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
    * Creates the provider lazily, which also covers the case where dispose has set it to null. The
    * method is final so that every caller shares the same provider.
    */
   public final PromptDataProvider getDataProvider()
	  throws ServiceException, RemoteException,MdException, ServerConnectionException
   {
	  if (m_dataProvider == null)
	  {
		 m_dataProvider = this.createDataProvider();
	  }

	  return m_dataProvider;
   }

   /**
    * Builds the provider from arrays copied out of the current table lists and registers this
    * model on it through addListeners. onDataProviderChanged can then run fixDefinitions again.
    */
   public PromptDataProvider createDataProvider()
	  throws ServiceException, RemoteException,MdException, ServerConnectionException
   {
	  PromptDataProvider prov = new PromptDataProvider(this.getModel(),
		 (IDataObject[])(m_sourceTables.toArray(new IDataObject[m_sourceTables.size()])),
		 (IDataObject[])(m_targetTables.toArray(new IDataObject[m_targetTables.size()])));

	  prov.addListeners(this);
	  this.printDebugMessage(prov);
	  return prov;
   }

   /**
    * Logs only when both the provider and an owner exist. Its checked failures reach the caller.
    */
   private void printDebugMessage(PromptDataProvider prov)
		  throws ServiceException, RemoteException,MdException, ServerConnectionException
   {
	  IObject owner = this.getOwner();
	  if ((prov != null) && (owner != null))
	  {
		 ModelLogger.getDefaultLogger().debug("PromptDataProvider belongs to " + owner.getName() + "(" + owner.getClass() + "): " + prov.getName());
	  }
   }

   /**
    * Called by the data provider when it changes. Definitions are fixed again against the
    * provider's new sources and targets, and failures are logged.
    */
   public void onDataProviderChanged()
   {
	  try
	  {
		 fixDefinitions();
	  }
	  catch (RemoteException e)
      {
             ModelLogger.getDefaultLogger().error("RemoteException", e);
      }
      catch (ServiceException e)
      {
             ModelLogger.getDefaultLogger().error("ServiceException", e);
      }
      catch (ServerConnectionException e)
      {
             ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
      }
      catch (MdException e)
      {
             ModelLogger.getDefaultLogger().error("MdException", e);
      }
   }

   public void setOwner(IObject owner)
   {
	  m_owner = owner;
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
    * Replaces only the field. Wrappers already created keep the values object they were built
    * with.
    */
   public void setPromptValues(PromptValuesInterface promptValues)
   {
	  m_promptValues = promptValues;
   }

   /**
    * Falls back to an empty created group when the URL is null or when reading the file gives back
    * null.
    */
   public PromptGroupInterface createPromptGroup(URL promptGroupURL)
	  throws IOException, ParserConfigurationException,
		 SAXException, FileNotFoundException
   {
	  PromptGroupInterface newGroup = null;
	  if (promptGroupURL != null)
	  {
		 newGroup = PromptUtils.getPromptGroupFromFile(Workspace.getWorkspace().getUserContext(), promptGroupURL);
	  }

	  if (newGroup == null)
	  {
		 newGroup = PromptUtils.createPromptGroup();
	  }

	  return newGroup;
   }

   /**
    * Remaps temporary IDs after objects have been stored. Tracked property and property-set IDs
    * are updated first, then the data provider's IDs. Provider failures are logged at debug level
    * and not thrown.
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
	  catch (ServiceException e2)
	  {
		 ModelLogger.getDefaultLogger().debug("Exception",e2);
	  }
	  catch (RemoteException e2)
	  {
		 ModelLogger.getDefaultLogger().debug("Exception",e2);
	  }
	  catch (ServerConnectionException e2)
	  {
		 ModelLogger.getDefaultLogger().debug("Exception",e2);
	  }
	  catch (MdException e2)
	  {
		 ModelLogger.getDefaultLogger().debug("Exception",e2);
	  }
   }

   /**
    * Rewrites the tracker IDs in place. Map.Entry.setValue writes through to the HashMap, so role
    * keys stay the same and only their set IDs change.
    */
   protected void updatePropertyAndPropertySetIDs(Map mapIDs)
   {
	  // Update property IDs
	  Collection values = m_mapProperties.values();
	  PropertyTracker[] aTrackers = new PropertyTracker[values.size()];
	  values.toArray(aTrackers);
	  for (int iTracker = 0; iTracker < aTrackers.length; iTracker++)
	  {
		 PropertyTracker tracker = aTrackers[iTracker];
		 tracker.m_sFQID = updateSubordinateID(tracker.m_sFQID, mapIDs);
		 tracker.m_sHolderFQID = updateSubordinateID(tracker.m_sHolderFQID, mapIDs);
	  }

	  // Update property set IDs
	  Set setEntries = m_mapPropertySets.entrySet();
	  Map.Entry[] aEntries = new Map.Entry[setEntries.size()];
	  setEntries.toArray(aEntries);
	  for (int iEntry = 0; iEntry < aEntries.length; iEntry++)
	  {
		 String sValue = (String)aEntries[iEntry].getValue();
		 sValue = updateSubordinateID(sValue, mapIDs);
		 aEntries[iEntry].setValue(sValue);
	  }
   }

   /**
	* Returns the mapped ID if the given ID is a new object ID, and returns the
	*    same ID otherwise.
	*/
   protected final String updateSubordinateID(String sSubordinateID,
					  Map mapIDs)
   {
	  if ((sSubordinateID != null) &&
		  (getModel().isNewObjectID(sSubordinateID)))
	  {
		 return (String)mapIDs.get(sSubordinateID);
	  }

	  return sSubordinateID;
   }

   /**
    * Deletes every tracked property together with its holder, if any, and then every tracked
    * property set by ID. The tracking maps themselves are left as they are.
    */
   protected void deletePropertiesAndPropertySetsFromOMR(OMRAdapter omr)
	  throws MdException, RemoteException
   {
	  // Delete property metadata objects
	  Collection values = m_mapProperties.values();
	  PropertyTracker[] aTrackers = new PropertyTracker[values.size()];
	  values.toArray(aTrackers);
	  for (int iTracker = 0; iTracker < aTrackers.length; iTracker++)
	  {
		 deleteProperty(omr, aTrackers[iTracker]);
	  }

	  // Delete property set metadata objects
	  values = m_mapPropertySets.values();
	  String[] aIDs = new String[values.size()];
	  values.toArray(aIDs);
	  for (int iID = 0; iID < aIDs.length; iID++)
	  {
		 omr.deleteOMRObject(aIDs[iID], "PropertySet");
	  }
   }

   /**
    * The property is deleted first. A holder ID, when present, is deleted as a Transformation
    * object. A null tracker does nothing.
    */
   private void deleteProperty(OMRAdapter omr, PropertyTracker tracker)
	  throws MdException, RemoteException
   {
	  if (tracker != null)
	  {
		 // Delete property
		 omr.deleteOMRObject(tracker.m_sFQID, "Property");
		 // Delete transformation
		 if (tracker.m_sHolderFQID != null)
		 {
			omr.deleteOMRObject(tracker.m_sHolderFQID, "Transformation");
		 }
	  }
   }

   public void deleteFromOMR(OMRAdapter omr)
	  throws MdException, RemoteException
   {
	  deletePropertiesAndPropertySetsFromOMR(omr);
   }

   /**
    * Reuses a set found in the cache or on the owner. Otherwise it records a new ID derived from
    * the owner's ID under sSetRole before creating the set. The new set takes sSetRole as both its
    * name and its role and is added to the anchor only if the anchor does not already hold it.
    */
   private PropertySet acquirePropertySet(OMRAdapter omr, Root mdoAnchor,
                         String sSetRole)
	  throws MdException, RemoteException
   {
	  PropertySet mdoSet = findPropertySet(omr, sSetRole);
	  if (mdoSet != null)
	  {
		 return mdoSet;
	  }

	  String sId = getModel().createIDForNewObject(getOwner().getID());

	  // Remember this property set for future access.
	  m_mapPropertySets.put(sSetRole, sId);

	  // Add property set to anchor
	  mdoSet = (PropertySet)omr.acquireOMRObject(sId, "PropertySet");
	  mdoSet.setName(sSetRole);
	  mdoSet.setSetRole(sSetRole);
	  // Avoid recursion
	  if (!mdoAnchor.getPropertySets(false).contains(mdoSet))
	  {
		 mdoAnchor.getPropertySets(false).add(mdoSet);
	  }

	  return mdoSet;
   }

   /**
    * Returns an existing property when findProperty finds one. Otherwise it creates one with a new
    * ID, caches its tracker under sSetRole + sPropertyName, and attaches it according to fFlags.
    * For example, with fFlags 2 it goes into the acquired set's Properties, and with 0 into its
    * SetProperties. findProperty looks up the key built by getPropertyTrackerName, so callers pass
    * the model's set role (or "" when property sets are off) to keep the two keys the same.
    */
   protected Property acquireProperty(OMRAdapter omr, Root mdoAnchor,
                      String sSetRole, String sName,
                      String sPropertyName, String sPropertyRole,
                      int eSQLType, boolean useValueOnly, String delimiter, int fFlags)
	  throws MdException, RemoteException
   {
	  // Look for an existing property first
	  Property mdoProperty = findProperty(omr, sName, fFlags);
	  if (mdoProperty != null)
	  {
		 return mdoProperty;
	  }

	  String sID = getModel().createIDForNewObject(getOwner().getID());

	  // Remember this property for future access.
	  PropertyTracker tracker = new PropertyTracker(sID);
	  m_mapProperties.put(sSetRole + sPropertyName, tracker);

	  // Add this property to the metadata objects
	  mdoProperty = (Property)omr.acquireOMRObject(sID, "Property");
	  mdoProperty.setName(sName);
	  mdoProperty.setPropertyName(sPropertyName);
	  mdoProperty.setPropertyRole(sPropertyRole);
	  mdoProperty.setSQLType(eSQLType);
	  mdoProperty.setUseValueOnly(useValueOnly?1:0);
	  // The delimiter written depends only on useValueOnly: it is empty when only the value is
	  // used, and "=" otherwise.
	  mdoProperty.setDelimiter(useValueOnly?"":"=");
	  if ((fFlags & USE_PROPERTIES_DIRECTLY) != 0)
	  {
		 // Avoid recursion
		 if (!mdoAnchor.getProperties(false).contains(mdoProperty))
		 {
		mdoAnchor.getProperties(false).add(mdoProperty);
		 }
	  }
	  else
	  {
		 // Put property in property set
		 PropertySet mdoSet = acquirePropertySet(omr, mdoAnchor, sSetRole);
		 if ((fFlags & USE_PROPERTYSET_PROPERTIES) != 0)
		 {
		// Avoid recursion
		if (!mdoSet.getProperties(false).contains(mdoProperty))
		{
		   mdoSet.getProperties(false).add(mdoProperty);
		}
		 }
		 else
		 {
		// Avoid recursion
		if (!mdoSet.getSetProperties(false).contains(mdoProperty))
		{
		   mdoSet.getSetProperties(false).add(mdoProperty);
		}
		 }
	  }

	  return mdoProperty;
   }

   /**
	* Sets whether this model was changed from being loaded in from the OMR
	*/
   public void setChanged(boolean changed)
   {
	  m_bIsChanged = changed;
   }

   /**
	* Checks whether this model was changed.
	* @return True if changed, false otherwise
	*/
   public boolean isChanged()
   {
	  return m_bIsChanged;
   }

   /**
    * Creates a model for newOwner through copyObject and gives it a copy of this group, which
    * rebuilds its wrappers. It then copies each value by option name with listening off.
    * setOptionValue looks names up case-insensitively and ignores names that do not match.
    */
   public IPromptModel copy(IObject newOwner)
	  throws IOException, ParserConfigurationException,
			 SAXException, FileNotFoundException, ServerConnectionException,ServiceException,MdException
   {
	  IPromptModel newModel = copyObject(newOwner);
	  newModel.setPromptGroup(PromptUtils.copyPromptGroup(Workspace.getWorkspace().getUserContext(), this.getPromptGroupObject()));
	  newModel.setSaveValuesAsStrings(m_saveValuesAsStrings);
	  newModel.setSetRole(m_propertySetRole);
	  newModel.setUsePropertySet(m_usePropertySet);

	  // Since the groups are exactly the same (so values are the
	  //  same) we can do fast forward through all of the values.
	  newModel.setListeningForChanges(false);
	  // Now lets set up all of the values from this object to the new object
	  IPromptDefinitionValue[] defs = this.getPromptDefinitionValues();
	  for (int i = 0; i < defs.length; i++)
	  {
		 newModel.setOptionValue(defs[i].getName(), defs[i].getValue());
	  }
	  // Listening is forced back on, whatever state the new model had before.
	  newModel.setListeningForChanges(true);

	  return newModel;
   }

   /**
    * Subclasses override this so that copy produces their own type. The base version passes copies
    * of the table lists as arrays to the source/target constructor.
    */
   protected IPromptModel copyObject(IObject newOwner)
	  throws IOException, ParserConfigurationException,
			 SAXException, FileNotFoundException, ServerConnectionException,ServiceException,MdException
   {
	  return new BasePromptModel(newOwner.getModel(), newOwner,
		 (IDataObject[])m_sourceTables.toArray(new IDataObject[m_sourceTables.size()]),
		 (IDataObject[])m_targetTables.toArray(new IDataObject[m_targetTables.size()]));
   }

   /**
	* Loads a single definition value from OMR
	*/
   protected void loadDefinition(
					 OMRAdapter omr, IPromptDefinitionValue definitionValue)
	  throws MdException, RemoteException
   {
	  Property property = findProperty(omr, definitionValue.getName(), getSaveLocationFlag());
	  if (property != null)
	  {
		 definitionValue.loadFromOMR(omr, property);
	  }
	  else
	  {
		 definitionValue.clearValue();
	  }
   }

   /**
	* loads all values from OMR
	*/
   protected void loadDefinitions(OMRAdapter omr, IPromptDefinitionValue[] definitionValues)
	  throws MdException, RemoteException
   {
	  if (definitionValues != null)
	  {
		 for (int i = 0; i < definitionValues.length; i++)
		 {
			loadDefinition(omr, definitionValues[i]);
		 }
	  }
   }

   /**
	* Loads all definitions to the PromptGroup from OMR
	*/
   protected void loadDefinitions(OMRAdapter omr)
	  throws MdException, RemoteException
   {
	  IPromptDefinitionValue[] definitionValues = getPromptDefinitionsToPersist();
	  loadDefinitions(omr, definitionValues);
   }


   /**
    * Clears both tracker caches so that lookups see the repository's current contents. Values are
    * loaded with listening off, the earlier listening state is restored, and the model is marked
    * unchanged.
    */
   public void loadFromOMR(OMRAdapter omr)
	  throws MdException, RemoteException
   {
	  boolean isListening = this.isListeningForChanges();
	  this.setListeningForChanges(false);

	  // Clear out any old property tracking information
	  m_mapPropertySets.clear();
	  m_mapProperties.clear();

	  // Now lets grab the values from the property set or properties.
	  this.loadDefinitions(omr);

	  // Now we set listening for changes back to its original value and we are finished.
	  this.setListeningForChanges(isListening);

	  this.setChanged(false);
   }

   /**
    * Does nothing unless the model is marked changed. A successful save clears the flag. If
    * saveDefinitions throws, the flag stays set so a later call tries again.
    */
   public void saveToOMR(OMRAdapter omr)
	  throws MdException, RemoteException
   {
	  if (!this.isChanged())
	  {
		 return;
	  }

	  this.saveDefinitions(omr, this.getPromptDefinitionsToPersist());

	  this.setChanged(false);
   }

   protected int getSaveLocationFlag()
   {
	  return m_intSaveLocation;
   }

   /**
    * Uses the bit meanings described at USE_PROPERTIES_DIRECTLY. It affects later load, save and
    * delete calls.
    */
   public void setSaveLocationFlag(int flag)
   {
	  m_intSaveLocation = flag;
   }

   /**
	* Saves all definitions to the PromptGroup to the OMR
	*/
   protected void saveDefinitions(OMRAdapter omr, IPromptDefinitionValue[] definitionValues)
	  throws MdException, RemoteException
   {
	  if (definitionValues != null)
	  {
		 for (int i = 0; i < definitionValues.length; i++)
		 {
			saveDefinition(omr, definitionValues[i], this.getSaveLocationFlag());
		 }
	  }
   }

   /**
    * The owner must implement IOMRPersistable because of the cast. A definition with a value gets
    * its property acquired or created and then written. A definition without a value has any
    * stored property removed, so clearing an option deletes its metadata.
    */
   protected void saveDefinition(OMRAdapter omr, IPromptDefinitionValue definitionValue, int flags)
	  throws MdException, RemoteException
   {
	  Root mdOwner = omr.acquireOMRObject((com.ralnoro.etl.models.IOMRPersistable)getOwner());
	  if (definitionValue.isValueSet())
	  {
		 // Get or create the property for this definition value
		 Property property = acquireProperty(omr, mdOwner,
		m_usePropertySet ? getSetRole() : "",
		definitionValue.getName(), definitionValue.getName(),
		definitionValue.getRole(), definitionValue.getSQLType(),
		definitionValue.isUseValueOnly(),
		definitionValue.getDelimiter(), flags);

		 definitionValue.saveToOMR(omr, property);
	  }
	  else
	  {
		 // Remove the property from this definition value
		 Property property = findProperty(omr, definitionValue.getName(), flags);
		 if (property != null)
		 {
		deleteProperty(omr, definitionValue, property);
		 }
	  }
   }

   /**
    * Removes the tracker entry, detaches the property from the owner or from the set according to
    * the model's save-location flag, and then deletes the property and its holder through the
    * tracker. When no tracker was cached, the call at the end does nothing.
    */
   protected void deleteProperty(OMRAdapter omr,
					 IPromptDefinitionValue definitionValue,
					 Property mdoProperty)
	  throws MdException, RemoteException
   {
	  Root mdOwner = omr.acquireOMRObject((com.ralnoro.etl.models.IOMRPersistable)getOwner());
	  String trackerName = getPropertyTrackerName(definitionValue.getName());
	  PropertyTracker tracker = (PropertyTracker)m_mapProperties.get(trackerName);
	  if (tracker != null)
	  {
		 m_mapProperties.remove(trackerName);
	  }

	  int fFlags = this.getSaveLocationFlag();
	  if ((fFlags & USE_PROPERTIES_DIRECTLY) != 0)
	  {
		 if (mdOwner.getProperties(false).contains(mdoProperty))
		 {
		mdOwner.getProperties(false).remove(mdoProperty);
		 }
	  }
	  else
	  {
		 // Remove property from property set
		 PropertySet mdoSet = findPropertySet(omr, getSetRole());
		 if (mdoSet != null)
		 {
		if ((fFlags & USE_PROPERTYSET_PROPERTIES) != 0)
		{
		   if (mdoSet.getProperties(false).contains(mdoProperty))
		   {
		  mdoSet.getProperties(false).remove(mdoProperty);
		   }
		}
		else
		{
		   if (mdoSet.getSetProperties(false).contains(mdoProperty))
		   {
		  mdoSet.getSetProperties(false).remove(mdoProperty);
		   }
		}
		 }
	  }

	  deleteProperty(omr, tracker);
   }

   /**
	* Replaces the sourceTable with the newTable for every definition in the model.
	*/
   public void replaceSourceTable(ITable oldTable, ITable newTable,
			  Map columnsMap, boolean caseSensitive)
	  throws RemoteException, ServiceException,MdException,ServerConnectionException
   {
	  PromptDataProvider provider = this.getDataProvider();
	  if (provider != null)
	  {
		 provider.addDataSource(newTable);
	  }

	  this.fixDefinitions();

	  IPromptDefinitionValue[] vals = this.getPromptDefinitionValues();
	  for (int i = 0; i < vals.length; i++)
	  {
		 vals[i].replaceSourceTable(oldTable, newTable, columnsMap, caseSensitive);
	  }

	  if (provider != null)
	  {
		 provider.removeDataSource(oldTable);
	  }

	  this.fixDefinitions();
   }

   /**
	* Replaces the targetTable with the newTable for every definition in the model.
	*/
   public void replaceTargetTable(ITable oldTable, ITable newTable,
			  Map columnsMap, boolean caseSensitive)
	  throws RemoteException, ServiceException,MdException,ServerConnectionException
   {
	  PromptDataProvider provider = this.getDataProvider();
	  if (provider != null)
	  {
		 provider.addDataTarget(newTable);
	  }

	  this.fixDefinitions();

	  IPromptDefinitionValue[] vals = this.getPromptDefinitionValues();
	  for (int i = 0; i < vals.length; i++)
	  {
		 vals[i].replaceTargetTable(oldTable, newTable, columnsMap, caseSensitive);
	  }

	  if (provider != null)
	  {
		 provider.removeDataTarget(oldTable);
	  }

	  this.fixDefinitions();
   }

   /**
    * Returns the underlying PromptDefinitionInterface objects, not their wrappers, for each
    * wrapper that reports it needs a refresh.
    */
   public final List getDefinitionsToRefresh()
   {
	  List defs = new ArrayList();
	  IPromptDefinitionValue[] definitions = getPromptDefinitionValues();
	  for (int i = 0; i < definitions.length; i++)
	  {
		 IPromptDefinitionValue defValue = definitions[i];
		 if (defValue.isRefreshNeeded())
		 {
			defs.add(defValue.getDefinition());
		 }
	  }
	  return defs;
   }

   /**
    * An unknown option name gives a null wrapper, which the overload below ignores.
    */
   public void setOptionDefaultValue(String optionName, Object defaultValue)
   throws RemoteException, ServerConnectionException,ServiceException,MdException
   {
	  this.setOptionDefaultValue(getPromptDefinitionValue(optionName), defaultValue);
   }

   public void setOptionDefaultValue(IPromptDefinitionValue option, Object defaultValue)
   throws RemoteException, ServerConnectionException,ServiceException,MdException
   {
	  if (option != null)
	  {
		 option.setDefaultValue(defaultValue);
	  }
   }

   public void clearOptionDefaultValue(String optionName)
   {
	  this.clearOptionDefaultValue(getPromptDefinitionValue(optionName));
   }

   public void clearOptionDefaultValue(IPromptDefinitionValue option)
   {
	  if (option != null)
	  {
		 option.clearDefaultValue();
	  }
   }

   /**
    * Looks the name up case-insensitively. Names that match no definition are ignored.
    */
   public final void setOptionValue(String optionName, Object value)
	  throws RemoteException,MdException,ServiceException,ServerConnectionException
   {
	  this.setOptionValue(getPromptDefinitionValue(optionName), value);
   }

   public final void setOptionValue(IPromptDefinitionValue option, Object value)
	  throws RemoteException,MdException,ServiceException,ServerConnectionException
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
	  return this.getOptionValue(getPromptDefinitionValue(optionName));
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

   public IPromptDefinitionValue getPromptDefinitionValue(String optionName)
   {
	  return this.getPromptDefinitionValue(getPromptDefinitionValues(), optionName);
   }

   /**
    * Returns the first wrapper whose name matches, ignoring case. optionName must not be null,
    * because equalsIgnoreCase is called on it. Wrappers with a null name are skipped.
    */
   public IPromptDefinitionValue getPromptDefinitionValue(IPromptDefinitionValue[] definitions, String optionName)
   {
	  if (definitions != null)
	  {
		 for (int i = 0; i < definitions.length; i++)
		 {
		IPromptDefinitionValue defValue = definitions[i];
		String promptName = defValue.getName();
		if ((promptName != null) && optionName.equalsIgnoreCase(promptName))
		{
		   return defValue;
		}
		 }
	  }

	  return null;
   }

   public StringBuffer getOptionsString(ICodeSegment codeSegment)
		  throws RemoteException, MdException,
		 ServerConnectionException, BadLibraryDefinitionException,
		 BadServerDefinitionException, ServiceException, CodegenException,
		 ServerException
   {
	  return this.getOptionsString(codeSegment, (String)null);
   }

   public StringBuffer getOptionsString(ICodeSegment codeSegment,
					String role)
		  throws RemoteException, MdException,
		 ServerConnectionException, BadLibraryDefinitionException,
		 BadServerDefinitionException, ServiceException, CodegenException,
		 ServerException
   {
	  return this.getOptionsString(codeSegment, role, false, false);
   }

   public StringBuffer getOptionsString(ICodeSegment codeSegment,
				boolean useLetStatement,
				boolean genBlankValues)
		  throws RemoteException, MdException,
		 ServerConnectionException, BadLibraryDefinitionException,
		 BadServerDefinitionException, ServiceException, CodegenException,
		 ServerException
   {
	  return this.getOptionsString(codeSegment, (String)null,
			   useLetStatement, genBlankValues);
   }

   public StringBuffer getOptionsString(ICodeSegment codeSegment,
		boolean useLetStatement,boolean genBlankValues,boolean genPercentLocalStatements)
		  throws RemoteException, MdException,
		 ServerConnectionException, BadLibraryDefinitionException,
		 BadServerDefinitionException, ServiceException, CodegenException,
		 ServerException
   {
	  return this.getOptionsString(codeSegment, (String) null,
			   useLetStatement, genBlankValues, genPercentLocalStatements);
   }

   public StringBuffer getOptionsString(ICodeSegment codeSegment,
				String role, boolean useLetStatement,
				boolean genBlankValues)
		  throws RemoteException, MdException,
		 ServerConnectionException, BadLibraryDefinitionException,
		 BadServerDefinitionException, ServiceException, CodegenException,
		 ServerException
   {
	  return this.getOptionsString(codeSegment, role, useLetStatement, genBlankValues, false);
   }

   public StringBuffer getOptionsString(ICodeSegment codeSegment, String role,
		boolean useLetStatement,boolean genBlankValues,boolean genPercentLocalStatements)
			throws RemoteException,MdException,ServerConnectionException,BadLibraryDefinitionException,
				   BadServerDefinitionException,ServiceException,CodegenException,ServerException
   {
	  return this.getOptionsString(codeSegment, role, useLetStatement, genBlankValues, genPercentLocalStatements, true);
   }

   public StringBuffer getOptionsString(ICodeSegment codeSegment,
				String role, boolean useLetStatement,
				boolean genBlankValues, boolean genPercentLocalStatements,
				boolean bUseEscapeQuotes)
		  throws RemoteException, MdException,
		 ServerConnectionException, BadLibraryDefinitionException,
		 BadServerDefinitionException, ServiceException, CodegenException,
		 ServerException
   {
	  return getOptionsString(codeSegment, role, useLetStatement, genBlankValues, genPercentLocalStatements, bUseEscapeQuotes, this.getPromptDefinitionsToCodeGen());
   }

   /**
    * Joins the option text of each wrapper that matches the role filter (ignoring case, or any
    * role when role is null) and is set or allowed blank. Without let statements, each piece is
    * followed by a newline and the final newline is deleted. For example, pieces "a" and "b" give
    * "a\nb". With let statements the pieces are joined with nothing between them.
    */
   public StringBuffer getOptionsString(ICodeSegment codeSegment,
				String role, boolean useLetStatement,
				boolean genBlankValues, boolean genPercentLocalStatements,
				boolean bUseEscapeQuotes,
				IPromptDefinitionValue[] definitionValues)
		  throws RemoteException, MdException,
		 ServerConnectionException, BadLibraryDefinitionException,
		 BadServerDefinitionException, ServiceException, CodegenException,
		 ServerException
   {
	  StringBuffer buffer = new StringBuffer();

	  if (definitionValues != null)
	  {
		 for (int i = 0; i < definitionValues.length; i++)
		 {
			IPromptDefinitionValue defValue = definitionValues[i];
			if (((role == null) || role.equalsIgnoreCase(defValue.getRole())) &&
			(genBlankValues || defValue.isValueSet()))
			{
			   StringBuffer strValue = defValue.getOptionNameAndValue(codeSegment, useLetStatement, genBlankValues, genPercentLocalStatements, bUseEscapeQuotes);
			   if ((strValue != null) && (strValue.length() > 0))
			   {
			  buffer.append(strValue);
			  if (!useLetStatement)
			  {
			 buffer.append("\n");
			  }
			   }
			}
		 }

		 // Remove last line break
		 if (!useLetStatement && (buffer.length() > 0))
		 {
			buffer.deleteCharAt(buffer.length() - 1);
		 }
	  }

	  return buffer;
   }

   /**
    * Matches by identity (==), not equals. A definition that is equal but a different object is
    * not found.
    */
   public IPromptDefinitionValue getPromptDefinitionValue(PromptDefinitionInterface definition)
   {
	  IPromptDefinitionValue[] definitions = getPromptDefinitionValues();
	  if (definitions != null)
	  {
		 for (int i = 0; i < definitions.length; i++)
		 {
			IPromptDefinitionValue defValue = definitions[i];
			if (defValue.getDefinition() == definition)
			{
			   return defValue;
			}
		 }
	  }

	  return null;
   }

   /**
    * Closes the provider, ignoring connection errors, and sets it to null so that a later
    * getDataProvider would build a new one. It also removes both listeners and disposes each
    * wrapper. The wrapper list itself is not cleared.
    */
   public void dispose()
   {
	  if (m_dataProvider != null)
	  {
		 try
		 {
			ModelLogger.getDefaultLogger().debug("PromptDataProvider disposed for " +
		((m_owner != null) ? m_owner.getName() : "Unknown") + ": " +
		m_dataProvider.getName());

			m_dataProvider.close();
		 }
		 catch (ServerConnectionException exc)
		 {
		 }
		 m_dataProvider = null;
	  }

	  if ((m_modelListener != null) && (m_model != null))
	  {
		 m_model.removeModelListener(m_modelListener);
	  }
	  if (m_valueChangeListener != null)
	  {
		 m_promptValues.removePromptValueChangeListener(m_valueChangeListener);
	  }

	  IPromptDefinitionValue[] promptDefinitions = this.getPromptDefinitionValues();
	  if (promptDefinitions != null)
	  {
		 for (int i = 0; i < promptDefinitions.length; i++)
		 {
			promptDefinitions[i].dispose();
		 }
	  }
   }

   /**
	* Returns true if all prompt values are valid, on their own and together.
	* @return True if there are no invalid prompts.
	*/
   public boolean isPromptValuesValid()
   {
	  return this.getInvalidPrompts().isEmpty();
   }

   /**
	* Returns a list of all prompts with invalid values or who need a value but
	* donot have one.
	* @return A list of PromptDefinitionInterfaces of invalid prompts.
	*/
   public List getInvalidPrompts()
   {
	  List invalidPrompts = new ArrayList();
	  List defs = PromptUtil.getVisualOrderOfDefinitions(m_promptValues, false);

	  int size = defs.size();
	  for (int i = 0; i < size; i++)
	  {
		 PromptDefinitionInterface def = (PromptDefinitionInterface)defs.get(i);
		 if (!m_promptValues.isPromptValueValid(def) ||
		 (def.isRequired() && !m_promptValues.isPromptValueAvailable(def)))
		 {
			invalidPrompts.add(def);
		 }
	  }

	  return invalidPrompts;
   }

   /**
    * Builds the key used in m_mapProperties. For example, with role "MACROOPTIONS" and property
    * sets on, "X" becomes "MACROOPTIONSX". With property sets off it stays "X".
    */
   private String getPropertyTrackerName(String propertyName)
   {
	  return m_usePropertySet ?
		 (m_propertySetRole + propertyName) : propertyName;
   }

   /**
    * Looks in the tracker cache first. On a miss it searches the owner's properties, or the
    * properties of the role's set chosen by fFlags, for a matching property name (ignoring case)
    * and caches the first match. It returns null when the owner, the set or the name is not found.
    */
   protected Property findProperty(OMRAdapter omr, String sName, int fFlags)
	  throws MdException, RemoteException
   {
	  String trackerName = getPropertyTrackerName(sName);
	  PropertyTracker tracker = (PropertyTracker)m_mapProperties.get(trackerName);
	  if (tracker != null)
	  {
		 return (Property)omr.acquireOMRObject(tracker.m_sFQID, "Property");
	  }

	  // We did not find a recently discovered tracker, so lets check in the
	  //   repository for if the property already exists.
	  Root mdoAnchor = omr.acquireOMRObject((com.ralnoro.etl.models.IOMRPersistable)getOwner());
	  if (mdoAnchor == null)
	  {
		 return null;
	  }

	  List lProperties;
	  if ((fFlags & USE_PROPERTIES_DIRECTLY) != 0)
	  {
		 lProperties = mdoAnchor.getProperties();
	  }
	  else
	  {
		 PropertySet mdoSet = findPropertySet(omr, getSetRole());
		 if (mdoSet == null)
		 {
		return null;
		 }

		 if ((fFlags & USE_PROPERTYSET_PROPERTIES) != 0)
		 {
		lProperties = mdoSet.getProperties();
		 }
		 else
		 {
		lProperties = mdoSet.getSetProperties();
		 }
	  }

	  for (int iProperty = 0; iProperty < lProperties.size(); iProperty++)
	  {
		 Property mdoProperty = (Property)lProperties.get(iProperty);
		 if ((mdoProperty != null) &&
		 mdoProperty.getPropertyName().equalsIgnoreCase(sName))
		 {
		// Remember this property for future access.
		m_mapProperties.put(
		   getPropertyTrackerName(sName), new PropertyTracker(mdoProperty.getFQID()));

		return mdoProperty;
		 }
	  }

	  return null;
   }

   /**
    * Uses the cached set ID when there is one. Otherwise it scans all of the owner's sets, and
    * because the loop does not stop early, the last set whose role matches (ignoring case) is
    * returned. That set is cached under its own role spelling, so a lookup with different case
    * misses the cache next time and scans again.
    */
   private PropertySet findPropertySet(OMRAdapter omr, String sSetRole)
	  throws MdException, RemoteException
   {
	  String sSetID = (String)m_mapPropertySets.get(sSetRole);
	  if (sSetID != null)
	  {
		 return (PropertySet)omr.acquireOMRObject(sSetID, "PropertySet");
	  }

	  PropertySet set = null;
	  List lSets = omr.acquireOMRObject(
		(com.ralnoro.etl.models.IOMRPersistable)m_owner).getPropertySets();
	  for (int iSet = 0; iSet < lSets.size(); iSet++)
	  {
		 PropertySet mdoSet = (PropertySet)lSets.get(iSet);
		 if (mdoSet.getSetRole().equalsIgnoreCase(sSetRole))
		 {
		m_mapPropertySets.put(mdoSet.getSetRole(), mdoSet.getFQID());
		set = mdoSet;
		 }
	  }
	  return set;
   }

   /**
    * Holds the FQID of a tracked Property and, when one exists, the FQID of a holder that is
    * deleted as a Transformation. updatePropertyAndPropertySetIDs rewrites both IDs in place.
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
