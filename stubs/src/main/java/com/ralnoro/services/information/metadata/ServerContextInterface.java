/* Stand-in for the platform's logical server (server context) smart object. */
package com.ralnoro.services.information.metadata;

public interface ServerContextInterface extends MetadataInterface
{
}
