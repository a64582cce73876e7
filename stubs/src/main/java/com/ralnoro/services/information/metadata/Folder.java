/* Stand-in for the platform's smart object of a folder (public type Folder). */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.util.UsageVersion;

public class Folder extends PublicObject
{
    public static final UsageVersion CURRENT_VERSION = new UsageVersion( 1, 0);

    public Folder( Root entity)
    {
        super( entity, CURRENT_VERSION);
    }
}
