/* Stand-in for the platform's FeatureMap metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface FeatureMap extends Transformation
{
    AssociationList getFeatureSources() throws RemoteException;

    AssociationList getFeatureSources(boolean bLoad) throws RemoteException;

    void setFeatureSources(List l) throws RemoteException;

    AssociationList getFeatureTargets() throws RemoteException;

    AssociationList getFeatureTargets(boolean bLoad) throws RemoteException;

    void setFeatureTargets(List l) throws RemoteException;
}
