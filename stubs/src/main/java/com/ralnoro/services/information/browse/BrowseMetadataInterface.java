/* Stand-in for the platform's browse object: a repository object read by its attribute and association names. */
package com.ralnoro.services.information.browse;

import java.util.List;

public interface BrowseMetadataInterface
{
    String getName();

    /** The metadata type, e.g. "PhysicalTable". */
    String getNativeType();

    /** The public type when set, else the metadata type. */
    String getSmartType();

    /** "id/MetadataType", the key ServerInterface.fetch takes. */
    String getISEntityKey();

    /**
     * An attribute's value as a String, or an association's objects as a List of browse objects
     * (a one-object association gives a list of one); null for a name the type does not have.
     */
    Object get( String sKey);

    /** The folders (trees) holding the object, as browse objects. */
    List getParents();
}
