package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.graphics.components.pfd.PFDPort;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IControlLink;

/** A link of the steps' order, between control ports. */
public class ControlLink extends BaseLink implements IControlLink
{
    public ControlLink()
    {
        super(null, null, true);
    }

    public ControlLink(PFDPort from, PFDPort to)
    {
        super(from, to, true);
    }
}
