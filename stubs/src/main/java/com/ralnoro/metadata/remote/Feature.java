/* Stand-in for the platform's Feature metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Feature extends PrimaryType
{
    AssociationList getSourceFeatureMaps() throws RemoteException;

    AssociationList getSourceFeatureMaps(boolean bLoad) throws RemoteException;

    AssociationList getTargetFeatureMaps() throws RemoteException;

    AssociationList getTargetFeatureMaps(boolean bLoad) throws RemoteException;

    void setSourceFeatureMaps(AssociationList list) throws RemoteException;
}
