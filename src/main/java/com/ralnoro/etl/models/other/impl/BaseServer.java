package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IConnection;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.Connection;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServiceType;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All base class methods in this interface represent physical server metadata
 * such as SAS Connect Server and Logical Server.
 */
public class BaseServer extends AbstractPersistableObject implements IServer {

    // The constant used to hold the name of the workload property.
    private static final String WORKLOAD_PROPERTY_NAME = "Workload";

    // Product name.
    private String m_productName;

    // Class identifier.
    private String m_classIdentifier;

    // Major version.
    private int m_major;

    // Minor version.
    private int m_minor;

    // Software version.
    private String m_softwareVersion;

    // Vendor.
    private String m_vendor;

    // The OMR type.
    private String m_omrType;

    // Installation location.
    private String m_installationLocation;

    // licensed flag.
    private boolean m_bisLicensed;

    // Platform.
    private String m_platform;

    // Product identifier.
    private String m_productIdentifier;

    // Specification vendor.
    private String m_specVendor;

    // Specification version.
    private String m_specVersion;

    // Vendor identifier.
    private String m_vendorIdentifier;

    // Child sub-servers.
    private List m_subComponents = new ArrayList();

    // Client connections.
    private List m_clientConnections = new ArrayList();

    // List of all workloads associated with this server.
    private List m_workloads = new ArrayList();

    // Server parent.
    private IServer m_serverParent;

    // Server root.
    private IServer m_serverContext;

    /**
     * This starts as "" and setServiceType rejects null, so getServiceType never returns null.
     */
    private String m_sServiceType = "";

    /**
     * The constructor that sets the identifier and metadata model.
     * @param sID A unique identifier for this metadata object.
     * @param model The metadata model for this object.
     */
    public BaseServer(String sID, IModel model) {
        super(sID, model);
    }

    /**
     * Returns the type of service.
     * 
     * @return the type of service.
     */
    public String getServiceType() {
        return m_sServiceType;
    }

    /**
     * Sets the type of service.
     * 
     * @param serviceType the new service type value.
     * @throws IllegalArgumentException - if serviceType is null.
     * @see #getServiceType
     */
    public void setServiceType(String serviceType) {
        // Null is refused so that the non-null rule for the service type holds.
        if (serviceType == null) {
            throw new IllegalArgumentException("null is not valid for service type");
        }
        // Setting an equal value changes nothing.
        if (m_sServiceType.equals(serviceType)) {
            return;
        }
        m_sServiceType = serviceType;
        setChanged(true);
    }



