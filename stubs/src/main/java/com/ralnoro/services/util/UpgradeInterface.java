/* Stand-in for the platform's upgrade interface: a public object that can bring itself up to its current version. */
package com.ralnoro.services.util;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface UpgradeInterface
{
    /** Brings the object from an earlier usage version to the current one. */
    void upgradeFromPreviousVersion() throws ServiceException, RemoteException;
}
