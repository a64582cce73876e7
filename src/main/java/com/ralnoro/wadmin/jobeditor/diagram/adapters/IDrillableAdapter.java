package com.ralnoro.wadmin.jobeditor.diagram.adapters;

import com.ralnoro.wadmin.drill.DrillComponent;
import com.ralnoro.wadmin.run.RunModel;

/** An adapter whose object the user can drill into (an inner job ...): what opens, with the run model's state. */
public interface IDrillableAdapter
{
    DrillComponent getDrillComponent(RunModel mdlRun);
}
