package com.ralnoro.workspace;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;

/**
 * The rows of a WsTable as the user sees them: their selection, and the row moves the user made
 * by dragging, which the listeners carry out on the data (then clearRowMoves).
 */
public class WsDefaultTableRowModel
{
    private final WsTable m_table;
    private final EventListenerList m_listeners = new EventListenerList();

    public WsDefaultTableRowModel(WsTable table)
    {
        m_table = table;
    }

    public ListSelectionModel getSelectionModel()
    {
        return m_table.getSelectionModel();
    }

    public void addRowModelListener(WsTableRowModelListener lsnr)
    {
        m_listeners.add(WsTableRowModelListener.class, lsnr);
    }

    public void removeRowModelListener(WsTableRowModelListener lsnr)
    {
        m_listeners.remove(WsTableRowModelListener.class, lsnr);
    }

    /** Forgets the drag moves pending; the listener moved the data itself. */
    public void clearRowMoves()
    {
        fireRowsRemapped();
    }

    void fireRowDragged(int iFrom, int iTo)
    {
        WsTableRowModelListener[] a = m_listeners.getListeners(WsTableRowModelListener.class);
        TableRowModelEvent ev = new TableRowModelEvent(this, iFrom, iTo);
        for (int i = 0; i < a.length; i++)
            a[i].rowDragged(ev);
    }

    void fireRowsRemapped()
    {
        WsTableRowModelListener[] a = m_listeners.getListeners(WsTableRowModelListener.class);
        ChangeEvent ev = new ChangeEvent(this);
        for (int i = 0; i < a.length; i++)
            a[i].rowsRemapped(ev);
    }
}
