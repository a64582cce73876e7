package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.DataTable;

/** The target table of an SQL statement (the transform's ClassifierTarget). */
public class TargetTable extends AbstractTable
{
    public TargetTable(DataTable table)
    {
        super(table);
    }

    /** Appends the table's options in parentheses, if it has any. */
    public void genTableOptions(CodegenRequest cgReq)
    {
        if (hasTableOptions())
            cgReq.addSourceCode("(" + getOptions().trim() + ")");
    }

    /** The table stops being the target: its columns are let go. */
    public void remove()
    {
        for (int i = 0; i < m_columns.size(); i++)
            ((TableColumn) m_columns.get(i)).dispose();
        m_columns.clear();
        setParentNoRemove(null);
    }
}
