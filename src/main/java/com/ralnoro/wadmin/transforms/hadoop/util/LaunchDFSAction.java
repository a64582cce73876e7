/*
 * Reads a URL property of a Hadoop server when the action fires and opens it in the desktop
 * browser; an empty property gives a warning, and any URI or browse failure gives an error
 * message.
 */
package com.ralnoro.wadmin.transforms.hadoop.util;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;

/**
 * Opens the web page of the Hadoop server's file system (the name node's HTTP address the server
 * holds) in the browser; the server without that address is reported.
 */
public class LaunchDFSAction extends AbstractAction
{
    private static final WAdminResource bundle = WAdminResource.getBundle(LaunchDFSAction.class);

    private final IHadoopServer m_server;
    private final String m_sProperty;

    public LaunchDFSAction(IHadoopServer server)
    {
        this(server, IHadoopServer.PROPERTY_NAME_DFS_HTTP, bundle.getString("LaunchDFSAction.txt"));
    }

    /**
     * Subclasses pass another server property and caption; the property is read only when the
     * action fires, so later changes to the server are seen.
     */
    protected LaunchDFSAction(IHadoopServer server, String sProperty, String sName)
    {
        super(sName);
        m_server = server;
        m_sProperty = sProperty;
    }

    public void actionPerformed(ActionEvent ev)
    {
        String sAddress = m_server.getPropertyUrl(m_sProperty);
        if (sAddress == null || sAddress.length() == 0)
        {
            MessageUtil.displayMessage(bundle.formatString("LaunchDFSAction.NoAddress.fmt", m_server.getName()), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try
        {
            Desktop.getDesktop().browse(new URI(sAddress.indexOf("://") < 0 ? "http://" + sAddress : sAddress));
        }
        catch (Exception ex)
        {
            MessageUtil.displayMessage(bundle.formatString("LaunchDFSAction.NotOpened.fmt", sAddress, ex.getLocalizedMessage()), JOptionPane.ERROR_MESSAGE);
        }
    }
}
