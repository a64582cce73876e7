/* Stand-in for the platform's Variable metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Variable extends Root
{
    Root getAssociatedObject() throws RemoteException;

    void setAssociatedObject(Root o) throws RemoteException;

    String getMarker() throws RemoteException;

    void setMarker(String value) throws RemoteException;

    String getValueType() throws RemoteException;

    void setValueType(String value) throws RemoteException;
}
