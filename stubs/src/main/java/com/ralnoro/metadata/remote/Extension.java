/* Stand-in for the platform's Extension metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Extension extends Root
{
    String getValue() throws RemoteException;

    void setValue(String value) throws RemoteException;

    Root getOwningObject() throws RemoteException;

    void setOwningObject(Root o) throws RemoteException;
}
