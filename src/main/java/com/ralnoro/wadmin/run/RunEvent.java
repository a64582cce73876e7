/*
 * Carries one run notification from RunModel.run to its listeners, with the run model as its
 * source.
 */
package com.ralnoro.wadmin.run;

import java.util.EventObject;

/** An event of a run: "RunStarted", "SegmentCompleted" (with the segment's results), "RunCompleted". */
public class RunEvent extends EventObject
{
    public static final String RUN_STARTED = "RunStarted";
    public static final String SEGMENT_COMPLETED = "SegmentCompleted";
    public static final String RUN_COMPLETED = "RunCompleted";

    private final String m_sType;
    private final RunResults m_results;

    public RunEvent(RunModel source, String sType, RunResults results)
    {
        super(source);
        m_sType = sType;
        m_results = results;
    }

    public String getType()
    {
        return m_sType;
    }

    /**
     * Null for RunStarted and RunCompleted; when generation or the server fails, it is the single
     * aborted result that holds the error.
     */
    public RunResults getResults()
    {
        return m_results;
    }
}
