package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IComplexPersistableObject;

/**
 * A column of a table.
 */
public interface IColumn extends IComplexPersistableObject
{
}
