package com.ralnoro.etl.models.job.transforms.common;

/**
 * A sort column of an SQL query.
 */
public interface ISQLSortingColumn extends ISortColumn
{
    void setColumnReference(int iColumnReference);

    int getColumnReference();
}
