/*
 * Wraps a WAGeneralPanel that has no title, no border and none of the optional read-only rows, and
 * passes loading, saving, validation and editability through to it.
 */
package com.ralnoro.workspace.visuals;

import java.awt.BorderLayout;
import java.rmi.RemoteException;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAPropertyTab;

/** The General tab of a metadata object's properties: its name and description. */
public class WAGeneralPropertyTab extends WAPropertyTab
{
    private final WAGeneralPanel m_pnl;

    public WAGeneralPropertyTab(Root mdo)
    {
        m_pnl = new WAGeneralPanel("", false, false, false);
        m_pnl.setBorder(null);
        m_pnl.setMetadataObject(mdo);
        setLayout(new BorderLayout());
        // NORTH keeps the panel at its preferred height instead of stretching it over the whole
        // tab.
        add(m_pnl, BorderLayout.NORTH);
        // Edits in the panel mark this tab as changed.
        listenForDataChangesTo(m_pnl);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        // Loading goes through the panel's doDataExchange, while saving calls the panel's
        // moveDataToStore directly.
        m_pnl.doDataExchange(false);
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        m_pnl.moveDataToStore();
    }

    public boolean validateData()
    {
        return m_pnl.validateData();
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        m_pnl.setEditable(bEditable);
    }
}
