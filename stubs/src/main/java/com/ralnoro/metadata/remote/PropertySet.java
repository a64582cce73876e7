/* Stand-in for the platform's PropertySet metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface PropertySet extends Root
{
    String getPropertySetName() throws RemoteException;

    void setPropertySetName(String value) throws RemoteException;

    String getSetRole() throws RemoteException;

    void setSetRole(String value) throws RemoteException;

    AssociationList getSetProperties() throws RemoteException;

    AssociationList getSetProperties(boolean bLoad) throws RemoteException;

    Root getOwningObject() throws RemoteException;

    void setOwningObject(Root o) throws RemoteException;

    void setSetProperties(AssociationList list) throws RemoteException;
}
