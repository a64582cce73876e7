package com.ralnoro.etl.models.job.transforms.common;

/**
 * A sort column of an SQL query.
 */
public interface ISQLSortingColumn extends ISortColumn
{
}
