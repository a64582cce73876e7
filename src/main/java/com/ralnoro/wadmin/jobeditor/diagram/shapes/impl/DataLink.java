package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.graphics.components.pfd.PFDPort;

/** A link carrying data, from a node's data output port to a node's data input port. */
public class DataLink extends BaseLink
{
    public DataLink()
    {
        super();
    }

    public DataLink(PFDPort from, PFDPort to)
    {
        super(from, to, false);
    }
}
