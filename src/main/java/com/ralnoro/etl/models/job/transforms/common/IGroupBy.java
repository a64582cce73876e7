package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.job.transforms.sql.IClause;
/**
 * The GROUP BY clause of a query.
 */
public interface IGroupBy extends ISorting, IClause
{
}
