/* Stand-in for the platform's Text metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Text extends PrimaryType
{
    AssociationList getAssociatedTransformations() throws RemoteException;

    AssociationList getAssociatedTransformations(boolean bLoad) throws RemoteException;

    String getTextRole() throws RemoteException;

    void setTextRole(String value) throws RemoteException;

    String getTextType() throws RemoteException;

    void setTextType(String value) throws RemoteException;
}
