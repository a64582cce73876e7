package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Access database. */
public class AccessExecutionIndicatorButton extends AbstractIndicatorButton
{
    public AccessExecutionIndicatorButton()
    {
        super();
    }
}
