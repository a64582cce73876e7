package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.data.impl.TransformTablePromptDefinitionValue;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * <p>Description: this class represents common features between physical
 * tables on the input side and the output side of a transform.</p>
 */

public class BaseTransformTableOptions
    extends AbstractPersistableObject
    implements ITransformTableOptions {

  /**
   * List name used to store the associated object for the part.
   */
  private static final String ASSOCIATEDOBJECT_CUSTOMLIST_NAME = "AssociatedObject";

  /**
   * The model for the table options.
   */
  private PhysicalTablePromptModelCollection m_optionModel;

  /**
   * Listener for changes to prompts.
   */
  private IPromptValueChangeListener m_promptChangeListener = new
      cPromptValueChangeListener();

  /**
   * The table to used to compute the option model.
   */
  private IPhysicalTable m_table;

  /**
   * The object that owns this object.
   */
  private IPersistableObject m_owner;

  /**
   * The display name for this object.
   */
  private String m_displayName;

  /**
   * Flag indicating whether the owning table is to be read from or written to.
   */
  private boolean m_bIsAccessInput = false;

  /**
   * Creates a new transform table options.
   *
   * @param sID The ID for the object.
   * @param model
   */
  public BaseTransformTableOptions(String sID, IModel model) {
    // There is no option model until an option table is set.
    super(sID, model);
  }

  /**
   * Sets whether the access type is read from or written to.
   *
   * @param bAccessInput The value indicating whether the access is a read.
   */
  public void setAccessTypeInput(boolean bAccessInput) {
    // The display name and the visible option set both follow the access direction.
    m_bIsAccessInput = bAccessInput;

    // Set the name for this object.
    setDisplayName( m_bIsAccessInput ? RB.getStringResource("BaseTransformTableOptions.Input.txt")
                                     : RB.getStringResource("BaseTransformTableOptions.Output.txt") );

    // Switches the model between read options and write options; does nothing while there is no
    // model.
    updateVisibleOptions();
  }

  /**
   * Delegates to the model; does nothing while there is no model.
   */
  public void setShowTransformSpecificOptions()
  {
    PhysicalTablePromptModelCollection model = getOptionModel();
    if (model != null)
    {
      model.setShowTransformSpecificOptions();
    }
  }

  /**
   * Gets whether the owning table is to be read from.
   *
   * @return The value indicating whether the owning table is to be read from.
   */
  public boolean isAccessTypeInput() {
    return m_bIsAccessInput;
  }

  /**
   * Sets the option model. This disposes any previous model.
   *
   * @param model The new option model.
   */
  protected void setOptionModel(PhysicalTablePromptModelCollection model) {
    // The previous model is disposed before it is replaced, so a model handed in here is owned by
    // this object from then on.
    if (m_optionModel != null) {
      m_optionModel.dispose();
    }

    m_optionModel = model;

    if (m_optionModel != null) {
      // A new model knows neither the table, the owner nor the access direction, so all three are
      // applied here.
      m_optionModel.setTable(getOptionTable());
      m_optionModel.setOwner(this);
      updateVisibleOptions();
    }
  }

  /**
   * Gets the listener for the table option model.
   *
   * @return The listener for the table option model.
   */
  public IPromptValueChangeListener getPromptChangeListener() {
    return m_promptChangeListener;
  }

  /**
   * Provides access to the table options in a form suitable to be appended to a
   * table name in displayed source code e.g.<br>
   * <i>tablename(options)</i> <br>
   * <i>tablename.pdv(options)</i> <br>
   * etc.
   *
   * @param currentServer The server for which we are getting the Table Options.  For Foundation Tables the default and Remote
   * Server for the Table must match.
   *
   * @return a string containing the table options.
   */
   public String getTableOptions(IServer currentServer) {
    return getTableOptions(false, null, currentServer);
  }

  /**
   * Provides access to the table options in a form suitable to be appended to a
   * table name in displayed source code e.g.<br>
   * <i>tablename(options)</i> <br>
   * <i>tablename.pdv(options)</i> <br>
   * etc.
   *
   * @param parenthesis If we should return the value with enclosing
   *   parenthesis.
   * @param currentServer The server for which we are getting the Table Options.  For Foundation Tables the default and Remote
   * Server for the Table must match.
   *
   * @return a string containing the table options.
   */
  public String getTableOptions(boolean parenthesis, IServer currentServer) {
    return getTableOptions(parenthesis, null, currentServer);
  }

  /**
   * Generates the table options for a transform.
   *
   * @param parenthesis If we should return the value with parenthesis.
   * @param optionRole The role that the options are for(e.g. pdv from the
   *   input).
   * @param currentServer The server for which we are getting the Table Options.  For Foundation Tables the default and Remote
   * Server for the Table must match.
   *
   * @return a string containing the table options.
   */
  public String getTableOptions(boolean parenthesis, String optionRole, IServer currentServer) {
    return getTableOptions(parenthesis, optionRole, "", currentServer);
  }

  /**
   * Generates the table options for a transform.
   *
   * @param parenthesis If we should return the value with parenthesis.
   * @param optionRole The role that the options are for(e.g. pdv from the
   *   input).
   * @param additionalTableOptions Additional table options to be included this
   *  can be used to add extra table options that are not defined in the core table options.
   * @param currentServer The server for which we are getting the Table Options.  For Foundation Tables the default and Remote
   * Server for the Table must match.
   *
   * @return a string containing the table options.
   */
  public String getTableOptions(boolean parenthesis, String optionRole
                               ,String additionalTableOptions, IServer currentServer) {
    StringBuffer options = new StringBuffer();
    PhysicalTablePromptModelCollection optionModel = getOptionModel();
    if (optionModel != null) {
      try {
        // Core options are emitted only when no server is given or the table is not remote to that
        // server. Any exception here is logged and swallowed, so the result can still hold the
        // additional options.
        if (currentServer == null || !m_table.isRemoteToServer(currentServer))
        {
          options.append(optionModel.getOptionsString(null).toString().trim());
        }
      }
      catch (Exception e) {
        ModelLogger.getDefaultLogger().error("Exception", e);
      }

      // Additional options follow the core options after one space, e.g. core "COMPRESS=YES" and
      // additional "KEEP=A" give "COMPRESS=YES KEEP=A".
      if ( (additionalTableOptions != null) && (additionalTableOptions.length() > 0)) {
        options.append(" " + additionalTableOptions);
      }

      // Parentheses are added only around a non-empty result, so an empty option set never yields
      // "()".
      if (options.length() > 0 && parenthesis) {
        options.insert(0, "(").append(")");
      }
    }

    // Without an option model this returns "" even when additional options were passed.
    return options.toString().trim();
  }

    /**
   * Generates the table options for a transform.  This is for deferred substitutions, where the actual definition with a value should be used.
   *
   * @param parenthesis If we should return the value with parenthesis.
   * @param optionRole The role that the options are for(e.g. pdv from the
   *   input).
   * @param additionalTableOptions Additional table options to be included this
   *  can be used to add extra table options that are not defined in the core table options.
   * @param currentServer The server for which we are getting the Table Options.  For Foundation Tables the default and Remote
   * Server for the Table must match.
   * @param definitions the definitions with values
   *
   * @return a string containing the table options.
   */
  public String getTableOptions(boolean parenthesis, String optionRole
                               ,String additionalTableOptions, IServer currentServer, IPromptDefinitionValue[] definitions) {
    StringBuffer options = new StringBuffer();
    PhysicalTablePromptModelCollection optionModel = getOptionModel();
    if (optionModel != null) {
      try {
        // Same rule as the other overload: the core options are left out when the table is remote
        // to the given server.
        if (currentServer == null || !m_table.isRemoteToServer(currentServer))
        {
          // The supplied definitions, with their values, are used in place of the model's own
          // current values.
          options.append(optionModel.getOptionsString(definitions, null,null).toString().trim());
        }
      }
      catch (Exception e) {
        ModelLogger.getDefaultLogger().error("Exception", e);
      }

      if ( (additionalTableOptions != null) && (additionalTableOptions.length() > 0)) {
        options.append(" " + additionalTableOptions);
      }

      // With the example above and parenthesis true this gives "(COMPRESS=YES KEEP=A)".
      if (options.length() > 0 && parenthesis) {
        options.insert(0, "(").append(")");
      }
    }

    return options.toString().trim();
  }

  /**
   * Updates the visible options based on the type of object being used.
   */
  private void updateVisibleOptions() {
    PhysicalTablePromptModelCollection model = getOptionModel();
    if (model != null) {
      if (isAccessTypeInput()) {
        model.setShowReadOptions();
      }
      else {
        model.setShowWriteOptions();
      }
    }
  }

  /**
   * Delegates to the model; does nothing while there is no model.
   */
  public void setGenerateTransformSpecificOptions(boolean bGenTransformSpecific)
  {
    PhysicalTablePromptModelCollection model = getOptionModel();
    if (model != null)
    {
      model.setGenerateTransformSpecificOptions(bGenTransformSpecific);
     }
    }

  /**
   * Gets the table option model.
   *
   * @return The option model, or null if there is none.
   */
  public PhysicalTablePromptModelCollection getOptionModel() {
    return m_optionModel;
  }

  /**
   * Sets the table to be used in defining the table option model.
   *
   * @param table The table for the table options.
   */
  public void setOptionTable(IPhysicalTable table) {
    // Same table: keep the listener registration and the current model as they are.
    if (m_table == table) {
      return;
    }

    // Stop listening to the old table so its option model changes no longer rebuild this object's
    // model.
    IPhysicalTable oldTable = m_table;
    if (m_table != null) {
      m_table.removeNotifyListener(this);
    }

    m_table = table;

    if (m_table != null) {
      m_table.addNotifyListener(this);
    }

    // The model is rebuilt even for a null table, which disposes the old model and leaves none. If
    // building fails the error is only logged and the previous model stays in place.
    try {
      if (oldTable != null && oldTable.getTableOptionCollection() != null) {
        oldTable.getTableOptionCollection().removeChangeListener(
            getPromptChangeListener());
      }
      setOptionModel(getTableOptionModel());
    }
    catch (FileNotFoundException e) {
      ModelLogger.getDefaultLogger().error("FileNotFoundException", e);
    }
    catch (RemoteException e) {
      ModelLogger.getDefaultLogger().error("RemoteException", e);
    }
    catch (ServerException e) {
      ModelLogger.getDefaultLogger().error("ServerException", e);
    }
    catch (IOException e) {
      ModelLogger.getDefaultLogger().error("IOException", e);
    }
    catch (ParserConfigurationException e) {
      ModelLogger.getDefaultLogger().error("ParserConfigurationException", e);
    }
    catch (SAXException e) {
      ModelLogger.getDefaultLogger().error("SAXException", e);
    }
    catch (MdException e) {
      ModelLogger.getDefaultLogger().error("MdException", e);
    }
  }

  /**
   * Gets the table to be used in defining the table option model.
   *
   * @return The table for the table option model.
   */
  public IPhysicalTable getOptionTable() {
    return m_table;
  }

  /**
   * Gets the table option model as defined by the table.
   *
   * @return The table option model, or null if there is no table or no table
   *   option collection.
   *
   * @throws IOException Thrown if there is an error creating the table options
   *   panel.
   * @throws ParserConfigurationException Thrown if there is an error creating
   *   the table options panel.
   * @throws SAXException Thrown if there is an error creating the table options
   *   panel.
   * @throws FileNotFoundException Thrown if there is an error creating the
   *   table options panel.
   * @throws RemoteException Thrown if there is an error creating the table options
   *   panel.
   * @throws MdException
   * @throws ServerException
   */
  protected PhysicalTablePromptModelCollection getTableOptionModel() throws
      IOException, ParserConfigurationException, SAXException,
      FileNotFoundException, RemoteException, MdException, ServerException {

    IPhysicalTable table = getOptionTable();

    // Without a table or a table option collection there is no model.
    if (table == null || table.getTableOptionCollection() == null) {
      return null;
    }

    // Prompt changes in the table's own collection flow back through this listener into this
    // object's definitions.
    table.getTableOptionCollection().removeChangeListener(
        getPromptChangeListener());
    table.getTableOptionCollection().addChangeListener(
        getPromptChangeListener());

    PhysicalTablePromptModelCollection options =  table.getTableOptionCollectionForTransformTableOnly(this);

    return options;
  }


  /**
   * Gets the display name for this object.
   *
   * @return The display nam for this object.
   */
  public String getDisplayName() {
    return m_displayName;
  }

  /**
   * Sets the display name for this object.
   *
   * @param displayName The new display name.
   */
  public void setDisplayName(String displayName) {
    m_displayName = displayName;
  }

  /**
   * Gets the OMR type for the object.
   *
   * @return A non-Null non-Empty String containing the OMR type of the object.
   */
  public String getOMRType() {
    // Matches the type used when acquiring the object in load and save.
    return "PropertySet";
  }

  /**
   * Sets the owner of this object.
   *
   * @param owner The owner of this object.
   */
  public void setOwner(IPersistableObject owner) {
    // Only the reference is stored; the same owner is ignored.
    if (m_owner == owner) {
      return;
    }

    m_owner = owner;
  }

  /**
   * Gets the owner of this object.
   *
   * @return The owner of this object.
   */
  public IPersistableObject getOwner() {
    return m_owner;
  }

  /**
   * Deletes the object from the OMR.
   *
   * @param omr The adapter to the OMR.
   *
   * @throws MdException Thrown if there is an error accessing the OMR.
   * @throws RemoteException Thrown if there is a remote error.
   */
  public void deleteFromOMR(OMRAdapter omr) throws MdException,
      RemoteException {
    // The option model is deleted together with this object.
    super.deleteFromOMR(omr);
    PhysicalTablePromptModelCollection model = getOptionModel();
    if (model != null) {
      model.deleteFromOMR(omr);
    }
  }

  /**
   * Provides a notification to this object.
   *
   * @param ev The notification object.
   */
  public void notify(NotifyEvent ev) {
    ModelEvent modelEvent = ev.getModelEvent();

    if (modelEvent != null) {
      String type = modelEvent.getType();
      // Only this event type rebuilds the model; every event is still passed to the superclass.
      if ("PhysicalTable:OptionModelChanged".equals(type)) {
        try {
          setOptionModel(getTableOptionModel());
        }
        catch (FileNotFoundException ex) {
          ModelLogger.getDefaultLogger().error("FileNotFoundException", ex);
        }
        catch (RemoteException ex) {
          ModelLogger.getDefaultLogger().error("RemoteException", ex);
        }
        catch (ServerException ex) {
          ModelLogger.getDefaultLogger().error("ServerException", ex);
        }
        catch (IOException ex) {
          ModelLogger.getDefaultLogger().error("IOException", ex);
        }
        catch (ParserConfigurationException ex) {
          ModelLogger.getDefaultLogger().error("ParserConfigurationException", ex);
        }
        catch (SAXException ex) {
          ModelLogger.getDefaultLogger().error("SAXException", ex);
        }
        catch (MdException ex) {
          ModelLogger.getDefaultLogger().error("MdException", ex);
        }
      }
    }

    super.notify(ev);
  }

  /**
   * Loads the associated object for this part from the OMR only.
   *
   * @param omr The PersistModel to load from
   * @param id The id of the object to load.
   *
   * @return The table.
   * @throws MdException
   * @throws RemoteException
   */
  public IPhysicalTable loadAssociatedObject(OMRAdapter omr, String id)
      throws MdException, RemoteException {
    PropertySet pSet = (PropertySet)omr.acquireOMRObject(getID(),
        "PropertySet");

    if (pSet != null) {
      IPersistableObject[] assocObj = loadCustomListFromOMR(omr, pSet,
          ASSOCIATEDOBJECT_CUSTOMLIST_NAME);
      // The first entry of the associated-object list is taken as the table, or null when the list
      // is empty.
      return (assocObj.length > 0) ? (IPhysicalTable)assocObj[0] : null;
    }

    return null;
  }

  /**
   * Loads the object from the OMR.
   *
   * @param omr The adapter to the OMR.
   *
   * @throws MdException Thrown if there is an error with the OMR.
   * @throws RemoteException Thrown if there is a remote error.
   */
  public void loadFromOMR(OMRAdapter omr) throws MdException,
      RemoteException {
    // Order matters: setting the table builds a fresh model, the access type then sets its visible
    // options, and only after that are the stored values loaded into it.
    super.loadFromOMR(omr);
    PropertySet pSet = (PropertySet)omr.acquireOMRObject(getID(),
        "PropertySet");

    if (pSet != null) {
      IPersistableObject[] assocObj = loadCustomListFromOMR(omr, pSet,
          ASSOCIATEDOBJECT_CUSTOMLIST_NAME);
      IPhysicalTable table = (assocObj.length > 0) ?
          (IPhysicalTable)assocObj[0] : null;
      setOptionTable(table);
      // Only the exact name "Read" means input; any other name, including null, means output.
      setAccessTypeInput("Read".equals(pSet.getPropertySetName()));

      PhysicalTablePromptModelCollection optModel = getOptionModel();

      if (optModel != null) {
        // The owner is set again because the model was just rebuilt by setOptionTable.
        optModel.setOwner(this);
        optModel.loadFromOMR(omr);
      }
    }

    // Clears this object's own changed flag after the setters above; the model keeps its own flag.
    setChanged(false);
  }

  /**
   * Saves the object to the OMR.
   *
   * @param omr The adapter to the OMR.
   *
   * @throws MdException Thrown if there is an error accessing the OMR.
   * @throws RemoteException Thrown if there is a remote error.
   */
  public void saveToOMR(OMRAdapter omr) throws MdException,
      RemoteException {
    // isChanged also covers the option model, so an edit to the model alone still causes a save.
    if (!isChanged()) {
        return;
    }

    super.saveToOMR(omr);
    Root owner = omr.acquireOMRObject(m_owner);
    PropertySet mdoSet = (PropertySet)omr.acquireOMRObject(getID(),
        "PropertySet");
    mdoSet = (PropertySet)omr.acquireOMRObject(getID(),
        "PropertySet");
    // Name and role are fixed; the Read/Write set name is the one loadFromOMR reads back.
    mdoSet.setName("TransformTableOptions");
    mdoSet.setSetRole("TransformTableOptions");
    mdoSet.setPropertySetName(isAccessTypeInput() ? "Read" : "Write");

    // Attach the property set to the owner only once, across repeated saves.
    if (!owner.getPropertySets(false).contains(mdoSet)) {
      owner.getPropertySets(false).add(mdoSet);
    }

    IPhysicalTable table = getOptionTable();

    // The list holds zero or one table; the loaders take its first entry.
    saveCustomListToOMR(omr, mdoSet, ASSOCIATEDOBJECT_CUSTOMLIST_NAME,
                        (table != null ? new IPhysicalTable[] {table} :
                         new IPhysicalTable[0]));

    PhysicalTablePromptModelCollection optModel = getOptionModel();
    if (optModel != null) {
      // The model is saved under this object as owner.
      optModel.setOwner(this);
      optModel.saveToOMR(omr);
    }

    // Marks this object saved.
    setChanged(false);
  }

  /**
   * Determines if the object has been changed.
   *
   * @return true if the object has been changed.
   */
  public boolean isChanged() {
    // Changed when either this object or its option model has changes; no model counts as
    // unchanged.
    return super.isChanged() ||
        (getOptionModel() == null ? false : getOptionModel().isChanged());
  }

  /**
   * Updates the IDs for the object.
   *
   * @param mapIDs The IDs to be updated.
   */
  public void updateIDs(Map mapIDs) {
    // IDs are remapped in the option model as well so its references match this object's.
    super.updateIDs(mapIDs);
    PhysicalTablePromptModelCollection optModel = getOptionModel();
    if (optModel != null) {
      optModel.updateIDs(mapIDs);
    }
  }

  /**
   * Deletes the object from memory.
   */
  public void dispose() {
    // The option model is owned by this object and is disposed with it.
    super.dispose();

    if (m_table != null) {
      m_table.removeNotifyListener(this);
    }

    PhysicalTablePromptModelCollection optModel = getOptionModel();
    if (optModel != null) {
      optModel.dispose();
    }
  }

  /**
   * This class listens on the options model for changes so that values can be
   * saved in the definitions.
   */
  private class cPromptValueChangeListener
      implements IPromptValueChangeListener {
    /**
     * Determines if we are listening for changes.
     *
     * @return true
     */
    public boolean isListeningForChanges() {
      // Listening is always on; setListeningForChanges ignores its argument.
      return true;
    }

    /**
     * Sets whether this listener should listen for changes.
     *
     * @param isListening Is not used. Listening is always turned on.
     */
    public void setListeningForChanges(boolean isListening) {
    }

    /**
     * Receives notification that a value has changed.
     *
     * @param event Describes the value.
     */
    public void promptValueChanged(PromptValueChangeEventInterface event) {
      // Changes that arrive while there is no model are ignored.
      PhysicalTablePromptModelCollection model = getOptionModel();
      if (model != null) {
        try {
          // The definition is matched by prompt name in the current model; no match means no
          // update.
          IPromptDefinitionValue definition = model.findDefinition(event.
              getPromptDefinition().getPromptName());

          if (definition != null) {
            Object newValue = event.getNewValue();

            // A valid value becomes the new default; an invalid one restores the earlier default.
            if (definition.isValueValid(newValue)) {
              definition.setDefaultValue(newValue);
            }
            else {
              definition.revertDefault();
            }

            // Table-only definitions also carry the value itself, which is set or cleared under
            // the same validity test.
            if (definition instanceof TransformTablePromptDefinitionValue) {
              TransformTablePromptDefinitionValue def = (
                  TransformTablePromptDefinitionValue)definition;

              if(def.isTableOnlyDefinition()) {
                if (def.isValueValid(newValue)) {
                  def.setValue(newValue);
                } else {
                  definition.clearValue();
                }
              }
            }


          }
        }
        catch (RemoteException ex) {
          // Every failure is logged here, so a listener error never reaches the code that raised
          // the change.
          ModelLogger.getDefaultLogger().error("RemoteException", ex);
        }
        catch (IllegalStateException ex) {
          ModelLogger.getDefaultLogger().error("IllegalStateException", ex);
        }
        catch (ServiceException ex) {
          ModelLogger.getDefaultLogger().error("ServiceException", ex);
        }
        catch (ServerConnectionException ex) {
          ModelLogger.getDefaultLogger().error("ServerConnectionException", ex);
        }
        catch (MdException ex) {
          ModelLogger.getDefaultLogger().error("MdException", ex);
        }
      }
    }
  }
}
