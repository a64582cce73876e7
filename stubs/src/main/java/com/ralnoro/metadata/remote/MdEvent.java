/* Stand-in for the platform's store event: names the store whose objects changed. */
package com.ralnoro.metadata.remote;

import java.util.EventObject;

public class MdEvent extends EventObject
{
    public MdEvent( MdObjectStore store)
    {
        super( store);
    }
}
