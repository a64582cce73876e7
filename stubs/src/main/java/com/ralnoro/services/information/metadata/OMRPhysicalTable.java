/* Stand-in for the platform's smart object of a table (public type Table). */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.util.UsageVersion;

public class OMRPhysicalTable extends PublicObject
{
    public static final UsageVersion CURRENT_VERSION = new UsageVersion( 1, 0);

    public OMRPhysicalTable( Root entity)
    {
        super( entity, CURRENT_VERSION);
    }
}
