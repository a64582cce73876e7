package com.ralnoro.etl.models.job.transforms.sql;

/**
 * A transform that joins queries by set operators.
 */
public interface ISQLSetOperatorsTransform extends ISQLTransform
{
}
