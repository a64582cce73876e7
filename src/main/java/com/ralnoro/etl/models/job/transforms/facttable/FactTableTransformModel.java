package com.ralnoro.etl.models.job.transforms.facttable;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Represents the Fact Table Transform. It can contain any
 * number of mappings, each of which will contain a
 * natural key, a surrogate key, and an optional translation
 * column.
 */
public class FactTableTransformModel
                    extends AbstractDataTransform {

  private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.scd.FactTable";
  private static final String TRANSFORMATION_ROLE  = "FACTTABLE";
  private static final String ARM_DISPLAY_NAME     = "FactTable";

  private IPhysicalTable m_sourceTable;
  private IPhysicalTable m_targetTable;
  private String         m_errorTableName;

  public static final String   ERROR_TABLE_NAME_CHANGED = "FactTableTransformModel:ErrorTableNameChanged";
  protected static final String PROPERTY_NAME_ERROR_TABLE_NAME = "ErrorTable";

  /**
   * @param sID
   * @param model
   */
  public FactTableTransformModel(String sID, IModel model) {
    // Templates are registered in the constructor, before addDefaultSettings loads them.
    super(sID, model);
    createConditionActionSetTemplates();
    // Must not be null: setErrorTableName calls equals on this field.
    m_errorTableName = "";
  }
  
  public void addDefaultSettings() throws MdException, RemoteException {
    // Groups the default settings, the condition-action sets and the work table into one undo
    // step.
    startCompoundUndoable();
    try {
      super.addDefaultSettings();
      // load the standard condition-action sets
      loadConditionActionSetTemplatesFromOMR();
      // add the work table
      addNewWorkTable();
    } finally {
      endCompoundUndoable();
    }
  }
  
  protected void createConditionActionSetTemplates() {
    // only the data exception condition-action set is defined
    getDefinedConditionActionSetUniqueIds().add("DIS_SETDATAEXCEPTION");
  }

  /**
   * @return The default absolute name of this data transform.
   */
  protected String getDefaultName() {
    return RB.getStringResource("FactTableTransformModel.Name.txt"); //$NON-NLS-1$
  }

  /**
   * @return The model's display type, as shown in the navigation tree.
   */
  public String getDisplayType() {
    return RB.getStringResource("FactTableTransformModel.DisplayType.txt"); //$NON-NLS-1$
  }

  /**
   * @return the absolute name of this data transform
   */
  public String getAbsoluteName() {
    return ARM_DISPLAY_NAME;
  }

  /**
   * @return The transform type ID, used to uniquely categorize the search.
   */
  public static String getTransformTypeID() {
    return TRANSFORMATION_CLASS;
  }
  /**
   * Returns the transform type id
   */
  protected String getTransformClass() {
    return TRANSFORMATION_CLASS;
  }
  /**
   * Returns the transform role
   */
  protected String getTransformRole() {
    return TRANSFORMATION_ROLE;
  }
  
  /**
   * Returns a collection of all the ITransformMapping objects
   * that are a component of this transform.
   * @return a collection of mappings.
   */
  public IFactTableMapping[] getFactTableMappings() {
    // Mappings that are not fact table mappings are skipped. Returns an empty array when there are
    // none.
    IMapping[] mappings = getMappings();
    List factTableMaps = new ArrayList();
    // loop thru the mappings and separate the fact table mappings
    for (int i = 0; i < mappings.length; i++) {
      if (mappings[i] instanceof IFactTableMapping) {
        factTableMaps.add(mappings[i]);
      }
    }
    return (IFactTableMapping[])factTableMaps.toArray(new IFactTableMapping[factTableMaps.size()]);
  }

  /**
   * Creates a new fact table mapping. The mapping is not added
   * to this transform.
   * @return the new mapping
   */
  public IFactTableMapping createNewFactTableMapping() {
  // The caller must add the returned mapping to the transform itself.
  startCompoundUndoable();
  try {
      BaseFactTableMapping factMap = new BaseFactTableMapping(createIDForNewObject(), getModel());
      factMap.setType("FACTTABLE");
      return factMap;
    } finally {
      endCompoundUndoable();
    }
  }

  // ----------------- Generation -------------------
  /**
   * Generates the code for this object
   * @param codeSegment    the segment to generate code into
   * @return The segment, with code generated into it.
   * @throws MdException
   * @throws RemoteException
   * @throws BadLibraryDefinitionException
   * @throws BadServerDefinitionException
   */
  protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
    // Base code is generated first; the fact table code is then appended to the same segment.
    super.getGeneratedCode(codeSegment);
    FactTableCodegen cg = new FactTableCodegen(this);
    cg.getGeneratedCode(codeSegment);
    return codeSegment;
  }


  /**
   * Load from OMR, setting all attributes
   * @param omr
   * @throws MdException
   * @throws RemoteException
   */
  public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
    super.loadFromOMR(omr);

    //------ Load Options Pane Prompts --------
    setErrorTableName(loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_ERROR_TABLE_NAME, "", 2));
    
    // setErrorTableName fires a change event, so the loaded state is reset to unchanged.
    setChanged(false);

  }

  /**
   * A feature map of the fact table role loads as a fact table mapping (with its translation and
   * action); any other as an ordinary mapping.
   */
  protected IMapping createMapping(OMRAdapter omr, FeatureMap mdoFM) throws MdException, RemoteException {
    if (!TRANSFORMATION_ROLE.equals(mdoFM.getTransformRole())) return super.createMapping(omr, mdoFM);
    IMapping mapping = (IMapping) omr.getObject(mdoFM);
    if (mapping == null) {
      mapping = new BaseFactTableMapping(mdoFM.getFQID(), getModel());
      mapping.loadFromOMR(omr);
    }
    return mapping;
  }

  /**
   * Save to OMR, setting all the attributes from this object
   * @param omr
   * @throws MdException
   * @throws RemoteException
   */
  public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
    // do not save if unchanged
    if (!isChanged()) return;
    super.saveToOMR(omr);

    // ---- Options
    savePropertyToOMR(omr, "OPTIONS",
        PROPERTY_NAME_ERROR_TABLE_NAME, PROPERTY_NAME_ERROR_TABLE_NAME, PROPERTY_NAME_ERROR_TABLE_NAME, getErrorTableName(),
        12, 2);

    setChanged(false);
  }

  /**
   * Ensures that the target isn't in a FACTTABLE mapping
   * @param column
   */
  public void removeTargetColumnFromMappings(IColumn column) {
    // All removals and the base-class cleanup form one undo step.
    startCompoundUndoable();
    try {
      IMapping[] aMappings = getMappings();
      // loop thru all the mappings and delete those that contain this target
      for (int iMapping = 0; iMapping < aMappings.length; iMapping++) {
        IMapping mapping = aMappings[iMapping];
        if (mapping.containsInTargets(column) && "FACTTABLE".equals(mapping.getType())) {
          removeMapping(mapping);
        }
      }
      super.removeTargetColumnFromMappings(column);
    } finally {
      endCompoundUndoable();
    }
  }
  
  public IPhysicalTable getSourceTable() {
    // Returns null when the transform has no source table.
    if (getSourceTables().length > 0) {
      return (IPhysicalTable)getDataSources()[0];
    }
    return null;
  }
  
  public IPhysicalTable getTargetTable() {
    // Returns null when the transform has no target table.
    if (getTargetTables().length > 0) {
      return (IPhysicalTable)getDataTargets()[0];
    }
    return null;
  }
  
  /**
   * Create an option model for this data transform. This method should only
   * be requested once for each model object.
   *
   * @return The data transform options model.
   *
   * @throws IOException if the prompts file cannot be read.
   * @throws ParserConfigurationException should never occur.
   * @throws SAXException if the prompts file contains errors or is missing.
   * @throws FileNotFoundException if the prompts file is missing.
   * @throws ServerConnectionException if the needed connection is severed.
   * @throws ServiceException if the needed service cannot be loaded.
   * @throws MdException if the metadata server has a problem.
   */
  public IPromptModel createOptionModel()
      throws IOException, ParserConfigurationException, SAXException,
          FileNotFoundException, ServerConnectionException,
          ServiceException, MdException {
    // Builds a new prompt model on every call.
    return new FactTablePromptModel(this);
  }

  /**
   * Options prompt model of the fact table transform.
   */
  private class FactTablePromptModel
    extends BaseDataTransformPromptModel {

    public FactTablePromptModel(FactTableTransformModel model)
        throws IOException, ParserConfigurationException, SAXException,
              FileNotFoundException, ServerConnectionException,
              ServiceException, MdException {
      super(model.getModel(), model);
    }

    // --- Create the Options page prompts ---
    protected PromptGroupInterface getPromptGroup()
        throws IOException, ParserConfigurationException,
              SAXException, FileNotFoundException {
      // get global prompt group from properties file
      PromptGroupInterface grp = super.getPromptGroup();
      // get the template from xml
      PromptGroupInterface templateGroup =
        createPromptGroup(FactTableTransformModel.class.getResource("res/Options_FactTable_Template.xml"));
      // Put them together for final page layout
      return combinePromptGroups(templateGroup, grp);
    }

    // create the model listener
    protected IModelListener createModelListener() {
      return new FactTableModelListener(getOwner(), this);
    }

    /**
    * Set the base dialog prompts from the transform's
    * properties.
    */
    protected void setValuesFromModel()
        throws RemoteException, MdException, ServerConnectionException, ServiceException {
      super.setValuesFromModel();
      setOptionValue(PROPERTY_NAME_ERROR_TABLE_NAME, ((FactTableTransformModel)getOwner()).getErrorTableName());
    }

    /**
     * Create the prompt value change listener.
     *
     * @return The prompt value change listener.
     */
    protected IPromptValueChangeListener createChangeListener() {
      return new FactTableValueChangeListener((FactTableTransformModel)getOwner(), this);
    }
    /**
     * Handles any prompt value changes directly. The prompt value changes
     * are applied to the transform object.
     */
    private class FactTableValueChangeListener
      extends BaseDataTransformValueChangedListener {

      public FactTableValueChangeListener(FactTableTransformModel owner, IPromptModel promptModel) {
        super(owner, promptModel);
      }

      /**
       * Called when a prompt value changes.
       *
       * @param event The prompt value change event.
       */
      public void promptValueChanged(PromptValueChangeEventInterface event) {
        // prevent circular responses
        if (!isListeningForChanges()) return;
        // The base handling and the error table update below are grouped into one undo step.
        getOwner().getModel().startCompoundUndoable();
        try {
          super.promptValueChanged(event);
          PromptDefinitionInterface def = event.getPromptDefinition();
          // handle changes to the error table name
          if (PROPERTY_NAME_ERROR_TABLE_NAME.equals(def.getPromptName())) {
            // set the new updated error table
            Object value = m_model.getOptionValue(def.getPromptName());
            // setErrorTableName ignores null, so an emptied prompt is passed on as "" to clear the
            // name.
            if (value ==  null) value = "";
            FactTableTransformModel.this.setErrorTableName(value.toString());
          }
        } finally {
          getOwner().getModel().endCompoundUndoable();
        }
      }
    }

    /**
     * Updates the prompts when the transform changes.
     */
    private class FactTableModelListener
      extends BaseDataTransformModelListener {

      public FactTableModelListener(IObject object, IPromptModel promptModel) {
        super(object, promptModel);
      }

      // -----------------------------------------------------------------------
      //                             IModelListener methods
      // -----------------------------------------------------------------------

      /**
       * Called when the model changes.
       *
       * @param ev The model event.
       */
      public void modelChanged(ModelEvent ev) {
        // Events from other model objects are ignored.
        if (ev.getModelObject() != getModelObject()) return;
        super.modelChanged(ev);
        String type = ev.getType();
        // Listening is switched off while the prompt is set from the model, so the value change
        // listener does not apply it back. The finally block turns it on again even if setting
        // fails.
        getPromptModel().setListeningForChanges(false);
        try {
          if (ERROR_TABLE_NAME_CHANGED.equals(type)) {
            m_promptModel.setOptionValue(PROPERTY_NAME_ERROR_TABLE_NAME, getErrorTableName());
          }
        } catch (ServerConnectionException exc) {
          // Failures are logged, not rethrown, so the model change itself is not interrupted.
          ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
        } catch (ServiceException exc) {
          ModelLogger.getDefaultLogger().error("ServiceException", exc);
        } catch (RemoteException exc) {
          ModelLogger.getDefaultLogger().error("RemoteException", exc);
        } catch (MdException exc) {
          ModelLogger.getDefaultLogger().error("MdException", exc);
        } finally {
          getPromptModel().setListeningForChanges(true);
        }
      }
    } // class FactTableModelListener
  } // class FactTablePromptModel

  public String getErrorTableName() {
    return m_errorTableName;
  }

  /**
   * Sets the error table name. A null name is ignored.
   * @param errorTableName the error table name
   */
  public void setErrorTableName(String errorTableName) {
    // A null name is ignored. An unchanged name adds no undo entry and fires no event.
    if (errorTableName == null) return;
    if (m_errorTableName.equals(errorTableName)) return;
    if (isUndoSupported()) {
      undoableEditHappened(new SetErrorTableNameUndoable(m_errorTableName, errorTableName));
    }
    m_errorTableName = errorTableName;
    fireModelChangedEvent(ERROR_TABLE_NAME_CHANGED, m_errorTableName);
  }

 
 /**
  * Undo and redo go back through setErrorTableName, so the change event updates the options
  * prompt.
  */
 private class SetErrorTableNameUndoable extends AbstractUndoableEdit {
    private String m_oldErrorTableName;
    private String m_newErrorTableName;
    public SetErrorTableNameUndoable(String oldErrorTableName, String newErrorTableName) {
      m_oldErrorTableName = oldErrorTableName;
      m_newErrorTableName = newErrorTableName;
    }
    public void undo() {
      super.undo();
      setErrorTableName(m_oldErrorTableName);
    }
    public void redo() {
      super.redo();
      setErrorTableName(m_newErrorTableName);
    }
  }
}
