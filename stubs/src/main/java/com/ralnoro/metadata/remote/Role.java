/* Stand-in for the platform's Role metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Role extends Root
{
    String getContext() throws RemoteException;

    void setContext(String value) throws RemoteException;

    String getObjectRole() throws RemoteException;

    void setObjectRole(String value) throws RemoteException;
}
