/* Stand-in for the platform's Job metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Job extends Transformation
{
    AssociationList getJobActivities() throws RemoteException;

    AssociationList getJobActivities(boolean bLoad) throws RemoteException;
}
