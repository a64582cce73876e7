/* Stand-in for the platform's ResponsibleParty metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ResponsibleParty extends Root
{
    AssociationList getPersons() throws RemoteException;

    AssociationList getPersons(boolean bLoad) throws RemoteException;

    String getRole() throws RemoteException;

    void setRole(String role, int iFlags) throws RemoteException;
}
