package com.ralnoro.workspace;

import java.util.EventObject;

/** The selection of a selection provider (the event's source) has changed. */
public class WsSelectionChangedEvent extends EventObject
{
    public WsSelectionChangedEvent(Object source)
    {
        super(source);
    }
}
