/* Stand-in for the platform's child server: a transaction over the metadata repository. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface ChildServerInterface extends ServerInterface
{
    /** Writes the changes made to the objects fetched through this child. */
    void commit() throws ServiceException, RemoteException;

    /** Drops the changes made since the last commit. */
    void rollback() throws ServiceException, RemoteException;
}
