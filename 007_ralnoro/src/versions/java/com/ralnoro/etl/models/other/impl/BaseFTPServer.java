/*
 * Describes an FTP server definition stored as an OMR ServerComponent and turns its client
 * connection into an option string. loadClientConnections replaces the held connections with the
 * component's first source connection. getServerOptions reads host, port and credentials from that
 * connection, so a connection must be loaded or added before options are built.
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

public class BaseFTPServer extends BaseServer implements IFTPServer {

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

    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {

    }

    @Override
    protected void loadClientConnections(OMRAdapter omr) throws MdException, RemoteException {
        // The server's own ServerComponent is fetched first, because its source connections are
        // what this server is reached through.
        ServerComponent serverComponent = (ServerComponent) omr.acquireOMRObject(this);

        // Cleared before re-adding so that repeated loads leave at most one connection instead of
        // stacking duplicates.
        clearClientConnections();

        List sourceConnections = serverComponent.getSourceConnections();

        // Only the first source connection is used and any others are ignored; an empty list
        // leaves the server with no connection.
        if (!sourceConnections.isEmpty()) {
            TCPIPConnection tcpipConnection = (TCPIPConnection) sourceConnections.get(0);
            ITCPIPConnection connection = (ITCPIPConnection) omr.acquireObject(tcpipConnection);

            addClientConnection(connection);
        }
    }

    /**
     * Builds ftp host='...' port=N followed by the connection's user and password string. For
     * example, host "h" and port 21 give "ftp host='h' port=21" plus credentials. Throws when no
     * connection is present.
     */
    @Override
    public String getServerOptions(boolean encodePasswords) throws BadServerDefinitionException {

        IConnection iConnection = this.getConnection();
        if (iConnection == null) {
            throw new BadServerDefinitionException(MessageFormat.format(RB
                            .getStringResource("BaseServer.NoClientConnection.msg.txt"), new String[] {
                            this.getName()
                    }));
        }
        
        
        StringBuffer serverOptions = new StringBuffer();

        serverOptions.append("ftp ");
        
        serverOptions.append("host=");
        serverOptions.append("'");
        String host = iConnection.getHostName();
        serverOptions.append(host);
        serverOptions.append("'");
        
        serverOptions.append(" port=");
        int _port = iConnection.getPort();
        serverOptions.append(_port);
        
        String userIdPasswordString = iConnection.getUserIdPasswordString(encodePasswords);
        serverOptions.append(userIdPasswordString);

        return serverOptions.toString();
    }

    /**
     * Puts a non-empty file name and a space in front, so "in.txt" gives "in.txt ftp host=...". A
     * null or empty name adds nothing.
     */
    @Override
    public String getServerOptions(boolean encodePasswords, String fileName) throws BadServerDefinitionException {

        StringBuffer serverOptions = new StringBuffer();

        if (null != fileName && fileName.length() > 0) {
            serverOptions.append(fileName).append(" ");
        }
        serverOptions.append(getServerOptions(encodePasswords));

        return serverOptions.toString();
    }

}
