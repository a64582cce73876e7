package com.ralnoro.wadmin.drill;

import java.util.EventListener;

/** Opens what the user drilled into. */
public interface DrillListener extends EventListener
{
    void drilled(DrillEvent ev);
}
