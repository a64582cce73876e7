package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a MySQL database (the tip names the connection type). */
public class MySQLIndicatorButton extends AbstractIndicatorButton
{
    public MySQLIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
