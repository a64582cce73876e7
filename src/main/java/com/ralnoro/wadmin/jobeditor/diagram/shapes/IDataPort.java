package com.ralnoro.wadmin.jobeditor.diagram.shapes;

import com.ralnoro.graphics.components.pfd.PFDAbstractNode;

/** A data port of a diagram node. */
public interface IDataPort
{
    /** The node the port belongs to. */
    PFDAbstractNode getParentNode();
}
