package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * This interface represents a Connection model.
 *
 */
public interface IConnection extends IPersistableObject
  {
  /**
   * Property names sent with model-changed events. BaseConnection fires each one only after the
   * matching value has really changed; a setter called with an equal value fires nothing.
   */
  public static final String USERID_CHANGED               = "IConnection:UserIDChanged";
  public static final String PASSWORD_CHANGED            = "IConnection:PasswordChanged";
  public static final String APPLICATION_PROTOCOL_CHANGED = "IConnection:ApplicationProtocolChanged";
  public static final String AUTHENTICATION_TYPE_CHANGED  = "IConnection:AuthenticationTypeChanged";
  public static final String COMMUNICATION_PROTOCOL_CHANGED  = "IConnection:CommunicationProtocolChanged";
  public static final String PORT_CHANGED                 = "IConnection:PortChanged";
  public static final String HOSTNAME_CHANGED             = "IConnection:HostNameChanged";
  /**
   * The event carries no new value, so a listener has to read it back through the matching getter.
   */
  public static final String SERVICE_CHANGED             = "IConnection:ServiceChanged";
  
  /**
    * Returns the Application Protocol
    * @return the Application Protocol.
    */
  String getApplicationProtocol();
  
  /**
    * Returns the Authentication Type
    * @return the Authentication Type.
    */
  String getAuthenticationType();
  
  /**
    * Returns the Communication Protocol (TCP, etc)
    * @return the Communication Protocol.
    */
  String getCommunicationProtocol();
  
  /**
    * Returns the UserId
    * @return the UserId.
    */
  String getUserid();
  
  /**
    * Returns the Password
    * @return the Password.
    */
  String getPassword();
  
  /**
    * Returns the Encoded Password
    * @return the Encoded Password.
    */
  String getEncodedPassword();
  
  /**
    * Returns the Port of the Server to connect on.
    * @return the port of the server.
    */
  int getPort();
  
  /**
    * Returns the hostname or ip address of the Server.
    * @return the hostname or ip address of the server.
    */
  String getHostName();
  
  /**
    * Returns the service of the Server.
    * @return the service of the server.
    */
  String getService();
  
  /**
    * This method will return the User Id and Password String to be used
    * for logging in.
    * @param encodePasswords true if the password should be encoded.
    * @return the String to log in with.
    */
  String getUserIdPasswordString(boolean encodePasswords);
  
  /**
    * Sets the Server of this Connection
    * @param arg_objServer Sets the Server of this connection
    */
  void setServer(IServer arg_objServer);
  }
