/* Stand-in for the platform's DataTable metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface DataTable extends Classifier
{
    AssociationList getColumns() throws RemoteException;

    AssociationList getColumns(boolean bLoad) throws RemoteException;

    String getTableName() throws RemoteException;

    void setTableName(String value) throws RemoteException;

    String getSASTableName() throws RemoteException;

    void setSASTableName(String value) throws RemoteException;

    RelationalSchema getTablePackage() throws RemoteException;

    void setTablePackage(RelationalSchema p) throws RemoteException;

    AssociationList getTablePackages() throws RemoteException;

    AssociationList getTablePackages(boolean bLoad) throws RemoteException;

    AssociationList getRoles() throws RemoteException;

    AssociationList getRoles(boolean bLoad) throws RemoteException;

    AssociationList getSourceClassifierMaps() throws RemoteException;

    AssociationList getSourceClassifierMaps(boolean bLoad) throws RemoteException;

    AssociationList getTargetClassifierMaps() throws RemoteException;

    AssociationList getTargetClassifierMaps(boolean bLoad) throws RemoteException;

    void setTargetClassifierMaps(AssociationList l) throws RemoteException;

    void setColumns(AssociationList list) throws RemoteException;
}
