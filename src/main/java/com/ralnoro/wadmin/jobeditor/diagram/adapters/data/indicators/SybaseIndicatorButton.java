package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Sybase database (the tip names the connection type). */
public class SybaseIndicatorButton extends AbstractIndicatorButton
{
    public SybaseIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
