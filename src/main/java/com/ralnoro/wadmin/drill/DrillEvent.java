package com.ralnoro.wadmin.drill;

import java.util.EventObject;

/** The user drilled from a view (the source) into a component to open (the target). */
public class DrillEvent extends EventObject
{
    private final DrillComponent m_target;

    public DrillEvent(DrillableComponent source, DrillComponent target)
    {
        super(source);
        m_target = target;
    }

    public DrillComponent getTarget()
    {
        return m_target;
    }
}
