/* Stand-in for the platform's smart object of a note (public type Note). */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.util.UsageVersion;

public class OMRNote extends PublicObject
{
    public static final UsageVersion CURRENT_VERSION = new UsageVersion( 1, 0);

    public OMRNote( Root entity)
    {
        super( entity, CURRENT_VERSION);
    }
}
