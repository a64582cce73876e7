package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.job.IExpression;

/**
 * A CASE statement of a query.
 */
public interface ICaseStatement extends IExpression
{
}
