/* Stand-in for the platform's QueryClause metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface QueryClause extends AbstractTransformation
{
    AssociationList getColumns() throws RemoteException;

    AssociationList getColumns(boolean bLoad) throws RemoteException;
}
