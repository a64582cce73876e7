package com.ralnoro.wadmin.pfd;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.WorkTable;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.visuals.TransformManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Model of a transform node: a transformation step, its transform, and the work tables it
 * writes, shown on the node's panel.
 */
public class WAPFDTransformNodeModel extends WAPFDNodeModel {

  protected PFDPanel m_parentPanel = null;

  /**
   * Initializes a new instance of this class.
   * @param step The step of the node.
   * @param parentPanel The panel on which the node is drawn.
   */
  public WAPFDTransformNodeModel(TransformationStep step, PFDPanel parentPanel) {
    super(step);
    m_parentPanel = parentPanel;
  } //constructor

  /**
   * Get the transform of a step, named by the step's "Class" property.
   * @param step The step.
   * @return The transform, or null when there is none of that class.
   */
  public TransformInterface getTransformFromStep(TransformationStep step) throws MdException, RemoteException {
    return TransformManager.getInstance().getTransform(getClassName(step));
  } //getTransformFromStep

  /**
   * Delete the step with its classifier maps.
   * @param affectedObjects The objects deleted; the maps and the step are added.
   */
  public void delete(ArrayList affectedObjects)
      throws MdException, RemoteException, PFDException {
    List maps = getClassifierMaps((TransformationStep) m_metadataObject);
    for (int i = 0; i < maps.size(); i++) {
      ClassifierMap map = (ClassifierMap) maps.get(i);
      map.getObjectStore().deleteObject(map);
      affectedObjects.add(map);
    }
    super.delete(affectedObjects);
  } //delete

  /**
   * Delete a work table this step writes: its node and the node's links leave the panel, the
   * table leaves the targets of the step's maps and is deleted from its store.
   * @param workTable The work table.
   * @param affectedObjects The objects deleted; the work table is added.
   */
  public void deleteWorkTableNodeAndLink(WorkTable workTable, ArrayList affectedObjects)
      throws MdException, RemoteException, PFDException {
    List nodes = m_parentPanel.getModel().getNodes();
    for (int i = 0; i < nodes.size(); i++) {
      if (nodes.get(i) instanceof WAPFDNode &&
          workTable.equals(((WAPFDNode) nodes.get(i)).getMetadataObject())) {
        WAPFDNode workNode = (WAPFDNode) nodes.get(i);
        Vector inputLinks = workNode.getInputLinks();
        for (int j = 0; j < inputLinks.size(); j++) {
          ((WAPFDLink) inputLinks.elementAt(j)).disconnectLink();
        }
        workNode.deleteNode();
      }
    }
    List maps = getClassifierMaps((TransformationStep) m_metadataObject);
    for (int i = 0; i < maps.size(); i++) {
      ((ClassifierMap) maps.get(i)).getClassifierTargets().remove(workTable);
    }
    workTable.getObjectStore().deleteObject(workTable);
    affectedObjects.add(workTable);
  } //deleteWorkTableNodeAndLink

}
