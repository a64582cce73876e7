package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a SQL Server database (the tip names the connection type). */
public class SQLSVRIndicatorButton extends AbstractIndicatorButton
{
    public SQLSVRIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
