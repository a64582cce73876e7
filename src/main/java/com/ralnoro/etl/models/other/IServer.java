package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;

import java.util.List;

/**
 * Defines a server component and its sub-components.
 */
public interface IServer extends IPersistableObject {
    /**
     * Defines the class ID of the connect server component.
     */
    static final String CONNECT_CLSID = "028e4060-d545-11d5-880d-aa0004006d06";
    /**
     * Defines the class ID of a workspace server component.
     */
    static final String WORKSPACE_CLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
    /**
     * Defines the class ID of the grid server component.
     */
    static final String GRID_CLSID = "D7E796B4-654C-4ab3-B690-657EE79309FB";

    /**
     * Returns the server components nested under this one.
     */
    public IServer[] getSubComponents();

    /**
     * Returns the type of OMR object described by this IServer model.
     * 
     * @return the OMR base class type describing this server component.
     */
    public String getOMRType();

    public String getClassIdentifier();

    public int getMajor();

    public int getMinor();

    public String getProductName();

    public String getSoftwareVersion();

    public String getVendor();

    public String getInstallationLocation();

    public boolean isLicensed();

    public String getPlatform();

    public String getServiceType();

    public void setServiceType(String newServiceType);

    public String getProductIdentifier();

    public String getSpecVendor();

    /**
     * Returns the grid logical server tied to this component.
     */
    public IServer getGridLogicalServer();

    public String getSpecVersion();

    public String getVendorIdentifier();

    /**
     * Returns the client connections used to connect clients to this server component.
     * 
     * @return the client connections of this server component.
     */
    public IConnection[] getClientConnections();

    /**
     * Returns the client connection used to connect clients to this server component.
     * 
     * @return the client connection of this server component.
     */
    public IConnection getConnection();

    /**
     * Returns the SAS client connection used to reach this server, as opposed to the generic
     * getConnection.
     */
    public ISASClientConnection getConnectClient();

    /**
     * Returns the option string for this server. Throws BadServerDefinitionException when the
     * definition cannot produce options, for example when it has no client connection.
     */
    public String getServerOptions(boolean useAuthDomain, boolean encodePasswords) throws BadServerDefinitionException;

    public String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String filename) throws BadServerDefinitionException;

    /**
     * When includeEngine is false, the engine name is left off the front and only the options that
     * follow it are returned.
     */
    public String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String filename, boolean includeEngine) throws BadServerDefinitionException;

    public List getWorkloadList();

    public List getGridWorkloads();

    public String getHost();

    public void setServerParent(IServer serverParent);

    public IServer getServerParent();

    public IServer getServerContext();

    public void setServerContext(IServer serverParent);

    public void setOMRType(String type);

    public void setProductName(String productName);

    public void setClassIdentifier(String classID);

    public void setVendor(String vendor);

    /**
     * Adds a client connection to the server object.
     * 
     * @param c
     *            the client connection object to add to the server object.
     */
    public void addClientConnection(IConnection c);

    public void setSoftwareVersion(String version);

    public void setMajor(int major);

    public void setMinor(int minor);

    /**
     * Builds the user/password or AuthDomain option string using the given option labels.
     */
    public String getUserIdPasswordString(boolean useAuthDomain, String userStringOption, String passwordStringOption) throws BadServerDefinitionException;
}
