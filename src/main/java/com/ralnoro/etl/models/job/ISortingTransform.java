package com.ralnoro.etl.models.job;

/**
 * A transform that sorts its source.
 */
public interface ISortingTransform extends IDataTransform
{
}
