/* Stand-in for the platform's Column metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Column extends Feature
{
    String getColumnName() throws RemoteException;

    void setColumnName(String value) throws RemoteException;

    String getSASColumnName() throws RemoteException;

    void setSASColumnName(String value) throws RemoteException;

    int getSASColumnLength() throws RemoteException;

    void setSASColumnLength(int value) throws RemoteException;

    String getSASColumnType() throws RemoteException;

    void setSASColumnType(String value) throws RemoteException;

    String getSASFormat() throws RemoteException;

    void setSASFormat(String value) throws RemoteException;

    String getSASInformat() throws RemoteException;

    void setSASInformat(String value) throws RemoteException;

    int getBeginPosition() throws RemoteException;

    void setBeginPosition(int value) throws RemoteException;

    int getEndPosition() throws RemoteException;

    void setEndPosition(int value) throws RemoteException;

    int getIsNullable() throws RemoteException;

    void setIsNullable(int value) throws RemoteException;

    String getSortOrder() throws RemoteException;

    void setSortOrder(String value) throws RemoteException;

    String getSummaryRole() throws RemoteException;

    void setSummaryRole(String value) throws RemoteException;

    int getColumnLength() throws RemoteException;

    void setColumnLength(int value) throws RemoteException;

    DataTable getTable() throws RemoteException;

    void setTable(DataTable t) throws RemoteException;

    AssociationList getAnalyticColumns() throws RemoteException;

    AssociationList getAnalyticColumns(boolean bLoad) throws RemoteException;
}
