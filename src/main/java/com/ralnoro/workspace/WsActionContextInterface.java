package com.ralnoro.workspace;

import javax.swing.JPopupMenu;

/**
 * What a context menu is built for: a context type (the view's name), the selected objects, and
 * the chance to add menu items of its own after the contextual actions.
 */
public interface WsActionContextInterface
{
    String getType();

    Object[] getSelectedObjects();

    void addContextMenuItems(JPopupMenu mnuPopup);
}
