/*
 * Shows an object's metadata read only, namely its name, description, id, public type and dates,
 * in a WAGeneralPanel with every optional row turned on and editing switched off. Only loading is
 * overridden, so this tab never writes anything back.
 */
package com.ralnoro.workspace.visuals;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAPropertyTab;

/** The metadata tab of an object's properties: its id, public type and dates, read only. */
public class WsGenericGeneralPropertyTab extends WAPropertyTab
{
    private final WAGeneralPanel m_pnl;

    public WsGenericGeneralPropertyTab(Root mdo)
    {
        m_pnl = new WAGeneralPanel("", true, true, true);
        m_pnl.setBorder(null);
        m_pnl.setMetadataObject(mdo);
        // The panel is made read only once, here; this tab's own setEditable is not overridden and
        // so does not reach the panel.
        m_pnl.setEditable(false);
        setLayout(new BorderLayout());
        add(m_pnl, BorderLayout.NORTH);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        m_pnl.doDataExchange(false);
    }
}
