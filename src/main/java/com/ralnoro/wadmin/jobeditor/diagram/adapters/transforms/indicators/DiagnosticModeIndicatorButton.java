package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.indicators;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractIndicatorButton;

/** Indicates that the transformation has diagnostics collection. */
public class DiagnosticModeIndicatorButton extends AbstractIndicatorButton
{
    public DiagnosticModeIndicatorButton()
    {
        super();
    }
}