    /**
     * Loads the server attributes, sub-components, workloads and client
     * connections from the metadata server.
     * 
     * @param omr The OMR adapter for interacting with the metadata repository.
     * @exception com.ralnoro.metadata.remote.MdException When the metadata object
     *                could not be loaded from the metadata server.
     */
    public void loadFromOMR(OMRAdapter omr) throws com.ralnoro.metadata.remote.MdException,
            java.rmi.RemoteException {
        super.loadFromOMR(omr);

        // The repository object must be a DeployedComponent. Every attribute below is read from
        // it, overwriting whatever was set in memory.
        DeployedComponent mdoSC = (DeployedComponent) omr.acquireOMRObject(this);

        // Remember the object's OMR type.
        m_omrType = mdoSC.getCMetadataType();
        
        m_classIdentifier = mdoSC.getClassIdentifier();
        m_installationLocation = mdoSC.getInstallationLocation();
        // The repository keeps the licensed flag as an int. Only 1 counts as licensed; saveToOMR
        // writes it back as 1 or 0.
        m_bisLicensed = mdoSC.getIsLicensed() == 1;
        m_major = mdoSC.getMajor();
        m_minor = mdoSC.getMinor();
        m_platform = mdoSC.getPlatform();
        m_productIdentifier = mdoSC.getProductIdentifier();
        m_productName = mdoSC.getProductName();
        m_softwareVersion = mdoSC.getSoftwareVersion();
        m_specVendor = mdoSC.getSpecVendor();
        m_specVersion = mdoSC.getSpecVersion();
        m_vendor = mdoSC.getVendor();
        m_vendorIdentifier = mdoSC.getVendorIdentifier();
        m_omrType = mdoSC.getCMetadataType();

        // Only the first service type is kept. An empty list resets the value to "", so a service
        // type from an earlier load does not survive a reload.
        List sT = mdoSC.getServiceTypes();
        if (!sT.isEmpty()) {
            setServiceType(((ServiceType) sT.get(0)).getName());
        } else {
            setServiceType("");
        }


        // Clear out the sub-components before loading.
        m_subComponents.clear();
        List usingComponents = mdoSC.getUsingComponents();
        for (int i = 0, size = usingComponents.size(); i < size; i++) {
            DeployedComponent comp = (DeployedComponent) usingComponents.get(i);
            // Only ServerComponent entries become sub-components. Other deployed components in the
            // using list are skipped.
            if (comp instanceof ServerComponent) {
                // Get the child server object from the model's registry.
                IServer obj = (IServer) this.getModel().getObject(comp.getFQID());
                // If the child is not in the registry.
                if (obj == null) {
                    // Create the child server object itself
                    obj = (IServer) this.getModel().getObjectFactory()
                            .createObjectFromOMRObject(comp);
                    // The child is attached before it loads. Its parent and context are then
                    // already set when its own loadFromOMR adds grandchildren, so they inherit the
                    // same context. Loading first would hand them a null context.
                    addSubComponent(obj);
                    obj.loadFromOMR(omr);
                }
                else {
                    // A child found in the registry is attached but not reloaded; its current
                    // state is kept as it is.
                    addSubComponent(obj);
                }
            }
        }
        
        m_workloads.clear();
        // The workload property holds names separated by single spaces.
        String workloadValue = loadPropertyFromOMR(omr, mdoSC, "", WORKLOAD_PROPERTY_NAME, "", 1);
        // Repeated or leading spaces give empty tokens; for example "A  B" splits to "A", "", "B".
        // An empty value splits to a single "".
        String[] workloads = workloadValue.split(" ");
        for (int i = 0; i < workloads.length; i++) {
            // Empty tokens are dropped, so "A  B" yields the list [A, B] and an empty value yields
            // an empty list.
            if (workloads[i] != null && workloads[i].length() > 0) {
                m_workloads.add(workloads[i]);
            }
        }


        // Connections are loaded last. loadClientConnections fetches the repository object again
        // and clears the list before filling it.
        loadClientConnections(omr);

        // Now we are in sync with the datastore.
        setChanged(false);
    }

    /**
     * Add object as the sub-component for this server.
     * 
     * @param subComponent IServer object to be added as a sub-component.
     * 
     */
    public void addSubComponent(IServer subComponent) {

        // Check to see if the sub-component being added is already present.
        if (m_subComponents.contains(subComponent)) {
            // Adding a duplicate is a no-op. The existing child's parent and context are not
            // reassigned.
            return;
        }

        // Add the passed-in subComponent.
        m_subComponents.add(subComponent);

        // The child gets a back-reference to this server as its parent.
        subComponent.setServerParent(this);

        // Set the context server to the subComponent.
        subComponent.setServerContext(getServerContext());

    }

    /**
     * Get the top level model in the hierarchy - logical server context.
     * 
     * @return server top level model in the hierarchy - logical server context.
     */
    public IServer getServerContext() {

        // A server whose type is ServerContext is its own context. getOMRType reports
        // ServerContext when no type is set, so an unloaded server also returns itself.
        if ("ServerContext".equals(getOMRType())) {
            return this;
        }

        return m_serverContext;
    }

    /**
     * Set the top level model in the hierarchy - logical server context.
     * 
     * @param serverContext top level model in the hierarchy - logical server
     *            context.
     */
    public void setServerContext(IServer serverContext) {

        // Assigning the same instance again is a no-op.
        if (m_serverContext == serverContext) {
            return;
        }

        m_serverContext = serverContext;
    }

    /**
     * Get the parent server.
     * 
     * @return parent server. Can be null if this is a base server.
     */
    public IServer getServerParent() {
        return m_serverParent;
    }

    /**
     * Set the parent server.
     * 
     * @param serverParent parent server. Can be null.
     */
    public void setServerParent(IServer serverParent) {

        // Assigning the same instance again is a no-op.
        if (m_serverParent == serverParent) {
            return;
        }

        m_serverParent = serverParent;
    }

    /**
     * Add object as the client connection to this server.
     * 
     * @param clientConnection - the object to be added as a client connection.
     */
    public void addClientConnection(IConnection clientConnection) {

        // Check to see if the connection being added is already present.
        if (m_clientConnections.contains(clientConnection)) {
            return;
        }

        // The connection is pointed at this server before it is listed.
        clientConnection.setServer(this);

        // Add the passed-in connectObject.
        m_clientConnections.add(clientConnection);

    }

