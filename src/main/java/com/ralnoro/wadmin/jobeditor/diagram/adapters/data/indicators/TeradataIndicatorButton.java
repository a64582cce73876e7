package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Teradata database (the tip names the connection type). */
public class TeradataIndicatorButton extends AbstractIndicatorButton
{
    public TeradataIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
