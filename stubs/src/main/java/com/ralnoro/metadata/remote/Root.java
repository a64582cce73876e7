/* Stand-in for the platform's root metadata type: the attributes and associations every repository object has. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Root extends CMetadata
{
}
