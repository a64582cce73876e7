/*
 * An event carrying its source and the list of objects now selected there; the list is kept as
 * given and handed back by the getter.
 */
package com.ralnoro.workspace;

import java.util.EventObject;
import java.util.List;

/** The objects now selected in the event's source. */
public class WsObjectSelectionEvent extends EventObject
{
    private final List m_lSelected;

    public WsObjectSelectionEvent(Object source, List lSelected)
    {
        super(source);
        m_lSelected = lSelected;
    }

    public List getSelectedObjects()
    {
        return m_lSelected;
    }
}
