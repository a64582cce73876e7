/* Stand-in for the platform's RelationalSchema metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface RelationalSchema extends DeployedDataPackage
{
    AssociationList getUsedByPackages() throws RemoteException;

    AssociationList getUsedByPackages(boolean bLoad) throws RemoteException;
}
