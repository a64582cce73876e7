/* Stand-in for the platform's metadata smart object: a repository object fetched through a server. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;

public interface MetadataInterface
{
    String getName() throws ServiceException, RemoteException;

    /** The metadata object itself (a com.ralnoro.metadata.remote.Root). */
    Object getRepositoryEntity() throws ServiceException, RemoteException;

    /** The folder path of the object, or null when it is in no folder. */
    PathUrl getPathUrl() throws ServiceException, RemoteException;

    UsageVersion getUsageVersion() throws ServiceException, RemoteException;

    /** Deletes the object; written when the server's transaction commits. */
    void delete() throws ServiceException, RemoteException;
}
