package com.ralnoro.etl.models.job.transforms.sql;

/**
 * The WHERE clause of a query.
 */
public interface IWhere extends ISQLBooleanExpressionContainer
{
}
