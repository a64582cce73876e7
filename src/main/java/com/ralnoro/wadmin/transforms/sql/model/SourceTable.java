package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.DataTable;

/** A source table of a query (one of its Select's ClassifierSources). */
public class SourceTable extends AbstractTable implements SourceTableInterface
{
    public SourceTable(DataTable table)
    {
        super(table);
    }
}
