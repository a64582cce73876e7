package com.ralnoro.wadmin.jobeditor.diagram.adapters.data.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the table's file is on a Hadoop file system. */
public class HadoopFileIndicatorButton extends AbstractIndicatorButton
{
    public HadoopFileIndicatorButton()
    {
        super();
    }
}
