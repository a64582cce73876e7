/*
 * Shows a table's columns in a sortable grid and edits them in place. moveDataToView rebuilds the
 * grid from the table through ColumnsTableModel, which keeps each row's IColumn beside its cells.
 * Cell edits write straight to that column, and the toolbar actions change the table's column list
 * and then rebuild the grid. Selected rows are turned into model rows before use, because sorting
 * can reorder the view. A Configuration, given or defaulted, decides at construction which grid
 * columns are hidden and which toolbar buttons appear.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsIntegerTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsUIUtilities;

/**
 * The Columns tab of a table: its columns, one row each (position, name, description, length,
 * type, informat, format, nullable, sort order, summary role, label statement), with actions to
 * add a column, delete the selected ones and move them up or down. A Configuration hides
 * actions and table columns.
 */
public class ColumnsTab extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(ColumnsTab.class);

    /**
     * These values are the positions of the actions in m_aActions, and layoutWidgets passes those
     * positions to isActionHidden, so the two orders must stay alike.
     */
    public static final int ACTION_NEW = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_MOVE_UP = 2;
    public static final int ACTION_MOVE_DOWN = 3;

    /**
     * Each entry makes a bundle key for a grid header, and its index is the model column that the
     * numeric cases in setValueAt and the constructor of ColumnsTableModel rely on.
     */
    private static final String[] HEADERS = { "Position", "Name", "Description", "Length", "Type", "Informat",
                                              "Format", "Nullable", "SortOrder", "SummaryRole", "Label" };

    private final ITable m_table;
    private final Configuration m_config;
    private ColumnsTableModel m_mdlColumns;
    private WsTable m_tblColumns;
    private WsAbstractAction[] m_aActions;

    public ColumnsTab(ITable table, Configuration config)
    {
        m_table = table;
        // Without a configuration every action and grid column shows, and columns can be dragged
        // into another order.
        m_config = config != null ? config : new Configuration();
        setName(bundle.getString("ColumnsTab.Title.txt"));
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_mdlColumns = new ColumnsTableModel();
        m_tblColumns = new WsTable(m_mdlColumns);
        m_tblColumns.setSortingEnabled(true);
        m_tblColumns.setColumnsReorderable(m_config.isColumnReorderingEnabled());
        int[] aHidden = m_config.getPermanentlyHiddenColumns();
        for (int i = aHidden.length - 1; i >= 0; i--)
            m_tblColumns.hideColumn(aHidden[i]);
        m_aActions = new WsAbstractAction[] { new NewAction(), new DeleteAction(), new MoveAction(true), new MoveAction(false) };
    }

    protected void layoutWidgets()
    {
        JToolBar bar = WsUIUtilities.createToolBar();
        for (int i = 0; i < m_aActions.length; i++)
            if (!m_config.isActionHidden(i))
                bar.add(WsUIUtilities.createToolButton(m_aActions[i]));
        setLayout(new BorderLayout());
        // The toolbar is left out when the configuration hides all four actions.
        if (bar.getComponentCount() > 0)
            add(bar, BorderLayout.NORTH);
        add(new JScrollPane(m_tblColumns), BorderLayout.CENTER);
    }

    /** The table of columns shown. */
    public WsTable getTable()
    {
        return m_tblColumns;
    }

    public void moveDataToView()
    {
        m_mdlColumns.moveDataToModel();
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        // The actions are switched along with the grid, including any that the configuration keeps
        // off the toolbar.
        m_tblColumns.setEditable(bEditable);
        for (int i = 0; i < m_aActions.length; i++)
            m_aActions[i].setEnabled(bEditable);
    }

    private IColumn[] getSelectedColumns()
    {
        int[] aRows = m_tblColumns.getSelectedRows();
        IColumn[] aColumns = new IColumn[aRows.length];
        for (int i = 0; i < aRows.length; i++)
            aColumns[i] = m_mdlColumns.getColumnAt(m_tblColumns.convertRowIndexToModel(aRows[i]));
        return aColumns;
    }

    /** The rows of the table's columns. */
    private class ColumnsTableModel extends WsAbstractTableModel
    {
        /**
         * Holds the IColumn of each row at the same index as its cells in m_lData, and getColumnAt
         * depends on the two lists being filled together.
         */
        private final List m_lColumns = new ArrayList();

        ColumnsTableModel()
        {
            m_aColumns = new WsAbstractTableColumn[HEADERS.length];
            for (int i = 0; i < HEADERS.length; i++)
            {
                String sHeader = bundle.getString("ColumnsTab.Column." + HEADERS[i] + ".txt");
                // Position (0) and Length (3) are integer columns, and the rest hold strings.
                m_aColumns[i] = i == 0 || i == 3 ? (WsAbstractTableColumn) new WsIntegerTableColumn(i, sHeader, 60)
                                                 : new WsStringTableColumn(i, sHeader, 100);
                // Only Name, Description, Length, Informat and Format can be edited, which are
                // exactly the columns that setValueAt writes back.
                m_aColumns[i].setEditable(i == 1 || i == 2 || i == 3 || i == 5 || i == 6);
            }
        }

        public void moveDataToModel()
        {
            // Both lists are cleared and refilled together so that row indexes keep matching their
            // columns.
            m_lColumns.clear();
            m_lData.clear();
            // With no table the grid is simply empty.
            IColumn[] aCols = m_table != null ? m_table.getColumns() : new IColumn[0];
            for (int i = 0; i < aCols.length; i++)
            {
                IColumn col = aCols[i];
                m_lColumns.add(col);
                List row = new ArrayList();
                // Positions are 1-based, so the third column shows 3.
                row.add(Integer.valueOf(i + 1));
                row.add(col.getName());
                // Columns that aren't IPersistableObject have no description and show an empty
                // cell, and missing texts below likewise show as empty cells.
                row.add(col instanceof IPersistableObject ? ((IPersistableObject) col).getDescription() : "");
                row.add(Integer.valueOf(col.getLength()));
                row.add(bundle.getString(col.getType() == IColumn.TYPE_NUMERIC ? "ColumnsTab.Numeric.txt" : "ColumnsTab.Character.txt"));
                row.add(col.getInformat() != null ? col.getInformat() : "");
                row.add(col.getFormat() != null ? col.getFormat() : "");
                row.add(bundle.getString(col.isNullable() ? "ColumnsTab.Yes.txt" : "ColumnsTab.No.txt"));
                row.add(col.getSortOrder() != null ? col.getSortOrder() : "");
                row.add(col.getSummaryRole() != null ? col.getSummaryRole() : "");
                row.add(col.getLabelStatement() != null ? col.getLabelStatement() : "");
                m_lData.add(row);
            }
            fireTableDataChanged();
        }

        IColumn getColumnAt(int iRow)
        {
            return (IColumn) m_lColumns.get(iRow);
        }

        public void setValueAt(Object value, int iRow, int iColumn)
        {
            // The row index is a model row, and the edit goes to that IColumn before the cell
            // itself is updated.
            IColumn col = getColumnAt(iRow);
            String sValue = value == null ? "" : value.toString();
            switch (iColumn)
            {
                case 1:
                    col.setName(sValue);
                    break;
                case 2:
                    if (col instanceof IPersistableObject)
                        ((IPersistableObject) col).setDescription(sValue);
                    break;
                case 3:
                    try
                    {
                        // Surrounding spaces are dropped, so " 12 " sets length 12. Text that
                        // isn't a number returns early and leaves both the column and the cell
                        // unchanged.
                        col.setLength(Integer.parseInt(sValue.trim()));
                    }
                    catch (NumberFormatException ex)
                    {
                        return;
                    }
                    break;
                case 5:
                    col.setInformat(sValue);
                    break;
                case 6:
                    col.setFormat(sValue);
                    break;
                default:
                    return;
            }
            // Reached only after the IColumn took the value, so the cell and the column agree.
            super.setValueAt(value, iRow, iColumn);
        }
    }

    private class NewAction extends WsAbstractAction
    {
        NewAction()
        {
            super(bundle, "ColumnsTab.Action.New", STYLE_TOOLBAR);
        }

        public void actionPerformed(ActionEvent e)
        {
            IColumn col = m_table.getModel().getObjectFactory().createNewColumn(m_table.getID());
            // The number is the column count before adding, plus one: a table of 3 columns gets a
            // new column whose name ends in 4.
            col.setName(bundle.getString("ColumnsTab.NewColumn.txt") + (m_table.getColumnCount() + 1));
            m_table.addColumn(col);
            // Rebuilding the grid shows the added column.
            m_mdlColumns.moveDataToModel();
        }
    }

    private class DeleteAction extends WsAbstractAction
    {
        DeleteAction()
        {
            super(bundle, "ColumnsTab.Action.Delete", STYLE_TOOLBAR);
        }

        public void actionPerformed(ActionEvent e)
        {
            IColumn[] aColumns = getSelectedColumns();
            for (int i = 0; i < aColumns.length; i++)
                m_table.removeColumn(aColumns[i]);
            m_mdlColumns.moveDataToModel();
        }
    }

    private class MoveAction extends WsAbstractAction
    {
        private final boolean m_bUp;

        MoveAction(boolean bUp)
        {
            super(bundle, bUp ? "ColumnsTab.Action.MoveUp" : "ColumnsTab.Action.MoveDown", STYLE_TOOLBAR);
            m_bUp = bUp;
        }

        public void actionPerformed(ActionEvent e)
        {
            IColumn[] aColumns = getSelectedColumns();
            for (int j = 0; j < aColumns.length; j++)
            {
                // Moving up walks the selection first to last, and moving down walks it last to
                // first. With the grid in table order this moves the leading column first: for A B
                // C with B and C selected, moving up gives B A C and then B C A, so the selected
                // block stays together.
                int i = m_bUp ? j : aColumns.length - 1 - j;
                int iIndex = m_table.indexOfColumn(aColumns[i]) + (m_bUp ? -1 : 1);
                // A column already at the first position (moving up) or the last position (moving
                // down) stays where it is.
                if (iIndex >= 0 && iIndex < m_table.getColumnCount())
                    m_table.moveColumn(aColumns[i], iIndex);
            }
            m_mdlColumns.moveDataToModel();
        }
    }

    /** Which actions and table columns the tab shows. */
    public static class Configuration
    {
        /**
         * By default reordering is on, and no grid columns or actions are hidden.
         */
        private boolean m_bColumnReordering = true;
        private int[] m_aPermanentlyHiddenColumns = new int[0];
        private int[] m_aHiddenActions = new int[0];

        public void setColumnReorderingEnabled(boolean bEnabled)
        {
            m_bColumnReordering = bEnabled;
        }

        public boolean isColumnReorderingEnabled()
        {
            return m_bColumnReordering;
        }

        /** The table columns (indexes) never shown. */
        public void setPermanentlyHiddenColumns(int[] aColumns)
        {
            // Null means none, and the indexes are read only once, when the tab is built.
            m_aPermanentlyHiddenColumns = aColumns != null ? aColumns : new int[0];
        }

        public int[] getPermanentlyHiddenColumns()
        {
            return m_aPermanentlyHiddenColumns;
        }

        /** The actions (ACTION_NEW ...) not shown. */
        public void setHiddenActions(int[] aActions)
        {
            // Null means none, and like the hidden columns this is read only while the tab builds
            // its toolbar.
            m_aHiddenActions = aActions != null ? aActions : new int[0];
        }

        public boolean isActionHidden(int iAction)
        {
            for (int i = 0; i < m_aHiddenActions.length; i++)
                if (m_aHiddenActions[i] == iAction)
                    return true;
            return false;
        }
    }
}
