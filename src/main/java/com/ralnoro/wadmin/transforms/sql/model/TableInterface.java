package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.DataTable;

import java.util.List;

/** A table of a query: the metadata table, its alias and its columns (TableColumn). */
public interface TableInterface
{
    DataTable getDataTable();

    String getAlias();

    List getTableColumns();
}
