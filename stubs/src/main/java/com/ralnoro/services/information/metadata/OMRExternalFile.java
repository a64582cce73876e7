/* Stand-in for the platform's smart object of an external file (public type ExternalFile). */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.util.UsageVersion;

public class OMRExternalFile extends PublicObject
{
    public static final UsageVersion CURRENT_VERSION = new UsageVersion( 1, 0);

    public OMRExternalFile( Root entity)
    {
        super( entity, CURRENT_VERSION);
    }
}
