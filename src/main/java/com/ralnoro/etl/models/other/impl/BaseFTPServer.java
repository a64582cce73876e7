/*
 * Models an FTP server component from the metadata repository and turns its first TCP/IP
 * connection into an option string of host, port and credentials. Loading fills at most one client
 * connection, which getServerOptions then reads through getConnection, so options can only be
 * built after a load has found a source connection. Saving writes nothing back.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IConnection;
import com.ralnoro.etl.models.other.IFTPServer;
import com.ralnoro.etl.models.other.ITCPIPConnection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.List;

/**
 * Implements IFTPServer for FTP server definitions.
 * <p/>
 * This implementation maps to the OMR type <tt>ServerComponent</tt>. Access to the server is resolved using its first
 * <tt>TCPIPConnection</tt> source connection.
 */

public class BaseFTPServer
        extends BaseServer
        implements IFTPServer {
    /**
     * Constructor.
     * 
     * @param sID
     *            the ID of the OMR object used by this model.
     * @param model
     *            the model that owns this instance.
     */
    public BaseFTPServer(String sID, IModel model) {
        super(sID, model);
    }

    @Override
    public String getOMRType() {
        return "ServerComponent";
    }

    @Override
    public String getProductName() {
        return "Ftp Server";
    }

    /**
     * Nothing is written to the repository, not even what the inherited save would write.
     */
    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        // do nothing
    }

    @Override
    protected void loadClientConnections(OMRAdapter omr) throws MdException, RemoteException {
        ServerComponent mdoSC = (ServerComponent) omr.acquireOMRObject(this);
        // Clearing first means a reload never keeps a connection from an earlier load.
        clearClientConnections();
        List sourceConnections = mdoSC.getSourceConnections();
        // Only the first source connection is used and the rest are ignored; with an empty list
        // the server keeps no client connection.
        if (!sourceConnections.isEmpty()) {
            // This cast expects the first source connection to be a TCPIPConnection.
            TCPIPConnection comp = (TCPIPConnection) sourceConnections.get(0);
            ITCPIPConnection connection = (ITCPIPConnection) omr.acquireObject(comp);
            addClientConnection(connection);
        }
    }

    @Override
    public String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String fileName)
            throws BadServerDefinitionException {
        return getServerOptions(useAuthDomain, encodePasswords, fileName, true);
    }

    @Override
    public String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String filename, boolean includeEngine)
            throws BadServerDefinitionException {
        IConnection connection = getConnection();
        // Without a loaded connection, the error message names this server instead of returning a
        // partial string.
        if (connection == null)
            throw new BadServerDefinitionException(
                    MessageFormat.format(
                            RB.getStringResource("BaseServer.NoClientConnection.msg.txt"),
                            new String[]{getName()}));
        StringBuffer options = new StringBuffer();

        // With includeEngine false the string starts with a space. For example, host h, port 21,
        // user u, password p and no AuthDomain give "ftp host='h' port=21 user='u' pass='p'".
        if (includeEngine)
            options.append("ftp");
        options.append(" host='")
                .append(connection.getHostName())
                .append("' port=")
                .append(connection.getPort());

        // With useAuthDomain set, this adds AuthDomain="D" instead. It adds nothing when the user
        // ID or domain is empty.
        options
                .append(connection.getUserIdPasswordString(useAuthDomain, encodePasswords));

        return options.toString();
    }

    public String getAccessMethodNickName() {
        return "FTP";
    }

    public String getAccessMethodFilePath(String filename)
            throws BadServerDefinitionException {
        // The path is passed through unchanged.
        return filename;
    }

    public String getDirectoryListingOption() {
        return "dir";
    }
}
