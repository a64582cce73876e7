/*
 * Models one fact table mapping: one source column, one target column, an optional child
 * translation mapping with the TRANSLATOR role, and an action limited to three fixed strings.
 * Setters record undoable edits whose undo and redo replay the same setter, then fire
 * model-changed events. Column setters wrap clear-then-add in one compound undoable step. Change
 * checks, ID updates, deletion, completeness reasons, loading and saving all cascade to the
 * translation mapping, so it behaves as part of this mapping.
 */
package com.ralnoro.etl.models.job.transforms.facttable;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.impl.BaseMapping;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseFactTableMapping
                            extends BaseMapping
                            implements IFactTableMapping {

  /**
   * Stamped on translation mappings when they are created; loadFromOMR matches it to recognise a
   * translation among the transformation sources.
   */
  private static final String TRANSLATION_ROLE = "TRANSLATOR";

  /**
   * Null when there is no translation. setTranslationMapping keeps the deleted-objects list in
   * step when it is replaced.
   */
  private IMapping          m_translationMapping;

  /**
   * Always one of "Move row to error table", "None" or "Abort job", as setAction enforces; it
   * starts as the first.
   */
  private String            m_strAction;

  public BaseFactTableMapping(String sId, IModel model) {
    super(sId, model);
    setName("Fact Table Map");
    m_strAction = "Move row to error table";
  }
  
  /**
   * Creation and the replacement of any existing translation mapping form one compound step, so a
   * single undo reverts both. The replaced mapping is queued for deletion by
   * setTranslationMapping.
   */
  public IMapping createNewTranslationMapping(IColumn sourceColumn, IColumn targetColumn) {
    if (sourceColumn == null || targetColumn == null) throw new IllegalArgumentException("BaseFactTableMapping: both translation source and translation target column must be non-null");
    startCompoundUndoable();
    try {
      BaseMapping mapping = new BaseMapping(createIDForNewObject(), getModel());
      mapping.setName("Translate Map");
      mapping.setType(TRANSLATION_ROLE);
      mapping.addSource(sourceColumn);
      mapping.addTarget(targetColumn);
      setTranslationMapping(mapping);
      return mapping;
    } finally {
      endCompoundUndoable();
    }
  }
  
  public void setAction(String action) {
    // An equal value returns before any undo edit or event. A null action fails this check and
    // then the validation below, so it throws.
    if (m_strAction.equals(action)) {
      return;
    }
    if (!"Move row to error table".equals(action) && !"None".equals(action) && !"Abort job".equals(action)) {
      throw new IllegalArgumentException(action + " not valid action");
    }
    // The edit is built before the field changes so that it captures the old value.
    if (isUndoSupported()) {
      undoableEditHappened(new SetActionUndoable(m_strAction, action));
    }
    m_strAction = action;
    fireModelChangedEvent("IFactTableMapping:ActionChanged", action);
  }

  public String getAction() {
    return m_strAction;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.etl.models.job.transforms.facttable.IFactTableMapping#getSourceColumn()
   */
  public IColumn getSourceColumn() {
    // Only the first source is used; with no sources this returns null.
    IColumn[] srcs = getSources();
    if (srcs.length > 0) {
      return srcs[0];
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.etl.models.job.transforms.facttable.IFactTableMapping#setSourceColumn(com.ralnoro.etl.models.data.IColumn)
   */
  public void setSourceColumn(IColumn sourceColumn) {
    startCompoundUndoable();
    try {
      // Clearing first keeps at most the new column as the sole source, and one undo restores the
      // previous sources.
      clearSources();
      addSource(sourceColumn);
    } finally {
      endCompoundUndoable();
    }
  }
  
  /* (non-Javadoc)
   * @see com.ralnoro.etl.models.job.transforms.facttable.IFactTableMapping#getTargetColumn()
   */
  public IColumn getTargetColumn() {
    IColumn[] targets = getTargets();
    if (targets.length > 0) {
      return targets[0];
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.etl.models.job.transforms.facttable.IFactTableMapping#setTargetColumn(com.ralnoro.etl.models.data.IColumn)
   */
  public void setTargetColumn(IColumn targetColumn) {
    startCompoundUndoable();
    try {
      clearTargets();
      addTarget(targetColumn);
    } finally {
      endCompoundUndoable();
    }
  }

  /**
   * Null both when there is no translation mapping and when it has no sources.
   */
  public IColumn getTranslationSourceColumn() {
    IMapping map = getTranslationMapping();
    if (map != null) {
      IColumn[] srcs = map.getSources();
      if (srcs.length > 0) {
        return srcs[0];
      }
    }
    return null;
  }

  public IColumn getTranslationTargetColumn() {
    IMapping map = getTranslationMapping();
    if (map != null) {
      IColumn[] targets = map.getTargets();
      if (targets.length > 0) {
        return targets[0];
      }
    }
    return null;
  }
  
  public void updateIDs(Map mapIDs) {
    // Both spellings share one implementation.
    updateIds(mapIDs);
  }

  public void updateIds(Map mapIDs) {
    // Only new objects take new IDs. The translation mapping is updated in any case, as it may be
    // new even when this mapping is not.
    if (isNew()) {
      super.updateIDs(mapIDs);
    }
    IMapping translation = getTranslationMapping();
    if (translation != null) {
      translation.updateIDs(mapIDs);
    }
  }

  public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException {
    // A mapping that was never stored has nothing to delete, so its translation mapping is skipped
    // too.
    if (isNew()) {
      return;
    }
    super.deleteFromOMR(omr);
    IMapping translation = getTranslationMapping();
    if (translation != null) {
      translation.deleteFromOMR(omr);
    }
  }

  public boolean isChanged() {
    if (super.isChanged()) {
      return true;
    }
    IMapping translation = getTranslationMapping();
    if (translation != null && translation.isChanged()) {
      return true;
    }
    return false;
  }

  public List getReasonsIncomplete() {
    List reasons = super.getReasonsIncomplete();
    IMapping translation = getTranslationMapping();
    if (translation != null) {
      // Appends to the list returned by the superclass rather than to a copy.
      reasons.addAll(translation.getReasonsIncomplete());
    }
    return reasons;
  }
  
  public String getType() {
    // Fixed regardless of any value passed to setType.
    return "FACTTABLE";
  }

  /**
   * @param translation mapping
   */
  public void setTranslationMapping(IMapping translation) {
    // Reassigning the same reference returns early, with no edit and no event.
    if (m_translationMapping == translation) return;
    if (m_translationMapping != null) {
      // The outgoing mapping is queued for deletion.
      addToDeletedObjects(m_translationMapping);
    }
    if (isUndoSupported()) {
      undoableEditHappened(new SetTranslationMappingUndoable(m_translationMapping, translation));
    }
    m_translationMapping = translation;
    if (m_translationMapping != null) {
      // A mapping that was queued earlier is taken off the deleted list when it is reattached, for
      // example on undo, so it is not deleted.
      removeFromDeletedObjects(m_translationMapping);
    }
    fireModelChangedEvent("IFactTableMapping:TranslationMappingChanged", m_translationMapping);
  }

  public IMapping getTranslationMapping() {
    return m_translationMapping;
  }

  /**
   * Load from OMR, setting all attributes
   * @param omr
   * @throws MdException
   * @throws RemoteException
   */
  public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
    super.loadFromOMR(omr);

    FeatureMap mdoFM = (FeatureMap) omr.acquireOMRObject(this);
    List transSources = mdoFM.getTransformationSources();
    IMapping translationMapping = null;
    // Only the first transformation source is examined. If it is not a feature map with the
    // TRANSLATOR role, the translation mapping is set to null.
    if (!transSources.isEmpty()) {
      Root omrObj = (Root) transSources.get(0);
      if (omrObj instanceof FeatureMap) {
        if (TRANSLATION_ROLE.equals(((FeatureMap)omrObj).getTransformRole())) {
          // translation mapping info
          FeatureMap map = (FeatureMap) omrObj;
          List srcColumns = map.getFeatureSources();
          if (!srcColumns.isEmpty()) {
            Column column = (Column) srcColumns.get(0);
            // The tables of the first source and first target column are acquired before the map
            // itself.
            omr.acquireObject(column.getTable());
          }
          List tarColumns = map.getFeatureTargets();
          if (!tarColumns.isEmpty()) {
            Column column = (Column) tarColumns.get(0);
            omr.acquireObject(column.getTable());
          }
          // map
          translationMapping = (IMapping)omr.acquireObject(omrObj);
        }
      }
    }
    // A stored action outside the three allowed values makes setAction throw. "None" is the
    // default when the property is absent.
    setTranslationMapping(translationMapping);
    setAction(loadPropertyFromOMR(omr, "", ACTION_PROPERTY_NAME, "None", 1));
    // Resets this mapping's changed flag after the setters above, so a freshly loaded mapping
    // reads as unchanged unless its translation mapping reports changes.
    setChanged(false);
  }

  /**
   * Property name under which the action is stored, both on load and on save.
   */
  private static final String ACTION_PROPERTY_NAME = "UNAVAILABLEACTION";

  /**
   * Save to OMR, setting all the attributes from this object
   * @param omr
   * @throws MdException
   * @throws RemoteException
   */
  public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
    // do not save if unchanged
    if (!isChanged()) return;

    // Reached only when this mapping or its translation mapping has changed.
    super.saveToOMR(omr);

    // set the mapping translation
    FeatureMap mdoFM = (FeatureMap) omr.acquireOMRObject(this);
    List transSources = mdoFM.getTransformationSources(false);
    // The transformation sources are rebuilt from scratch. The translation mapping is saved first
    // so its stored object exists before it is linked.
    transSources.clear();
    IMapping translationMapping = getTranslationMapping();
    if (translationMapping != null) {
      translationMapping.saveToOMR(omr);
      transSources.add(omr.acquireOMRObject(translationMapping));
    }

    savePropertyToOMR(omr, "", ACTION_PROPERTY_NAME, ACTION_PROPERTY_NAME, ACTION_PROPERTY_NAME, getAction(), 12, 1);
    setChanged(false);
  }

  /**
   * Replays through setTranslationMapping, so the deleted-object bookkeeping and the change event
   * repeat on undo and redo.
   */
  private class SetTranslationMappingUndoable extends AbstractUndoableEdit {
    private IMapping              m_oldMapping;
    private IMapping              m_newMapping;
    public SetTranslationMappingUndoable(IMapping oldMapping, IMapping newMapping) {
      m_oldMapping = oldMapping;
      m_newMapping = newMapping;
    }
    public void undo() {
      super.undo();
      setTranslationMapping(m_oldMapping);
    }
    public void redo() {
      super.redo();
      setTranslationMapping(m_newMapping);
    }
  }

  /**
   * Replays through setAction, which validates the value again and fires the action-changed event.
   */
  private class SetActionUndoable extends AbstractUndoableEdit {
    private String              m_oldAction;
    private String              m_newAction;
    public SetActionUndoable(String oldAction, String newAction) {
      m_oldAction = oldAction;
      m_newAction = newAction;
    }
    public void undo() {
      super.undo();
      setAction(m_oldAction);
    }
    public void redo() {
      super.redo();
      setAction(m_newAction);
    }
  }
}
