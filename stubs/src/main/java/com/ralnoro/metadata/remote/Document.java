/* Stand-in for the platform's Document metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Document extends Text
{
    AssociationList getObjects() throws RemoteException;

    AssociationList getObjects(boolean bLoad) throws RemoteException;

    String getURI() throws RemoteException;

    void setURI(String value) throws RemoteException;

    String getURIType() throws RemoteException;

    void setURIType(String value) throws RemoteException;
}
