/* Stand-in for the platform's TCPIPConnection metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TCPIPConnection extends Connection
{
    String getHostName() throws RemoteException;

    void setHostName(String value) throws RemoteException;
}
