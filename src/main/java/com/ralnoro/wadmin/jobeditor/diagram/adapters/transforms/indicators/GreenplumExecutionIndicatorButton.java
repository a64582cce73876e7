package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Greenplum database. */
public class GreenplumExecutionIndicatorButton extends AbstractIndicatorButton
{
    public GreenplumExecutionIndicatorButton()
    {
        super();
    }
}