    /**
     * Removes all client connections.
     */
    public void clearClientConnections() {
        // Only the local list is cleared. The repository association is rebuilt the next time the
        // server is saved.
        m_clientConnections.clear();
    }

    /**
     * Loads the client connection(s) from the metadata server.
     */
    protected void loadClientConnections(OMRAdapter omr) throws MdException,
            java.rmi.RemoteException {

        // The repository object is acquired again, so this method can run apart from loadFromOMR.
        DeployedComponent mdoSC = (DeployedComponent) omr.acquireOMRObject(this);

        // Clear out the connections client before loading.
        clearClientConnections();

        List sourceConnections = mdoSC.getSourceConnections();
        for (int i = 0, scSize = sourceConnections.size(); i < scSize; i++) {
            Connection comp = (Connection) sourceConnections.get(i);
            // Each repository connection is mapped to its model object, then added through
            // addClientConnection, which skips duplicates.
            addClientConnection((IConnection) omr.acquireObject(comp));
        }
    }

    /*
     * Return either the logical server component or null if none exists. The
     * connect logical server has an identifier of
     * "028e4060-d545-11d5-880d-aa0004006d06".
     */
    protected IServer getConnectLogicalServer() {
        // Only a ServerContext searches its children. The first child with this class identifier
        // wins.
        if (m_omrType.equals("ServerContext")) {
            IServer[] subs = getSubComponents();
            for (int i = 0; i < subs.length; i++) {
                if ("028e4060-d545-11d5-880d-aa0004006d06".equals(subs[i].getClassIdentifier())) {
                    return subs[i];
                }
            }
        }
        return null;
    }

    /**
     * Given a server context, it gets the connect server component of the
     * connect logical server, or the connect logical server itself if it has
     * no such component, or null if there is no connect logical server. If
     * this is not a server context, this server is returned.
     *  
     */
    protected IServer getConnectServerComponent() {
        // A non-context server returns itself. A context returns null when no matching child
        // exists.
        IServer ls = this;

        // If we are a server context, add since we may have a connect
        // component.
        if ("ServerContext".equals(m_omrType)) {

            // Add the connect logical server object and it server
            // component if it exists.
            ls = getConnectLogicalServer();
            // The child's own sub-components are searched only when the match is a LogicalServer.
            // Otherwise the match itself is returned.
            if (ls != null && "LogicalServer".equals(ls.getOMRType())) {
                // See if a child logical server is a connect server
                // component.
                IServer[] subs = ls.getSubComponents();
                for (int i = 0; i < subs.length; i++) {
                    // The same class identifier is matched one level down. The first match is
                    // returned in preference to its parent.
                    if ("028e4060-d545-11d5-880d-aa0004006d06".equals(subs[i].getClassIdentifier())) {
                        return subs[i];
                    }
                }
            }
        }
        return ls;
    }

    /*
     * This returns the Grid Logical Server from the context. If null, there is
     * no grid logical server.
     */
    public IServer getGridLogicalServer() {
        // If we are a server context, see if we have a Grid Logical Server
        // component.
        if ("ServerContext".equals(m_omrType)) {

            IServer[] subs = getSubComponents();
            for (int i = 0; i < subs.length; i++) {

                // The grid logical server is the first context child with this class identifier.
                if ("D7E796B4-654C-4ab3-B690-657EE79309FB".equals(subs[i].getClassIdentifier())) {
                    return subs[i];
                }
            }
        }
        return null;
    }

    /*
     * This returns the first server component from the grid logical server. If there is no grid
     * logical server or no server component inside the grid logical server, this methods
     * return null
     */
    protected IServer getGridServer() {
        IServer gridLogicalServer = getGridLogicalServer();
        if (gridLogicalServer != null) {
            IServer[] srvs = gridLogicalServer.getSubComponents();
            // Only the first server component of the grid logical server is used. Any others are
            // ignored.
            if (srvs.length > 0) {
                return srvs[0];
            }
        }

        return null;
    }

