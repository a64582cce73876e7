package com.ralnoro.wadmin.pfd;

import com.ralnoro.metadata.remote.MdException;

import java.awt.Dimension;
import java.awt.Point;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * Node of a table template of a step on the process flow diagram: the place of a table the
 * step reads or writes, until a table is dropped on it.
 */
public class WAPFDTemplateNode extends WAPFDNode {

  public WAPFDTemplateNode(Point canvasLocation, Dimension size, int iShape,
                   ImageIcon image, String sCaption, WAPFDNodeModel Model,
                   PFDPanel parentPanel) {
    super(canvasLocation, size, iShape, image, sCaption, Model, parentPanel);
  } //constructor

  /**
   * Delete this template.
   * @param affectedObjects The objects deleted.
   * @param bRemoveNode True to take the node off the panel and the model as well.
   */
  public void delete(ArrayList affectedObjects, boolean bRemoveNode)
      throws MdException, RemoteException, PFDException {
    delete(affectedObjects);
    if (bRemoveNode) {
      deleteNode();
    }
  } //delete

}
