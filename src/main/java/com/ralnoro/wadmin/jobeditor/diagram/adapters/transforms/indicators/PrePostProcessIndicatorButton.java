package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation has pre- and post-processing code. */
public class PrePostProcessIndicatorButton extends AbstractIndicatorButton
{
    public PrePostProcessIndicatorButton()
    {
        super();
    }
}
