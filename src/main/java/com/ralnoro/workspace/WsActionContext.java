package com.ralnoro.workspace;

import javax.swing.JPopupMenu;

/**
 * A context of the given type whose selection is the current selection of a selection provider.
 * It adds no items of its own.
 */
public class WsActionContext implements WsActionContextInterface
{
    private final String m_sType;
    private final WsSelectionProvider m_provider;

    public WsActionContext(String sType, WsSelectionProvider provider)
    {
        m_sType = sType;
        m_provider = provider;
    }

    public String getType()
    {
        return m_sType;
    }

    public Object[] getSelectedObjects()
    {
        Object[] aObjects = m_provider != null ? m_provider.getSelectedObjects() : null;
        return aObjects != null ? aObjects : new Object[0];
    }

    public void addContextMenuItems(JPopupMenu mnuPopup)
    {
    }
}
