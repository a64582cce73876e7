package com.ralnoro.workspace.changemanagement;

import com.ralnoro.workspace.models.SimpleObject;

/** Change management of repository objects (which user has an object checked out). */
public class CMMetadataUtil
{
    private CMMetadataUtil()
    {
    }

    /**
     * The name of the user who has the object checked out, or null. Objects are checked out
     * only in change-managed (project) repositories, which the repository stand-in has none of.
     */
    public static String getLockedByName(SimpleObject obj)
    {
        return null;
    }
}
