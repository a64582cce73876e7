/* Stand-in for the platform's table-view row event: a row of a table view was dragged from one place to another. */
package com.ralnoro.swing.visuals.tableview;

import java.util.EventObject;

public class TableRowModelEvent extends EventObject
{
    private final int m_iFrom;
    private final int m_iTo;

    public TableRowModelEvent(Object source, int iFrom, int iTo)
    {
        super(source);
        m_iFrom = iFrom;
        m_iTo = iTo;
    }

    /** The row's index before the drag. */
    public int getFromIndex()
    {
        return m_iFrom;
    }

    /** The index the row was dropped at. */
    public int getToIndex()
    {
        return m_iTo;
    }
}
