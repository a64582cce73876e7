package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IComplexPersistableObject;

/**
 * A data object: a table, a library, a file ... that transforms read or write.
 */
public interface IDataObject extends IComplexPersistableObject, IParametersContainer
{
}
