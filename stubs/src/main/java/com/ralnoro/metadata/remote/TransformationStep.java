/* Stand-in for the platform's TransformationStep metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TransformationStep extends Transformation
{
    AssociationList getActivities() throws RemoteException;

    AssociationList getActivities(boolean bLoad) throws RemoteException;

    AssociationList getComputeLocations() throws RemoteException;

    AssociationList getComputeLocations(boolean bLoad) throws RemoteException;

    AssociationList getTransformations() throws RemoteException;

    AssociationList getTransformations(boolean bLoad) throws RemoteException;

    AssociationList getPredecessorDependencies() throws RemoteException;

    AssociationList getPredecessorDependencies(boolean bLoad) throws RemoteException;

    AssociationList getSuccessorDependencies() throws RemoteException;

    AssociationList getSuccessorDependencies(boolean bLoad) throws RemoteException;

    void setTransformations(AssociationList list) throws RemoteException;

    void setSuccessorDependencies(AssociationList list) throws RemoteException;

    void setPredecessorDependencies(AssociationList list) throws RemoteException;

    void setComputeLocations(AssociationList list) throws RemoteException;

    void setPrimaryPropertyGroups(AssociationList list) throws RemoteException;
}
