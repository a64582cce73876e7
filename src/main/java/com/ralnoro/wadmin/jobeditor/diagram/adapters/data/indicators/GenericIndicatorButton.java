package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a a generic (ODBC) database database (the tip names the connection type). */
public class GenericIndicatorButton extends AbstractIndicatorButton
{
    public GenericIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
