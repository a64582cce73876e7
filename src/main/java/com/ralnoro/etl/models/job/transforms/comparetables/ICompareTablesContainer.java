package com.ralnoro.etl.models.job.transforms.comparetables;

/**
 * An object that holds compare tables.
 */
public interface ICompareTablesContainer
{
}
