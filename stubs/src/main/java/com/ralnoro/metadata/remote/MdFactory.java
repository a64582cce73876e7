/*
 * Stand-in for the platform's metadata object factory: the door to the metadata repository
 * (see MdRepository for the file and its setting "ralnoro.metadata.repository"). It makes object
 * stores, makes metadata objects in a store (new ones, or handles to repository objects by id),
 * hands out ids for new objects and the query utility (getOMIUtil).
 *
 * new MdFactory() opens the file the setting names; new MdFactory(file) opens the given file.
 */
package com.ralnoro.metadata.remote;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MdFactory
{
    private static final AtomicInteger NEW_IDS = new AtomicInteger();

    private final MdRepository m_repository;
    private final MdOMIUtil m_util;
    /** Objects made through this factory, counted by type (see dumpDetailHashMap). */
    private final Map m_created = new TreeMap();

    public MdFactory() throws MdException
    {
        this( MdRepository.defaultFile());
    }

    public MdFactory( File file) throws MdException
    {
        m_repository = MdRepository.open( file);
        m_util = new MdOMIUtil( this);
    }

    MdRepository repository()
    {
        return m_repository;
    }

    public MdObjectStore createObjectStore() throws RemoteException
    {
        return createObjectStore( null, "");
    }

    public MdObjectStore createObjectStore( Object parent) throws RemoteException
    {
        return createObjectStore( parent, "");
    }

    /** A new store; the repository is read again first when another program changed its file. */
    public MdObjectStore createObjectStore( Object parent, String sName) throws RemoteException
    {
        try
        {
            m_repository.refresh();
        }
        catch (MdException ex)
        {
            throw new RemoteException( ex.getMessage(), ex);
        }
        // Stores are independent here: a parent store is not needed.
        return new MdObjectStore( this, sName);
    }

    public MdOMIUtil getOMIUtil()
    {
        return m_util;
    }

    /**
     * A new id in the given repository (an 8-character id, or a repository object's id such as
     * "A0000001.A5000001"). The character after the dot is '$', which marks an id that the
     * repository has not given yet; updatedMetadataAll replaces it.
     */
    public String makeID( String sRepositoryID) throws RemoteException
    {
        String sRepos = repositoryPart( sRepositoryID);
        String sSerial = String.valueOf( NEW_IDS.incrementAndGet());
        while (sSerial.length() < 6)
            sSerial = "0" + sSerial;
        return sRepos + ".$" + sSerial;
    }

    private static String repositoryPart( String sId)
    {
        if (sId == null || sId.length() < 8)
            return MdRepository.REPOSITORY_ID;
        if (sId.startsWith( "A0000001.") && sId.length() >= 17)
            return sId.substring( 9, 17);
        return sId.substring( 0, 8);
    }

    /** True for an id naming a repository rather than an object: a new object is made in it. */
    private static boolean isRepositoryId( String sId)
    {
        return sId == null || sId.length() == 0 || sId.length() == 8
            || sId.startsWith( "A0000001.");
    }

    private static boolean isNewId( String sId)
    {
        return sId.length() > 9 && sId.charAt( 9) == '$';
    }

    /**
     * The object of the given type and id in the store. An id naming a repository gives a new
     * object with a new id; a new id (see makeID) gives a new object with that id; any other id
     * gives the repository's object with that id (read at first use). The name is given to new
     * objects.
     */
    public CMetadata createComplexMetadataObject( MdObjectStore store, String sName, String sType, String sId)
        throws RemoteException
    {
        if (store == null)
            throw new RemoteException( "No object store for a new " + sType);
        boolean bNew = isRepositoryId( sId);
        String sObjectId = bNew ? makeID( sId) : sId;
        bNew = bNew || isNewId( sObjectId);
        MdObject obj = store.objectFor( sObjectId, sType, bNew);
        if (bNew && sName != null && sName.length() > 0 && !sName.equals( obj.attribute( "Name")))
            obj.setAttribute( "Name", sName);
        if (bNew)
        {
            synchronized (m_created)
            {
                Integer count = (Integer) m_created.get( sType);
                m_created.put( sType, Integer.valueOf( count == null ? 1 : count.intValue() + 1));
            }
        }
        return obj.proxy();
    }

    /** The same, with a parent object and an extra argument that this repository does not need. */
    public CMetadata createComplexMetadataObject( MdObjectStore store, Object parent, String sName, String sType,
        String sId, Object extra) throws RemoteException
    {
        return createComplexMetadataObject( store, sName, sType, sId);
    }

    /** The same, with a parent object that this repository does not need. */
    public CMetadata createComplexMetadataObject( MdObjectStore store, Object parent, String sName, String sType,
        String sId) throws RemoteException
    {
        return createComplexMetadataObject( store, sName, sType, sId);
    }

    /** The given object of another store (same id and type) as an object of the store. */
    public CMetadata createComplexMetadataObject( MdObjectStore store, Object fromStore, CMetadata mdo)
        throws RemoteException
    {
        return createComplexMetadataObject( store, mdo);
    }

    /** The given object (same id and type) as an object of the store. */
    public CMetadata createComplexMetadataObject( MdObjectStore store, CMetadata mdo) throws RemoteException
    {
        MdObject src = MdObject.of( mdo);
        if (src == null)
            throw new RemoteException( "Not a metadata object: " + mdo);
        return store.objectFor( src.id(), src.type(), src.isNew()).proxy();
    }

    /** Prints how many objects of each type were made new through this factory. */
    public void dumpDetailHashMap()
    {
        synchronized (m_created)
        {
            for (Iterator it = m_created.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry) it.next();
                System.out.println( "New metadata objects of type " + e.getKey() + ": " + e.getValue());
            }
        }
    }
}
