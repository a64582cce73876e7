/* Stand-in for the platform's Prototype metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Prototype extends PrimaryType
{
    AssociationList getPrototypeProperties() throws RemoteException;

    AssociationList getPrototypeProperties(boolean bLoad) throws RemoteException;

    void setPrototypeProperties(AssociationList list) throws RemoteException;

    /** The metadata type of the objects made from this prototype (e.g. TransformationStep2). */
    void setMetadataType(String value) throws RemoteException;
}
