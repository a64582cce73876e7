package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Informix database. */
public class InformixExecutionIndicatorButton extends AbstractIndicatorButton
{
    public InformixExecutionIndicatorButton()
    {
        super();
    }
}
