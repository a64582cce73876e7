/* Stand-in for the platform's SoftwareComponent metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SoftwareComponent extends DeployedComponent
{
    String getProductName() throws RemoteException;
    void setProductName(String value) throws RemoteException;
}
