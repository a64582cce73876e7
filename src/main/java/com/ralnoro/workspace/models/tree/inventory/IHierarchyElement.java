package com.ralnoro.workspace.models.tree.inventory;

import java.rmi.RemoteException;
import java.util.List;

import com.ralnoro.metadata.remote.CMetadata;

/** One level of an object hierarchy: the metadata objects under an object of its public type. */
public interface IHierarchyElement
{
    List getChildren(CMetadata mdo) throws RemoteException;
}
