/* Stand-in for the platform's Event metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Event extends Root
{
    String getCondition() throws RemoteException;

    void setCondition(String value) throws RemoteException;
}
