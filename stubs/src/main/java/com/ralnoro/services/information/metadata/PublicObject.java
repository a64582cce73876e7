/*
 * Stand-in for the platform's public object smart object: a metadata object with a public type
 * and a usage version, which upgrades itself to the current version of its type.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.util.UpgradeInterface;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;

public class PublicObject extends MetadataSmartObject implements UpgradeInterface
{
    private final UsageVersion m_current;

    public PublicObject( Root entity, UsageVersion current)
    {
        super( entity);
        m_current = current;
    }

    /**
     * An object of an earlier usage version (also one marked as a failed upgrade) is stamped
     * with the current version; written when the server's transaction commits.
     */
    public void upgradeFromPreviousVersion() throws ServiceException, RemoteException
    {
        if (getUsageVersion().compareTo( m_current) < 0)
            getEntity().setUsageVersion( m_current.encode());
    }
}
