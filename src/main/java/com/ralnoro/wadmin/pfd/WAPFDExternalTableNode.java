package com.ralnoro.wadmin.pfd;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.ImageIcon;

/**
 * Node of an external table on the process flow diagram.
 */
public class WAPFDExternalTableNode extends WAPFDNode {

  public WAPFDExternalTableNode(Point canvasLocation, Dimension size, int iShape,
                   ImageIcon image, String sCaption, WAPFDNodeModel Model,
                   PFDPanel parentPanel) {
    super(canvasLocation, size, iShape, image, sCaption, Model, parentPanel);
  } //constructor

}
