package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.TransformationStep;

/** Reads the options of a transformation step: the properties of its "OPTIONS" property set. */
public class OptionsPropertyHandler extends PropertyHandler
{
    public OptionsPropertyHandler(TransformationStep step)
    {
        super(step, "OPTIONS", true);
    }

    /** An option value read as a flag (see PropertyHandler.stringToBoolean); missing is false. */
    public boolean stringToBoolean(String sValue)
    {
        return stringToBoolean(sValue, false);
    }
}
