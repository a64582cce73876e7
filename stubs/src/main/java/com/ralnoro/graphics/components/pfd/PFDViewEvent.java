/* Stand-in for the platform's process-flow diagram component: a change in the diagram view (scale, layout, collapse). */
package com.ralnoro.graphics.components.pfd;

import java.util.EventObject;

public class PFDViewEvent extends EventObject
{
    /** The view's scale (zoom) changed. */
    public static final int TRANSFORM_CHANGED = 0;
    /** A primitive was double clicked (the property is its class name). */
    public static final int DOUBLE_CLICKED = 1;
    /** Primitives were dragged to new places. */
    public static final int PRIMITIVES_DRAGGED = 2;
    /** The layout was done anew. */
    public static final int LAYOUT = 3;
    /** All nodes were collapsed ("true") or expanded ("false"). */
    public static final int COLLAPSE_CHANGED = 7001;

    private final int m_eType;
    private final String m_sProperty;

    public PFDViewEvent(Object source, int eType, String sProperty)
    {
        super(source);
        m_eType = eType;
        m_sProperty = sProperty;
    }

    public int getType()
    {
        return m_eType;
    }

    public String getProperty()
    {
        return m_sProperty;
    }
}
