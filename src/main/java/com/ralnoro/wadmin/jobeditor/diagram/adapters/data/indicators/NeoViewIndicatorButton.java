package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Neoview database (the tip names the connection type). */
public class NeoViewIndicatorButton extends AbstractIndicatorButton
{
    public NeoViewIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
