package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a XML database (the tip names the connection type). */
public class XMLIndicatorButton extends AbstractIndicatorButton
{
    public XMLIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
