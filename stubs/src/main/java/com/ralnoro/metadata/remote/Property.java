/* Stand-in for the platform's Property metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Property extends Root
{
    String getPropertyName() throws RemoteException;

    void setPropertyName(String value) throws RemoteException;

    String getPropertyRole() throws RemoteException;

    void setPropertyRole(String value) throws RemoteException;

    String getDefaultValue() throws RemoteException;

    void setDefaultValue(String value) throws RemoteException;

    String getDelimiter() throws RemoteException;

    void setDelimiter(String value) throws RemoteException;

    int getSQLType() throws RemoteException;

    void setSQLType(int value) throws RemoteException;

    int getUseValueOnly() throws RemoteException;

    void setUseValueOnly(int value) throws RemoteException;

    int getUseValueOnlyState() throws RemoteException;

    void setUseValueOnlyState(int value) throws RemoteException;

    PropertyType getOwningType() throws RemoteException;

    void setOwningType(PropertyType t) throws RemoteException;

    Root getAssociatedObject() throws RemoteException;

    void setAssociatedObject(Root o) throws RemoteException;

    PropertySet getAssociatedPropertySet() throws RemoteException;

    void setAssociatedPropertySet(PropertySet s) throws RemoteException;

    AssociationList getSpecTargetTransformations() throws RemoteException;

    AssociationList getSpecTargetTransformations(boolean bLoad) throws RemoteException;

    Text getStoredConfiguration() throws RemoteException;

    void setPropertyName(String value, int iState) throws RemoteException;

    void setDefaultValue(String value, int iState) throws RemoteException;

    void setOwningTypes(AssociationList list) throws RemoteException;
}
