package com.ralnoro.wadmin.pfd;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.ImageIcon;

/**
 * Node of a work table a step writes on the process flow diagram.
 */
public class WAPFDWorkTableNode extends WAPFDNode {

  public WAPFDWorkTableNode(Point canvasLocation, Dimension size, int iShape,
                   ImageIcon image, String sCaption, WAPFDNodeModel Model,
                   PFDPanel parentPanel) {
    super(canvasLocation, size, iShape, image, sCaption, Model, parentPanel);
  } //constructor

}
