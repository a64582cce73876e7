package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDataPort;

/** A data port: where the links carrying a table's rows start and end. */
public class DataPort extends BasePort implements IDataPort
{
    public DataPort()
    {
        super(false);
    }
}
