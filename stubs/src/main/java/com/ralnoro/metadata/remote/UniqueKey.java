/* Stand-in for the platform's UniqueKey metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface UniqueKey extends Root
{
    int getIsPrimary() throws RemoteException;

    void setIsPrimary(int value) throws RemoteException;

    AssociationList getKeyedColumns() throws RemoteException;

    AssociationList getKeyedColumns(boolean bLoad) throws RemoteException;

    AssociationList getForeignKeys() throws RemoteException;

    AssociationList getForeignKeys(boolean bLoad) throws RemoteException;
}
