package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the Netezza database. */
public class NetezzaExecutionIndicatorButton extends AbstractIndicatorButton
{
    public NetezzaExecutionIndicatorButton()
    {
        super();
    }
}
