package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;

/**
 * An object that holds mappings.
 */
public interface IMappingsContainer extends IObject
{
}
