/* Stand-in for the platform's Tree metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Tree extends PrimaryType
{
    Tree getParentTree() throws RemoteException;

    void setParentTree(Tree t) throws RemoteException;

    AssociationList getSubTrees() throws RemoteException;

    AssociationList getSubTrees(boolean bLoad) throws RemoteException;
}
