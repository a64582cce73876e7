package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table is in a Hadoop Hive database (the tip names the connection type). */
public class HadoopHiveIndicatorButton extends AbstractIndicatorButton
{
    public HadoopHiveIndicatorButton(String sConnectionType)
    {
        super(sConnectionType);
    }
}
