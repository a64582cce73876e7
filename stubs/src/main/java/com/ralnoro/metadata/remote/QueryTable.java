/* Stand-in for the platform's QueryTable metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface QueryTable extends DataTable
{
    AssociationList getVariables() throws RemoteException;

    AssociationList getVariables(boolean bLoad) throws RemoteException;

    /** The table the query table stands for in a query (under an alias). */
    DataTable getUnderlyingTable() throws RemoteException;

    void setUnderlyingTable(DataTable t) throws RemoteException;
}
