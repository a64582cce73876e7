package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A folder of the repository.
 */
public interface IFolder extends IPersistableObject
{
    String getURLtoFolder();
}
