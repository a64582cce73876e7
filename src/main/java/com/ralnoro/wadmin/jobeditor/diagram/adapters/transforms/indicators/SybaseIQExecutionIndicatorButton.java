package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Sybase IQ database. */
public class SybaseIQExecutionIndicatorButton extends AbstractIndicatorButton
{
    public SybaseIQExecutionIndicatorButton()
    {
        super();
    }
}
