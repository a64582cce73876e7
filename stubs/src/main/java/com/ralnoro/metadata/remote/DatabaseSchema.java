/* Stand-in for the platform's DatabaseSchema metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface DatabaseSchema extends RelationalSchema
{
    String getSchemaName() throws RemoteException;

    void setSchemaName(String value) throws RemoteException;
}
