package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation has a restart point (checkpoint). */
public class CheckpointSetIndicatorButton extends AbstractIndicatorButton
{
    public CheckpointSetIndicatorButton()
    {
        super();
    }
}
