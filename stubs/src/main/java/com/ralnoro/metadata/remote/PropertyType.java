/* Stand-in for the platform's PropertyType metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface PropertyType extends Root
{
    int getSQLType() throws RemoteException;

    void setSQLType(int value) throws RemoteException;

    void setSQLType(String value, int iState) throws RemoteException;
}
