/* Stand-in for the platform's ForeignKey metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ForeignKey extends Root
{
    DataTable getTable() throws RemoteException;

    void setTable(DataTable t) throws RemoteException;
}
