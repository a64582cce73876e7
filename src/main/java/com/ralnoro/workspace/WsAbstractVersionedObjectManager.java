package com.ralnoro.workspace;

import com.ralnoro.util.UsageVersion;

/**
 * Knows the current usage version of each public type of metadata object; an object saved with
 * an older version must be upgraded before the designer works on it. The application sets its
 * manager with setInstance.
 */
public abstract class WsAbstractVersionedObjectManager
{
    private static WsAbstractVersionedObjectManager s_instance;

    public static void setInstance(WsAbstractVersionedObjectManager mgr)
    {
        s_instance = mgr;
    }

    public static WsAbstractVersionedObjectManager getInstance()
    {
        return s_instance;
    }

    /** Whether an object of the public type saved with the version is older than the current version. */
    public static boolean isUpgradeable(String sPublicType, UsageVersion version)
    {
        if (s_instance == null || version == null)
            return false;
        UsageVersion current = s_instance.getCurrentVersion(sPublicType);
        return current != null && version.compareTo(current) < 0;
    }

    /** The current usage version of the public type, or null when the type has no versions. */
    public abstract UsageVersion getCurrentVersion(String sPublicType);
}
