/* Stand-in for the platform's PhysicalTable metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface PhysicalTable extends RelationalTable
{
    String getMemberType() throws RemoteException;

    void setMemberType(String value) throws RemoteException;

    int getIsDBMSView() throws RemoteException;

    void setIsDBMSView(int value) throws RemoteException;

    AssociationList getForeignKeys() throws RemoteException;

    AssociationList getForeignKeys(boolean bLoad) throws RemoteException;

    AssociationList getIndexes() throws RemoteException;

    AssociationList getIndexes(boolean bLoad) throws RemoteException;

    AssociationList getUniqueKeys() throws RemoteException;

    AssociationList getUniqueKeys(boolean bLoad) throws RemoteException;

    void setMemberType(String value, int iState) throws RemoteException;
}
