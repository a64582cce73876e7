/*
 * Stand-in for the platform's information service server, over the metadata repository stand-in
 * (com.ralnoro.metadata.remote.MdFactory, the file the setting "ralnoro.metadata.repository"
 * names). Browse searches read the repository as it is now; a child server is a transaction: the
 * smart objects it fetches live in its own object store, commit writes them, rollback drops the
 * changes. Host and port are those of the connection profile the server was opened with.
 *
 *   ServerInterface server = new MetadataServer( mdFactory, host, port);
 */
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.MetadataSmartObject;
import com.ralnoro.services.information.metadata.OMRColumn;
import com.ralnoro.services.information.metadata.OMRDocument;
import com.ralnoro.services.information.metadata.OMRExternalFile;
import com.ralnoro.services.information.metadata.OMRMessageQueue;
import com.ralnoro.services.information.metadata.OMRNote;
import com.ralnoro.services.information.metadata.OMRPhysicalTable;
import com.ralnoro.services.information.metadata.OMRProperty;
import com.ralnoro.services.information.metadata.PublicObject;
import com.ralnoro.services.information.metadata.ServerContextInterface;
import com.ralnoro.services.information.metadata.businessruleflow.BusinessRuleFlowSmartObject;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.util.UsageVersion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataServer implements ServerInterface
{
    /** Display names of the public types the service describes. */
    private static final Map TYPE_NAMES = new HashMap();
    static
    {
        String[] names = { "Table", "Table", "ExternalFile", "External File", "Job", "Job",
            "GeneratedTransform", "Generated Transformation", "MessageQueue", "Message Queue",
            "Document", "Document", "Note", "Note", "Folder", "Folder", "Column", "Column",
            "BusinessRuleFlow", "Business Rule Flow", "Library", "Library" };
        for (int i = 0; i < names.length; i += 2)
            TYPE_NAMES.put( names[i], names[i + 1]);
    }

    protected final MdFactory m_factory;
    private final String m_sHost;
    private final int m_iPort;

    public MetadataServer( MdFactory factory, String sHost, int iPort)
    {
        m_factory = factory;
        m_sHost = sHost;
        m_iPort = iPort;
    }

    public String getHost()
    {
        return m_sHost;
    }

    public int getPort()
    {
        return m_iPort;
    }

    public RepositoryInterface getFoundationRepository()
    {
        return new RepositoryInterface()
        {
            public List browseSearch( Filter filter) throws ServiceException, RemoteException
            {
                return search( filter);
            }
        };
    }

    private List search( Filter filter) throws ServiceException, RemoteException
    {
        String sOptions = "";
        FilterComponent fc = filter.getFilterComponent();
        if (fc != null)
            sOptions = "<XMLSELECT Search=\"@" + fc.getAttribute() + "='"
                + m_factory.getOMIUtil().cleanStringForXML( fc.getValue()) + "'\"/>";
        MdObjectStore store = m_factory.createObjectStore( null, "browse " + filter.getType());
        try
        {
            List found = m_factory.getOMIUtil().getMetadataObjectsSubset( store,
                m_factory.getOMIUtil().getFoundationReposID(), filter.getType(), filter.getOMRFlags(), sOptions);
            List result = new ArrayList();
            for (int i = 0; i < found.size(); i++)
                result.add( new BrowseObject( (CMetadata) found.get( i)));
            return result;
        }
        catch (MdException ex)
        {
            throw new ServiceException( ex);
        }
    }

    public ChildServerInterface newChild( boolean bTransaction) throws RemoteException
    {
        return new Child( m_factory, m_sHost, m_iPort);
    }

    public MetadataInterface fetch( String sEntityKey, boolean bLock) throws ServiceException, RemoteException
    {
        return fetchInto( m_factory.createObjectStore( null, "fetch " + sEntityKey), sEntityKey);
    }

    /** The smart object of the key's repository object, read into the store. */
    protected MetadataInterface fetchInto( MdObjectStore store, String sEntityKey)
        throws ServiceException, RemoteException
    {
        int iSlash = sEntityKey.lastIndexOf( '/');
        if (iSlash <= 0)
            throw new ServiceException( "Not an entity key (id/MetadataType): " + sEntityKey);
        String sId = sEntityKey.substring( 0, iSlash);
        String sType = sEntityKey.substring( iSlash + 1);
        List found;
        try
        {
            found = m_factory.getOMIUtil().getMetadataObjectsSubset( store,
                m_factory.getOMIUtil().getFoundationReposID(), sType, 0,
                "<XMLSELECT Search=\"@Id='" + sId + "'\"/>");
        }
        catch (MdException ex)
        {
            throw new ServiceException( ex);
        }
        if (found.isEmpty())
            throw new ServiceException( "The repository holds no " + sType + " with id " + sId);
        return smartObjectFor( (Root) found.get( 0));
    }

    /** The smart object class by the object's metadata type and public type. */
    private static MetadataInterface smartObjectFor( Root entity) throws RemoteException
    {
        if (entity instanceof Property)
            return new OMRProperty( (Property) entity);
        if (entity instanceof ServerContext)
            return new ServerContextObject( entity);
        String sPublicType = entity.getPublicType();
        if (sPublicType.length() == 0)
            return new MetadataSmartObject( entity);
        if ("Table".equals( sPublicType))
            return new OMRPhysicalTable( entity);
        if ("ExternalFile".equals( sPublicType))
            return new OMRExternalFile( entity);
        if ("Document".equals( sPublicType))
            return new OMRDocument( entity);
        if ("Note".equals( sPublicType))
            return new OMRNote( entity);
        if ("MessageQueue".equals( sPublicType))
            return new OMRMessageQueue( entity);
        if ("Column".equals( sPublicType))
            return new OMRColumn( entity);
        if ("Folder".equals( sPublicType))
            return new Folder( entity);
        if ("BusinessRuleFlow".equals( sPublicType))
            return new BusinessRuleFlowSmartObject( entity);
        return new PublicObject( entity, new UsageVersion( 1, 0));
    }

    public TypeDescriptorInterface getTypeDescriptor( String sPublicType)
    {
        final String sName = (String) TYPE_NAMES.get( sPublicType);
        if (sName == null)
            return null;
        return new TypeDescriptorInterface()
        {
            public String getType()
            {
                return sName;
            }
        };
    }

    public void destroy() throws ServiceException, RemoteException
    {
        // the top server holds no store of its own
    }

    /** A transaction: the objects it fetches stay in its store until commit or rollback. */
    private static class Child extends MetadataServer implements ChildServerInterface
    {
        private MdObjectStore m_store;

        Child( MdFactory factory, String sHost, int iPort) throws RemoteException
        {
            super( factory, sHost, iPort);
            m_store = factory.createObjectStore( null, "transaction");
        }

        public MetadataInterface fetch( String sEntityKey, boolean bLock) throws ServiceException, RemoteException
        {
            if (m_store == null)
                throw new ServiceException( "The transaction has ended");
            return fetchInto( m_store, sEntityKey);
        }

        public void commit() throws ServiceException, RemoteException
        {
            if (m_store == null)
                throw new ServiceException( "The transaction has ended");
            try
            {
                m_store.updatedMetadataAll();
            }
            catch (MdException ex)
            {
                throw new ServiceException( ex);
            }
        }

        public void rollback() throws RemoteException
        {
            if (m_store != null)
                m_store.clearObjectsFromStore();
        }

        public void destroy() throws RemoteException
        {
            if (m_store != null)
                m_store.dispose();
            m_store = null;
        }
    }

    private static class ServerContextObject extends MetadataSmartObject implements ServerContextInterface
    {
        ServerContextObject( Root entity)
        {
            super( entity);
        }
    }

    /** A browse result: reads the object's members by name through its metadata type. */
    private static class BrowseObject implements BrowseMetadataInterface
    {
        private final CMetadata m_mdo;

        BrowseObject( CMetadata mdo)
        {
            m_mdo = mdo;
        }

        private Object call( String sMethod)
        {
            try
            {
                Method m = m_mdo.getClass().getMethod( sMethod, new Class[0]);
                return m.invoke( m_mdo, new Object[0]);
            }
            catch (NoSuchMethodException ex)
            {
                return this;
            }
            catch (InvocationTargetException ex)
            {
                throw new IllegalStateException( "Cannot read " + sMethod + " of " + m_mdo + ": "
                    + ex.getTargetException().getMessage(), ex.getTargetException());
            }
            catch (IllegalAccessException ex)
            {
                throw new IllegalStateException( ex.toString());
            }
        }

        public Object get( String sKey)
        {
            Object value = call( "get" + sKey);
            if (value == this && !sKey.endsWith( "s"))
                value = call( "get" + sKey + "s");
            if (value == this)
                return null;
            if (value instanceof List)
            {
                List items = (List) value;
                List browse = new ArrayList( items.size());
                for (int i = 0; i < items.size(); i++)
                    browse.add( new BrowseObject( (CMetadata) items.get( i)));
                return browse;
            }
            if (value instanceof CMetadata)
            {
                List browse = new ArrayList( 1);
                browse.add( new BrowseObject( (CMetadata) value));
                return browse;
            }
            if (value == null)
                return null;
            // A numeric attribute reads as its text, e.g. a UsageVersion of 1000000.0.
            return String.valueOf( value);
        }

        public String getName()
        {
            return (String) call( "getName");
        }

        public String getNativeType()
        {
            return (String) call( "getCMetadataType");
        }

        public String getSmartType()
        {
            String sPublicType = (String) get( "PublicType");
            return sPublicType == null || sPublicType.length() == 0 ? getNativeType() : sPublicType;
        }

        public String getISEntityKey()
        {
            return call( "getFQID") + "/" + getNativeType();
        }

        public List getParents()
        {
            List parents = (List) get( "Trees");
            return parents == null ? new ArrayList() : parents;
        }

        public String toString()
        {
            return getName() + " (" + getISEntityKey() + ")";
        }
    }
}
