/* Stand-in for the platform's Action metadata type (an action of a condition/action set): the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Action extends Root
{
    String getUniqueIdentifier() throws RemoteException;

    void setUniqueIdentifier(String value) throws RemoteException;
}
