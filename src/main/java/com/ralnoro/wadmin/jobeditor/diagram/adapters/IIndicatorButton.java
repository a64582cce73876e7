package com.ralnoro.wadmin.jobeditor.diagram.adapters;

/**
 * An indicator button of a diagram node (a PFDButton): a small icon telling something about the
 * node's object (its database, where it runs, user-written code ...), with a tip; shown while
 * visible.
 */
public interface IIndicatorButton
{
    String getToolTipText();

    void setVisible(boolean bVisible);
}
