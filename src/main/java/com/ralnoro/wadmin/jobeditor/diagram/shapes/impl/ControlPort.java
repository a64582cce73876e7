package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

/** A control port: where the links ordering the steps start and end. */
public class ControlPort extends BasePort
{
    public ControlPort()
    {
        super(true);
    }
}
