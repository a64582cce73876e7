/* Stand-in for the platform's base metadata object: identity, type and owning store of a repository object. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface CMetadata
{
    String getFQID() throws RemoteException;

    String getCMetadataType() throws RemoteException;

    MdObjectStore getObjectStore() throws RemoteException;

    String getName() throws RemoteException;

    void setName( String name) throws RemoteException;

    void addElementToChangeList(CMetadata obj) throws RemoteException;
}
