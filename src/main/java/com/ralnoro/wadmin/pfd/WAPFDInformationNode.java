package com.ralnoro.wadmin.pfd;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.ImageIcon;

/**
 * Node of an information map on the process flow diagram.
 */
public class WAPFDInformationNode extends WAPFDNode {

  public WAPFDInformationNode(Point canvasLocation, Dimension size, int iShape,
                   ImageIcon image, String sCaption, WAPFDNodeModel Model,
                   PFDPanel parentPanel) {
    super(canvasLocation, size, iShape, image, sCaption, Model, parentPanel);
  } //constructor

}
