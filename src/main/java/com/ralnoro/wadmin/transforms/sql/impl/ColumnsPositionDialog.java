/*
 * Shows a table's columns in a single-selection list and lets the user pick one. Each row holds
 * the column's one-based position in its owning table, its name drawn with usage, properties and
 * type icons, and a hidden cell holding the IColumn itself. The constructor reads the columns and
 * builds the panel, and the panel fills the model by calling moveDataToModel. Model rows are added
 * in the same order as m_columns, so both the name renderer and onOK turn a row index straight
 * into an array index. Pressing OK, or firing the table's default action with a row selected,
 * stores the chosen column, which callers then read through getSelectedColumn.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.wadmin.visuals.common.ColumnUIUtilities;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsCompoundIcon;
import com.ralnoro.workspace.WsDefaultTableCellRenderer;
import com.ralnoro.workspace.WsIntegerTableColumn;
import com.ralnoro.workspace.WsObjectTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.WsTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Displays table columns by their name and position in the table.
 *
 */
public class ColumnsPositionDialog extends WAStandardDialog {

    /**
     * Supplies the title text and the header texts of the position and name columns.
     */
    private static final WAdminResource bundle = WAdminResource.getBundle(ColumnsPositionDialog.class);
    
    private static final int VISIBLE_COLUMNS = 2;
    private static final int HIDDEN_COLUMNS = 1;
    /**
     * Model indices of the three cells in each row; OBJECT_COLUMN + 1 sizes the model's column
     * array.
     */
    public static final int POSITION_COLUMN = 0;
    public static final int NAME_COLUMN = 1;
    public static final int OBJECT_COLUMN = 2;

    /**
     * The table's columns in array order, indexed by model row; null when the constructor is given
     * a null table.
     */
    private IColumn[] m_columns;
    private ColumnsPositionTableModel m_tableModel;
    private WsTable m_table;
    /**
     * Stays null until OK is accepted with a row selected.
     */
    private IColumn selectedColumn;

    /**
     * Constructs the dialog for the columns of the given table.
     */
    public ColumnsPositionDialog(ITable table) {
        super(Workspace.getWorkspace(), bundle.getString("ColumnsPositionDialog.title.txt"), true);
        
        // With a null table m_columns stays null, so addMainPanel skips loading and the list stays
        // empty.
        if (null != table)
            m_columns = table.getColumns();

        // Must run after m_columns is set, because addMainPanel fills the model from it.
        addMainPanel();
       
        setHelpProduct("wdb");
        setHelpTopic("sql_target_position");
    }

    private void addMainPanel() {

        WAPanel panel = new WAPanel();
        panel.setLayout(new java.awt.BorderLayout());

        // Create column table
        m_tableModel = new ColumnsPositionTableModel();
        m_table = new WsTable(m_tableModel);
        m_table.setColumnsReorderable(false);
        m_table.setCellSelectionEnabled(false);
        m_table.setRowSelectionAllowed(true);
        m_table.setViewportPopupMenuEnabled(false);
        m_table.setColumnHeaderPopupMenuEnabled(false);
        m_table.setOriginPopupMenuEnabled(false);
        m_table.setColumnSelectionAllowed(false);
        // Single selection means onOK only has to read one row.
        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Index 2 is OBJECT_COLUMN, so only the position and name columns are visible.
        m_table.hideColumn(2);
        m_table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN);
        m_table.setRowHeaderVisible(false);
        // The default action goes through onOK like the OK button does, so it closes the dialog
        // only when onOK returns true.
        m_table.setDefaultAction(new cDefaultAction());

        // scroll panel
        JScrollPane scroll = new JScrollPane(m_table);
        scroll.setPreferredSize(new Dimension(300, 400));

        panel.add(scroll, BorderLayout.CENTER);
        setMainPanel(panel);
        
