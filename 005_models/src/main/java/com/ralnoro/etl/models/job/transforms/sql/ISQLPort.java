package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IObject;

/**
 * A port of an SQL transform.
 */
public interface ISQLPort extends IObject
{
}
