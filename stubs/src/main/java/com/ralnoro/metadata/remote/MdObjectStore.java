/*
 * Stand-in for the platform's metadata object store: the working set of metadata objects one piece
 * of code reads and changes. Objects of the repository are read into the store at first use; new,
 * changed and deleted objects go to the repository on updatedMetadataAll (new objects then get
 * their permanent ids); dispose drops the working set.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MdObjectStore implements MdStore
{
    private final MdFactory m_factory;
    private final String m_sName;
    private Map m_objects = new LinkedHashMap();   // id -> MdObject
    private final List m_listeners = new ArrayList();
    private boolean m_bDisposed;
    private boolean m_bGoToServer = true;

    MdObjectStore( MdFactory factory, String sName)
    {
        m_factory = factory;
        m_sName = sName;
    }

    public MdFactory getFactory()
    {
        return m_factory;
    }

    /** The object of this store with the given id, or null. */
    public CMetadata getObject( String sId) throws RemoteException
    {
        MdObject obj = (MdObject) m_objects.get( sId);
        return obj == null ? null : obj.proxy();
    }

    /** The objects created in this store and not yet written, in the order they were made. */
    public List getNewObjects() throws RemoteException
    {
        List list = new ArrayList();
        for (Iterator it = m_objects.values().iterator(); it.hasNext();)
        {
            MdObject obj = (MdObject) it.next();
            if (obj.isNew() && !obj.isDeleted())
                list.add( obj.proxy());
        }
        return list;
    }

    /** Marks an object for deletion from the repository at the next update. */
    public void deleteObject( CMetadata mdo) throws RemoteException
    {
        MdObject obj = MdObject.of( mdo);
        if (obj == null)
            return;
        if (obj.store() != this)
            obj = objectFor( obj.id(), obj.type(), false);
        obj.markDeleted();
        // The object leaves every list of this store.
        for (Iterator it = new ArrayList( m_objects.values()).iterator(); it.hasNext();)
            ((MdObject) it.next()).forget( obj.proxy());
        fire( 2, obj.proxy());
    }

    /**
     * Removes the object: a new object is dropped, a repository object is deleted from the
     * repository at the next update. The template (which associated objects go with it) is not
     * needed here: objects are removed one by one.
     */
    public void removeObjectFromStore( CMetadata mdo, String sTemplate) throws RemoteException
    {
        deleteObject( mdo);
    }

    public void removeObjectsFromStore( List objects) throws RemoteException
    {
        Object[] items = objects.toArray();
        for (int i = 0; i < items.length; i++)
            deleteObject( (CMetadata) items[i]);
    }

    /** Forgets every object of the store, without writing or deleting anything. */
    public void clearObjectsFromStore() throws RemoteException
    {
        m_objects = new LinkedHashMap();
    }

    /** Whether objects of this store are read from the repository at first use (by default they are). */
    public void setIsGotToServerForMetadata( boolean bGoToServer)
    {
        m_bGoToServer = bGoToServer;
    }

    boolean getIsGotToServerForMetadata()
    {
        return m_bGoToServer;
    }

    /** Writes the new, changed and deleted objects of this store to the repository. */
    public void updatedMetadataAll() throws MdException, RemoteException
    {
        checkOpen();
        final List objects = new ArrayList( m_objects.values());
        final List modified = new ArrayList();
        m_factory.repository().commit( new MdRepository.Change()
        {
            public List records( MdRepository.IdSource ids)
            {
                for (Iterator it = objects.iterator(); it.hasNext();)
                {
                    MdObject obj = (MdObject) it.next();
                    if (obj.isNew() && !obj.isDeleted())
                        obj.setId( ids.newId());
                }
                List records = new ArrayList();
                for (Iterator it = objects.iterator(); it.hasNext();)
                {
                    MdObject obj = (MdObject) it.next();
                    if (!obj.isDeleted() && (obj.isNew() || obj.isDirty()))
                    {
                        records.add( obj.toRecord());
                        modified.add( obj.proxy());
                    }
                }
                return records;
            }

            public List deletedIds()
            {
                List deleted = new ArrayList();
                for (Iterator it = objects.iterator(); it.hasNext();)
                {
                    MdObject obj = (MdObject) it.next();
                    if (obj.isDeleted() && !obj.isNew())
                        deleted.add( obj.id());
                }
                return deleted;
            }
        });
        Map rekeyed = new LinkedHashMap();
        for (Iterator it = objects.iterator(); it.hasNext();)
        {
            MdObject obj = (MdObject) it.next();
            if (obj.isDeleted())
                continue;
            obj.committed();
            rekeyed.put( obj.id(), obj);
        }
        m_objects = rekeyed;
        if (!modified.isEmpty())
            fire( 1, modified);
    }

    public void dispose() throws RemoteException
    {
        m_objects = new LinkedHashMap();
        m_listeners.clear();
        m_bDisposed = true;
    }

    public void addMdStoreListener( MdStoreListener lsnr)
    {
        if (!m_listeners.contains( lsnr))
            m_listeners.add( lsnr);
    }

    public void removeMdStoreListener( MdStoreListener lsnr)
    {
        m_listeners.remove( lsnr);
    }

    private void checkOpen() throws MdException
    {
        if (m_bDisposed)
            throw new MdException( "The object store " + m_sName + " is disposed");
    }

    /** Finds the object in this store, or makes it: new, or a handle to a repository object. */
    MdObject objectFor( String sId, String sType, boolean bNew)
    {
        MdObject obj = (MdObject) m_objects.get( sId);
        if (obj == null)
        {
            MdRepository.Record rec = bNew ? null : m_factory.repository().get( sId);
            obj = new MdObject( this, sId, rec != null ? rec.type : sType, bNew);
            m_objects.put( sId, obj);
            if (bNew)
                fire( 0, obj.proxy());
        }
        return obj;
    }

    /** The object of an association read from the repository; null when nothing has that id. */
    MdObject objectFor( String sId)
    {
        MdObject obj = (MdObject) m_objects.get( sId);
        if (obj != null)
            return obj.isDeleted() ? null : obj;
        MdRepository.Record rec = m_factory.repository().get( sId);
        return rec == null ? null : objectFor( sId, rec.type, false);
    }

    private void fire( int iKind, Object items)
    {
        if (m_listeners.isEmpty())
            return;
        List list = items instanceof List ? (List) items : java.util.Collections.singletonList( items);
        MdEvent e = new MdEvent( this);
        Object[] lsnrs = m_listeners.toArray();
        for (int i = 0; i < lsnrs.length; i++)
        {
            MdStoreListener lsnr = (MdStoreListener) lsnrs[i];
            if (iKind == 0)
                lsnr.MdObjectsAdded( e, list);
            else if (iKind == 1)
                lsnr.MdObjectsModified( e, list);
            else
                lsnr.MdObjectsRemoved( e, list);
        }
    }
}
