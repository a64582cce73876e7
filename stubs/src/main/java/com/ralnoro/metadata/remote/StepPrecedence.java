/* Stand-in for the platform's StepPrecedence metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface StepPrecedence extends Transformation
{
    AssociationList getPredecessors() throws RemoteException;

    AssociationList getPredecessors(boolean bLoad) throws RemoteException;

    AssociationList getSuccessors() throws RemoteException;

    AssociationList getSuccessors(boolean bLoad) throws RemoteException;
}
