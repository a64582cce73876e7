package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Oracle database. */
public class OracleExecutionIndicatorButton extends AbstractIndicatorButton
{
    public OracleExecutionIndicatorButton()
    {
        super();
    }
}
