package com.ralnoro.workspace.models;

import com.ralnoro.services.information.browse.BrowseMetadataInterface;

/** A simple object over an object the metadata browse service found, with its browse attributes. */
public interface SimpleBrowseObject extends SimpleObject
{
    BrowseMetadataInterface getBrowseObject();

    void setBrowseObject(BrowseMetadataInterface browseObject);

    String getChangeState();

    String getISEntityKey();

    String getLockedBy();

    boolean isAFolder();

    String getMetadataType();

    boolean isNew();
}
