package com.ralnoro.workspace.visuals.pfd;

import java.awt.Point;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * A node of a workspace diagram: it adds its own items to its context menu, may take objects
 * dropped on it, runs a default action (double click) and a delete action, and can be marked
 * for clean-up when it no longer stands for an object.
 */
public interface WsPFDPrimitive
{
    void addPopupMenuItems(JPopupMenu menuPopup);

    boolean isDropValid(Point ptEvent, List lObjects);

    /** Takes the dropped objects; false when it did not. */
    boolean drop(Point ptEvent, List lObjects);

    boolean isActive();

    void setActive(boolean bActive);

    boolean isCleanUpRequired();

    void setCleanUpRequired(boolean bRequired);

    Action getDefaultAction();

    void setDefaultAction(Action actDefault);

    Action getDeleteAction();

    void setDeleteAction(Action actDelete);
}
