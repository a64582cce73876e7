package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the SQL Server database. */
public class SQLSVRExecutionIndicatorButton extends AbstractIndicatorButton
{
    public SQLSVRExecutionIndicatorButton()
    {
        super();
    }
}
