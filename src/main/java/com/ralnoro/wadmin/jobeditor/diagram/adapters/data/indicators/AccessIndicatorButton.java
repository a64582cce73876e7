package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Access database (the tip names the connection type). */
public class AccessIndicatorButton extends AbstractIndicatorButton
{
    public AccessIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
