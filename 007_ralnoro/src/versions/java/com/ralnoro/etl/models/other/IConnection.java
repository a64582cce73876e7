package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;

import java.util.List;

/**
 * A server connection: protocols, authentication type, host, port, service, credentials and named
 * properties, with change-event names for each editable field.
 */
public interface IConnection extends IPersistableObject
{
    /**
     * Change-event identifiers, one per connection property. Each value is prefixed with
     * "IConnection:" so it stays distinct from other models' event names.
     */
    String USERID_CHANGED                   = "IConnection:UserIDChanged";
    String PASSWORD_CHANGED                 = "IConnection:PasswordChanged";
    String APPLICATION_PROTOCOL_CHANGED     = "IConnection:ApplicationProtocolChanged";
    String AUTHENTICATION_TYPE_CHANGED      = "IConnection:AuthenticationTypeChanged";
    String COMMUNICATION_PROTOCOL_CHANGED   = "IConnection:CommunicationProtocolChanged";
    String PORT_CHANGED                     = "IConnection:PortChanged";
    String HOSTNAME_CHANGED                 = "IConnection:HostNameChanged";
    String SERVICE_CHANGED                  = "IConnection:ServiceChanged";

    public String getApplicationProtocol();
    public String getAuthenticationType();
    public String getCommunicationProtocol();
    public String getUserid();
    public String getPassword();
    public String getEncodedPassword();
    public int getPort();
    public String getHostName();
    public String getService();

    public IServer getServer();
    /**
     * Builds the credential string for this connection; bEncodePWD chooses whether the password
     * part is encoded.
     */
    public String getUserIdPasswordString(boolean bEncodePWD);
    /**
     * Same as the two-argument form, but with an explicit cipher name and key for the encoding.
     */
    public String getUserIdPasswordString(boolean bEncodePWD, String cipherName, String key);

    /**
     * this used primarily as part of the generation process to set the parent server.  this allows
     * the parent server for a credential object to be found in populateGenerationInfo()
     */
    public void setServer(IServer newParent);

    /**
     * this used primarily as part of the generation process to return the entire set of options
     * defined for this connection.  this allows the complete options list for a server to be found
     * in the product specific classes, where only specific options are normally used.
     */
    public List getOptionsList();

    /**
     * this used primarily as part of the generation process to return the entire set of options
     * defined for this connection.  this allows the complete options list for a server to be found
     * in the product specific classes, where only specific options are normally used.
     */
    public IProperty[] getOptions();

    /**
     * Looks up a single connection property by name.
     */
    public IProperty getProperty(String name);

    /**
     * Setters exist only for the three fields below; the other getters have no matching setter on
     * this interface.
     */
    public void setApplicationProtocol(String protocol);
    public void setAuthenticationType(String authenticationType);
    public void setCommunicationProtocol(String communicationProtocol);


    /**
     * Looks up propName only within the property set named setName, not across all properties.
     */
    public IProperty findPropertyInPropertySet(String setName, String propName);

    /**
     * Get the properties in a property set.
     * @param setName The name of the property set.
     * @return The array of property items.  If the property set is empty or does not exist,
     * then an empty array is returned.
     */
    public IProperty[] getPropertiesInPropertySet(String setName);
}
