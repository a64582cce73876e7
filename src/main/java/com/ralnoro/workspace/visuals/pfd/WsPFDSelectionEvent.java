package com.ralnoro.workspace.visuals.pfd;

import java.util.EventObject;

/** The selection of a diagram (the event's source is its selection model) changed. */
public class WsPFDSelectionEvent extends EventObject
{
    public WsPFDSelectionEvent(Object source)
    {
        super(source);
    }
}
