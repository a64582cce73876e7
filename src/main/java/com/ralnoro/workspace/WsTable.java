package com.ralnoro.workspace;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

import com.ralnoro.swing.visuals.tableview.TableView;

/**
 * The designer's table over a WsAbstractTableModel: it shows the model's columns that are not
 * hidden, inserts, deletes and moves rows (insertRow/deleteRow/moveRow, which subclasses refine
 * through the *Impl methods), reports dragged rows to its row model's listeners, posts popup
 * menus through a request listener, and runs the default action on double click or Enter.
 */
public class WsTable extends TableView
{
    private final WsDefaultTableRowModel m_rowModel;
    private WsPopupMenuRequestListener m_lsnrPopup;
    private WsPopupMenuRequestListener m_lsnrViewportPopup;
    private Action m_actDefault;
    private boolean m_bEditable = true;
    private final List m_lHiddenColumns = new ArrayList();
    private boolean m_bTablePopupEnabled = true;
    private boolean m_bViewportPopupEnabled = true;
    private Color m_clrNonEditable;
    private UndoManager m_undoManager;
    private Action m_actDeleteKey;
    /** Posts the viewport's menu (in the table's coordinates) on a popup trigger on the scroll pane's empty area. */
    private final MouseAdapter m_lsnrViewportMouse = new MouseAdapter()
    {
        public void mousePressed(MouseEvent e)
        {
            maybePopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            maybePopup(e);
        }

        private void maybePopup(MouseEvent e)
        {
            if (e.isPopupTrigger() && m_lsnrViewportPopup != null && m_bViewportPopupEnabled)
                m_lsnrViewportPopup.popupMenuRequested(SwingUtilities.convertMouseEvent(e.getComponent(), e, WsTable.this));
        }
    };

