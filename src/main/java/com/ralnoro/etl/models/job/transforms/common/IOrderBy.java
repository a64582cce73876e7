package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.job.transforms.sql.IClause;
/**
 * The ORDER BY clause of a query.
 */
public interface IOrderBy extends ISorting, IClause
{
}
