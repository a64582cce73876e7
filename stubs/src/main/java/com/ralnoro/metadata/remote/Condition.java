/* Stand-in for the platform's Condition metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Condition extends Root
{
    String getUniqueIdentifier() throws RemoteException;

    void setUniqueIdentifier(String value) throws RemoteException;
}
