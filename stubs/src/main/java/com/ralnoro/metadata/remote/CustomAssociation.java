/* Stand-in for the platform's CustomAssociation metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface CustomAssociation extends Root
{
    AssociationList getAssociatedObjects() throws RemoteException;

    AssociationList getAssociatedObjects(boolean bLoad) throws RemoteException;

    String getPartnerName() throws RemoteException;

    void setPartnerName(String value) throws RemoteException;

    int getisOwned() throws RemoteException;

    void setisOwned(int v) throws RemoteException;
}
