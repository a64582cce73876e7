package com.ralnoro.wadmin.jobeditor.diagram.adapters;

import com.ralnoro.graphics.components.pfd.PFDButton;
import com.ralnoro.workspace.WAdminResource;

/**
 * An indicator button whose icon and tip come from its package's bundle under its class name
 * ("<Class>.image", "<Class>.tip"); with a connection type, the tip is "<Class>.tip.fmt"
 * filled with it.
 */
public abstract class AbstractIndicatorButton extends PFDButton implements IIndicatorButton
{
    protected AbstractIndicatorButton()
    {
        this(null);
    }

    protected AbstractIndicatorButton(String sConnectionType)
    {
        WAdminResource bundle = WAdminResource.getBundle(getClass());
        String sKey = getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
        setIcon(bundle.getImageIcon(sKey + ".image"));
        setToolTipText(sConnectionType != null ? bundle.formatString(sKey + ".tip.fmt", sConnectionType) : bundle.getString(sKey + ".tip"));
    }
}
