/* Stand-in for the platform's SASClientConnection metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SASClientConnection extends Connection
{
    String getRemoteAddress() throws RemoteException;

    void setRemoteAddress(String value) throws RemoteException;

    AssociationList getScriptFiles() throws RemoteException;

    AssociationList getScriptFiles(boolean bLoad) throws RemoteException;

    String getServerShortName() throws RemoteException;

    void setServerShortName(String value) throws RemoteException;

    String getService() throws RemoteException;

    void setService(String value) throws RemoteException;
}
