package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the MySQL database. */
public class MySQLExecutionIndicatorButton extends AbstractIndicatorButton
{
    public MySQLExecutionIndicatorButton()
    {
        super();
    }
}
