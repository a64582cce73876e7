/* Stand-in for the platform's RowSelector metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface RowSelector extends QueryClause
{
    ClassifierMap getOwningClassifierMap() throws RemoteException;

    String getRowsSelected() throws RemoteException;

    void setRowsSelected(String value) throws RemoteException;
}
