package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation runs in the DB2 database. */
public class DB2ExecutionIndicatorButton extends AbstractIndicatorButton
{
    public DB2ExecutionIndicatorButton()
    {
        super();
    }
}
