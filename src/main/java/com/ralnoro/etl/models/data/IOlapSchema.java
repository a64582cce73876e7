package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IComplexPersistableObject;

/**
 * An OLAP schema.
 */
public interface IOlapSchema extends IComplexPersistableObject
{
}
