/* Stand-in for the platform's Select metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Select extends ClassifierMap
{
    GroupByClause getGroupByForSelect() throws RemoteException;

    void setGroupByForSelect(GroupByClause c) throws RemoteException;

    AssociationList getGroupByForSelects() throws RemoteException;

    AssociationList getGroupByForSelects(boolean bLoad) throws RemoteException;

    OrderByClause getOrderByForSelect() throws RemoteException;

    void setOrderByForSelect(OrderByClause c) throws RemoteException;

    AssociationList getOrderByForSelects() throws RemoteException;

    AssociationList getOrderByForSelects(boolean bLoad) throws RemoteException;

    void setOrderByForSelects(AssociationList list) throws RemoteException;

    void setGroupByForSelects(AssociationList list) throws RemoteException;

    /** 1 when the select removes duplicate rows (SELECT DISTINCT). */
    int getIsDistinct() throws RemoteException;

    void setIsDistinct(int value) throws RemoteException;
}
