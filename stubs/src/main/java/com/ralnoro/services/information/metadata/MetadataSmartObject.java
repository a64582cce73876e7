/*
 * Stand-in for the platform's smart object base: a metadata object (com.ralnoro.metadata.remote.Root)
 * fetched through an information server, with its name, folder path, usage version and deletion.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.List;

public class MetadataSmartObject implements MetadataInterface
{
    private final Root m_entity;

    public MetadataSmartObject( Root entity)
    {
        m_entity = entity;
    }

    public Object getRepositoryEntity()
    {
        return m_entity;
    }

    protected Root getEntity()
    {
        return m_entity;
    }

    public String getName() throws RemoteException
    {
        return m_entity.getName();
    }

    /**
     * "/Folder/Subfolder/Name" with the public type (else the metadata type) as the URL's type,
     * from the first folder (tree) holding the object; a folder's own path for a folder; null
     * for an object in no folder.
     */
    public PathUrl getPathUrl() throws RemoteException
    {
        String sType = m_entity.getPublicType();
        if (sType.length() == 0)
            sType = m_entity.getCMetadataType();
        if (m_entity instanceof Tree)
            return new PathUrl( folderPath( (Tree) m_entity), sType);
        List trees = m_entity.getTrees();
        if (trees.isEmpty())
            return null;
        return new PathUrl( folderPath( (Tree) trees.get( 0)) + "/" + m_entity.getName(), sType);
    }

    private static String folderPath( Tree tree) throws RemoteException
    {
        StringBuffer sb = new StringBuffer();
        // A folder chain that loops back on itself stops at the repeat.
        java.util.Set seen = new java.util.HashSet();
        for (Tree t = tree; t != null && seen.add( t.getFQID()); t = t.getParentTree())
            sb.insert( 0, "/" + t.getName());
        return sb.toString();
    }

    public UsageVersion getUsageVersion() throws RemoteException
    {
        return new UsageVersion( m_entity.getUsageVersion());
    }

    public void delete() throws ServiceException, RemoteException
    {
        m_entity.getObjectStore().deleteObject( m_entity);
    }

    public String toString()
    {
        try
        {
            return getName();
        }
        catch (RemoteException ex)
        {
            return super.toString();
        }
    }
}
