package com.ralnoro.wadmin.jobeditor.diagram;

import java.util.EventObject;

/**
 * The user asked for a partial run of the job: the type names which ("RunFromSelectedTransforms",
 * "RunToSelectedTransform", "RunSelectedTransforms"); the source is the diagram tab.
 */
public class DebugEvent extends EventObject
{
    private final String m_sType;

    public DebugEvent(Object source, String sType)
    {
        super(source);
        m_sType = sType;
    }

    public String getType()
    {
        return m_sType;
    }
}
