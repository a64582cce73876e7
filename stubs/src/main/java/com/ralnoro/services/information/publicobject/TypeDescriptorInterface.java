/* Stand-in for the platform's public type descriptor: the display name of a public type. */
package com.ralnoro.services.information.publicobject;

public interface TypeDescriptorInterface
{
    /** The type's display name, e.g. "External File" for "ExternalFile". */
    String getType();
}
