package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A list of sort columns.
 */
public interface ISorting extends IPersistableObject
{
}
