package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Sybase IQ database (the tip names the connection type). */
public class SybaseIQIndicatorButton extends AbstractIndicatorButton
{
    public SybaseIQIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
