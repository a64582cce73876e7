package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A clause of a query (select, from, where, group by, having, order by).
 */
public interface IClause extends IPersistableObject
{
}
