package com.ralnoro.workspace.models.tree.inventory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.SASLibrary;

/** Libraries in a hierarchy: the tables of a library are under it. */
public class LibraryElement implements IHierarchyElement
{
    public List getChildren(CMetadata mdo) throws RemoteException
    {
        return mdo instanceof SASLibrary ? new ArrayList(((SASLibrary) mdo).getUsingPackages()) : new ArrayList();
    }
}
