/* Stand-in for the platform's ServiceComponent metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ServiceComponent extends SoftwareComponent
{
    AssociationList getInitProcesses() throws RemoteException;

    AssociationList getInitProcesses(boolean bLoad) throws RemoteException;

    AssociationList getRegisteredEvents() throws RemoteException;

    AssociationList getRegisteredEvents(boolean bLoad) throws RemoteException;
}
