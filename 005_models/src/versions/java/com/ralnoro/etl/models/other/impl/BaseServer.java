/*
 * Models one server entry read from the metadata repository through an OMRAdapter. loadFromOMR
 * copies the deployed component's attributes into fields, builds a tree of IServer sub-components
 * from its using components, splits the Workload property into names and then loads client
 * connections. addSubComponent links each child to its parent and hands down the parent's server
 * context, and the lookup helpers walk that tree from a ServerContext node to sub-components with
 * fixed class identifiers to reach grid workloads and connect clients. getOMRLoadTemplateMap names
 * the associations these reads follow.
 */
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

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseServer extends AbstractPersistableObject implements IServer
{
    private static final String WORKLOAD_PROPERTY_NAME = "Workload";
	private String 	 m_productName;
	private String 	 m_classIdentifier;
	private int      m_major;
	private int      m_minor;
	private String 	 m_softwareVersion;
	private String 	 m_vendor;
	private String   m_omrType;
	private String	 m_installationLocation;
	private int		 m_isLicensed;
	private String	 m_platform;
	private String	 m_productIdentifier;
	private String	 m_specVendor;
	private String	 m_specVersion;
	private String	 m_vendorIdentifier;

	/**
	 * IServer children in insertion order, kept free of duplicates by addSubComponent;
	 * setSubComponents can swap in a caller's list instead.
	 */
	private List 	 m_subComponents = new ArrayList();
	/**
	 * IConnection objects for this server, kept free of duplicates by addClientConnection;
	 * getConnection treats index 0 as the primary one.
	 */
	private List 	 m_clientConnections = new ArrayList();
	/**
	 * Workload names as separate strings, rebuilt on each load from the space-separated Workload
	 * property.
	 */
	private List 	 	 m_workloads = new ArrayList();
	/**
	 * Set by the parent's addSubComponent; stays null for a server never added as a child.
	 */
	private IServer 	 m_serverParent;
	private IServer 	 m_serverContext;
	
	/**
	 * Constructor for BaseServer.
	 * @param sID Unique ID for this object
	 * @param model The IModel
	 */
	public BaseServer(String sID, IModel model)
	{
		super(sID, model);
	}

	/**
	 * Order matters: attributes are read before the sub-component loop so this object's type is
	 * known when children ask for its context, and setChanged(false) runs last so a freshly loaded
	 * object reports no unsaved changes.
	 */
	public void loadFromOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
		super.loadFromOMR(omr);
		// The repository object is cast to DeployedComponent, so acquiring anything else fails
		// here with a ClassCastException.
		DeployedComponent mdoSC = (DeployedComponent)omr.acquireOMRObject(this);
		m_omrType = mdoSC.getCMetadataType();
		m_classIdentifier    = mdoSC.getClassIdentifier();
		m_installationLocation = mdoSC.getInstallationLocation();
		m_isLicensed         = mdoSC.getIsLicensed();
		m_major              = mdoSC.getMajor();
		m_minor              = mdoSC.getMinor();
		m_platform           = mdoSC.getPlatform();
		m_productIdentifier  = mdoSC.getProductIdentifier();
		m_productName        = mdoSC.getProductName();
		m_softwareVersion    = mdoSC.getSoftwareVersion();
		m_specVendor         = mdoSC.getSpecVendor();
		m_specVersion        = mdoSC.getSpecVersion();
		m_vendor             = mdoSC.getVendor();
		m_vendorIdentifier   = mdoSC.getVendorIdentifier();
		m_omrType            = mdoSC.getCMetadataType();
		// get contained components (Logical Server, and Server Component)
		m_subComponents.clear();
		List usingComponents = mdoSC.getUsingComponents();
		int  size = usingComponents.size();
		for (int i = 0; i < size; i++)
		{
			DeployedComponent comp = (DeployedComponent)usingComponents.get(i);
			// Only ServerComponent entries become sub-components; other using components are
			// skipped.
			if ( comp instanceof ServerComponent )
			{
				// An object already registered in the model under this FQID is reused and not
				// reloaded; only newly created objects are loaded recursively.
				IServer obj = (IServer)getModel().getObject(comp.getFQID());
				if ( obj == null )
				{
					obj = (IServer)getModel().getObjectFactory().createObjectFromOMRObject(comp);
					// The child is attached before its own load, so its parent and context are set
					// by the time it adds grandchildren, which then inherit that context.
					addSubComponent(obj);
					obj.loadFromOMR(omr); // load sub server components too
				}
				else 
					addSubComponent(obj);
			}
		}
		//load workloads from the workload property
		m_workloads.clear();
		String workloadValue = loadPropertyFromOMR( omr, mdoSC, "", WORKLOAD_PROPERTY_NAME, "", 1 );
		String[] workloads = workloadValue.split(" ");
		for ( int j = 0; j < workloads.length; j++ ){
			// Runs of spaces produce empty tokens that are dropped, e.g. "A  B" splits into "A",
			// "", "B" and stores two workloads; split itself already discards trailing empty
			// tokens.
			if ( workloads[j] != null && workloads[j].length() > 0 )
				m_workloads.add( workloads[j] );
		}
		loadClientConnections(omr); // load client connections
		setChanged(false);
	}
	
	public void addSubComponent( IServer subComponent )
	{
        // contains uses equals, so adding an equal server twice leaves one entry and does not
        // reset its parent or context.
        if ( m_subComponents.contains(subComponent) ) return;
        m_subComponents.add(subComponent);
        subComponent.setServerParent(this);
        // The child inherits this server itself when this is a ServerContext, otherwise the
        // context this server was given.
        subComponent.setServerContext(getServerContext());
	}
	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IServer#getServerContext()
	 */
	public IServer getServerContext() 
	{
		// Goes through getOMRType, so a server whose type was never set counts as a ServerContext
		// and returns itself.
		if ("ServerContext".equals(getOMRType()) )
			return this;
		return m_serverContext;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IServer#setServerContext(com.ralnoro.etl.models.other.IServer)
	 */
	public void setServerContext(IServer serverContext) 
	{
        if ( m_serverContext == serverContext ) return;
		m_serverContext = serverContext;
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IServer#getServerParent()
	 */
	public IServer getServerParent() 
	{
		return m_serverParent;
	}
	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IServer#setServerParent(com.ralnoro.etl.models.other.IServer)
	 */
	public void setServerParent(IServer serverParent) 
	{
        if ( m_serverParent == serverParent ) return;
		m_serverParent = serverParent;
	}
	
	public void addClientConnection(IConnection connection)
	{
        if ( m_clientConnections.contains(connection) ) return;
        // The back-reference is set before the connection is stored, so every listed connection
        // points at this server.
        connection.setServer(this);
        m_clientConnections.add(connection);
	}
	
	public void clearClientConnections()
	{
		m_clientConnections.clear();
	}
	
	protected void loadClientConnections(OMRAdapter omr)
	throws MdException, RemoteException
	{
		// Acquires the repository object again rather than taking it from loadFromOMR, so it can
		// also be called by itself to refresh only the connections.
		DeployedComponent mdoSC = (DeployedComponent)omr.acquireOMRObject(this);
	    // load the connections
		clearClientConnections();
		List sourceConnections = mdoSC.getSourceConnections();
		int scSize = sourceConnections.size();
		for (int i = 0; i < scSize; i++)
		{
			Connection comp = (Connection)sourceConnections.get(i);
			// Each source connection is resolved to its model object by the adapter and must
			// implement IConnection.
			addClientConnection((IConnection)omr.acquireObject(comp));
		}
	}
	
	/**
	 * This method just returns the first sub component that we find
	 * which has the correct Logical Server class identifier. The rest 
	 * of the sub components are ignored.
	 * @return real server in a connect server workspace
	 */
	protected IServer getConnectLogicalServer()
	{
		// Only a ServerContext searches; the first sub-component whose class identifier matches
		// the fixed value is returned and any later matches are ignored.
		if ( m_omrType.equals("ServerContext") )
		{
			IServer subs[] = getSubComponents();
			for (int i = 0; i < subs.length; i++)
				if ( subs[i].getClassIdentifier().equals("028e4060-d545-11d5-880d-aa0004006d06") )
					return subs[i];
		}
		return null;
	}
	
	protected IServer getConnectServerComponent()
	{
		// Walks two levels: the matching logical server under the context, which must also have
		// type LogicalServer, then the first of its children with the same class identifier; any
		// other path returns null.
		IServer ls = this;
		if ("ServerContext".equals(m_omrType) )
		{
			ls = getConnectLogicalServer();
			if ( ls != null && "LogicalServer".equals(ls.getOMRType()))
			{
	    		IServer subs[] = ls.getSubComponents();
				for (int i = 0; i < subs.length; i++)
					if ("028e4060-d545-11d5-880d-aa0004006d06".equals(subs[i].getClassIdentifier()) )
						return subs[i];
			}
			
		}
		return null;
	}
	
	/**
	 * Same first-match search as the connect lookup, but against a different fixed class
	 * identifier and only one level deep.
	 */
	public IServer getGridLogicalServer()
	{
		if ("ServerContext".equals(m_omrType) )
		{
	        IServer subs[] = getSubComponents();
		    for (int i = 0; i < subs.length; i++)
			    if ( "D7E796B4-654C-4ab3-B690-657EE79309FB".equals(subs[i].getClassIdentifier()) )
				    return subs[i];
		}
		return null;
	}
	
	
	protected IServer getGridServer()
	{
	    // the grid server is the first sub component of the grid logical server
		IServer gridLogicalServer = getGridLogicalServer();
		// A grid logical server with no children yields null, just like a missing one.
		if ( gridLogicalServer != null ) {
			IServer [] srvs = gridLogicalServer.getSubComponents();
			if ( srvs.length > 0) 
		    		return srvs[0];
		}
		return null;
	}
	
	public List getWorkloadList(){
		// Returns the field itself, not a copy, so changes made by a caller alter this server's
		// stored workloads.
		return m_workloads;
	}

	
	public List getGridWorkloads() {
		// Without a grid server the result is a new empty list; otherwise it is whatever list the
		// grid server's getWorkloadList returns.
		List workloads = new ArrayList();
		IServer server = getGridServer();
		if ( server != null )
			workloads = server.getWorkloadList();
		return workloads;
	}
	
	/**
	 * Null when no connection has been added or loaded.
	 */
	public IConnection getConnection()
	{
		IConnection [] conns = getClientConnections();
		if ( conns.length > 0 )
			return conns[0];
		return null;
	}
	
	public ISASClientConnection getConnectClient() 
	{
		IServer connLS = getConnectServerComponent();
		if ( connLS != null )
		{
			IConnection[]clients = connLS.getClientConnections();
			// Only the connect component's first connection is checked; if it is not an
			// ISASClientConnection the result is null even when a later one is.
			if ( clients.length > 0 && (clients[0] instanceof ISASClientConnection))
				return (ISASClientConnection)clients[0];
		}	
		return null;
	}
	
	public IConnection[] getClientConnections()
	{
		// Copies into a new array, so changing the array does not change the stored list.
		return (IConnection[])(IConnection[])m_clientConnections.toArray(new IConnection[m_clientConnections.size()]);
	}
	public void saveToOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{

	}

    /**
     * @see com.ralnoro.etl.models.impl.AbstractMetadataObject#getOMRCheckOutTemplateMap()
     */
    public Map getOMRCheckOutTemplateMap()
    {
        Map map = null;
        return map;
    }

    /**
     * @see com.ralnoro.etl.models.impl.AbstractMetadataObject#getOMRCopyTemplateMap()
     */
    public Map getOMRCopyTemplateMap()
    {
        Map map = null;
        return map;
    }
    
    /**
     * @see com.ralnoro.etl.models.impl.AbstractMetadataObject#getOMRExportTemplateMap()
     */
    public Map getOMRExportTemplateMap()
    {
        Map map = null;
        return map;
    }

    /**
     * @see com.ralnoro.etl.models.impl.AbstractMetadataObject#getOMRLoadTemplateMap()
     */
    public Map getOMRLoadTemplateMap()
    {
        // For each of ServerContext, LogicalServer and ServerComponent, the four association names
        // are appended to the list already in the superclass map, or to a new list when that type
        // has none yet.
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations;
        lAssociations = (List)map.get("ServerComponent");
        if ( lAssociations == null )
        {
            lAssociations = new ArrayList();
            map.put("ServerComponent", lAssociations);
        }
        // These names match what loadFromOMR and loadClientConnections read: source connections,
        // using components and the properties holding Workload.
        lAssociations.add("SourceConnections");
        lAssociations.add("UsingComponents");
        lAssociations.add("Properties");
        lAssociations.add("PropertySets");
                   
        lAssociations = (List)map.get("LogicalServer");
        if ( lAssociations == null )
        {
            lAssociations = new ArrayList();
            map.put("LogicalServer", lAssociations);
        }
        lAssociations.add("SourceConnections");
        lAssociations.add("UsingComponents");   
        lAssociations.add("Properties");
        lAssociations.add("PropertySets");
        
        lAssociations = (List)map.get("ServerContext");
        if ( lAssociations == null )
        {
            lAssociations = new ArrayList();
            map.put("ServerContext", lAssociations);
        }
        lAssociations.add("SourceConnections");
        lAssociations.add("UsingComponents");
        lAssociations.add("Properties");
        lAssociations.add("PropertySets");
        return map;
    }
	
	/**
	 * @return Returns an array of IServer objects
	 */
	public IServer[] getSubComponents()
	{
		return (IServer[])(IServer[])m_subComponents.toArray(new IServer[m_subComponents.size()]);
	}
	/**
	 * This method is used mostly to update the subcomponent models 
	 * when they are fixed. We could not change them in place as they 
	 * are still in use.
	 * @param subComponents
	 */
	public void setSubComponents( List subComponents ){
		// Unlike addSubComponent, the new list's entries get no parent or context, and later
		// additions go into the caller's list.
		m_subComponents = subComponents;
	}
	
	/**
	 * @return Returns the Type.
	 */
	public String getOMRType()
	{
        // A null type is reported as ServerContext, which also makes getServerContext return this
        // object.
        if ( m_omrType == null ) return "ServerContext";
		return m_omrType;
	}
	
	public void setOMRType( String omrType )
	{
		m_omrType = omrType;
	}

	/**
	 * @return Returns the ClassIdentifier.
	 */
	public String getClassIdentifier()
	{
		return m_classIdentifier;
	}
	
	public void setClassIdentifier( String identifier )
	{
		m_classIdentifier = identifier;
	}

	/**
	 * @return Returns the Major.
	 */
	public int getMajor()
	{
		return m_major;
	}
	
	public void setMajor( int major )
	{
		m_major = major;
	}

	/**
	 * @return Returns the Minor.
	 */
	public int getMinor()
	{
		return m_minor;
	}
	
	public void setMinor( int minor )
	{
		m_minor = minor;
	}
	
	/**
	 * @return Returns the ProductName.
	 */
	public String getProductName()
	{
		return m_productName;
	}
	
	public void setProductName( String productName )
	{
		m_productName = productName;
	}

	/**
	 * @return Returns the SoftwareVersion.
	 */
	public String getSoftwareVersion()
	{
		return m_softwareVersion;
	}
	
	public void setSoftwareVersion( String softwareVersion )
	{
		m_softwareVersion = softwareVersion;
	}

	/**
	 * @return Returns the Vendor.
	 */
	public String getVendor()
	{
		return m_vendor;
	}
	
	public void setVendor( String vendor )
	{
		m_vendor = vendor;
	}
	/**
	 * @return Returns the InstallationLocation.
	 */
	public String getInstallationLocation()
	{
		return m_installationLocation;
	}
	
	public void setInstallationLocation( String location )
	{
		m_installationLocation = location;
	}
	
	
	/**
	 * @return Returns the IsLicensed.
	 */
	public int getIsLicensed()
	{
		return m_isLicensed;
	}
	
	public void setIsLicensed( int licensed )
	{
		m_isLicensed = licensed;
	}
	
	
	/**
	 * @return Returns the Platform.
	 */
	public String getPlatform()
	{
		return m_platform;
	}
	
	public void setPlatform( String platform )
	{
		m_platform = platform;
	}
	
	
	/**
	 * @return Returns the ProductIdentifier.
	 */
	public String getProductIdentifier()
	{
		return m_productIdentifier;
	}
	
	public void setProductIdentifier( String identifier )
	{
		m_productIdentifier = identifier;
	}
	
	
	/**
	 * @return Returns the SpecVendor.
	 */
	public String getSpecVendor()
	{
		return m_specVendor;
	}
	
	public void setSpecVendor( String vendor )
	{
		m_specVendor = vendor;
	}
	
	
	/**
	 * @return Returns the SpecVersion.
	 */
	public String getSpecVersion()
	{
		return m_specVersion;
	}
	
	public void setSpecVersion( String version )
	{
		m_specVersion = version;
	}
	
	
	/**
	 * @return Returns the VendorIdentifier.
	 */
	public String getVendorIdentifier()
	{
		return m_vendorIdentifier;
	}
	
	public void setVendorIdentifier( String identifier )
	{
		m_vendorIdentifier = identifier;
	}

	public String getServerOptions( boolean encodePasswords )
	throws BadServerDefinitionException 
	{
		return "";
	}

	public String getServerOptions( boolean encodePasswords, String filename )
	throws BadServerDefinitionException 
	{
		return ""; 
	}

	public String getHost()
	{
		// Falls back to an empty string, never null, when there is no connection.
		String hostname = "";
		IConnection connection = getConnection();
		if ( connection != null )
			hostname = connection.getHostName();
		return hostname;
	}
	
	
}
