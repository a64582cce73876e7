/* Stand-in for the platform's AssociationProperty metadata type, a prototype property: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface AssociationProperty extends PrototypeProperty
{
    int getIsRequired() throws RemoteException;

    void setIsRequired(int value) throws RemoteException;

    int getIsVisible() throws RemoteException;

    void setIsVisible(int value) throws RemoteException;

    int getMaximum() throws RemoteException;

    void setMaximum(int value) throws RemoteException;

    int getMinimum() throws RemoteException;

    void setMinimum(int value) throws RemoteException;

    String getMetadataType() throws RemoteException;

    void setMetadataType(String value) throws RemoteException;

    String getPartnerName() throws RemoteException;

    void setPartnerName(String value) throws RemoteException;

    String getAssociationName() throws RemoteException;

    void setAssociationName(String value) throws RemoteException;

    AssociationList getSpecSourceTransformations() throws RemoteException;

    AssociationList getSpecSourceTransformations(boolean bLoad) throws RemoteException;

    void setAssociationName(String value, int iState) throws RemoteException;

    void setIsVisible(String value, int iState) throws RemoteException;

    void setMaximum(String value, int iState) throws RemoteException;

    void setMinimum(String value, int iState) throws RemoteException;

    void setMetadataType(String value, int iState) throws RemoteException;
}
