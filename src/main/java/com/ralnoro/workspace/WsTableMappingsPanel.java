/*
 * Draws a list model's mappings as straight lines between rows of a source table and a target
 * table, and lets the user select them or drag rows to propose new ones. The mappings model drives
 * painting and also trims the selection, through the data listener. Viewport scrolling triggers a
 * repaint. Mouse clicks on the panel go to selectAt, and mouse events on the tables go to
 * DragListener. The selected mappings live in m_lSelected. Each change is fired through
 * SelectionModel and, with auto select on, pushed into the tables' row selection.
 */
package com.ralnoro.workspace;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The panel between a source table and a target table that draws their mappings (a list model
 * of WsMapping) as lines from source rows to target rows. Clicking a line selects it; dragging
 * rows of one table onto a row of the other proposes new pairings (onCreateMappings). With auto
 * select on, selecting mappings selects their rows in the tables and selecting rows in a table
 * selects their mappings.
 */
public class WsTableMappingsPanel extends JPanel
{
    /**
     * A click selects a mapping when the click point lies at most this many pixels from the
     * mapping's line segment.
     */
    private static final int CLICK_DISTANCE = 3;

    protected WsTable m_tblSource;
    protected WsTable m_tblTarget;
    /** Whether rows are being dragged from one table to the other. */
    protected boolean m_bDragging;
    /** Whether the rows being dragged are the source table's (else the target table's). */
    protected boolean m_bDragFromSourceToTarget;

    /**
     * Null means there are no mappings: getMappings then returns an empty list and
     * getMappingsCount returns 0.
     */
    private ListModel m_mdlMappings;
    /**
     * Holds no duplicates, because every add checks contains first, and it is trimmed to the
     * model's current elements on each data change.
     */
    private final List m_lSelected = new ArrayList();
    private final SelectionModel m_selection = new SelectionModel();
    private boolean m_bAutoSelect;
    private boolean m_bDragFromSourceEnabled = true;
    private boolean m_bDragFromTargetEnabled = true;
    private WsPopupMenuRequestListener m_lsnrPopup;
    private final DragListener m_lsnrDrag = new DragListener();
    /**
     * Lines follow rows on screen, so any scroll of either table's viewport must redraw them.
     */
    private final ChangeListener m_lsnrScroll = new ChangeListener()
    {
        public void stateChanged(ChangeEvent e)
        {
            repaint();
        }
    };
    /**
     * Each kind of model change takes the same path: trim the selection to the new contents,
     * repaint, and notify listeners only when the selection shrank.
     */
    private final ListDataListener m_lsnrData = new ListDataListener()
    {
        public void intervalAdded(ListDataEvent e)
        {
            mappingsChanged();
        }

        public void intervalRemoved(ListDataEvent e)
        {
            mappingsChanged();
        }

        public void contentsChanged(ListDataEvent e)
        {
            mappingsChanged();
        }
    };

    /**
     * Tables are attached before the mouse listener is added, so the drag listener is already on
     * both tables when the panel first receives events.
     */
    public WsTableMappingsPanel(WsTable tblSource, WsTable tblTarget)
    {
        setOpaque(true);
        setBackground(Color.white);
        setSourceTable(tblSource);
        setTargetTable(tblTarget);
        MouseAdapter mouse = new MouseAdapter()
        {
            public void mousePressed(MouseEvent ev)
            {
                // Popup triggers differ by platform, on press or on release, so both are checked.
                // A press that is not a popup trigger selects at the click point.
                if (!maybePopup(ev))
                    selectAt(ev);
            }

            public void mouseReleased(MouseEvent ev)
            {
                maybePopup(ev);
            }
        };
        addMouseListener(mouse);
    }

    /**
     * Moves the drag listener from the previous table, if any, to the new one, so a table that is
     * replaced no longer starts drags.
     */
    public void setSourceTable(WsTable tblSource)
    {
        if (m_tblSource != null)
            m_tblSource.removeMouseListener(m_lsnrDrag);
        m_tblSource = tblSource;
        if (tblSource != null)
            tblSource.addMouseListener(m_lsnrDrag);
    }

    public void setTargetTable(WsTable tblTarget)
    {
        if (m_tblTarget != null)
            m_tblTarget.removeMouseListener(m_lsnrDrag);
        m_tblTarget = tblTarget;
        if (tblTarget != null)
            tblTarget.addMouseListener(m_lsnrDrag);
    }

