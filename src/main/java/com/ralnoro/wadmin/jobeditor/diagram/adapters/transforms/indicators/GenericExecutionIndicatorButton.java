package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the a generic (ODBC) database database. */
public class GenericExecutionIndicatorButton extends AbstractIndicatorButton
{
    public GenericExecutionIndicatorButton()
    {
        super();
    }
}
