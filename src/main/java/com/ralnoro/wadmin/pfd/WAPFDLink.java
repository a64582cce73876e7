package com.ralnoro.wadmin.pfd;

import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.WorkTable;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformNoDeleteLoaderInterface;
import com.ralnoro.wadmin.plugins.TransformUpdateControlInterface;
import com.ralnoro.wadmin.plugins.TransformWorkTableInterface;
import com.ralnoro.wadmin.visuals.MacroPluginUtilities;
import com.ralnoro.wadmin.visuals.TransformManager;

import java.awt.Color;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;

// this class displays a link between two nodes
// the from and to nodes can be added or deleted by this class
public class WAPFDLink extends PFDLink
  implements WAPFDPrimitiveInterface {

  /**
   * Identifier of the form "LINK" plus a number taken from the shared counter at construction.
   */
  protected String m_ID = "";
  /**
   * Shared by every link and only ever incremented, never reset, so the first link built is
   * "LINK1", the second "LINK2", and numbering keeps climbing across all panels.
   */
  protected static int count = 0;
  protected WAPFDNodeInterface m_fromNode = null;
  protected WAPFDNodeInterface m_toNode = null;
  protected PFDPanel m_parentPanel = null;

  /**
  * Initialize a new instance of the WAPFDLink class
  * @param fromNode The node from which this link originates.
  * @param toNode The node to which this link points.
  * @param parentPanel The panel in which this link will appear.
  */
  public WAPFDLink(WAPFDNodeInterface fromNode, WAPFDNodeInterface toNode,
      PFDPanel parentPanel) {
    super();
    // create the link and add it to the PFD panel's model
    count++;
    m_ID = "LINK" + count;
    // The panel is stored first because every later removal, through disconnectLink, goes via this
    // field; a null panel throws NullPointerException here.
    m_parentPanel = parentPanel;
    m_parentPanel.addLink(this);
    parentPanel.forceFlowDirectionChange();

    // set fromNode and toNode
    m_fromNode = fromNode;
    // Both nodes must be assigned before the port updates below, which call getPort on them; a
    // null node throws NullPointerException there.
    m_toNode = toNode;

    // make sure from and to ports get set correctly
    updateFromPort();
    updateToPort();

    // configure display characteristics
    setDraggable(false);
    setArrowShape(1);
    setArrowBase( (float) 8);

    getPen().setColor(Color.black);

    setFromElbowLineWidth(5);
    setSelectable(true);

    // Inserted at index 0 of the model's primitive list, whereas nodes append themselves with
    // addPrimitive(this).
    m_parentPanel.getModel().addPrimitive(0, this);

  } //constructor

  /**
  * Delete this link and disconnect its target node from its source node.
  * If the source node is a work table, the work table and its link are
  * deleted through the transform that feeds it.
  * @param affectedObjects The objects affected by this deletion.
  * @throws MdException A Metabase Exception indicating that the action could not be performed.
  * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
  * @throws PFDException A Library Exception indicating that the action could not be performed.
  */
  public void delete(ArrayList affectedObjects)
      throws MdException, RemoteException, PFDException {
    // The panel is marked changed before any metadata work, so it reports a change even if a later
    // step throws.
    m_parentPanel.setDataChanged(true);
    // The association is removed using the original source node's metadata; this has to happen
    // before the work-table branch below may replace m_fromNode.
    CMetadata toMetaObject = m_toNode.getWAPFDNodeModel().getMetadataObject();
    if (toMetaObject instanceof TransformationStep) {
      MacroPluginUtilities.removeLinkToAssociationProperty((TransformationStep) toMetaObject,
          m_fromNode.getWAPFDNodeModel().getMetadataObject());
    }
    // When the source is a work table, the link is rerouted to the node feeding that table, and
    // the work table with its own input link is deleted through the feeder's transform model. Only
    // the first input link of the work table is followed. With no input links, or a feeder that is
    // not a WAPFDNode, m_fromNode stays the work table.
    if (m_fromNode instanceof WAPFDWorkTableNode) {
      WAPFDWorkTableNode workNode = (WAPFDWorkTableNode) m_fromNode;
      WAPFDLink workInputLink = null;
      Vector workInputLinks = m_fromNode.getInputLinks();
      if (workInputLinks != null && !workInputLinks.isEmpty()) {
        workInputLink = (WAPFDLink) workInputLinks.elementAt(0);
        WAPFDNodeInterface workFromNode = workInputLink.getWAFromNode();
        if (workFromNode instanceof WAPFDNode) {
          m_fromNode = (WAPFDNode) workFromNode;
          // A WAPFDNode feeding a work table is expected to hold a WAPFDTransformNodeModel; any
          // other model type throws ClassCastException here.
          WAPFDTransformNodeModel fromModel = (WAPFDTransformNodeModel) m_fromNode.getWAPFDNodeModel();
          fromModel.deleteWorkTableNodeAndLink((WorkTable) workNode.getMetadataObject(), affectedObjects);
        }
      }
    }
    // The target disconnects from whatever m_fromNode now is, which is the feeding transform in
    // the work-table case.
    m_toNode.disconnectFromNode(m_fromNode, affectedObjects);
    // This must come last: disconnectLink ends in dispose, which nulls both node fields used
    // above.
    disconnectLink();

  } //delete

  /**
   * Show the properties for this link.
   */
  public void showProperties() {

  } //showProperties

  /**
   * To determine if the current node drop location is valid
   * @return Whether the node drop location is valid
   */
	public boolean isValidMetadataDropLocation() throws MdException, RemoteException {
		// Check if the from is a template node, if so return false
		if(m_fromNode instanceof WAPFDTemplateNode) {
			return false;
		}
		// Get the Model from the 'To' Node, if the Node is a Transform Node
		if(m_toNode instanceof WAPFDTransformNode) {
			// The target's transform rejects the drop if it vetoes input link changes or lists
			// LINK_OUTPUT_ONLY among its drop targets; an empty target list adds no restriction.
			WAPFDTransformNodeModel Model = (WAPFDTransformNodeModel)m_toNode.getWAPFDNodeModel();
			// Get the Metadata Object associated with the Model
			TransformationStep step = (TransformationStep)Model.getMetadataObject();
			// Get the Transform
			TransformInterface transform = Model.getTransformFromStep(step);
			// If the Transform implements the 'TransformUpdateControlInterface'
			if(transform instanceof TransformUpdateControlInterface) {
				// Check if the Transform requires veto to input Link changes
				if(((TransformUpdateControlInterface)transform).vetoInputLinkChanges() == true) {
					return false;
				}
			}
			// Get the Valid Drop Locations
			ArrayList locations = transform.getValidDropTargets();
			// If there are any valid drop locations
			for (int i = 0; i < locations.size(); i++) {
				// Get the location
				int location = ( (Integer) locations.get(i)).intValue();
				// If the location is Link Output Only
				if (location == TransformInterface.LINK_OUTPUT_ONLY.intValue()) {
					return false;
				}
			}
		}
		// Get the Model from the 'From' Node, if the Node is a Transform Node
		if(m_fromNode instanceof WAPFDTransformNode) {
			// Mirror check for the source transform: a veto on output link changes, or
			// LINK_INPUT_ONLY among its drop targets, rejects the drop.
			WAPFDTransformNodeModel Model = (WAPFDTransformNodeModel)m_fromNode.getWAPFDNodeModel();
			// Get the Metadata Object associated with the Model
			TransformationStep step = (TransformationStep)Model.getMetadataObject();
			// Get the Transform
			TransformInterface transform = Model.getTransformFromStep(step);
			// If the Transform implements the 'TransformUpdateControlInterface'
			if(transform instanceof TransformUpdateControlInterface) {
				// Check if the Transform requires veto to output Link changes
				if(((TransformUpdateControlInterface)transform).vetoOutputLinkChanges()) {
					return false;
				}
			}
			// Get the Valid Drop Locations
			ArrayList locations = transform.getValidDropTargets(); 
			// If there are any valid drop locations
			for (int i = 0; i < locations.size(); i++) {
				// Get the location
				int location = ( (Integer) locations.get(i)).intValue();
				// If the location is Link Input Only
				if (location == TransformInterface.LINK_INPUT_ONLY.intValue()) {
					return false;
				}
			}
		}
		// Return valid
		return true;
	}
	
  /**
  * Delete this link and its source node (if it is a template node).
  * @throws PFDException A Library Exception indicating that the action could not be performed.
  * @throws MdException A Metabase Exception indicating that the action could not be performed.
  * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
  */
  public WAPFDNode doDeleteInputLink(ArrayList affectedObjects)
      throws PFDException, MdException, RemoteException {
    // Stays null when the source is a template node, which is deleted outright; callers get a node
    // back only for a non-template source.
    WAPFDNode returningFromNode = null;
    if (m_fromNode instanceof WAPFDTemplateNode) {
      ( (WAPFDTemplateNode) m_fromNode).delete(affectedObjects, true);
    }
    else {
      // A non-template source must be a WAPFDNode; any other WAPFDNodeInterface implementation
      // throws ClassCastException.
      returningFromNode = (WAPFDNode) m_fromNode;
    }
    // The source is captured above because dispose, reached from here, clears m_fromNode.
    disconnectLink();
    return returningFromNode;

  } //doDeleteInputLink

  /**
  * Delete this link and its target node (if it is a template node).
  * @param affectedObjects The objects that might have become deleted during this process.
  * @throws PFDException A Library Exception indicating that the action could not be performed.
  * @throws MdException A Metabase Exception indicating that the action could not be performed.
  * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
  */
  public WAPFDNode doDeleteOutputLink(ArrayList affectedObjects)
      throws PFDException, MdException, RemoteException {
    // Stays null when the target is a template node; otherwise the target is returned and must be
    // a WAPFDNode.
    WAPFDNode returningToNode = null;
    if (m_toNode instanceof WAPFDTemplateNode) {
      ( (WAPFDTemplateNode) m_toNode).delete(affectedObjects, true);
    }
    else {
      returningToNode = (WAPFDNode) m_toNode;
    }
    // The target is captured above because dispose, reached from here, clears m_toNode.
    disconnectLink();
    return returningToNode;

  } //doDeleteOutputLink

/**
  * Delete this link and its target node if it is a template node.
  * @param affectedObjects The objects that might have become deleted during this process.
  * @throws PFDException A Library Exception indicating that the action could not be performed.
  * @throws MdException A Metabase Exception indicating that the action could not be performed.
  * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
  */
  public WAPFDNode doDeleteOutputTemplate(ArrayList affectedObjects)
      throws PFDException, MdException, RemoteException {
    WAPFDNode returningToNode = null;
    if (m_toNode instanceof WAPFDTemplateNode) {
      // Unlike doDeleteOutputLink, the template is only taken off the panel and the model; its
      // delete method is not called and affectedObjects is left untouched.
      m_parentPanel.removeNode(m_toNode);
      m_parentPanel.getModel().removePrimitive( (WAPFDTemplateNode) m_toNode);
    }
    else {
      returningToNode = (WAPFDNode) m_toNode;
    }

    disconnectLink();
    return returningToNode;

  } //doDeleteOutputTemplate

  /**
   * Set input node.
   * @param newFrom The node which drives this link.
   */
  public void setFromNode(WAPFDNodeInterface newFrom) {
    m_fromNode = newFrom;
    // The new node must not be null; its port is chosen again for the current layout direction.
    updateFromPort();
  } //setFromNode

  /**
   * Get input node.
   * @return The node which drives this link.
   */
  public WAPFDNodeInterface getWAFromNode() {
    return m_fromNode;
  } //getWAFromNode

  /**
  * Set output node.
  * @param newTo The node to which this link points.
  */
  public void setToNode(WAPFDNodeInterface newTo) {
    m_toNode = newTo;
    // The new node must not be null; its port is chosen again for the current layout direction.
    updateToPort();
  } //setToNode

  /**
   * Get output node.
   * @return The node to which this link points.
   */
  public WAPFDNodeInterface getWAToNode() {
    return m_toNode;
  } //getWAToNode

  /**
   * Disconnect link between nodes.
   */
  public void disconnectLink() {
    // After this the link holds no panel, ports or nodes, so any further call on it, including a
    // second disconnectLink, throws NullPointerException.
    m_parentPanel.getModel().removePrimitive(this);
    m_parentPanel.removeLink(this);
    dispose();

  } //disconnectLink

  /**
   * Update the from port when direction changes.
   */
  protected void updateFromPort() {
    PFDPort FromPort = null;
    // pick the port on the side of the node facing the flow direction
    switch (PFDPanel.getLayoutDirection()) {
      // Direction 1 leaves from the south side, 2 from the west, 3 from the north, and 0 or any
      // other value from the east. updateToPort picks the opposite side, so direction 1 runs from
      // a south port to a north port.
      case 1:
        FromPort = m_fromNode.getPort("south");
        break;
      case 2:
        FromPort = m_fromNode.getPort("west");
        break;
      case 3:
        FromPort = m_fromNode.getPort("north");
        break;
      default:
        FromPort = m_fromNode.getPort("east");
        break;
    }
    // Both ends use the same end segment length of 10, set here and in updateToPort.
    FromPort.setEndSegmentLength(10);
    setFromPort(FromPort);
  } //updateFromPort

  /**
   * Update the to port when direction changes
   */
  protected void updateToPort() {
    PFDPort ToPort = null;
    // pick the port on the side of the node facing against the flow direction
    switch (PFDPanel.getLayoutDirection()) {
      // This must stay the opposite of updateFromPort; WAPFDNode.getInputLinks and getOutputLinks
      // look for links on these same sides.
      case 1:
        ToPort = m_toNode.getPort("north");
        break;
      case 2:
        ToPort = m_toNode.getPort("east");
        break;
      case 3:
        ToPort = m_toNode.getPort("south");
        break;
      default:
        ToPort = m_toNode.getPort("west");
        break;
    }
    ToPort.setEndSegmentLength(10);
    setToPort(ToPort);
  } //updateToPort

  /**
   * Dispose of resources no longer needed
   */
  protected void dispose() {
    // Ports are released before the fields are nulled; the link cannot be reattached afterwards.
    setFromPort(null);
    setToPort(null);
    m_fromNode = null;
    m_toNode = null;
    m_parentPanel = null;

  } //dispose

  /**
   * Can an input template be added to the link's from node.
   * @return Always false for a link.
   */
  public boolean fCanAddInputTemplate() {
    return false;
  } //fCanAddInputTemplate

  /**
   * Can an output template be added to the link's from node.
   * @return Always false for a link.
   */
  public boolean fCanAddOutputTemplate() {
    return false;
  } //fCanAddOutputTemplate

  /**
   * Can the link popup menu be shown.
   * @return True if links's popup menu can be shown, false otherwise.
   */
  public boolean fCanShowPopup() throws MdException, RemoteException, PFDException {
    return true;
  } //fCanShowPopup

  /**
   * Can code be viewed for this node
   * @return True if node code can be viewed, false otherwise.
   */
  public boolean fCanViewStepCode() throws MdException, RemoteException, PFDException {
    return false;
  } //fCanViewStepCode

  /**
   * Can image be created for this node.
   * @return True if node image can be created, false otherwise.
   */
	public boolean fCanViewData() throws MdException, RemoteException, PFDException {
		return false;
	}

   /**
   * Can any output be created for this node.
   * @return True if node image can be created, false otherwise.
   */
  public boolean fCanViewFile() throws MdException, RemoteException, PFDException {
	return false;
  } //fCanViewFile

 /**
   * Can impact analysis be shown for the current node
   * @return true if the impact analysis can be shown
   */
  public boolean fCanShowImpact() throws MdException, RemoteException, PFDException {
	return false;
  } //fCanShowImpact

 /**
   * Can reverse impact analysis be shown for the current node
   * @return true if the impact analysis can be shown
   */
  public boolean fCanShowReverseImpact() throws MdException, RemoteException, PFDException {
	return false;
  } //fCanShowReverseImpact

  /**
  * Can node be deleted.
  * @return True if node can be deleted, false otherwise.
  * @throws MdException A Metabase Exception indicating that the action could not be performed.
  * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
  * @throws PFDException A Library Exception indicating that the action could not be performed.
  */
  public boolean fCanDelete() throws MdException, RemoteException, PFDException {
    // can't delete if a 'from template' node exist,
    // can't delete if a 'to template' node exists,
    // can't delete if a 'to workTable' node exists,
    // can't delete if a 'to external table' node exists,
    // can't delete if a 'to information' node exists.
    if ( (m_fromNode instanceof WAPFDTemplateNode) ||
	   (m_toNode instanceof WAPFDTemplateNode) ||
        (m_toNode instanceof WAPFDWorkTableNode) ||
        (m_toNode instanceof WAPFDExternalTableNode) ||
        (m_toNode instanceof WAPFDInformationNode)) {
      return false;
    }
    
    if(m_fromNode instanceof WAPFDTableNode) {
    	
    }
    
    if ( (m_toNode instanceof WAPFDTransformNode)) {
      // An input link into a step with no transformations cannot be deleted, nor can one into a
      // transform that vetoes input link changes.
      WAPFDTransformNodeModel Model = (WAPFDTransformNodeModel)m_toNode.getWAPFDNodeModel();
      TransformationStep step = (TransformationStep) Model.getMetadataObject();
      if (step.getTransformations(false).size() == 0) {
        return false;
      } else {
        TransformInterface transform = Model.getTransformFromStep(step);
        if (transform instanceof TransformUpdateControlInterface) {
          if (((TransformUpdateControlInterface) transform).vetoInputLinkChanges() ==
              true) {
            return false;
          }
        }
      }
    }
    // For a work table source, the decision is made by the transform feeding it, reached through
    // the work table's first input link; workTable is set only in that case.
    if (m_fromNode instanceof WAPFDTransformNode || m_fromNode instanceof WAPFDWorkTableNode) {
      DataTable workTable = null;
      WAPFDNode returningFromNode = (WAPFDNode) m_fromNode;
      if (returningFromNode instanceof WAPFDWorkTableNode) {
         workTable = (DataTable) returningFromNode.getMetadataObject();
         
        WAPFDLink workInputLink = null;
        Vector workInputLinks = returningFromNode.getInputLinks();
        if (workInputLinks != null && !workInputLinks.isEmpty()) {
          workInputLink = (WAPFDLink) workInputLinks.elementAt(0);
        
          WAPFDNodeInterface workFromNode = workInputLink.getWAFromNode();
          if (workFromNode instanceof WAPFDNode) {
            returningFromNode = (WAPFDNode) workFromNode;
          }
          else {
            returningFromNode = null;
          }
        }
      }
      
      // A work table with no input links, or one not fed by a transform node, has no transform to
      // decide; delete handles that case by disconnecting from the work table itself.
      if (returningFromNode == null || returningFromNode instanceof WAPFDWorkTableNode) {
        return true;
      }
      WAPFDTransformNodeModel oModel = (WAPFDTransformNodeModel)returningFromNode.getWAPFDNodeModel();
      TransformationStep step = (TransformationStep)oModel.getMetadataObject();
      String classname = WAPFDNodeModel.getClassName(step);
      // Here the transform is looked up by class name through TransformManager rather than through
      // the node model.
      TransformInterface transformInterface = TransformManager.getInstance().getTransform(classname); 
      // A transform implementing TransformNoDeleteLoaderInterface always keeps this link.
      if(transformInterface instanceof TransformNoDeleteLoaderInterface) {
    	  return false;
      } else if (transformInterface instanceof TransformWorkTableInterface) {
    	  TransformWorkTableInterface workInterface = (TransformWorkTableInterface)transformInterface;
    	  // recreateWorkTable is consulted only when the source was a work table; a false answer
    	  // blocks deletion, while a direct transform source skips this check.
    	  if(workTable != null) {
	    	  if(!workInterface.recreateWorkTable(workTable, step)) {
	    		  return false;
	    	  }
    	  }
      }
    }

    // Only a direct transform source can veto output link changes here; a work-table source does
    // not reach this check.
    if ( (m_fromNode instanceof WAPFDTransformNode)) {
      WAPFDTransformNodeModel Model = (WAPFDTransformNodeModel)m_fromNode.getWAPFDNodeModel();
      TransformationStep step = (TransformationStep) Model.getMetadataObject();
      TransformInterface transform = Model.getTransformFromStep(step);
      if (transform instanceof TransformUpdateControlInterface) {
        if (((TransformUpdateControlInterface) transform).vetoOutputLinkChanges() ==
            true) {
          return false;
        }
      }
    }

   return true;
  } //fCanDelete

  /**
   * Can properties be shown for the link.
   * @return True if link properties can be shown, false otherwise.
   */
  public boolean fCanShowProperties() throws MdException, RemoteException, PFDException {
    return false;
  } //fCanShowProperties

  /**
   * Can table be made output for this node
   * @return True if table can be made output, false otherwise.
   */
  public boolean fCanMakeOutput() throws MdException, RemoteException, PFDException {
    return false;
  }

  /**
   * Can job be viewed.
   * @return True, if job can be viewed, false otherwise.
   */
  public boolean fCanViewJob() throws MdException, RemoteException, PFDException {
    return false;
  } //fCanViewJob

   /**
   * Handle viewing of node's data.
   */
  public void viewData() {

  } //viewData

   /**
   * Handle viewing of node's file.
   */
  public void viewFile() {

  } //viewFile

   /**
   * Perform forward impact analysis
   * @param bForward True if forward impact
   */
  public void showImpactAnalysis(boolean bForward) {
    // not implemented
  } //showImpactAnalysis

   /**
   * Perform reverse forward impact analysis
   * @param bForward True if reverse impact
   */
  public void showReverseImpactAnslysis(boolean bForward) {
    // not implemented
  } //showReverseImpactAnslysis

}
