package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IReflectiveObject;
import com.ralnoro.etl.models.data.IColumn;

/**
 * A column of an alias table: it stands for the column it aliases.
 */
public interface IAliasColumn extends IColumn, IReflectiveObject
{
}
