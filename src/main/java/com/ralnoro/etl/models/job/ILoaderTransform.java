package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.data.IColumn;

/**
 * A transform that loads a target table.
 */
public interface ILoaderTransform extends IDataTransform
{
    /** The target column that gets the time of the load; null for none. */
    IColumn getLoadTimeColumn();

    void setLoadTimeColumn(IColumn column);
}
