/* Stand-in for the platform's DeployedDataPackage metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface DeployedDataPackage extends PrimaryType
{
    AssociationList getTables() throws RemoteException;

    AssociationList getTables(boolean bLoad) throws RemoteException;
}
