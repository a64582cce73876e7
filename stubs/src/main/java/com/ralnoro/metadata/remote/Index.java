/* Stand-in for the platform's Index metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Index extends Root
{
    String getIndexName() throws RemoteException;

    void setIndexName(String value) throws RemoteException;

    int getIsClustered() throws RemoteException;

    void setIsClustered(int value) throws RemoteException;

    int getIsNoMiss() throws RemoteException;

    void setIsNoMiss(int value) throws RemoteException;

    int getIsUnique() throws RemoteException;

    void setIsUnique(int value) throws RemoteException;

    AssociationList getColumns() throws RemoteException;

    AssociationList getColumns(boolean bLoad) throws RemoteException;
}
