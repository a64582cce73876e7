package com.ralnoro.etl.models.job.transforms.sql;

/**
 * An object that holds subqueries.
 */
public interface ISubqueryContainer
{
}
