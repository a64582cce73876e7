package com.ralnoro.wadmin.pfd;

import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * A node of the process flow diagram built over native metadata objects: its model, its
 * ports and its input links.
 */
public interface WAPFDNodeInterface {

  /**
   * Get the node model associated with this node.
   * @return The WAPFDNodeModel of this node.
   */
  WAPFDNodeModel getWAPFDNodeModel();

  /**
   * Get the port at the given side ("east", "west", "north" or "south") of this node.
   */
  PFDPort getPort(String portLoc);

  /**
   * Get this node's input links.
   * @return Input links.
   */
  Vector getInputLinks();

  /**
   * Disconnect this node from the node that feeds it.
   * @param fromNode the node to disconnect from
   * @param affectedObjects The objects affected by the disconnection.
   */
  void disconnectFromNode(WAPFDNodeInterface fromNode, ArrayList affectedObjects)
      throws MdException, RemoteException, PFDException;
}
