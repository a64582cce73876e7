package com.ralnoro.etl.models.job.transforms.common;

/**
 * The ORDER BY clause of a query.
 */
public interface IOrderBy extends ISorting
{
}
