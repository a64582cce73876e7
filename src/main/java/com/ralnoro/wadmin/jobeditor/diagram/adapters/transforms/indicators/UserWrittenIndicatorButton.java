package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation has user-written code. */
public class UserWrittenIndicatorButton extends AbstractIndicatorButton
{
    public UserWrittenIndicatorButton()
    {
        super();
    }
}
