package com.ralnoro.workspace.models;

import javax.swing.Icon;

/** An icon with small decoration icons drawn in its corners (north-west, south-east ...). */
public interface DecoratableIcon extends Icon
{
    void setNWDecoration(Icon icon);

    void setNEDecoration(Icon icon);

    void setSWDecoration(Icon icon);

    void setSEDecoration(Icon icon);
}
