package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.data.ITable;

/**
 * A table of a query under an alias.
 */
public interface IAliasTable extends ITable
{
}
