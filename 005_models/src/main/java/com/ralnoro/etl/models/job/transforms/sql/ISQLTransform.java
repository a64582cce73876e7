package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.job.IDataTransform;

/**
 * A transform whose code is an SQL query.
 */
public interface ISQLTransform extends IDataTransform
{
}
