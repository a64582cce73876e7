package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A key of a table.
 */
public interface IKey extends IPersistableObject
{
}
