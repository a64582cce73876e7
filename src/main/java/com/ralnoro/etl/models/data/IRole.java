package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A role of a data object.
 */
public interface IRole extends IPersistableObject
{
}
