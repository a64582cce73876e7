package com.ralnoro.wadmin.pfd;

import com.ralnoro.graphics.components.pfd.PFDIconNode;
import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.DNDObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.InputEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Class for nodes created with native Metabase objects.
 */
public class WAPFDNode extends PFDIconNode
    implements DragSourceListener, DragGestureListener,
    WAPFDNodeInterface,
    WAPFDPrimitiveInterface {

  protected PFDPanel m_parentPanel = null;
  protected WAPFDNodeModel m_nodeModel = null;
  /**
   * Job that was active on the panel when this node was built; it is set only in the constructor
   * and cleared in dispose.
   */
  protected CMetadata m_activeJob = null;
  /**
   * dragGestureRecognized calls startDrag on this field, so it must be assigned before a drag
   * gesture arrives.
   */
  protected DragSource m_dragSource = null;
  
	/**
	 * Initializes a new instance of this class.
	 * @param canvasLocation the location on the canvas on which this symbol will be drawn.
	 * @param size the size of this symbol.
	 * @param iShape the shape of the symbol.
	 * @param image the icon image of this symbol.
	 * @param sCaption the caption to be displayed on this symbol.
	 * @param Model the Model of this object
	 * @param parentPanel the parent panel on which this symbol will be drawn.
	 */
  public WAPFDNode(Point canvasLocation, Dimension size, int iShape,
                   ImageIcon image, String sCaption, WAPFDNodeModel Model, 
                   PFDPanel parentPanel) {
     super(canvasLocation, size, iShape, image, sCaption);

     // The panel must be non-null: it supplies the active job and receives this node at the end of
     // the constructor.
     m_parentPanel = parentPanel;
     m_nodeModel = Model;

     // get the active job from the parent panel
     m_activeJob = parentPanel.getActiveJob();

     // A caption is wrapped onto several lines and given the largest possible clip height, so its
     // height is not cut off.
     if (getLabel() != null) {
       getLabel().setMultiline(true);
       getLabel().setClipHeight(Integer.MAX_VALUE);
     }

     // by default, prevent users from drawing new links from nodes
     getPort("east").setSelectable(false);
     getPort("west").setSelectable(false);
     getPort("north").setSelectable(false);
     getPort("south").setSelectable(false);

   // Appended to the end of the model's primitive list, unlike links, which are inserted at index
   // 0.
   m_parentPanel.getModel().addPrimitive(this);
   setSelectable(true);

  } //constructor

/**
   * Get the port at the given location of this node.
   */
  @Override
  public PFDPort getPort(String portLoc) {
  	return super.getPort(portLoc);
  }
	
	/**
  * Delete this node.
  */
  public void deleteNode() {
    // This only takes the node off the panel and the model; its model is not disposed here.
    m_parentPanel.removeNode(this);
    m_parentPanel.getModel().removePrimitive(this);

  } //deleteNode

  public void addNode() {

  } //addNode

  /**
  * Handle "connectNodeVisual" action, create a new link between a node and another node.
  * @param fromNode The node from which this link originates.
  * @param thisNode The node to which this link points.
  */
  public void connectNodeVisual(WAPFDNodeInterface fromNode,
    WAPFDNodeInterface thisNode) {
    // The link registers itself with the panel and the model in its constructor, so the new
    // instance need not be kept.
    new WAPFDLink(fromNode, thisNode, m_parentPanel);

  } //connectNodeVisual

    /**
   * Get the node model associated with this WAPFDNode.
   * @return The WAPFDNodeModel of this node.
   */
  public WAPFDNodeModel getWAPFDNodeModel() {
    return m_nodeModel;
  } //getWAPFDNodeModel

  /**
   * Is it against library policy to place the node in the given location.
   * @param location
   * @return True, if the location is OK, false otherwise.
   */
  public boolean isValidDropLocation(int location) {
    // Every location is accepted.
    return true;
  } //isValidDropLocation

  /**
   * Dispose of resources obtained by this object.
   */
  public void dispose() {
    // The model is disposed before the field is cleared; a second call, or getMetadataObject after
    // this, throws NullPointerException.
    m_nodeModel.dispose();
    m_activeJob = null;
    m_dragSource = null;
    m_nodeModel = null;
    removeAllPrimitives();

  } //dispose

  /**
   * Get the metadata associated with this instance
   */
  public CMetadata getMetadataObject() {
    return m_nodeModel.getMetadataObject();

  }

  //--------------------------DragSourceListener Methods-----------------------------------//
    /**
     * Drag and drop ending.
     * @param dsde DragSourceDropEvent.
     */
    public void dragDropEnd( DragSourceDropEvent dsde ) { }
    /**
     * Enter method.
     * @param dsde DragSourceDragEvent.
     */
    public void dragEnter( DragSourceDragEvent dsde ) { }
    /**
     * Exit method.
     * @param dse DragSourceEvent.
     */
    public void dragExit( DragSourceEvent dse ) { }
    /**
     * Over method.
     * @param dsde DragSourceDragEvent.
     */
    public void dragOver( DragSourceDragEvent dsde ) { }
    /**
     * Drop action changed.
     * @param dsde DragSourceDragEvent.
     */
    public void dropActionChanged( DragSourceDragEvent dsde ) { }
    /**
     * Start a "move" drag operation.
     * @param dge Drag Gesture Event
     */
    public void dragGestureRecognized(DragGestureEvent dge) {
      // A Control, Shift or Alt key held when the gesture starts aborts the drag; only an
      // unmodified gesture starts a move.
      InputEvent ie = dge.getTriggerEvent();
      if ( ie.isControlDown() || ie.isShiftDown() || ie.isAltDown() )
        return;

      DNDObject thisObject = new DNDObject();
      m_dragSource.startDrag( dge, DragSource.DefaultMoveDrop, thisObject, this);
  }
  //--------------------------End DragSourceListener Methods-----------------------------------//

  /**
   * Look up the links at the input and output ports of this node; the flow
   * layout of the panel determines which ports are considered the input ports.
   * The links found are appended to the vectors passed in.
   * @param ins Input links for this node
   * @param outs Output links for this node
   */
  public void getPortsFromNode(Vector ins, Vector outs) {
    if (PFDPanel.getLayoutDirection() == 2) {
      outs.addAll(getPort("east").getFromLinks());
      ins.addAll(getPort("west").getToLinks());
    }
    else if (PFDPanel.getLayoutDirection() == 0) {
      ins.addAll(getPort("east").getFromLinks());
      outs.addAll(getPort("west").getToLinks());
    }
    else if (PFDPanel.getLayoutDirection() == 3) {
      ins.addAll(getPort("north").getFromLinks());
      outs.addAll(getPort("south").getToLinks());
    }
    else {
      outs.addAll(getPort("north").getFromLinks());
      ins.addAll(getPort("south").getToLinks());
    }
  } //getPortsFromNode


  /**
   * Show the properties dialog for this node.
   * @throws MdException A Metabase Exception indicating that the action could not be performed.
   * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
   */
	public void showProperties() throws MdException, RemoteException {
    
    m_nodeModel.properties();
    
  } //showProperties

  /**
   * Handle situation where user attempts to reconnect a link to a different node.
   * @throws MdException A Metabase Exception indicating that the action could not be performed.
   * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
   * @throws PFDException A Library Exception indicating that the action could not be performed.
   */
  public void checkReconnectLocation(PFDPrimitive primitive)
      throws MdException, RemoteException, PFDException {
  } //checkReconnectLocation


  /**
   * Can the node popup menu be shown.
   * @return True if node's popup menu can be shown, false otherwise.
   */
  public boolean fCanShowPopup() throws MdException, RemoteException, PFDException {
    return false;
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
  } //fCanViewData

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
   */
  public boolean fCanDelete() throws MdException, RemoteException, PFDException {
    return false;
  } //fCanDelete

  /**
   * Can properties be shown for the node.
   * @return True if node properties can be shown, false otherwise.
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
  } //fCanMakeOutput

  /**
   * Can job be viewed.
   * @return True, if job can be viewed, false otherwise.
   */
  public boolean fCanViewJob() throws MdException, RemoteException, PFDException {
    return false;
  } //fCanViewJob

  /**
   * Can an input template be added to the node
   * @return true if the node can accept an input template, false otherwise.
   */
  public boolean fCanAddInputTemplate() {
    return false;
  } //fCanAddInputTemplate

  /**
   * Can an output template be added to the node
   * @return true if the node can accept an output template, false otherwise.
   */
  public boolean fCanAddOutputTemplate() {
    return false;
  } //fCanAddOutputTemplate

 /**
  * Delete this node.
  * @throws PFDException A Library Exception indicating that the action could not be performed.
  * @throws MdException A Metabase Exception indicating that the action could not be performed.
  * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
  */
  public void delete(ArrayList affectedObjects)
      throws MdException, RemoteException, PFDException {

    // The panel is flagged as changed before the model delete, so the flag stays set even when
    // that delete throws.
    m_parentPanel.setDataChanged(true);

    m_nodeModel.delete(affectedObjects);

  } //delete

  /**
   * Process location on this node.
   * @param newStore The 'new' location.
   * @param primLogicalLocation PFDPrimitive indicating the logical location.
   * @throws PFDException A Library Exception indicating that the action could not be performed.
   * @throws MdException A Metabase Exception indicating that the action could not be performed.
   * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
   */
  public void handleLocation(MdObjectStore newStore, PFDPrimitive primLogicalLocation
  						, ArrayList affectedObjects)
      throws MdException, RemoteException, PFDException {
    m_nodeModel.handleLocation(newStore, primLogicalLocation, affectedObjects);

  } //handleLocation


  /**
  * Get this node's input links.
  * @return Input links.
  */
  public Vector getInputLinks() {
    Vector inputs = null;
    // Direction 2 looks on the east port, 0 on the west, 3 on the south, and 1 or any other value
    // on the north. These are the sides WAPFDLink.updateToPort attaches incoming links to, so a
    // link is found only if its ports were chosen under the current direction.
    if (PFDPanel.getLayoutDirection() == 2) {
      inputs = getPort("east").getToLinks();
    }
    else if (PFDPanel.getLayoutDirection() == 0) {
      inputs = getPort("west").getToLinks();
    }
    else if (PFDPanel.getLayoutDirection() == 3) {
      inputs = getPort("south").getToLinks();
    }
    else {
      inputs = getPort("north").getToLinks();
    }
    return inputs;

  } //getInputLinks

  /**
  * Get this node's output links.
  * @return Output links.
  */
  public Vector getOutputLinks() {
    Vector outputs = null;
    // This mirrors WAPFDLink.updateFromPort: 2 reads the west port, 0 the east, 3 the north, and
    // anything else the south, taking the port's from-links.
    if (PFDPanel.getLayoutDirection() == 2) {
      outputs = getPort("west").getFromLinks();
    }
    else if (PFDPanel.getLayoutDirection() == 0) {
      outputs = getPort("east").getFromLinks();
    }
    else if (PFDPanel.getLayoutDirection() == 3) {
      outputs = getPort("north").getFromLinks();
    }
    else {
      outputs = getPort("south").getFromLinks();
    }
    return outputs;

  } //getOutputLinks

   /**
  * Delete this node from another node.
  * @throws PFDException A Library Exception indicating that the action could not be performed.
  * @throws MdException A Metabase Exception indicating that the action could not be performed.
  * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
  */
  public void deleteFromOtherNode(ArrayList affectedObjects) throws MdException,
		  RemoteException, PFDException {
	  m_nodeModel.deleteFromOtherNode(affectedObjects);
  }

 /**
  * disconnect from another node.
  * @param fromNode - the node to disconnect from
  * @throws PFDException A Library Exception indicating that the action could not be performed.
  * @throws MdException A Metabase Exception indicating that the action could not be performed.
  * @throws RemoteException A Middle-Tier Access Exception indicating that the action could not be performed.
  */
  public void disconnectFromNode(WAPFDNodeInterface fromNode, ArrayList affectedObjects)
  								throws MdException, RemoteException, PFDException {
	  // Only a WAPFDNode source reaches the model; any other WAPFDNodeInterface is ignored without
	  // error.
	  if (fromNode instanceof WAPFDNode) {
		  m_nodeModel.disconnectFromNode((WAPFDNode)fromNode, affectedObjects);
	  }
  }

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

       /**
   * Get the number of input templates currently showing for this node
   * @return the count of input templates currently showing.
   */
  public int getShowingInputTemplates() {
    Vector inputs = getInputLinks();
    int templates = 0;
    // Every link on the input port must be a WAPFDLink, or the cast throws. For example, three
    // input links, one of them from a template node, give 1.
    for (int i = 0; i < inputs.size(); i++) {
      WAPFDLink link = (WAPFDLink) inputs.elementAt(i);
      if (link.getFromNode() instanceof WAPFDTemplateNode) {
        templates++;
      }
    }
    return templates;

  } //getShowingInputTemplates

  /**
   * Get the number of output templates currently showing for this node
   * @return the count of output templates currently showing.
   */
  public int getShowingOutputTemplates() {
    Vector outputs = getOutputLinks();
    int templates = 0;
    // Every link on the output port must be a WAPFDLink, or the cast throws. For example, two
    // output links, both into template nodes, give 2.
    for (int i = 0; i < outputs.size(); i++) {
      WAPFDLink link = (WAPFDLink) outputs.elementAt(i);
      if (link.getToNode() instanceof WAPFDTemplateNode) {
        templates++;
      }
    }
    return templates;

  } //getShowingOutputTemplates

}
