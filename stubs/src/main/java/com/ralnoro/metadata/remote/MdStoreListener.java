/* Stand-in for the platform's store listener: told when objects of a store are added, modified or removed. */
package com.ralnoro.metadata.remote;

import java.util.List;

public interface MdStoreListener
{
    void MdObjectsAdded( MdEvent e, List items);

    void MdObjectsModified( MdEvent e, List items);

    void MdObjectsRemoved( MdEvent e, List items);
}
