package com.ralnoro.etl.models.job.transforms.sql;

/**
 * An object that holds source tables.
 */
public interface ISourceTableContainer
{
}
