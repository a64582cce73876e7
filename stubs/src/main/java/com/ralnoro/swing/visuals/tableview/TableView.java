/* Stand-in for the platform's table view: a JTable whose selected rows the user can drag to another place (reported to subclasses through rowDragged). */
package com.ralnoro.swing.visuals.tableview;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TableView extends JTable
{
    private boolean m_bRowDragEnabled = true;
    /** The row a drag started on (a row already selected when pressed), or -1. */
    private int m_iDragFrom = -1;
    private boolean m_bDragging;

    public TableView(TableModel model)
    {
        super(model);
    }

    public boolean isRowDragEnabled()
    {
        return m_bRowDragEnabled;
    }

    public void setRowDragEnabled(boolean bEnabled)
    {
        m_bRowDragEnabled = bEnabled;
    }

    /** The user dragged the row at iFrom and dropped it at iTo; the default does nothing. */
    protected void rowDragged(int iFrom, int iTo)
    {
    }

    /**
     * A press on a row that is already selected (without modifier keys) may start a row drag;
     * a press elsewhere selects as usual, and dragging from it selects a range.
     */
    protected void processMouseEvent(MouseEvent e)
    {
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
        {
            int iRow = rowAtPoint(e.getPoint());
            m_bDragging = false;
            m_iDragFrom = m_bRowDragEnabled && !e.isPopupTrigger() && e.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK
                          && iRow >= 0 && isRowSelected(iRow) && !isEditing() ? iRow : -1;
        }
        else if (e.getID() == MouseEvent.MOUSE_RELEASED && m_bDragging)
        {
            setCursor(null);
            int iTo = rowAtPoint(e.getPoint());
            if (iTo < 0)
                iTo = getRowCount() - 1;
            int iFrom = m_iDragFrom;
            m_iDragFrom = -1;
            m_bDragging = false;
            super.processMouseEvent(e);
            if (iTo >= 0 && iTo != iFrom)
                rowDragged(iFrom, iTo);
            return;
        }
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e)
    {
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && m_iDragFrom >= 0)
        {
            if (rowAtPoint(e.getPoint()) != m_iDragFrom)
            {
                m_bDragging = true;
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
            return;
        }
        super.processMouseMotionEvent(e);
    }
}