    /**
     * This returns the workloads associated to this server. It is assumed a workload is
     * associated to a server (logical server/server component) except if it is inside a Grid Logical
     * Server. In that case, only the workloads of the child server is a valid method to get the workload
     * @return list of String that represents the grid workloads defined for this server. An empty list is
     *  returned in case no grid workload is defined for this server
     */
    public List getWorkloadList()
    {
        // The list of grid workloads
       return m_workloads;
    }
    /**
     * This returns the grid workloads associated to this server. The workloads associated
     * to this server is the workloads of the child server if in grid mode or the workload
     * of this server if in classic mode.
     * @return list of String that represents the grid workloads defined for this server. An empty list is
     *  returned in case no grid workload is defined for this server
     */
    public List getGridWorkloads()
    {
        // The list of grid workloads
        List workloads = new ArrayList();

        // get the child server of the grid logical server
        IServer server = getGridServer();
        // With no grid server, a fresh empty list is returned. Otherwise the child's own list is
        // returned as it is.
        if (server != null) {
         // for grid server returned the workloads defined for this server
            workloads = server.getWorkloadList();
         }
        return workloads;

    }

    /**
     * Returns the first client connection associated with this server.
     * 
     * @return the connection associated with this server, or null if none.
     */
    public IConnection getConnection() {
        IConnection[] conns = getClientConnections();
        if (conns.length > 0) {
            // With several connections, the first in insertion order is used.
            return conns[0];
        }
        return null;
    }

    /**
     * This is a convenience method to return the connect client connection
     * if it exists. If not, null is returned.
     */
    public ISASClientConnection getConnectClient() {

        // See if connect logical server exists.
        IServer connLS = getConnectServerComponent();
        if (connLS != null) {
            // See if we have a client SAS connection.
            IConnection[] clients = connLS.getClientConnections();
            // Only the first connection is checked. If it is not an ISASClientConnection, the
            // result is null even when later ones are.
            if (clients.length > 0 && clients[0] instanceof ISASClientConnection) {
                return (ISASClientConnection) clients[0];
            }

        }

        return null;
    }

    /**
     * Returns the client connections associated with this server.
     * 
     * @return the client connections associated with this server.
     */
    public IConnection[] getClientConnections() {
        // The result is a new array, so changing it does not affect the stored list.
        return (IConnection[]) m_clientConnections.toArray(new IConnection[m_clientConnections
                .size()]);
    }

    /**
     * Stores the metadata object in the metadata server. If the metadata object
     * does not yet exist in the repository, it creates it.
     * 
     * @param omr The OMR adapter for interacting with the metadata repository.
     * @exception com.ralnoro.metadata.remote.MdException When the metadata object
     *                could not be loaded from the metadata server.
     * @see IModel#persistObject
     */
    public void saveToOMR(OMRAdapter omr) throws com.ralnoro.metadata.remote.MdException,
            java.rmi.RemoteException {
        // Nothing is written when the object is unchanged; this includes its client connections.
        if (!isChanged()) {
            return;
        }

        super.saveToOMR(omr);

        // The repository object is acquired by ID and type. The type comes from getOMRType, which
        // is "ServerContext" if none was set.
        DeployedComponent mdoSC = (DeployedComponent) omr.acquireOMRObject(getID(), getOMRType());
        mdoSC.setProductName(getProductName());
        mdoSC.setPlatform(getPlatform());
        mdoSC.setProductIdentifier(getProductIdentifier());
        mdoSC.setMajor(getMajor());
        mdoSC.setMinor(getMinor());
        mdoSC.setSoftwareVersion(getSoftwareVersion());
        mdoSC.setSpecVendor(getSpecVendor());
        mdoSC.setSpecVersion(getSpecVersion());
        mdoSC.setVendor(getVendor());
        mdoSC.setVendorIdentifier(getVendorIdentifier());
        mdoSC.setClassIdentifier(getClassIdentifier());
        mdoSC.setInstallationLocation(getInstallationLocation());
        mdoSC.setIsLicensed(isLicensed() ? 1 : 0);

        List sT = mdoSC.getServiceTypes();
        String serviceType = getServiceType();
        // An empty service type writes nothing. Any ServiceType already associated is left as it
        // is.
        if (serviceType.length() > 0) {
            ServiceType mdoST = null;
            if (!sT.isEmpty()) {
                mdoST = (ServiceType) sT.get(0);
            } else {
                // A new ServiceType is created only when none is associated yet. Otherwise only
                // the first one is renamed.
                mdoST = (ServiceType) omr.acquireOMRObject(createIDForNewObject(), "ServiceType");
                sT.add(mdoST);
            }
            mdoST.setName(serviceType);
        }

        // Store the connections for this server.
        saveClientConnections(omr);

        setChanged(false);
    }

