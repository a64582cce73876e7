package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;

import java.util.List;

/**
 * A metadata server definition: identity, version, vendor, connections, grid and workload
 * children, and the parent links used during code generation.
 */
public interface IServer extends IPersistableObject
{
    /**
     * Class identifiers kept as fixed GUID strings. CONNECT_CLSID is lower case and the other two
     * are upper case, so any comparison against them must account for letter case.
     */
    public static final String CONNECT_CLSID                = "028e4060-d545-11d5-880d-aa0004006d06";
    public static final String WORKSPACE_CLSID              = "440196D4-90F0-11D0-9F41-00A024BB830C";
    /**
     * The CLSID used as the UUID for the ServiceType=Grid.
     */
    public static final String GRID_CLSID                   = "D7E796B4-654C-4ab3-B690-657EE79309FB";

    /**
     * Child server components of this server.
     */
    public IServer[] getSubComponents();

    public String getOMRType();

    public String getClassIdentifier();

    /**
     * Major and minor version numbers are kept as separate integers.
     */
    public int getMajor();

    public int getMinor();

    public String getProductName();

    public String getSoftwareVersion();

    public String getVendor();

    public String getInstallationLocation();

    public boolean isLicensed();

    public String getPlatform();

    /**
     * Returns one of the literals defined in ISoftwareVersion. Currently these are
     * FOUNDATION, PROFESSIONAL, START, UNKNOWN, and 
     * PEA (for Portfolio Evaluation Analysis), which we use only in CMOD.
     * 
     * @return one of the literals defined in ISoftwareVersion.
     */
    public String getServiceType();
    
    /**
     * Stores one of the legal values in this class.
     * 
     * @param newType a legal ServiceType value. Otherwise throws IllegalArgumentException.
     */
    public void setServiceType(String newType);

    public String getProductIdentifier();

    public String getSpecVendor();

    /**
     * The logical server of the grid this server belongs to.
     */
    public IServer getGridLogicalServer();

    public String getSpecVersion();

    public String getVendorIdentifier();

    /**
     * getClientConnections returns every connection. getConnection returns a single one, and
     * getConnectClient returns the same kind of result typed as a client connection.
     */
    public IConnection[] getClientConnections();

    public IConnection getConnection();

    public ISASClientConnection getConnectClient();

    /**
     * Gets the workspace services options. The options at this point are haphazardly assigned.
     * Consult with QA, GQR or PMR documents to determine what is meaningful.
     * @return option set that should be passed to all Workspace Services batching.
     */
    public String getServerOptions(boolean bGeneratingTransform) throws BadServerDefinitionException;

    /**
     * Gets the workspace services options. The options at this point are haphazardly assigned.
     * Consult with QA, GQR or PMR documents to determine what is meaningful.
     * @param transformName the name of the etl-transform attribute necessary for lineage
     * @return option set that should be passed to all Workspace Services batching.
     */
    public String getServerOptions(boolean bGeneratingTransform, String transformName)
            throws BadServerDefinitionException;

    /**
     * Workload list of this server. For a grid's child servers use getGridWorkloads, which returns
     * an empty list rather than null for a server that is not a grid.
     */
    public List getWorkloadList();
    
    /**
     * If this Server is a Grid, then this method will return list of the child servers.
     * @return List of IServer objects, or an empty list if the Server is not a Grid.
     */
    public List getGridWorkloads();
    
    /**
     * Get the host on which this server resides
     * @return a String representation of the host or null of the host cannot be determined.
     */
    public String getHost();

    /**
     * Every IServer has a logical parent, useful for broader context.  i.e. a main workspace
     * will have a logical server parent, where a Workload Server broker will have the
     * generation join server as its parent.
     * @return the server parent.
     */
    public IServer getServerParent();

    /**
     * This method will also be implemented in a non-interface method for batch servers to
     * allow the higher level application to establish the link.  It is essential that the
     * IServer objects referenced by this method exist as part of the model and not stand-
     * alone objects.
     */
    public void setServerParent(IServer parent);
    
    /**
     * Get the parent Server object that is the logical Server for a Workload Server.
     * @return if the Server is a Workload Server, its parent Physical Server. Otherwise, just (this).
     */
    public IServer getServerContext();
    
    /**
     * Set the parent of a Physical Server. This is used by the SPDE model, which reassigns 
     * parent-child relationships.
     */
    public void setServerContext(IServer newServer);

    /**
     * The setters below change identity and version fields individually. No single call keeps them
     * consistent with each other.
     */
    public void setOMRType(String omrType);

    public void setProductName(String productName);

    public void setClassIdentifier(String classIdentifier);

    public void setVendor(String vendor);

    /**
     * Appends a connection to the list returned by getClientConnections.
     */
    public void addClientConnection(IConnection connection);

    public void setSoftwareVersion(String softwareVersion);

    public void setMajor(int i);

    public void setMinor(int i);

    /**
     * assemble a userid/password string for the requesting connection or server
     * e.g. userid:encoded_password, if the connection has credentials to be used
     */
    public String getUserIdPasswordString(String softwareVersion, String elementURI)
            throws BadServerDefinitionException;
    
    

}
