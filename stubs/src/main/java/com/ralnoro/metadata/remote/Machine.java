/* Stand-in for the platform's Machine metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Machine extends Root
{
}