        // Load errors go to the workspace's message and remote-exception handlers instead of
        // propagating out of the constructor.
        if (null != m_columns ){
            try {
                m_tableModel.moveDataToModel();
            } catch (MdException ex) {
                MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
            } catch (RemoteException re) {
                Workspace.handleRemoteException(re);
            }
        }
    }

    /**
     * When OK is pressed, remembers the selected column.
     * @return boolean the result of the default OK handling.
     */
    protected boolean onOK() {
        // A result of -1 means nothing is selected, and selectedColumn keeps its previous value.
        if (m_table.getSelectedRow() >= 0){
            selectedColumn = m_columns[m_table.getSelectedRow()];
        }
        // cDefaultAction disposes the dialog only when this returns true.
        return super.onOK();
    }

    public IColumn getSelectedColumn(){
        return selectedColumn;
    }

    private class ColumnsPositionTableModel extends WsAbstractTableModel {
        public ColumnsPositionTableModel() {
            m_aColumns = new WsAbstractTableColumn[OBJECT_COLUMN + 1];
            m_aColumns[POSITION_COLUMN] = new WsIntegerTableColumn(POSITION_COLUMN,
                    bundle.getString("ColumnsPositionDialog.Column.Position.txt"), 50);
            m_aColumns[POSITION_COLUMN].setEditable(false);

            m_aColumns[NAME_COLUMN] = new WsStringTableColumn(NAME_COLUMN,
                    bundle.getString("ColumnsPositionDialog.Column.Name.txt"), 200);
            m_aColumns[NAME_COLUMN].setEditable(false);
            ColumnNameCellRenderer nameCellRenderer = new ColumnNameCellRenderer();
            m_aColumns[NAME_COLUMN].setCellRenderer(nameCellRenderer);

            m_aColumns[OBJECT_COLUMN] = new WsObjectTableColumn();
            m_aColumns[OBJECT_COLUMN].setModelIndex(OBJECT_COLUMN);
        }

        /**
         * This model loads through moveDataToModel, so the store path is not supported.
         */
        public void populateStore() throws MdException, RemoteException {
                throw new UnsupportedOperationException("populateStore not implemented.  Model does not use a store");
        }

        /**
         * Clears the model and then adds one row per column. The position comes from the owning
         * table's indexOfColumn and not from i; a column at index 0 of its table shows 1.
         */
        public void moveDataToModel() throws MdException, RemoteException {
            clear();

            if (null == m_columns)
                return;
            
            for (int i = 0; i < m_columns.length; i++) {
                IColumn column = m_columns[i];

                List iRow = new ArrayList();
                iRow.add(Integer.valueOf(column.getTable().indexOfColumn(column) + 1));
                iRow.add(column.getName());
                iRow.add(column);

                m_lData.add(iRow);
                // The row counter is kept in step with m_lData.
                m_nRowInstances++;
            }

            // Listeners are notified once, after all the rows are added.
            fireTableModelPopulated();
        }

        /**
         * The dialog never edits its rows, so nothing is written back and validateData always
         * passes.
         */
        public void moveDataToStore() throws MdException, RemoteException {

        }

        public boolean validateData(){
            return true;
        }

        /**
         * The count includes the hidden object column, which gives 3.
         */
        public int getColumnCount(){
            return m_aColumns.length;
        }
    }

    private class ColumnNameCellRenderer extends WsDefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable tbl, Object value, 
            boolean bSelected, boolean bFocused, int iRow, int iCol) {
            super.getTableCellRendererComponent(tbl, value, bSelected, bFocused, iRow, iCol);

            // Turns the view row into a model row, so the icons belong to the right column even
            // when the view order differs from the model order.
            if ( tbl instanceof TableView )
                iRow = ((TableView)tbl).convertRowIndexToModel(iRow);

            // Model row i is m_columns[i] because moveDataToModel adds rows in array order.
            IColumn col = m_columns[iRow];
            WsCompoundIcon pIcon = new WsCompoundIcon();
            pIcon.addIcon(ColumnUIUtilities.getUsageIcon(col));
            pIcon.addIcon(ColumnUIUtilities.getPropertiesIcon(col));
            pIcon.addIcon(ColumnUIUtilities.getTypeIcon(col));
            
            this.setIcon(pIcon);
            return this;
        }
    }
    private class cDefaultAction extends AbstractAction {
        public cDefaultAction() {}
        public void actionPerformed(java.awt.event.ActionEvent ev) {
             // The OK button always tries onOK. Any other source needs a selected row first, so
             // firing it with nothing selected does nothing.
             if (ev.getSource() == m_btnOk)
            {
                if (onOK() == true)
                    dispose();
            }
            else 
            {
                if (m_table.getSelectedRow() >= 0)
                    if (onOK() == true)
                        dispose();
            }
        }
    }
}
