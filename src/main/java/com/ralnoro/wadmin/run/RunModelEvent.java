/*
 * RunModel.setState sends it to each listener after storing the new state, so getRunState on the
 * source already returns it.
 */
package com.ralnoro.wadmin.run;

import java.util.EventObject;

/** A change of a run model: "RunStateChanged". */
public class RunModelEvent extends EventObject
{
    public static final String RUN_STATE_CHANGED = "RunStateChanged";

    private final String m_sType;

    public RunModelEvent(RunModel source, String sType)
    {
        super(source);
        m_sType = sType;
    }

    public String getType()
    {
        return m_sType;
    }
}
