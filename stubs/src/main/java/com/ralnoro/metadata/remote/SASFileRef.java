/* Stand-in for the platform's SASFileRef metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SASFileRef extends File
{
    String getAccessMethod() throws RemoteException;

    void setAccessMethod(String value) throws RemoteException;

    String getFileref() throws RemoteException;

    void setFileref(String value) throws RemoteException;
}
