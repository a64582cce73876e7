package com.ralnoro.workspace;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;

/** Told what happens to the rows of a WsTable: dragged, hidden, shown, or their order changed. */
public interface WsTableRowModelListener extends EventListener
{
    void rowDragged(TableRowModelEvent ev);

    void rowsHidden(WsTableRowModelEvent ev);

    void rowsShown(WsTableRowModelEvent ev);

    void rowsRemapped(ChangeEvent ev);
}