    /**
     * A table's viewport is only reachable once the component hierarchy is built, so scroll
     * listening is hooked up when the panel is added to a displayable parent.
     */
    public void addNotify()
    {
        super.addNotify();
        listenToViewport(m_tblSource);
        listenToViewport(m_tblTarget);
    }

    private void listenToViewport(JTable tbl)
    {
        // Removing the listener before adding it keeps one registration per viewport even when
        // addNotify runs several times.
        if (tbl != null && tbl.getParent() instanceof javax.swing.JViewport)
        {
            ((javax.swing.JViewport) tbl.getParent()).removeChangeListener(m_lsnrScroll);
            ((javax.swing.JViewport) tbl.getParent()).addChangeListener(m_lsnrScroll);
        }
    }

    /** The mappings (WsMapping elements) drawn. */
    public void setMappingsModel(ListModel mdlMappings)
    {
        if (m_mdlMappings != null)
            m_mdlMappings.removeListDataListener(m_lsnrData);
        m_mdlMappings = mdlMappings;
        if (mdlMappings != null)
            mdlMappings.addListDataListener(m_lsnrData);
        mappingsChanged();
    }

    private void mappingsChanged()
    {
        List lMappings = getMappings();
        // The returned flag is true only if some selected mapping is no longer in the model.
        // Otherwise no selection event is fired.
        boolean bChanged = m_lSelected.retainAll(lMappings);
        repaint();
        if (bChanged)
            m_selection.fireSelectionChanged();
    }

    private List getMappings()
    {
        // A fresh snapshot is built on each call, so loops over it are unaffected by model changes
        // made by listeners during the loop.
        List lMappings = new ArrayList();
        for (int i = 0; m_mdlMappings != null && i < m_mdlMappings.getSize(); i++)
            lMappings.add(m_mdlMappings.getElementAt(i));
        return lMappings;
    }

    public int getMappingsCount()
    {
        return m_mdlMappings == null ? 0 : m_mdlMappings.getSize();
    }

    public void setPopupMenuRequestListener(WsPopupMenuRequestListener lsnr)
    {
        m_lsnrPopup = lsnr;
    }

    public void setAutoSelectEnabled(boolean bEnabled)
    {
        m_bAutoSelect = bEnabled;
    }

    public void setDraggingFromSourceTableEnabled(boolean bEnabled)
    {
        m_bDragFromSourceEnabled = bEnabled;
    }

    public void setDraggingFromTargetTableEnabled(boolean bEnabled)
    {
        m_bDragFromTargetEnabled = bEnabled;
    }

    // ------------------------------------------------------------------ selection

    /** The selection of mappings; its listeners hear of each change. */
    public SelectionModel getSelectionModel()
    {
        return m_selection;
    }

    /** The selected mappings (WsMapping). */
    public List getSelectedMappings()
    {
        // A copy, so callers cannot alter the selection without the events firing.
        return new ArrayList(m_lSelected);
    }

    public void selectMapping(WsMapping mapping)
    {
        // Ignores mappings that are already selected or not in the model, so the selection stays a
        // duplicate-free subset of the model.
        if (!m_lSelected.contains(mapping) && getMappings().contains(mapping))
        {
            m_lSelected.add(mapping);
            selectionChanged();
        }
    }

    public void selectAllMappings()
    {
        // Fires a change even when every mapping was already selected.
        m_lSelected.clear();
        m_lSelected.addAll(getMappings());
        selectionChanged();
    }

    public void deselectAllMappings()
    {
        if (!m_lSelected.isEmpty())
        {
            m_lSelected.clear();
            selectionChanged();
        }
    }

    private void selectionChanged()
    {
        // Repaint first, then listeners, then, with auto select on, the tables' row selections.
        // autoSelectFromTable skips this last step, so selection does not bounce back and forth
        // between the panel and a table.
        repaint();
        m_selection.fireSelectionChanged();
        if (m_bAutoSelect)
            autoSelectFromMappings();
    }

    /** Selects in the tables the rows of the selected mappings. */
    public void autoSelectFromMappings()
    {
        selectRows(m_tblSource, true);
        selectRows(m_tblTarget, false);
    }

    private void selectRows(WsTable tbl, boolean bSource)
    {
        if (tbl == null)
            return;
        // The table's selection is rebuilt from scratch, so rows of mappings that are no longer
        // selected get cleared.
        tbl.clearSelection();
        for (int i = 0; i < m_lSelected.size(); i++)
        {
            WsMapping mapping = (WsMapping) m_lSelected.get(i);
            int iRow = tbl.convertRowIndexToView(bSource ? mapping.getSource() : mapping.getTarget());
            // Model rows hidden by the table's filter give a negative view index and are skipped.
            if (iRow >= 0 && iRow < tbl.getRowCount())
                tbl.addRowSelectionInterval(iRow, iRow);
        }
    }