    /**
     * Stores the client connection(s) in the metadata server.
     */
    protected void saveClientConnections(OMRAdapter omr) throws java.rmi.RemoteException,
            MdException {
        // Get the metadata object.
        DeployedComponent mdoSC = (DeployedComponent) omr.acquireOMRObject(this);

        // Remove all client connections before adding all.
        List sourceConnections = mdoSC.getSourceConnections();
        // The association list is rebuilt from the in-memory list. Connections removed in memory
        // are dropped from the repository association, and the order follows getClientConnections.
        sourceConnections.clear();

        IConnection[] connections = getClientConnections();
        for (int i = 0; i < connections.length; i++) {
            // Save the connection.
            connections[i].saveToOMR(omr);

            // Associate this with the SAS connect client.
            sourceConnections.add(omr.acquireOMRObject(connections[i]));

        }

    }

    public java.util.Map getOMRCheckOutTemplateMap() {
        return null;
    }

    /**
     * Returns the map of the session copy template information.
     * 
     * @return The map of session copy template information.
     * @see OMRAdapter
     */
    public java.util.Map getOMRCopyTemplateMap() {
        return null;
    }

    /**
     * Returns the map of the session export template information.
     * 
     * @return The map of session export template information.
     * @see OMRAdapter
     */
    public java.util.Map getOMRExportTemplateMap() {
        return null;
    }

    /**
     * Returns the map of the session load template information.
     * 
     * @return The map of session load template information.
     * @see OMRAdapter
     */
    public java.util.Map getOMRLoadTemplateMap() {
        // The associations are appended to any list the superclass already has for each type, so
        // its entries are kept.
        java.util.Map map = super.getOMRLoadTemplateMap();

        List lAssociations;

        //	ServerComponent load template
        if ((lAssociations = (List) map.get("ServerComponent")) == null) {
            map.put("ServerComponent", lAssociations = new ArrayList());
        }
        // Add load associations to load client connections and sub
        // components.
        lAssociations.add("SourceConnections");
        // These associations cover what loadFromOMR reads: source connections, using components
        // and the workload property.
        lAssociations.add("UsingComponents");
        lAssociations.add("Properties");
        lAssociations.add("PropertySets");

        //      LogicalServer load template
        if ((lAssociations = (List) map.get("LogicalServer")) == null) {
            // The same associations are added for each of the three OMR types a server can have.
            map.put("LogicalServer", lAssociations = new ArrayList());
        }
        lAssociations.add("SourceConnections");
        lAssociations.add("UsingComponents");
        lAssociations.add("Properties");
        lAssociations.add("PropertySets");

        //      ServerContext load template
        if ((lAssociations = (List) map.get("ServerContext")) == null) {
            map.put("ServerContext", lAssociations = new ArrayList());
        }
        lAssociations.add("SourceConnections");
        lAssociations.add("UsingComponents");
        lAssociations.add("Properties");
        lAssociations.add("PropertySets");

        return map;
    }

    /**
     * Returns the child sub-components associated with this sever.
     */
    public IServer[] getSubComponents() {
        // The result is a new array, so changing it does not alter the sub-component list.
        return (IServer[]) m_subComponents.toArray(new IServer[m_subComponents.size()]);
    }

    /**
     * Set the sub-components associated with this sever.
     */
    public void setSubComponents(java.util.List subComponents) {
        // The given list is kept, not copied. Later addSubComponent calls add to the caller's
        // list.
        m_subComponents = subComponents;
    }

    /**
     * Returns the type of the Software Component.
     */
    public String getOMRType() {

        // An unset type defaults to ServerContext, so a server never loaded is treated as the root
        // of a hierarchy.
        if (m_omrType == null) {
            // Assume root only if not set by
            // loadFromOMR.
            return "ServerContext";
        }
        return m_omrType;
    }

    /**
     * Set the type of the Software Component.
     */
    public void setOMRType(String omrType) {
        m_omrType = omrType;
    }

    /**
     * Returns the class identifier of the Software Component.
     */
    public String getClassIdentifier() {
        return m_classIdentifier;
    }

    /**
     * Set the class identifier of the Software Component.
     */
    public void setClassIdentifier(String identifier) {
        m_classIdentifier = identifier;
    }

    /**
     * Returns the major version of the Software Component.
     */
    public int getMajor() {
        return m_major;
    }

    /**
     * Set the major version of the Software Component.
     */
    public void setMajor(int major) {
        m_major = major;
    }

    /**
     * Returns the minor version of the Software Component.
     */
    public int getMinor() {
        return m_minor;
    }

    /**
     * Set the minor version of the Software Component.
     */
    public void setMinor(int minor) {
        m_minor = minor;
    }

