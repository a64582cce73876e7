package com.ralnoro.wadmin.pfd;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.impl.BaseModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.wadmin.app.AppPropertiesDialogFactory;
import com.ralnoro.workspace.PropertyHandler;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Model of a WAPFDNode: the native metadata object the node shows, and the metadata work of
 * the node (properties, deletion, placing, disconnecting). Steps and tables are joined through
 * the steps' classifier maps: the tables a step reads are its maps' sources, the tables it
 * writes their targets.
 */
public class WAPFDNodeModel {

  protected CMetadata m_metadataObject = null;

  /**
   * Initializes a new instance of this class.
   * @param metadataObject The metadata object of the node.
   */
  public WAPFDNodeModel(CMetadata metadataObject) {
    m_metadataObject = metadataObject;
  } //constructor

  /**
   * Get the metadata object of this node.
   */
  public CMetadata getMetadataObject() {
    return m_metadataObject;
  } //getMetadataObject

  /**
   * Dispose of resources obtained by this object.
   */
  public void dispose() {
    m_metadataObject = null;
  } //dispose

  /**
   * Get the name of the transform class of a step: the value of its "Class" property.
   * @param step The step.
   * @return The class name, or null when the step has no "Class" property.
   */
  public static String getClassName(TransformationStep step) throws MdException, RemoteException {
    return new PropertyHandler(step, false).getSpecificOptionValue("Class");
  } //getClassName

  /**
   * Get the classifier maps of a step.
   */
  protected static List getClassifierMaps(TransformationStep step) throws RemoteException {
    List maps = new ArrayList();
    List transformations = step.getTransformations();
    for (int i = 0; i < transformations.size(); i++) {
      if (transformations.get(i) instanceof ClassifierMap) {
        maps.add(transformations.get(i));
      }
    }
    return maps;
  } //getClassifierMaps

  /**
   * Show the properties dialog of the metadata object; after OK its changes are saved.
   */
  public void properties() throws MdException, RemoteException {
    BaseModel model = new BaseModel();
    model.setDebugName("WAPFDNodeModel:properties");
    OMRAdapter omr = new OMRAdapter(model, Workspace.getMdFactory(), "WAPFDNodeModel:properties");
    try {
      IOMRPersistable object = omr.acquireObjectUsingTemplate((Root) m_metadataObject);
      if (object instanceof IObject &&
          AppPropertiesDialogFactory.getInstance().showPropertiesDialog(null, model, (IObject) object) == 1) {
        model.saveToOMR(object, Workspace.getMdFactory());
      }
    }
    finally {
      omr.dispose();
      model.dispose();
    }
  } //properties

  /**
   * Delete the metadata object of this node from its store; it leaves every association of the
   * store's objects.
   * @param affectedObjects The objects deleted; the metadata object is added.
   */
  public void delete(ArrayList affectedObjects)
      throws MdException, RemoteException, PFDException {
    MdObjectStore store = m_metadataObject.getObjectStore();
    store.deleteObject(m_metadataObject);
    affectedObjects.add(m_metadataObject);
  } //delete

  /**
   * Delete the metadata object of this node as part of the deletion of another node.
   * @param affectedObjects The objects deleted.
   */
  public void deleteFromOtherNode(ArrayList affectedObjects)
      throws MdException, RemoteException, PFDException {
    delete(affectedObjects);
  } //deleteFromOtherNode

  /**
   * Place the metadata object of this node at the logical location it was dropped on. Dropped on
   * a template node, the table takes the template's place in the classifier maps that read or
   * write the template.
   * @param newStore The store of the drop.
   * @param primLogicalLocation The primitive the node was dropped on.
   * @param affectedObjects The objects changed; the maps changed are added.
   */
  public void handleLocation(MdObjectStore newStore, PFDPrimitive primLogicalLocation,
                             ArrayList affectedObjects)
      throws MdException, RemoteException, PFDException {
    if (!(primLogicalLocation instanceof WAPFDTemplateNode) ||
        !(m_metadataObject instanceof DataTable)) {
      return;
    }
    CMetadata template = ((WAPFDTemplateNode) primLogicalLocation).getMetadataObject();
    if (!(template instanceof DataTable)) {
      return;
    }
    List sourceMaps = new ArrayList(((DataTable) template).getSourceClassifierMaps());
    for (int i = 0; i < sourceMaps.size(); i++) {
      ClassifierMap map = (ClassifierMap) sourceMaps.get(i);
      replace(map.getClassifierSources(), template, affectedObjects, map);
    }
    List targetMaps = new ArrayList(((DataTable) template).getTargetClassifierMaps());
    for (int i = 0; i < targetMaps.size(); i++) {
      ClassifierMap map = (ClassifierMap) targetMaps.get(i);
      replace(map.getClassifierTargets(), template, affectedObjects, map);
    }
  } //handleLocation

  private void replace(List list, CMetadata template, ArrayList affectedObjects, ClassifierMap map) {
    int index = list.indexOf(template);
    if (index < 0) {
      return;
    }
    list.remove(index);
    list.add(index, m_metadataObject);
    if (!affectedObjects.contains(map)) {
      affectedObjects.add(map);
    }
  } //replace

  /**
   * Disconnect this node from the node that feeds it. A step stops reading the table of the
   * from node (or the tables a from step writes): they leave the sources of the step's maps. A
   * table stops being written by the from step: it leaves the targets of the step's maps.
   * @param fromNode The node to disconnect from.
   * @param affectedObjects The objects changed; the maps changed are added.
   */
  public void disconnectFromNode(WAPFDNode fromNode, ArrayList affectedObjects)
      throws MdException, RemoteException, PFDException {
    CMetadata fromObject = fromNode.getMetadataObject();
    if (m_metadataObject instanceof TransformationStep) {
      List tables = new ArrayList();
      if (fromObject instanceof TransformationStep) {
        List fromMaps = getClassifierMaps((TransformationStep) fromObject);
        for (int i = 0; i < fromMaps.size(); i++) {
          tables.addAll(((ClassifierMap) fromMaps.get(i)).getClassifierTargets());
        }
      }
      else {
        tables.add(fromObject);
      }
      List maps = getClassifierMaps((TransformationStep) m_metadataObject);
      for (int i = 0; i < maps.size(); i++) {
        ClassifierMap map = (ClassifierMap) maps.get(i);
        for (int j = 0; j < tables.size(); j++) {
          if (map.getClassifierSources().remove(tables.get(j)) && !affectedObjects.contains(map)) {
            affectedObjects.add(map);
          }
        }
      }
    }
    else if (fromObject instanceof TransformationStep) {
      List maps = getClassifierMaps((TransformationStep) fromObject);
      for (int i = 0; i < maps.size(); i++) {
        ClassifierMap map = (ClassifierMap) maps.get(i);
        if (map.getClassifierTargets().remove(m_metadataObject) && !affectedObjects.contains(map)) {
          affectedObjects.add(map);
        }
      }
    }
  } //disconnectFromNode

}
