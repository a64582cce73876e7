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

public class BaseHTTPServer extends BaseServer implements IHTTPServer
{
   public BaseHTTPServer(String sID, IModel model)
   {
      super(sID, model);
   }

   /**
    * Returns the string name of the metadata object type that this class models.
    */
   public String getOMRType()
   {
      return "ServerComponent"; //$NON-NLS-1$
   }

   /**
    * Returns the product name.
    */
   public String getProductName()
   {
      return "Http Server"; //$NON-NLS-1$
   }

   /**
    * A server is not saved to OMR from here; this does nothing.
    */
   public void saveToOMR(OMRAdapter omrAdapter) throws MdException, RemoteException
   {
   }

   /**
    * Loads the client connections associated to this server definition. The list needs to be
    * cleared of any existing connections first.
    */
   protected void loadClientConnections(OMRAdapter oa) throws MdException, RemoteException
   {
      // Existing connections are cleared only after the metadata object is acquired, so a failed
      // lookup leaves the current list as it was.
      ServerComponent mdoSC = (ServerComponent) oa.acquireOMRObject(this);
      clearClientConnections();

      // load the client connection
      List sourceConnections = mdoSC.getSourceConnections();
      // Only the first source connection is loaded and the rest are ignored, so this adds at most
      // one client connection.
      if (!sourceConnections.isEmpty())
      {
         TCPIPConnection comp = (TCPIPConnection) sourceConnections.get(0);
         IHTTPTCPIPConnection connection = getModel().getObjectFactory()
               .createHTTPTCPIPConnection(comp.getFQID());
         oa.populateFor(connection);
         connection.loadFromOMR(oa);
         addClientConnection(connection);
      }
   }

   public String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String filename)
         throws BadServerDefinitionException
   {
      return getServerOptions(useAuthDomain, encodePasswords, filename, true);
   }

   public String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String filename,
         boolean includeEngine) throws BadServerDefinitionException
   {
      IConnection conns = getConnection();
      // No URL can be built without an HTTP connection, so this fails and the message names this
      // server.
      if (conns == null || !(conns instanceof IHTTPTCPIPConnection))
         throw new BadServerDefinitionException(MessageFormat.format(
               RB.getStringResource("BaseServer.NoClientConnection.msg.txt"), //$NON-NLS-1$
               new String[] { getName() }));

      IHTTPTCPIPConnection connection = (IHTTPTCPIPConnection) conns;
      StringBuffer httpOptions = new StringBuffer();

      if (includeEngine)
      {
         // filename
         httpOptions.append("'"); //$NON-NLS-1$
         httpOptions.append(connection.getApplicationProtocol()).append("://"); //$NON-NLS-1$
         httpOptions.append(connection.getHostName());
         int port = connection.getPort();
         // A negative port is not written, so the URL uses the protocol's default port.
         if (port > -1)
            httpOptions.append(":").append(port); //$NON-NLS-1$

         // check for a slash already present on the path
         if (!(filename.startsWith("/") || filename.startsWith("\\"))) //$NON-NLS-1$ //$NON-NLS-2$
            httpOptions.append("/"); //$NON-NLS-1$
         httpOptions.append(filename).append("' URL "); //$NON-NLS-1$
      }

      // proxy
      String serverProxy = connection.getHTTPServerProxy();
      // When a proxy is set, credentials are always passed unencoded, whatever encodePasswords
      // says.
      boolean isProxy = false;
      if (serverProxy != null && serverProxy.length() > 0)
      {
         httpOptions.append(" proxy='").append(serverProxy) //$NON-NLS-1$
               .append("'"); //$NON-NLS-1$
         isProxy = true;
      }

      // connection's user ID and password
      httpOptions.append(connection.getUserIdPasswordString(useAuthDomain, //
            isProxy ? false : encodePasswords));

      return httpOptions.toString();
   }

   /**
    * returns the access method nickname
    */
   public String getAccessMethodNickName()
   {
      return "URL"; //$NON-NLS-1$
   }

   /**
    * returns the file path for the http servers
    */
   public String getAccessMethodFilePath(String fileName) throws BadServerDefinitionException
   {
      IConnection conns = getConnection();
      if (conns == null || !(conns instanceof IHTTPTCPIPConnection))
         throw new BadServerDefinitionException(MessageFormat.format(
               RB.getStringResource("BaseServer.NoClientConnection.msg.txt"), //$NON-NLS-1$
               new String[] { getName() }));

      IHTTPTCPIPConnection connection = (IHTTPTCPIPConnection) conns;
      StringBuffer httpOptions = new StringBuffer();

      // filename (bare: the caller quotes it; an opening quote alone left the URL unclosed)
      // This follows the same URL rules as getServerOptions, but with no URL keyword and no proxy
      // or credential options.
      httpOptions.append(connection.getApplicationProtocol()).append("://"); //$NON-NLS-1$
      httpOptions.append(connection.getHostName());
      int port = connection.getPort();
      if (port > -1)
         httpOptions.append(":").append(port); //$NON-NLS-1$

      // check for a slash already present on the path
      if (!(fileName.startsWith("/") || fileName.startsWith("\\"))) //$NON-NLS-1$ //$NON-NLS-2$
         httpOptions.append("/"); //$NON-NLS-1$
      httpOptions.append(fileName);

      return httpOptions.toString();
   }

   /**
    * returns the directory listing option
    */
   public String getDirectoryListingOption()
   {
      // This access method has no directory listing option, so callers get null.
      return null;
   }
}
