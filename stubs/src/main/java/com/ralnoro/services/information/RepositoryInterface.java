/* Stand-in for the platform's repository of the information service: searched by a Filter. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface RepositoryInterface
{
    /** The repository's objects that meet the filter, as BrowseMetadataInterface objects. */
    List browseSearch( Filter filter) throws ServiceException, RemoteException;
}
