/* Stand-in for the platform's Directory metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Directory extends ContentLocation
{
    String getDirectoryName() throws RemoteException;

    void setDirectoryName(String value) throws RemoteException;

    String getDirectoryRole() throws RemoteException;

    void setDirectoryRole(String value) throws RemoteException;

    int getIsRelative() throws RemoteException;

    void setIsRelative(int value) throws RemoteException;
}
