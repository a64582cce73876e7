package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Teradata database. */
public class TeradataExecutionIndicatorButton extends AbstractIndicatorButton
{
    public TeradataExecutionIndicatorButton()
    {
        super();
    }
}
