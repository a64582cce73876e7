package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a SAS SPD Server database (the tip names the connection type). */
public class SASSPDSIndicatorButton extends AbstractIndicatorButton
{
    public SASSPDSIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
