/* Stand-in for the platform's TextStore metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TextStore extends Text
{
    String getStoredText() throws RemoteException;

    void setStoredText(String value) throws RemoteException;
}
