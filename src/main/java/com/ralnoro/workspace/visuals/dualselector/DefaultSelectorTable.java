package com.ralnoro.workspace.visuals.dualselector;

import com.ralnoro.workspace.WsTable;

/** The target table of a dual selector. */
public class DefaultSelectorTable extends WsTable
{
    public DefaultSelectorTable(DefaultSelectorTableModel model)
    {
        super(model);
        setRowsReorderable(false);
    }
}
