package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A WHEN ... THEN branch of a CASE statement.
 */
public interface ICaseExpression extends IPersistableObject
{
}
