package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Excel database (the tip names the connection type). */
public class ExcelIndicatorButton extends AbstractIndicatorButton
{
    public ExcelIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
