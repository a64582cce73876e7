/* Stand-in for the platform's smart object of a message queue (public type MessageQueue). */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.util.UsageVersion;

public class OMRMessageQueue extends PublicObject
{
    public static final UsageVersion CURRENT_VERSION = new UsageVersion( 1, 0);

    public OMRMessageQueue( Root entity)
    {
        super( entity, CURRENT_VERSION);
    }
}
