/* Stand-in for the platform's process-flow diagram component: a change of the diagram model (a primitive added, removed, moved, or a property changed). */
package com.ralnoro.graphics.components.pfd;

import java.util.EventObject;

public class PFDModelEvent extends EventObject
{
    public static final int PRIMITIVE_ADDED = 1;
    public static final int PRIMITIVE_REMOVED = 2;
    public static final int PRIMITIVE_MOVED = 3;
    public static final int PROPERTY_CHANGED = 7;
    public static final int FLOW_DIRECTION_CHANGED = 1001;

    private final int m_eType;
    private final PFDPrimitive m_prim;
    private final String m_sProperty;

    public PFDModelEvent(Object source, int eType, PFDPrimitive prim, String sProperty)
    {
        super(source);
        m_eType = eType;
        m_prim = prim;
        m_sProperty = sProperty;
    }

    public int getType()
    {
        return m_eType;
    }

    public PFDPrimitive getPrimitive()
    {
        return m_prim;
    }

    /** The changed property's name (PROPERTY_CHANGED), or the event's value (the flow direction). */
    public String getProperty()
    {
        return m_sProperty;
    }
}
