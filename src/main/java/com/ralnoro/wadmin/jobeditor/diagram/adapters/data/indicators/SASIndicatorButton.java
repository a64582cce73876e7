package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a SAS database (the tip names the connection type). */
public class SASIndicatorButton extends AbstractIndicatorButton
{
    public SASIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
