package com.ralnoro.etl.models.job.transforms.sql;

/**
 * The HAVING clause of a query.
 */
public interface IHaving extends ISQLBooleanExpressionContainer
{
}