    /** Selects the mappings of the rows selected in the source table (else the target table). */
    public void autoSelectFromTable(boolean bSource)
    {
        WsTable tbl = bSource ? m_tblSource : m_tblTarget;
        // The selection is replaced rather than extended. A table with nothing selected therefore
        // leaves no mapping selected.
        m_lSelected.clear();
        if (tbl != null)
        {
            int[] aRows = tbl.getSelectedRows();
            List lMappings = getMappings();
            for (int i = 0; i < aRows.length; i++)
            {
                int iModelRow = tbl.convertRowIndexToModel(aRows[i]);
                for (int j = 0; j < lMappings.size(); j++)
                {
                    WsMapping mapping = (WsMapping) lMappings.get(j);
                    // Several mappings can share a row. For example, source model row 3 mapped to
                    // targets 1 and 7 selects both mappings.
                    if ((bSource ? mapping.getSource() : mapping.getTarget()) == iModelRow && !m_lSelected.contains(mapping))
                        m_lSelected.add(mapping);
                }
            }
        }
        repaint();
        m_selection.fireSelectionChanged();
    }

    private void selectAt(MouseEvent ev)
    {
        WsMapping hit = null;
        List lMappings = getMappings();
        // Mappings are tested in model order, and the first line within CLICK_DISTANCE wins even
        // if a later one is closer.
        for (int i = 0; i < lMappings.size() && hit == null; i++)
        {
            Line2D line = getLine((WsMapping) lMappings.get(i));
            if (line != null && line.ptSegDist(ev.getPoint()) <= CLICK_DISTANCE)
                hit = (WsMapping) lMappings.get(i);
        }
        // A plain click replaces the selection, and a click on empty space clears it. With Ctrl
        // held, the click toggles the hit mapping and keeps the others.
        if (!ev.isControlDown())
            m_lSelected.clear();
        if (hit != null)
        {
            if (ev.isControlDown() && m_lSelected.contains(hit))
                m_lSelected.remove(hit);
            else if (!m_lSelected.contains(hit))
                m_lSelected.add(hit);
        }
        selectionChanged();
    }

