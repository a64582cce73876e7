/* Stand-in for the platform's store utility: copies the attribute values of one metadata object to another. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

public class MdStoreUtil
{
    private MdStoreUtil()
    {
    }

    /**
     * Sets every attribute of the source on the target; associations are not copied. The flags
     * are accepted as callers give them.
     */
    public static void copyObjectAttributes( CMetadata source, CMetadata target, int iFlags)
        throws MdException, RemoteException
    {
        MdObject src = MdObject.of( source);
        MdObject dst = MdObject.of( target);
        if (src == null || dst == null)
            throw new MdException( "Attributes can only be copied between metadata objects");
        if (src == dst)
            return;
        for (Iterator it = new java.util.ArrayList( src.attributes().entrySet()).iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            dst.setAttribute( (String) e.getKey(), e.getValue());
        }
    }
}