    /**
     * Returns the product name of the Software Component.
     */
    public String getProductName() {
        return m_productName;
    }

    /**
     * Set the product name of the Software Component.
     */
    public void setProductName(String productName) {
        m_productName = productName;
    }

    /**
     * Returns the software version of the Software Component.
     */
    public String getSoftwareVersion() {
        return m_softwareVersion;
    }

    /**
     * Set the software version of the Software Component.
     */
    public void setSoftwareVersion(String softwareVersion) {
        m_softwareVersion = softwareVersion;
    }

    /**
     * Returns the vendor of the Software Component.
     */
    public String getVendor() {
        return m_vendor;
    }

    /**
     * Set the vendor of the Software Component.
     */
    public void setVendor(String vendor) {
        m_vendor = vendor;
    }

    /**
     * Returns the installation location.
     */
    public String getInstallationLocation() {
        return m_installationLocation;
    }

    /**
     * Sets the installation location.
     */
    public void setInstallationLocation(String location) {
        m_installationLocation = location;
    }

    /**
     * Returns if the software component is licensed.
     */
    public boolean isLicensed() {
        return m_bisLicensed;
    }

    /**
     * Sets if the software component is licensed.
     */
    public void setIsLicensed(boolean licensed) {
        m_bisLicensed = licensed;
    }

    /**
     * Returns the platform.
     */
    public String getPlatform() {
        return m_platform;
    }

    /**
     * Sets the platform.
     */
    public void setPlatform(String platform) {
        m_platform = platform;
    }

    /**
     * Returns the product identifier.
     */
    public String getProductIdentifier() {
        return m_productIdentifier;
    }

    /**
     * Sets the product identifier.
     */
    public void setProductIdentifier(String identifier) {
        m_productIdentifier = identifier;
    }

    /**
     * Returns the specification vendor.
     */
    public String getSpecVendor() {
        return m_specVendor;
    }

    /**
     * Sets the specification vendor.
     */
    public void setSpecVendor(String vendor) {
        m_specVendor = vendor;
    }

    /**
     * Returns the specification version.
     */
    public String getSpecVersion() {
        return m_specVersion;
    }

    /**
     * Sets the specification version.
     */
    public void setSpecVersion(String version) {
        m_specVersion = version;
    }

    /**
     * Returns the vendor identifier.
     */
    public String getVendorIdentifier() {
        return m_vendorIdentifier;
    }

    /**
     * Set the vendor identifier.
     */
    public void setVendorIdentifier(String identifier) {
        m_vendorIdentifier = identifier;
    }

    public String getServerOptions(boolean useAuthDomain, boolean encodePasswords)
            throws BadServerDefinitionException {
        // The overload passes an empty filename.
        return getServerOptions(useAuthDomain, encodePasswords, "");
    }

    public String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String filename)
            throws BadServerDefinitionException {
        // The engine is not included by default.
        return getServerOptions(useAuthDomain, encodePasswords, filename, false);
    }

    public String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String filename,
            boolean includeEngine) throws BadServerDefinitionException {
        // This class contributes no server options; it always returns an empty string.
        return "";
    }

    public String getHost() {
        // With no connection the host is an empty string, not null.
        String hostname = "";
        IConnection connection = getConnection();
        if (connection != null) {
            hostname = connection.getHostName();
        }

        return hostname;
    }

    /**
     * Constructs a string of user id password options. Passwords are
     * obfuscated.
     * 
     * A <code>BadServerDefinitionException</code> is thrown if the server
     * has no client connection.
     * 
     * @param useAuthDomain
     * @param userLabel
     * @param passwordLabel
     * @throws BadServerDefinitionException
     * @return user id password string
     */
    public String getUserIdPasswordString(boolean useAuthDomain, String userLabel,
            String passwordLabel) throws BadServerDefinitionException {
        IConnection connection = getConnection();
        // A server without a client connection cannot supply credentials. The message names the
        // server.
        if (connection == null) {
            throw new BadServerDefinitionException(java.text.MessageFormat.format(RB.getStringResource("BaseServer.NoClientConnection.msg.txt"), //$NON-NLS-0$
                    new String[] { getName() }));
        }
        StringBuffer options = new StringBuffer();

        // The second argument is always true here. The result is a single line ending in a
        // newline.
        options.append(connection.getUserIdPasswordString(useAuthDomain, true, userLabel,
                passwordLabel)).append("\n"); //$NON-NLS-0$
        return options.toString();
    }

}
