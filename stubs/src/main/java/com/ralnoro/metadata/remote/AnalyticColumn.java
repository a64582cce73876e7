/* Stand-in for the platform's AnalyticColumn metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface AnalyticColumn extends Column
{
    String getLevel() throws RemoteException;

    void setLevel(String value) throws RemoteException;
}
