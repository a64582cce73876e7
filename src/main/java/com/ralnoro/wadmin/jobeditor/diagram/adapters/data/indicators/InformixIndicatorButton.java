package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Informix database (the tip names the connection type). */
public class InformixIndicatorButton extends AbstractIndicatorButton
{
    public InformixIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
