/* Stand-in for the platform's ContentLocation metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ContentLocation extends DeployedDataPackage
{
}