    private boolean maybePopup(MouseEvent ev)
    {
        if (ev.isPopupTrigger() && m_lsnrPopup != null)
        {
            m_lsnrPopup.popupMenuRequested(ev);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ drawing

    /** The line of the mapping in this panel's coordinates, or null when a row is not shown. */
    private Line2D getLine(WsMapping mapping)
    {
        int ySource = getRowY(m_tblSource, mapping.getSource());
        int yTarget = getRowY(m_tblTarget, mapping.getTarget());
        if (ySource < 0 || yTarget < 0)
            return null;
        // Runs from the panel's left edge at the source row's centre to its right edge at the
        // target row's centre.
        return new Line2D.Double(0, ySource, getWidth() - 1, yTarget);
    }

    private int getRowY(WsTable tbl, int iModelRow)
    {
        // Returns -1 when either component is not showing or the model row is out of range, so
        // getLine, and with it painting and hit testing, skips the mapping.
        if (tbl == null || !tbl.isShowing() || !isShowing() || iModelRow < 0 || iModelRow >= tbl.getModel().getRowCount())
            return -1;
        int iRow = tbl.convertRowIndexToView(iModelRow);
        if (iRow < 0)
            return -1;
        Rectangle rect = tbl.getCellRect(iRow, 0, true);
        // The row's vertical centre is taken in panel coordinates. For example, view row 3 with
        // 16-pixel rows has a cell at y 48 and height 16, giving y 56 in the table, which is then
        // shifted by the table's offset relative to this panel.
        Point pt = SwingUtilities.convertPoint(tbl, 0, rect.y + rect.height / 2, this);
        Component viewport = tbl.getParent();
        if (viewport != null)
        {
            Point ptTop = SwingUtilities.convertPoint(viewport, 0, 0, this);
            // A row scrolled above or below the visible part of its viewport counts as not shown,
            // so no line is drawn toward it.
            if (pt.y < ptTop.y || pt.y > ptTop.y + viewport.getHeight())
                return -1;
        }
        return pt.y;
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        List lMappings = getMappings();
        for (int i = 0; i < lMappings.size(); i++)
        {
            Line2D line = getLine((WsMapping) lMappings.get(i));
            if (line == null)
                continue;
            boolean bSelected = m_lSelected.contains(lMappings.get(i));
            // Selected lines use the look and feel's table selection colour at 2 pixels wide.
            // Other lines are dark gray at 1 pixel.
            g2.setColor(bSelected ? getSelectionColor() : Color.darkGray);
            g2.setStroke(new BasicStroke(bSelected ? 2f : 1f));
            g2.draw(line);
        }
    }

    private static Color getSelectionColor()
    {
        Color clr = javax.swing.UIManager.getColor("Table.selectionBackground");
        return clr != null ? clr : Color.blue;
    }

    // ------------------------------------------------------------------ dragging

    /**
     * The pairings dropped: subclasses turn them into mappings. Each WsMapping pairs a model row
     * of the source table with one of the target table; m_bDragFromSourceToTarget tells which
     * table's rows were dragged.
     */
    protected void onCreateMappings(List lPairings)
    {
        // The base version only ends the drag. mouseReleased clears the flag again after calling
        // this, whether or not an override calls super.
        m_bDragging = false;
    }

    /** Drags rows of one table onto a row of the other. */
    private class DragListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent ev)
        {
            boolean bSource = ev.getSource() == m_tblSource;
            // Any left press on a table whose dragging is enabled starts a drag, even a plain
            // click. The release decides whether it produces pairings.
            if (SwingUtilities.isLeftMouseButton(ev) && (bSource ? m_bDragFromSourceEnabled : m_bDragFromTargetEnabled))
            {
                m_bDragging = true;
                m_bDragFromSourceToTarget = bSource;
            }
        }

        public void mouseReleased(MouseEvent ev)
        {
            if (!m_bDragging)
                return;
            WsTable tblFrom = m_bDragFromSourceToTarget ? m_tblSource : m_tblTarget;
            WsTable tblTo = m_bDragFromSourceToTarget ? m_tblTarget : m_tblSource;
            // Release events report points in the coordinates of the table where the press began.
            // The point is converted so it can be tested against the other table's bounds.
            Point pt = SwingUtilities.convertPoint(tblFrom, ev.getPoint(), tblTo);
            int iDropRow = tblTo != null && tblTo.contains(pt) ? tblTo.rowAtPoint(pt) : -1;
            // A release on the same table, or outside the other table's rows, ends the drag with
            // no pairings.
            if (iDropRow < 0)
            {
                m_bDragging = false;
                return;
            }
            int iDrop = tblTo.convertRowIndexToModel(iDropRow);
            int[] aRows = tblFrom.getSelectedRows();
            // When the dragged-from table does not allow multi-row drags, only its selected row
            // from getSelectedRow is paired.
            if (aRows.length > 1 && !tblFrom.isMultipleSelectionDragEnabled())
                aRows = new int[] { tblFrom.getSelectedRow() };
            List lPairings = new ArrayList();
            for (int i = 0; i < aRows.length; i++)
            {
                int iRow = tblFrom.convertRowIndexToModel(aRows[i]);
                // Source stays first either way. For example, source model rows 2 and 5 dropped on
                // target model row 4 give (2,4) and (5,4). Target row 6 dropped on source row 1
                // gives (1,6).
                lPairings.add(m_bDragFromSourceToTarget ? new WsMapping(iRow, iDrop) : new WsMapping(iDrop, iRow));
            }
            onCreateMappings(lPairings);
            m_bDragging = false;
        }
    }

    /** The selection of mappings, with listeners. */
    public class SelectionModel
    {
        private final EventListenerList m_lsnrs = new EventListenerList();

        public void addObjectSelectionListener(WsObjectSelectionListener lsnr)
        {
            m_lsnrs.add(WsObjectSelectionListener.class, lsnr);
        }

        public void removeObjectSelectionListener(WsObjectSelectionListener lsnr)
        {
            m_lsnrs.remove(WsObjectSelectionListener.class, lsnr);
        }

        void fireSelectionChanged()
        {
            WsObjectSelectionListener[] aLsnrs = m_lsnrs.getListeners(WsObjectSelectionListener.class);
            // One event, carrying a copy of the current selection, is built per change and passed
            // to every listener registered at the time of firing.
            WsObjectSelectionEvent ev = new WsObjectSelectionEvent(WsTableMappingsPanel.this, getSelectedMappings());
            for (int i = 0; i < aLsnrs.length; i++)
                aLsnrs[i].objectChangedSelection(ev);
        }
    }
}
