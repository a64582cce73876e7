package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IReflectiveObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;

/**
 * A column of an alias table: it stands for the column it aliases.
 */
public interface IAliasColumn extends IColumn, IReflectiveObject
{
    IColumn getAliasedColumn();

    String getFullColumnName(boolean quotes, boolean passthru, IQuery requestingQuery);

    void setTable(ITable tbl);

    void setAliasedColumn(IColumn column);

    ITable getTable();
}
