package com.ralnoro.wadmin.pfd;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.ImageIcon;

/**
 * Node of a transformation step on the process flow diagram; its model is a
 * WAPFDTransformNodeModel.
 */
public class WAPFDTransformNode extends WAPFDNode {

  public WAPFDTransformNode(Point canvasLocation, Dimension size, int iShape,
                   ImageIcon image, String sCaption, WAPFDTransformNodeModel Model,
                   PFDPanel parentPanel) {
    super(canvasLocation, size, iShape, image, sCaption, Model, parentPanel);
  } //constructor

}
