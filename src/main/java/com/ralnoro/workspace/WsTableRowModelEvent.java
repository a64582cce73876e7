package com.ralnoro.workspace;

import java.util.EventObject;

/** Rows of a table's row model were hidden or shown: the model rows first to last. */
public class WsTableRowModelEvent extends EventObject
{
    private final int m_iFirstRow;
    private final int m_iLastRow;

    public WsTableRowModelEvent(Object source, int iFirstRow, int iLastRow)
    {
        super(source);
        m_iFirstRow = iFirstRow;
        m_iLastRow = iLastRow;
    }

    public int getFirstRow()
    {
        return m_iFirstRow;
    }

    public int getLastRow()
    {
        return m_iLastRow;
    }
}
