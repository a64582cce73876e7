package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.data.IColumn;

/**
 * A transform that loads a target table.
 */
public interface ILoaderTransform extends IDataTransform
{
    IColumn getLoadTimeColumn();
}
