package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the SAS SPD Server database. */
public class SASSPDSExecutionIndicatorButton extends AbstractIndicatorButton
{
    public SASSPDSExecutionIndicatorButton()
    {
        super();
    }
}
