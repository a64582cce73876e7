package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Oracle database (the tip names the connection type). */
public class OracleIndicatorButton extends AbstractIndicatorButton
{
    public OracleIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
