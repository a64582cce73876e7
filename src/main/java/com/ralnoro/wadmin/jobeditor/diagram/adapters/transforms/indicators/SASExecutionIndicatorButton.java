package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the SAS database. */
public class SASExecutionIndicatorButton extends AbstractIndicatorButton
{
    public SASExecutionIndicatorButton()
    {
        super();
    }
}
