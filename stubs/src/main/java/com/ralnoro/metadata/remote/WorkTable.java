/* Stand-in for the platform's WorkTable metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface WorkTable extends PhysicalTable
{
}
