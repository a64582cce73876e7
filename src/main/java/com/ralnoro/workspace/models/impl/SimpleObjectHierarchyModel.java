/*
 * Maps public types to hierarchy elements and answers tree queries with them. hasChildren only
 * checks that an element is registered for the type. getChildren asks the element for the parent's
 * type for its metadata children and wraps each one as a MetadataSimpleObject. For example, after
 * addElement(new LibraryElement(), "Library"), a library object's children are whatever
 * LibraryElement returns for it.
 */
package com.ralnoro.workspace.models.impl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.tree.inventory.IHierarchyElement;

/**
 * A hierarchy of repository objects made of elements, one per public type (a library's tables,
 * a table's columns ...).
 */
public class SimpleObjectHierarchyModel implements ISimpleObjectHierarchyModel
{
    private final ServerInterface m_server;
    private final Map m_mElements = new HashMap();

    /**
     * A hierarchy over the objects of the server (the user's metadata server), which may be
     * remote (RemoteException).
     */
    public SimpleObjectHierarchyModel(ServerInterface server) throws java.rmi.RemoteException
    {
        m_server = server;
    }

    public ServerInterface getServer()
    {
        return m_server;
    }

    public void addElement(IHierarchyElement element, String sPublicType)
    {
        // A second element for the same public type replaces the first.
        m_mElements.put(sPublicType, element);
    }

    public boolean hasChildren(String sPublicType)
    {
        return m_mElements.containsKey(sPublicType);
    }

    public List getChildren(SimpleObject parent)
    {
        List l = new ArrayList();
        IHierarchyElement element = (IHierarchyElement) m_mElements.get(parent.getPublicType());
        // A parent of an unregistered type, or one that is not a MetadataSimpleObject, gets an
        // empty list.
        if (element == null || !(parent instanceof MetadataSimpleObject))
            return l;
        try
        {
            for (Iterator it = element.getChildren(((MetadataSimpleObject) parent).getMetadata()).iterator(); it.hasNext();)
                l.add(new MetadataSimpleObject((CMetadata) it.next()));
        }
        catch (RemoteException ex)
        {
            // Only element.getChildren can throw here, so when a read fails the workspace handles
            // the exception and the list returned is empty.
            Workspace.handleRemoteException(ex);
        }
        return l;
    }
}
