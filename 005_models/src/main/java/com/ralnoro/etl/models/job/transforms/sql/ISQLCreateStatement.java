package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IObject;

/**
 * An SQL CREATE statement.
 */
public interface ISQLCreateStatement extends IObject
{
}
