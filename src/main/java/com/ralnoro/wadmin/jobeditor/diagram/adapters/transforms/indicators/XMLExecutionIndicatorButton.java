package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the XML database. */
public class XMLExecutionIndicatorButton extends AbstractIndicatorButton
{
    public XMLExecutionIndicatorButton()
    {
        super();
    }
}
