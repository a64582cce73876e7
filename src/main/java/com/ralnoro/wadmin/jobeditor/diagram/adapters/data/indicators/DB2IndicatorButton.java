package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a DB2 database (the tip names the connection type). */
public class DB2IndicatorButton extends AbstractIndicatorButton
{
    public DB2IndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
