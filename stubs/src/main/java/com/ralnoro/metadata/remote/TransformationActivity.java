/* Stand-in for the platform's TransformationActivity metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TransformationActivity extends Transformation
{
    AssociationList getJobs() throws RemoteException;

    AssociationList getJobs(boolean bLoad) throws RemoteException;

    AssociationList getSteps() throws RemoteException;

    AssociationList getSteps(boolean bLoad) throws RemoteException;
}
