/*
 * Lists the repository's application servers so the user can choose one. populateStore reads the
 * servers into a store of its own and, unless a server id was given beforehand, takes the default
 * server's id as the choice; moveDataToView then selects the matching row. On save the chosen id
 * is kept and, when update-default is on, made the default, and getSelectedServer finds that
 * server, copied into the return store if one is set. setSelectedServerFQID must therefore be
 * called before populateStore to override the default, and saveSettingsAndCleanUp disposes of the
 * store.
 */
package com.ralnoro.workspace.visuals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;

/**
 * The application server tab: the repository's application servers (logical servers), one of
 * which the user chooses; the default application server is chosen at first unless another one
 * is named. When it updates the default, the chosen server becomes the default application
 * server.
 */
public class WsAppServerPanel extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(WsAppServerPanel.class);

    /**
     * Holds the ServerContext objects read into m_store, in the order the read returned them.
     */
    private final DefaultListModel m_mdlServers = new DefaultListModel();
    private final JList m_lstServers = new JList(m_mdlServers);
    /**
     * The store that populateStore reads into; this panel owns it and disposes of it on cleanup.
     */
    private MdObjectStore m_store;
    private MdObjectStore m_storeReturn;
    private boolean m_bUpdateDefault = true;
    /**
     * The chosen server's id, which links the initial choice, the list selection and
     * getSelectedServer.
     */
    private String m_sSelectedFQID;

    public WsAppServerPanel()
    {
        m_lstServers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_lstServers.setCellRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean sel, boolean focus)
            {
                // The label falls back to the value's string form if the value is not a server or
                // its name cannot be read.
                String s = String.valueOf(value);
                try
                {
                    if (value instanceof ServerContext)
                        s = ((ServerContext) value).getName();
                }
                catch (RemoteException e)
                {
                    Workspace.handleRemoteException(e);
                }
                return super.getListCellRendererComponent(l, s, index, sel, focus);
            }
        });
        setLayout(new BorderLayout(0, 5));
        add(new JLabel(bundle.getString("WsAppServerPanel.Label.Servers.txt")), BorderLayout.NORTH);
        add(new JScrollPane(m_lstServers), BorderLayout.CENTER);
        listenForDataChangesTo(m_lstServers);
    }

    /** Whether OK makes the chosen server the default application server. */
    public void setUpdateDefault(boolean bUpdateDefault)
    {
        m_bUpdateDefault = bUpdateDefault;
    }

    /** The server chosen at first (instead of the default application server). */
    public void setSelectedServerFQID(String sFQID)
    {
        m_sSelectedFQID = sFQID;
    }

    /** The store the chosen server is given in by getSelectedServer. */
    public void setReturnStore(MdObjectStore store)
    {
        m_storeReturn = store;
    }

    /** The chosen server (in the return store when one is set), or null when none is chosen. */
    public ServerContext getSelectedServer() throws MdException, RemoteException
    {
        if (m_sSelectedFQID == null)
            return null;
        for (int i = 0; i < m_mdlServers.size(); i++)
        {
            ServerContext server = (ServerContext) m_mdlServers.get(i);
            // Servers are matched by id rather than by identity, because the choice is kept as an
            // id string.
            if (server.getFQID().equals(m_sSelectedFQID))
                return m_storeReturn == null ? server
                    : (ServerContext) Workspace.getMdFactory().createComplexMetadataObject(m_storeReturn, server);
        }
        return null;
    }

    /** Reads the repository's application servers. */
    public void populateStore() throws MdException, RemoteException
    {
        // Each call makes a new store named after this panel, and the "ServerContext" type limits
        // the read to server objects.
        m_store = Workspace.getMdFactory().createObjectStore(null, "WsAppServerPanel");
        List servers = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_store, "", "ServerContext", 0, null);
        m_mdlServers.clear();
        for (int i = 0; i < servers.size(); i++)
            m_mdlServers.addElement(servers.get(i));
        // Only a missing choice is replaced, so an id given earlier through setSelectedServerFQID
        // is kept.
        if (m_sSelectedFQID == null)
            m_sSelectedFQID = WsAppServer.getDefaultAppServerFQID();
        super.populateStore();
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        // The selection is cleared first, so a chosen id that is not in the list ends with no row
        // selected.
        m_lstServers.clearSelection();
        for (int i = 0; i < m_mdlServers.size(); i++)
            if (((ServerContext) m_mdlServers.get(i)).getFQID().equals(m_sSelectedFQID))
                m_lstServers.setSelectedIndex(i);
    }

    /** A server must be chosen when there are any. */
    public boolean validateData()
    {
        // An empty list passes, so a repository with no servers does not block OK.
        if (!m_mdlServers.isEmpty() && m_lstServers.getSelectedIndex() < 0)
        {
            MessageUtil.displayMessage(bundle.getString("WsAppServerPanel.Error.NoServer.txt"), JOptionPane.ERROR_MESSAGE);
            m_lstServers.requestFocusInWindow();
            return false;
        }
        return true;
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        ServerContext server = (ServerContext) m_lstServers.getSelectedValue();
        // With no selection the choice is cleared, and getSelectedServer then returns null.
        m_sSelectedFQID = server == null ? null : server.getFQID();
        // The default changes only when a server was chosen and the flag allows it; the flag is on
        // unless setUpdateDefault turned it off.
        if (m_bUpdateDefault && m_sSelectedFQID != null)
            WsAppServer.setDefaultAppServerFQID(m_sSelectedFQID);
        setDataChanged(false);
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        m_lstServers.setEnabled(bEditable);
    }

    public void saveSettingsAndCleanUp()
    {
        if (m_store != null)
        {
            try
            {
                // A remote failure is passed to Workspace, and the field is cleared either way, so
                // a second cleanup does nothing.
                m_store.dispose();
            }
            catch (RemoteException ex)
            {
                Workspace.handleRemoteException(ex);
            }
            m_store = null;
        }
        super.saveSettingsAndCleanUp();
    }
}
