package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IObject;

/**
 * A source of a query (a table, a join, a subquery).
 */
public interface ISQLSource extends IObject
{
}
