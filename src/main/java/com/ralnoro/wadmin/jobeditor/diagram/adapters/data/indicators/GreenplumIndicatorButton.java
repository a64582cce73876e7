package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Greenplum database (the tip names the connection type). */
public class GreenplumIndicatorButton extends AbstractIndicatorButton
{
    public GreenplumIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
