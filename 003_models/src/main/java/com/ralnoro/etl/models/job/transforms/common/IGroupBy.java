package com.ralnoro.etl.models.job.transforms.common;

/**
 * The GROUP BY clause of a query.
 */
public interface IGroupBy extends ISorting
{
}
