package com.ralnoro.etl.models.job.transforms.loop;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * The mapping of a column of a control table to a parameter of an inner job.
 */
public interface IParameterMapping extends IPersistableObject
{
}
