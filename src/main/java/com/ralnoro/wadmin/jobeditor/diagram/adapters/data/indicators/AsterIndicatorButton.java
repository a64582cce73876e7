package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Aster database (the tip names the connection type). */
public class AsterIndicatorButton extends AbstractIndicatorButton
{
    public AsterIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
