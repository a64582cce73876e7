/* Stand-in for the platform's FeatureMap metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface FeatureMap extends Transformation
{
    AssociationList getFeatureSources() throws RemoteException;

    AssociationList getFeatureSources(boolean bLoad) throws RemoteException;

    void setFeatureSources(AssociationList l) throws RemoteException;

    AssociationList getFeatureTargets() throws RemoteException;

    AssociationList getFeatureTargets(boolean bLoad) throws RemoteException;

    void setFeatureTargets(AssociationList l) throws RemoteException;
}
