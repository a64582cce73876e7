package com.ralnoro.etl.models.job.transforms.sql;

/**
 * An object that holds clauses.
 */
public interface IClauseContainer
{
}
