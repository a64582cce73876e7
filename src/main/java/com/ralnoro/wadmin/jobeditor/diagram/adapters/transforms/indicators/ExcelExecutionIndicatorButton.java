package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Excel database. */
public class ExcelExecutionIndicatorButton extends AbstractIndicatorButton
{
    public ExcelExecutionIndicatorButton()
    {
        super();
    }
}
