package com.ralnoro.etl.models.job;

/**
 * A transform that loads a target table.
 */
public interface ILoaderTransform extends IDataTransform
{
}
