/*
 * Tells a ValidateModel's listeners that its validate state changed; the event carries only its
 * type, so the new state is read from the source model.
 */
package com.ralnoro.wadmin.validate;

import java.util.EventObject;

/** A change of a validate model: "ValidateStateChanged". */
public class ValidateModelEvent extends EventObject
{
    public static final String VALIDATE_STATE_CHANGED = "ValidateStateChanged";

    private final String m_sType;

    public ValidateModelEvent(ValidateModel source, String sType)
    {
        super(source);
        m_sType = sType;
    }

    public String getType()
    {
        return m_sType;
    }
}
