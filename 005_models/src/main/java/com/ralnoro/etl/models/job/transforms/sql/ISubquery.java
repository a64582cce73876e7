package com.ralnoro.etl.models.job.transforms.sql;

/**
 * A query used within another query.
 */
public interface ISubquery extends IQuery, ISQLSource
{
}
