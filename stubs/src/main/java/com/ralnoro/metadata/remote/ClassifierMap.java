/* Stand-in for the platform's ClassifierMap metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ClassifierMap extends TransformationStep
{
    AssociationList getClassifierSources() throws RemoteException;

    AssociationList getClassifierSources(boolean bLoad) throws RemoteException;

    AssociationList getClassifierTargets() throws RemoteException;

    AssociationList getClassifierTargets(boolean bLoad) throws RemoteException;

    AssociationList getFeatureMaps() throws RemoteException;

    AssociationList getFeatureMaps(boolean bLoad) throws RemoteException;

    RowSelector getAssociatedRowSelector() throws RemoteException;

    void setAssociatedRowSelector(RowSelector r) throws RemoteException;

    AssociationList getAssociatedRowSelectors() throws RemoteException;

    AssociationList getAssociatedRowSelectors(boolean bLoad) throws RemoteException;

    AssociationList getSteps() throws RemoteException;

    AssociationList getSteps(boolean bLoad) throws RemoteException;

    void setClassifierTargets(AssociationList list) throws RemoteException;

    void setClassifierSources(AssociationList list) throws RemoteException;

    void setFeatureMaps(AssociationList list) throws RemoteException;

    void setAssociatedRowSelectors(AssociationList list) throws RemoteException;
}
