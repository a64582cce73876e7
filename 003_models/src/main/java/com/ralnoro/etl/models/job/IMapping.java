package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A mapping of source columns to target columns (one to one, or derived through an expression).
 */
public interface IMapping extends IPersistableObject
{
}
