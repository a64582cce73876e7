package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.data.ITable;

/**
 * The target table of a subquery.
 */
public interface ISubqueryTargetTable extends ITable
{
    IQuery getParentQuery();

    void setParentQuery(IQuery query);
}
