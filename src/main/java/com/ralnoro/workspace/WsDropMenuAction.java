package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;

/**
 * An action whose button drops down a menu of further actions: performing it shows the drop
 * menu under the button that fired it.
 */
public class WsDropMenuAction extends WsAbstractAction
{
    private JPopupMenu m_mnuDrop;

    public WsDropMenuAction()
    {
    }

    public WsDropMenuAction(WAdminResource bundle, String sKeyPrefix, int iStyle)
    {
        super(bundle, sKeyPrefix, iStyle);
    }

    public void setDropMenu(JPopupMenu mnuDrop)
    {
        m_mnuDrop = mnuDrop;
    }

    public JPopupMenu getDropMenu()
    {
        return m_mnuDrop;
    }

    public void actionPerformed(ActionEvent ev)
    {
        if (m_mnuDrop != null && ev != null && ev.getSource() instanceof Component)
        {
            Component cmp = (Component) ev.getSource();
            m_mnuDrop.show(cmp, 0, cmp.getHeight());
        }
    }
}
