package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A set operator (UNION, EXCEPT ...) between two queries.
 */
public interface ISetOperator extends IPersistableObject
{
}
