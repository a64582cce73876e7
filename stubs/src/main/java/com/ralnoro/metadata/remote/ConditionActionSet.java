/* Stand-in for the platform's ConditionActionSet metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ConditionActionSet extends Root
{
    AssociationList getActions() throws RemoteException;

    AssociationList getActions(boolean bLoad) throws RemoteException;

    Condition getAssociatedCondition() throws RemoteException;

    void setAssociatedCondition(Condition c) throws RemoteException;

    String getConditionActionSetType() throws RemoteException;

    void setConditionActionSetType(String value) throws RemoteException;

    int getInstanceVersion() throws RemoteException;

    void setInstanceVersion(int value) throws RemoteException;

    ConditionActionSet getPrototypeConditionActionSet() throws RemoteException;

    void setPrototypeConditionActionSet(ConditionActionSet s) throws RemoteException;

    String getUniqueIdentifier() throws RemoteException;

    void setUniqueIdentifier(String value) throws RemoteException;
}
