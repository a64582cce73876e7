/*
 * Describes an HTTP server definition stored as an OMR ServerComponent and builds the quoted URL
 * options used to read a file from it. Loading wraps the component's first source connection in a
 * new HTTP connection object and loads its properties, including the proxy, before keeping it as
 * the client connection. getServerOptions then requires that connection to be an
 * IHTTPTCPIPConnection.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IConnection;
import com.ralnoro.etl.models.other.IHTTPServer;
import com.ralnoro.etl.models.other.IHTTPTCPIPConnection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.List;

public class BaseHTTPServer extends BaseServer implements IHTTPServer {

    public BaseHTTPServer(String sID, IModel model) {
        super(sID, model);
    }

    @Override
    public String getOMRType() {
        return "ServerComponent";
    }

    @Override
    public String getProductName() {
        return "Http Server";
    }

    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {

    }

    @Override
    protected void loadClientConnections(OMRAdapter omr) throws MdException, RemoteException {
        ServerComponent serverComponent = (ServerComponent) omr.acquireOMRObject(this);

        clearClientConnections();

        List sourceConnections = serverComponent.getSourceConnections();

        if (!sourceConnections.isEmpty()) {
            TCPIPConnection tcpipConnection = (TCPIPConnection) sourceConnections.get(0);
            // A new HTTP connection object is created under the stored connection's FQID, so the
            // loaded connection carries the proxy field.
            IHTTPTCPIPConnection httpConnection = this.getModel()
                            .getObjectFactory().createHTTPTCPIPConnection(tcpipConnection.getFQID());

            // Populated and then loaded, in that order, so the object's properties come from the
            // repository before it is added.
            omr.populateFor(httpConnection);
            httpConnection.loadFromOMR(omr);

            addClientConnection(httpConnection);
        }
    }

    /**
     * A missing connection and a connection of another type are both rejected with the same error.
     */
    @Override
    public String getServerOptions(boolean encodePassword, String fileName)
                    throws BadServerDefinitionException {

        IHTTPTCPIPConnection httpTcpipConnection = null;

        IConnection connection = this.getConnection();
        if (null != connection && connection instanceof IHTTPTCPIPConnection) {
            httpTcpipConnection = (IHTTPTCPIPConnection) connection;
        } else {
            throw new BadServerDefinitionException(MessageFormat.format(RB
                            .getStringResource("BaseServer.NoClientConnection.msg.txt"), new String[] {
                            this.getName()
                    }));
        }

        StringBuffer httpOptions = new StringBuffer();
        String durl = "", quote = "";

        httpOptions.append("'"); // opening quote
        durl = httpTcpipConnection.getApplicationProtocol() + "://";
        durl += httpTcpipConnection.getHostName();

        int port = httpTcpipConnection.getPort();
        if (port > -1) {
            durl += ":" + port;
        }
        // A separator is inserted only when the file name has no leading slash or backslash, so
        // "/a.csv" does not get a doubled slash.
        if (!fileName.startsWith("/") && !fileName.startsWith("\\")) { // no starting '/'
            durl += "/";
        }
        durl += fileName;
        httpOptions.append(durl);

        quote = "' ";

        // closing quote
        httpOptions.append(quote + "URL ");

        boolean isProxyServer = false;

        // add proxy
        String httpServerProxyUrl = httpTcpipConnection.getHTTPServerProxy();
        // When a proxy is set, proxy='...' follows the URL keyword; a null or empty value means no
        // proxy option.
        if (null == httpServerProxyUrl || httpServerProxyUrl.length() <= 0)
            httpOptions.append(""); // well, no proxy
        else {
            httpOptions.append(" proxy='" + httpServerProxyUrl + "'");
            isProxyServer = true;
        }

        // passwords are not encoded when a proxy is used
        encodePassword = !isProxyServer ? encodePassword : false;
        // With a proxy, credentials are requested unencoded whatever flag the caller passed.
        String uidPwd = httpTcpipConnection.getUserIdPasswordString(encodePassword);

        // add user id and password
        httpOptions.append(uidPwd);

        return httpOptions.toString();
    }
}
