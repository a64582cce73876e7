package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Neoview database. */
public class NeoViewExecutionIndicatorButton extends AbstractIndicatorButton
{
    public NeoViewExecutionIndicatorButton()
    {
        super();
    }
}
