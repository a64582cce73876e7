/* Stand-in for the platform's metadata store interface: a working set of repository objects. */
package com.ralnoro.metadata.remote;

public interface MdStore
{
}
