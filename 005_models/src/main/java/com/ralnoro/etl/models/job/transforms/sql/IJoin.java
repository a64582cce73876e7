package com.ralnoro.etl.models.job.transforms.sql;

/**
 * A join of two sources of a query.
 */
public interface IJoin extends IClause, ISQLSource
{
}
