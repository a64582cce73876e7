/* Stand-in for the platform's table view: a JTable whose rows the user can drag to another place (reported to subclasses through rowDragged). */
package com.ralnoro.swing.visuals.tableview;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TableView extends JTable
{
    private boolean m_bRowDragEnabled = true;

    public TableView(TableModel model)
    {
        super(model);
        MouseAdapter drag = new MouseAdapter()
        {
            private int m_iFrom = -1;
            private boolean m_bDragging;

            public void mousePressed(MouseEvent e)
            {
                m_iFrom = e.isPopupTrigger() ? -1 : rowAtPoint(e.getPoint());
                m_bDragging = false;
            }

            public void mouseDragged(MouseEvent e)
            {
                if (m_bRowDragEnabled && m_iFrom >= 0 && !isEditing() && rowAtPoint(e.getPoint()) != m_iFrom)
                {
                    m_bDragging = true;
                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                setCursor(null);
                if (m_bDragging)
                {
                    int iTo = rowAtPoint(e.getPoint());
                    if (iTo < 0)
                        iTo = getRowCount() - 1;
                    if (iTo >= 0 && iTo != m_iFrom)
                        rowDragged(m_iFrom, iTo);
                }
                m_iFrom = -1;
                m_bDragging = false;
            }
        };
        addMouseListener(drag);
        addMouseMotionListener(drag);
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
}
