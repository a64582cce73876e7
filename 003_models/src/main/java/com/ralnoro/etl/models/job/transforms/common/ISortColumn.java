package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.IObject;

/**
 * A column to sort by, with its direction.
 */
public interface ISortColumn extends IObject
{
}
