package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDPort;

/** A port of a job diagram node (data or control), made from the adapter's port description. */
public class BasePort extends PFDPort
{
    protected BasePort(boolean bControl)
    {
        super(false, bControl);
    }

    /** The node the port belongs to. */
    public PFDAbstractNode getParentNode()
    {
        return getNode();
    }
}
