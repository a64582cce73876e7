/*
 * Wraps a remote metadata object as a SimpleObject. Each getter reads the object over RMI; on a
 * RemoteException it hands the exception to the workspace and returns a fallback value instead of
 * throwing.
 */
package com.ralnoro.workspace.models.impl;

import java.rmi.RemoteException;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.SimpleObject;

/** A repository object shown in the workspace's trees: its id, name and public type. */
public class MetadataSimpleObject implements SimpleObject
{
    private final CMetadata m_mdo;

    public MetadataSimpleObject(CMetadata mdo)
    {
        m_mdo = mdo;
    }

    public CMetadata getMetadata()
    {
        return m_mdo;
    }

    public String getID()
    {
        try
        {
            return m_mdo.getFQID();
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
            return null;
        }
    }

    public String getName()
    {
        try
        {
            return m_mdo.getName();
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
            // The name falls back to an empty string, while the id and public type fall back to
            // null.
            return "";
        }
    }

    public String getPublicType()
    {
        try
        {
            // Root objects give their public type. Other objects give their metadata type name, so
            // they count as public whenever that name is non-empty.
            return m_mdo instanceof Root ? ((Root) m_mdo).getPublicType() : m_mdo.getCMetadataType();
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
            return null;
        }
    }

    /** An object with a public type is a public (registered) object. */
    public boolean isPublicObject()
    {
        String s = getPublicType();
        return s != null && s.length() > 0;
    }

    public boolean equals(Object o)
    {
        // Equality and hash code go by id. String.valueOf keeps a null id from throwing.
        return o instanceof MetadataSimpleObject && String.valueOf(getID()).equals(((MetadataSimpleObject) o).getID());
    }

    public int hashCode()
    {
        return String.valueOf(getID()).hashCode();
    }

    public String toString()
    {
        return getName();
    }
}
