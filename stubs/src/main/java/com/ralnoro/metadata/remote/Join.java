/* Stand-in for the platform's Join metadata type: a join of a query (its type, its sides as classifier sources, its condition as a row selector), served by MdObject. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Join extends ClassifierMap
{
    /** Inner, Left, Right, Full, Cross or Union. */
    String getJoinType() throws RemoteException;

    void setJoinType(String value) throws RemoteException;

    /** 1 when the join is written implicitly (tables listed, the condition in WHERE). */
    int getIsImplicit() throws RemoteException;

    void setIsImplicit(int value) throws RemoteException;
}
