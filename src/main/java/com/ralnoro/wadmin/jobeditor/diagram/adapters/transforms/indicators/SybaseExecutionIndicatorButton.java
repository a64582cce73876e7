package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Sybase database. */
public class SybaseExecutionIndicatorButton extends AbstractIndicatorButton
{
    public SybaseExecutionIndicatorButton()
    {
        super();
    }
}
