package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;

import java.util.List;

/**
 * Represents a basic model for SAS application server connections. Application server connection models provide a single point for representing the connection options
 * information commonly shared by all connection definitions.
 */
public interface IConnection extends IPersistableObject {
    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     */
    public static final String USERID_CHANGED = "IConnection:UserIDChanged";
    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     */
    public static final String PASSWORD_CHANGED = "IConnection:PasswordChanged";
    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     * 
     */
    public static final String APPLICATION_PROTOCOL_CHANGED = "IConnection:ApplicationProtocolChanged";

    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     * 
     */
    public static final String AUTHENTICATION_TYPE_CHANGED = "IConnection:AuthenticationTypeChanged";

    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     * 
     */
    public static final String COMMUNICATION_PROTOCOL_CHANGED = "IConnection:CommunicationProtocolChanged";

    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     * 
     */
    public static final String PORT_CHANGED = "IConnection:PortChanged";

    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     * 
     */
    public static final String HOSTNAME_CHANGED = "IConnection:HostNameChanged";
    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     */
    public static final String SERVICE_CHANGED = "IConnection:ServiceChanged";

    /**
     * Returns the application protocol associated with the connection.
     * 
     * @return the application protocol associated with the connection.
     */
    String getApplicationProtocol();

    /**
     * Returns the authentication type associated with the connection.
     * 
     * @return the authentication type associated with the connection.
     */
    String getAuthenticationType();

    /**
     * Returns the communication protocol associated with the connection.
     * 
     * @return the communication protocol associated with the connection.
     */
    String getCommunicationProtocol();

    /**
     * Returns the user ID specified for the connection.
     * 
     * @return the user ID specified for the connection.
     */
    public String getUserid();

    /**
     * Returns the password in plain form. getEncodedPassword returns the encoded form of the same
     * value.
     */
    public String getPassword();

    /**
     * Returns the encoded password specified for the connection.
     * 
     * @return the encoded password specified for the connection.
     */
    public String getEncodedPassword();

    /**
     * Returns the port of the connection. The base implementation returns -1 when no port has been
     * set, so check for that before using it as a real port number.
     */
    public int getPort();

    /**
     * Returns the host name or IP address of the connection.
     */
    public String getHostName();

    /**
     * Returns the service of the connection.
     */
    public String getService();

    /**
     * Returns the server that owns this connection.
     * 
     * @return the server that owns this connection.
     */
    public IServer getServer();

    /**
     * Returns the user/password option string for this connection, using the default "user" and "pass" labels.
     * 
     * @param useAuthDomain
     *            - whether or not to use AuthDomain
     * @param encoded
     *            - whether or not to use encoded passwords
     * 
     * @return the user/password string for a server
     */
    public String getUserIdPasswordString(boolean useAuthDomain, boolean encoded);

    /**
     * Returns the user/password option string for this connection.
     * 
     * @param useAuthDomain
     *            - whether or not to use AuthDomain
     * @param encoded
     *            - whether or not to use encoded passwords
     * @param userStringOption
     *            - the user string
     * @param passwordStringOption
     *            - the password string
     * 
     * @return the user/password string for a server
     */
    public String getUserIdPasswordString(boolean useAuthDomain, boolean encoded, String userStringOption, String passwordStringOption);

    /**
     * Sets the server that owns this connection.
     * 
     * @param server
     *            the owning server.
     */
    public void setServer(IServer server);

    /**
     * Returns a list of IProperty options objects defined in the metadata connection options list.
     * 
     * @return a list of IProperty options objects defined in the metadata connection options list.
     */
    public List getOptionsList();

    /**
     * Returns an array of IProperty options objects defined in the metadata.
     * 
     * @return an array of IProperty options objects defined in the metadata.
     */
    public IProperty[] getOptions();

    /**
     * Returns the option property with the given name.
     * 
     * @param optionName
     *            the name of the option property to return.
     * 
     * @return the option property named by optionName, or null if there is none.
     */
    public IProperty getProperty(String optionName);

    /**
     * In the base implementation, setting a different value records an undo edit and fires
     * APPLICATION_PROTOCOL_CHANGED. Setting the current value does nothing.
     */
    public void setApplicationProtocol(String protocol);

    /**
     * In the base implementation, setting a different value records an undo edit and fires
     * AUTHENTICATION_TYPE_CHANGED. Setting the current value does nothing.
     */
    public void setAuthenticationType(String authType);

    /**
     * In the base implementation, setting a different value records an undo edit and fires
     * COMMUNICATION_PROTOCOL_CHANGED. Setting the current value does nothing.
     */
    public void setCommunicationProtocol(String protocol);

    /**
     * Returns the first property named propertyName in the named property set. Returns null when
     * the set is unknown or holds no property of that name.
     */
    public IProperty findPropertyInPropertySet(String propertySetName, String propertyName);

    /**
     * Returns the properties of the named property set. Returns null, not an empty array, when no
     * set of that name was loaded.
     */
    public IProperty[] getPropertiesInPropertySet(String propertySetName);

    /**
     * Returns the authentication domain name, or null when none was loaded.
     * getUserIdPasswordString writes this instead of the user and password when useAuthDomain is
     * true.
     */
    public String getAuthDomain();
}