    public WsTable(WsAbstractTableModel model)
    {
        super(model);
        m_rowModel = new WsDefaultTableRowModel(this);
        setAutoCreateColumnsFromModel(false);
        while (getColumnModel().getColumnCount() > 0)
            getColumnModel().removeColumn(getColumnModel().getColumn(0));
        createColumnsFromModel();
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                maybePopup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                maybePopup(e);
            }

            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && m_actDefault != null && m_actDefault.isEnabled()
                    && !isCellEditable(rowAtPoint(e.getPoint()), columnAtPoint(e.getPoint())))
                    m_actDefault.actionPerformed(new ActionEvent(WsTable.this, ActionEvent.ACTION_PERFORMED, "default"));
            }

            private void maybePopup(MouseEvent e)
            {
                if (!e.isPopupTrigger() || m_lsnrPopup == null || !m_bTablePopupEnabled)
                    return;
                int iRow = rowAtPoint(e.getPoint());
                if (iRow >= 0 && !isRowSelected(iRow))
                    setRowSelectionInterval(iRow, iRow);
                m_lsnrPopup.popupMenuRequested(e);
            }
        });
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "WsDefault");
        getActionMap().put("WsDefault", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (m_actDefault != null && m_actDefault.isEnabled())
                    m_actDefault.actionPerformed(e);
            }
        });
    }

    /** Listens to the enclosing viewport too, once: its empty area below or beside the rows has the viewport's menu. */
    protected void configureEnclosingScrollPane()
    {
        super.configureEnclosingScrollPane();
        if (getParent() instanceof JViewport)
        {
            getParent().removeMouseListener(m_lsnrViewportMouse);
            getParent().addMouseListener(m_lsnrViewportMouse);
        }
    }

    /** Puts the model's shown columns (not hidden, and within its column count) into the table's column model. */
    protected void createColumnsFromModel()
    {
        WsAbstractTableColumn[] aColumns = getWsModel().getColumns();
        if (aColumns == null)
            return;
        int nShown = Math.min(aColumns.length, getWsModel().getColumnCount());
        for (int i = 0; i < nShown; i++)
            if (aColumns[i] != null && !aColumns[i].isHidden())
                addColumn(aColumns[i]);
    }

    public WsAbstractTableModel getWsModel()
    {
        return (WsAbstractTableModel) getModel();
    }

    public WsDefaultTableRowModel getRowModel()
    {
        return m_rowModel;
    }

    protected void rowDragged(int iFrom, int iTo)
    {
        m_rowModel.fireRowDragged(convertRowIndexToModel(iFrom), convertRowIndexToModel(iTo));
    }

    /** The lead selected row (model index), or -1. */
    public int getCurrentRow()
    {
        int iRow = getSelectionModel().getLeadSelectionIndex();
        return iRow >= 0 && iRow < getRowCount() ? convertRowIndexToModel(iRow) : -1;
    }

    public void setCurrentRow(int iRow)
    {
        if (iRow >= 0 && iRow < getRowCount())
        {
            setRowSelectionInterval(iRow, iRow);
            scrollRectToVisible(getCellRect(iRow, 0, true));
        }
        else
            clearSelection();
    }

    /** Inserts a row of default values at the row (-1: after the current row, or at the end). */
    public void insertRow(int iRow)
    {
        if (!stopCellEditing())
            return;
        if (iRow < 0)
            iRow = getCurrentRow() >= 0 ? getCurrentRow() + 1 : getRowCount();
        // after the row before it: insertRowImpl, as the model's insertRow, takes the row to insert after
        insertRowImpl(iRow - 1, getWsModel().createDefaultRowValues());
        setCurrentRow(iRow);
    }

    public void deleteRow(int iRow)
    {
        cancelCellEditing();
        deleteRowImpl(iRow);
        setCurrentRow(Math.min(iRow, getRowCount() - 1));
    }

    /** Deletes the selected rows. */
    public void deleteSelectedRows()
    {
        int[] aRows = getSelectedRows();
        cancelCellEditing();
        for (int i = aRows.length - 1; i >= 0; i--)
            deleteRowImpl(convertRowIndexToModel(aRows[i]));
        if (aRows.length > 0)
            setCurrentRow(Math.min(aRows[0], getRowCount() - 1));
    }

    public void moveRow(int iFrom, int iTo)
    {
        if (!stopCellEditing())
            return;
        moveRowImpl(iFrom, iTo);
        setCurrentRow(iTo);
    }

    protected void insertRowImpl(int iRow, List values)
    {
        getWsModel().insertRow(iRow, values);
    }

    protected void deleteRowImpl(int iRow)
    {
        getWsModel().deleteRow(iRow);
    }

    protected void moveRowImpl(int iFrom, int iTo)
    {
        getWsModel().moveRow(iFrom, iTo);
    }

    /** Ends the cell edit in progress, keeping its value; false when the value is refused. */
    public boolean stopCellEditing()
    {
        TableCellEditor editor = getCellEditor();
        return editor == null || editor.stopCellEditing();
    }

    public void cancelCellEditing()
    {
        TableCellEditor editor = getCellEditor();
        if (editor != null)
            editor.cancelCellEditing();
    }

    public boolean isEditable()
    {
        return m_bEditable;
    }

    public void setEditable(boolean bEditable)
    {
        m_bEditable = bEditable;
        if (!bEditable)
            cancelCellEditing();
    }

    public boolean isCellEditable(int iRow, int iColumn)
    {
        return m_bEditable && super.isCellEditable(iRow, iColumn);
    }

    public Action getDefaultAction()
    {
        return m_actDefault;
    }

    public void setDefaultAction(Action actDefault)
    {
        m_actDefault = actDefault;
    }

    public void setPopupMenuRequestListener(WsPopupMenuRequestListener lsnr)
    {
        m_lsnrPopup = lsnr;
    }

    /** The listener for popup requests on the empty area below the rows (see WsUIUtilities). */
    public void setViewportPopupMenuRequestListener(WsPopupMenuRequestListener lsnr)
    {
        m_lsnrViewportPopup = lsnr;
    }

    public WsPopupMenuRequestListener getViewportPopupMenuRequestListener()
    {
        return m_lsnrViewportPopup;
    }

    // ---- columns shown and hidden

    /** Takes the column with the model index out of the view (getHiddenColumns lists it). */
    public void hideColumn(int iModelColumn)
    {
        TableColumn col = findViewColumn(iModelColumn);
        if (col != null)
        {
            cancelCellEditing();
            removeColumn(col);
            m_lHiddenColumns.add(col);
        }
    }

    /** Puts a hidden column back, in model order among the shown columns. */
    public void showColumn(int iModelColumn)
    {
        for (Iterator it = m_lHiddenColumns.iterator(); it.hasNext();)
        {
            TableColumn col = (TableColumn) it.next();
            if (col.getModelIndex() != iModelColumn)
                continue;
            it.remove();
            addColumn(col);
            int iTo = 0;
            while (iTo < getColumnCount() - 1 && getColumnModel().getColumn(iTo).getModelIndex() < iModelColumn)
                iTo++;
            getColumnModel().moveColumn(getColumnCount() - 1, iTo);
            return;
        }
    }

    /** The hidden TableColumns. */
    public List getHiddenColumns()
    {
        return new ArrayList(m_lHiddenColumns);
    }

    private TableColumn findViewColumn(int iModelColumn)
    {
        for (int i = 0; i < getColumnCount(); i++)
            if (getColumnModel().getColumn(i).getModelIndex() == iModelColumn)
                return getColumnModel().getColumn(i);
        return null;
    }

    // ---- selection

    /** The model column of the lead selected cell, or -1. */
    public int getCurrentColumn()
    {
        int iCol = getColumnModel().getSelectionModel().getLeadSelectionIndex();
        return iCol >= 0 && iCol < getColumnCount() ? convertColumnIndexToModel(iCol) : -1;
    }

    /** The rows (model indexes) that hold a selected cell. */
    public int[] getSelectedRowsFromSelectedCells()
    {
        return convertRowIndexesToModel(getSelectedRows());
    }

    public int[] convertRowIndexesToModel(int[] aRows)
    {
        int[] aModel = new int[aRows.length];
        for (int i = 0; i < aRows.length; i++)
            aModel[i] = convertRowIndexToModel(aRows[i]);
        return aModel;
    }

    /** The selected cells as {row, model column} pairs. */
    public int[][] getSelectedCells()
    {
        int[] aRows = getSelectedRows();
        int[] aCols = getSelectedColumns();
        int[][] aCells = new int[aRows.length * aCols.length][];
        int n = 0;
        for (int r = 0; r < aRows.length; r++)
            for (int c = 0; c < aCols.length; c++)
                aCells[n++] = new int[] { convertRowIndexToModel(aRows[r]), convertColumnIndexToModel(aCols[c]) };
        return aCells;
    }

    /** The highest selected row, or -1. */
    public int getLastSelectedRow()
    {
        int[] aRows = getSelectedRows();
        return aRows.length == 0 ? -1 : aRows[aRows.length - 1];
    }

    /** Selects the whole row alone. */
    public void selectRow(int iRow)
    {
        selectRows(iRow, iRow);
    }

    public void selectRows(int iFirst, int iLast)
    {
        if (iFirst < 0 || iLast >= getRowCount() || iFirst > iLast)
        {
            clearSelection();
            return;
        }
        setColumnSelectionAllowed(false);
        setRowSelectionInterval(iFirst, iLast);
        if (getColumnCount() > 0)
            setColumnSelectionInterval(0, getColumnCount() - 1);
        scrollRectToVisible(getCellRect(iFirst, 0, true));
    }

    public void selectRows(int[] aRows)
    {
        clearSelection();
        for (int i = 0; i < aRows.length; i++)
            addRowToSelection(aRows[i]);
    }

    public void addRowToSelection(int iRow)
    {
        if (iRow >= 0 && iRow < getRowCount())
            addRowSelectionInterval(iRow, iRow);
    }

    /** Selects the cell (row, model column) alone. */
    public void selectCell(int iRow, int iModelColumn)
    {
        clearSelection();
        addCellToSelection(iRow, iModelColumn);
    }

    public void addCellToSelection(int iRow, int iModelColumn)
    {
        int iCol = convertColumnIndexToView(iModelColumn);
        if (iRow < 0 || iRow >= getRowCount() || iCol < 0)
            return;
        setCellSelectionEnabled(true);
        addRowSelectionInterval(iRow, iRow);
        addColumnSelectionInterval(iCol, iCol);
        scrollRectToVisible(getCellRect(iRow, iCol, true));
    }

    // ---- undoable changes

    public void setUndoManager(WAUndoManager undoManager)
    {
        m_undoManager = undoManager;
    }

    /** Sets the cell's value, and records the change with the table's undo manager. */
    public void undoableSetValueAt(final Object value, final int iRow, final int iColumn)
    {
        final Object oldValue = getModel().getValueAt(iRow, iColumn);
        getModel().setValueAt(value, iRow, iColumn);
        if (m_undoManager != null)
            m_undoManager.addEdit(new AbstractUndoableEdit()
            {
                public void undo()
                {
                    super.undo();
                    getModel().setValueAt(oldValue, iRow, iColumn);
                }

                public void redo()
                {
                    super.redo();
                    getModel().setValueAt(value, iRow, iColumn);
                }
            });
    }

    /** Moves the selected rows up (negative) or down by iDelta, undoably; they stay selected. */
    public void undoableMoveSelectedRows(final int iDelta)
    {
        final int[] aRows = getSelectedRowsFromSelectedCells();
        if (aRows.length == 0 || aRows[0] + iDelta < 0 || aRows[aRows.length - 1] + iDelta >= getRowCount()
            || !stopCellEditing())
            return;
        moveRows(aRows, iDelta);
        if (m_undoManager != null)
            m_undoManager.addEdit(new AbstractUndoableEdit()
            {
                public void undo()
                {
                    super.undo();
                    int[] aMoved = new int[aRows.length];
                    for (int i = 0; i < aRows.length; i++)
                        aMoved[i] = aRows[i] + iDelta;
                    moveRows(aMoved, -iDelta);
                }

                public void redo()
                {
                    super.redo();
                    moveRows(aRows, iDelta);
                }
            });
    }

    private void moveRows(int[] aRows, int iDelta)
    {
        if (iDelta < 0)
            for (int i = 0; i < aRows.length; i++)
                moveRowImpl(aRows[i], aRows[i] + iDelta);
        else
            for (int i = aRows.length - 1; i >= 0; i--)
                moveRowImpl(aRows[i], aRows[i] + iDelta);
        clearSelection();
        for (int i = 0; i < aRows.length; i++)
            addRowToSelection(aRows[i] + iDelta);
    }

    // ---- look and use

    /** The action the Delete key performs in the table (when not editing a cell). */
    public void setDeleteKeyAction(Action action)
    {
        m_actDeleteKey = action;
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "WsDeleteKey");
        getActionMap().put("WsDeleteKey", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!isEditing() && m_actDeleteKey != null && m_actDeleteKey.isEnabled())
                    m_actDeleteKey.actionPerformed(e);
            }
        });
    }

    /** The background of cells the user cannot edit (null: the normal one). */
    public void setNonEditableCellBackground(Color clr)
    {
        m_clrNonEditable = clr;
    }

    public Component prepareRenderer(TableCellRenderer renderer, int iRow, int iColumn)
    {
        Component cmp = super.prepareRenderer(renderer, iRow, iColumn);
        if (m_clrNonEditable != null && !isCellSelected(iRow, iColumn))
            cmp.setBackground(isCellEditable(iRow, iColumn) ? getBackground() : m_clrNonEditable);
        return cmp;
    }

    public void setTablePopupMenuRequestListener(WsPopupMenuRequestListener lsnr)
    {
        setPopupMenuRequestListener(lsnr);
    }

    /** The listener for popup requests on the row header (the table itself here). */
    public void setRowHeaderPopupMenuRequestListener(WsPopupMenuRequestListener lsnr)
    {
        if (m_lsnrPopup == null)
            setPopupMenuRequestListener(lsnr);
    }

    public void setTablePopupMenuEnabled(boolean bEnabled)
    {
        m_bTablePopupEnabled = bEnabled;
    }

    public void setViewportPopupMenuEnabled(boolean bEnabled)
    {
        m_bViewportPopupEnabled = bEnabled;
    }

    public boolean isViewportPopupMenuEnabled()
    {
        return m_bViewportPopupEnabled;
    }

    /** Popups on the column header and the header corner are not offered by this table. */
    public void setColumnHeaderPopupMenuEnabled(boolean bEnabled)
    {
    }

    public void setOriginPopupMenuEnabled(boolean bEnabled)
    {
    }

    /** Hiding columns from the header is not offered by this table; see hideColumn. */
    public void setColumnHidingEnabled(boolean bEnabled)
    {
    }

    /** Holding (freezing) columns or rows is not offered by this table. */
    public void setColumnHoldingEnabled(boolean bEnabled)
    {
    }

    public void setRowHoldingEnabled(boolean bEnabled)
    {
    }

    public void setColumnsReorderable(boolean bReorderable)
    {
        getTableHeader().setReorderingAllowed(bReorderable);
    }

    public boolean isRowsReorderable()
    {
        return isRowDragEnabled();
    }

    public void setRowsReorderable(boolean bReorderable)
    {
        setRowDragEnabled(bReorderable);
    }

    /** Sorting by clicking a column header. */
    public void setSortingEnabled(boolean bEnabled)
    {
        setAutoCreateRowSorter(false);
        setRowSorter(bEnabled ? new javax.swing.table.TableRowSorter(getModel()) : null);
    }

    public void setColumnHeaderVisible(boolean bVisible)
    {
        getTableHeader().setVisible(bVisible);
        getTableHeader().setPreferredSize(bVisible ? null : new java.awt.Dimension(0, 0));
    }

    /** This table has no row header; the call is kept for the callers' settings. */
    public void setRowHeaderVisible(boolean bVisible)
    {
    }

    /** Stores the widths of the shown columns in the application defaults under the prefix. */
    public void saveSettings(String sPrefix)
    {
        WorkspaceFile defaults = Workspace.getWorkspace().getAppDefaultsFile();
        for (int i = 0; i < getColumnCount(); i++)
        {
            TableColumn col = getColumnModel().getColumn(i);
            defaults.setPropertyInt(sPrefix + ".Column" + col.getModelIndex() + ".Width", col.getWidth());
        }
    }

    /** Gives the shown columns the widths saveSettings stored under the prefix. */
    public void restoreSettings(String sPrefix)
    {
        WorkspaceFile defaults = Workspace.getWorkspace().getAppDefaultsFile();
        for (int i = 0; i < getColumnCount(); i++)
        {
            TableColumn col = getColumnModel().getColumn(i);
            int iWidth = defaults.getPropertyInt(sPrefix + ".Column" + col.getModelIndex() + ".Width", -1);
            if (iWidth > 0)
                col.setPreferredWidth(iWidth);
        }
    }

    private boolean m_bMultipleSelectionDrag = true;

    /** Whether several selected rows may be dragged at once (else only the row dragged). */
    public void setMultipleSelectionDragEnabled(boolean bEnabled)
    {
        m_bMultipleSelectionDrag = bEnabled;
    }

    public boolean isMultipleSelectionDragEnabled()
    {
        return m_bMultipleSelectionDrag;
    }

    /** Whether a sorted table sorts again when its rows change. */
    public void setKeepSortedEnabled(boolean bEnabled)
    {
        if (getRowSorter() instanceof javax.swing.DefaultRowSorter)
            ((javax.swing.DefaultRowSorter) getRowSorter()).setSortsOnUpdates(bEnabled);
    }

    /** Whether the column headers show their names as tool tips (for narrow columns). */
    public void setColumnHeaderToolTipsEnabled(boolean bEnabled)
    {
        javax.swing.table.JTableHeader header = getTableHeader();
        java.awt.event.MouseMotionListener[] aLsnrs = header.getMouseMotionListeners();
        for (int i = 0; i < aLsnrs.length; i++)
            if (aLsnrs[i] instanceof HeaderToolTips)
                header.removeMouseMotionListener(aLsnrs[i]);
        if (bEnabled)
            header.addMouseMotionListener(new HeaderToolTips());
        else
            header.setToolTipText(null);
    }

    private class HeaderToolTips extends java.awt.event.MouseMotionAdapter
    {
        public void mouseMoved(MouseEvent e)
        {
            int iColumn = getTableHeader().columnAtPoint(e.getPoint());
            getTableHeader().setToolTipText(iColumn >= 0 ? String.valueOf(getColumnModel().getColumn(iColumn).getHeaderValue()) : null);
        }
    }

    /** Whether the rows are shown sorted by a column. */
    public boolean isSorted()
    {
        return getRowSorter() != null && !getRowSorter().getSortKeys().isEmpty();
    }

    /** Shows the rows in the model's order again. */
    public void resetToOriginalOrder()
    {
        if (getRowSorter() != null)
            getRowSorter().setSortKeys(null);
    }

    /** An edit that clears the table's selection when it is undone and/or redone. */
    public javax.swing.undo.UndoableEdit createClearSelectionUndoable(final boolean bOnUndo, final boolean bOnRedo)
    {
        return new AbstractUndoableEdit()
        {
            public void undo()
            {
                super.undo();
                if (bOnUndo)
                    clearSelection();
            }

            public void redo()
            {
                super.redo();
                if (bOnRedo)
                    clearSelection();
            }
        };
    }

    /** Whether the table and its viewport show their context menus. */
    public void setPopupMenuEnabled(boolean bEnabled)
    {
        setTablePopupMenuEnabled(bEnabled);
        setViewportPopupMenuEnabled(bEnabled);
    }

    /** Takes the model column out of the view (as hideColumn). */
    public void removeColumn(int iModelColumn)
    {
        hideColumn(iModelColumn);
    }
}
