package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Netezza database (the tip names the connection type). */
public class NetezzaIndicatorButton extends AbstractIndicatorButton
{
    public NetezzaIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
