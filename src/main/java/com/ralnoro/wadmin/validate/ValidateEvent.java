/*
 * Carries one validation event from a ValidateModel to its listeners: a type from the three
 * constants and, for segment events, that segment's results; ValidateModel sends start and end
 * events with null results.
 */
package com.ralnoro.wadmin.validate;

import java.util.EventObject;

/** An event of a validation: "ValidateStarted", "SegmentCompleted" (with its results), "ValidateCompleted". */
public class ValidateEvent extends EventObject
{
    public static final String VALIDATE_STARTED = "ValidateStarted";
    public static final String SEGMENT_COMPLETED = "SegmentCompleted";
    public static final String VALIDATE_COMPLETED = "ValidateCompleted";

    private final String m_sType;
    private final ValidateResults m_results;

    public ValidateEvent(ValidateModel source, String sType, ValidateResults results)
    {
        super(source);
        m_sType = sType;
        m_results = results;
    }

    public String getType()
    {
        return m_sType;
    }

    public ValidateResults getResults()
    {
        return m_results;
    }
}
