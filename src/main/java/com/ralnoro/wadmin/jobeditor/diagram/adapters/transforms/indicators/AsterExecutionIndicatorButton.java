package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Aster database. */
public class AsterExecutionIndicatorButton extends AbstractIndicatorButton
{
    public AsterExecutionIndicatorButton()
    {
        super();
    }
}
