package com.ralnoro.wadmin.transforms.sql.impl;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.visuals.common.SourceColumnsTableModel;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsDropMenuAction;
import com.ralnoro.workspace.WsMapping;
import com.ralnoro.workspace.WsObjectSelectionEvent;
import com.ralnoro.workspace.WsObjectSelectionListener;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsTableRowModelEvent;
import com.ralnoro.workspace.WsTableRowModelListener;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.undo.UndoManager;

/**
 * MappingsTab is a WAPropertyTab that a query can use to display its columns to be selected and
 * propagated.
 */
public class MappingsTab extends WAPropertyTab
{
    /**
     * Strings come from the bundle of the common MappingsTab class, not from this class.
     */
    private static final WAdminResource bundle =
        WAdminResource.getBundle(com.ralnoro.wadmin.visuals.common.MappingsTab.class);

    // state
    private IMappingsContainer m_container;
    private SourceColumnsTableModel m_mdlSourceColumns;
    private TargetColumnsTableModel m_mdlTargetColumns;
    private ITable[] m_aSourceTables;
    private boolean[] m_aSourceTableEditables;
    private ITable[] m_aTargetTables;
    private boolean[] m_aTargetTableEditables;
    private Configuration m_configuration;

    private JCheckBox m_ckbAllFields;
    private JCheckBox m_ckbDistinctRows;

    private WsTable m_tblSourceColumns;
    private WAComboBox m_cmbSourceTables;
    private JPopupMenu m_mnuSourceTablePopup;
    private JPopupMenu m_mnuSourceViewportPopup;

    private WsTable m_tblTargetColumns;
    private WAComboBox m_cmbTargetTables;
    private JPopupMenu m_mnuTargetTablePopup;
    private JPopupMenu m_mnuTargetViewportPopup;

    private TableMappingsPanel m_pnlMappings;
    private JPopupMenu m_mnuMappingsPopup;

    private WsAbstractAction m_actUndo;
    private WsAbstractAction m_actRedo;
    private WsAbstractAction m_actSelectAllSourceColumns;
    private WsAbstractAction m_actSelectAllMappings;
    private WsAbstractAction m_actSelectAllTargetColumns;

    private JRootPane m_rootPane;

    private boolean isTargetTable(ITable tbl)
    {
        // Like indexOfTargetTable, this matches by identity, not by equals.
        return indexOfTargetTable(tbl) != -1;
    }

    // returns the position of the table in the source tables, or -1 if absent
    private int indexOfSourceTable(ITable tbl)
    {
        // Lookup is by identity, while getNoSameSourceTables removes duplicates by equals. Of two
        // equal but distinct tables, only the instance kept there is found.
        for (int iTable = 0; iTable < m_aSourceTables.length; iTable++)
        {
            if (m_aSourceTables[iTable] == tbl)
            {
                return iTable;
            }
        }
        return -1;
    }

    // returns the position of the table in the target tables, or -1 if absent
    private int indexOfTargetTable(ITable tbl)
    {
        for (int iTable = 0; iTable < m_aTargetTables.length; iTable++)
        {
            if (m_aTargetTables[iTable] == tbl)
            {
                return iTable;
            }
        }
        return -1;
    }

    private void selectSourceColumns(IColumn[] aColumns)
    {
        // Auto-select stays off while rows are added one at a time, so the mappings panel does not
        // react to each partial selection. The finally block turns it back on and syncs once, even
        // if a lookup throws.
        m_pnlMappings.setAutoSelectEnabled(false);
        try
        {
            m_tblSourceColumns.clearSelection();
            for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
            {
                int iRow = m_mdlSourceColumns.getRowIndex(aColumns[iColumn]);
                if (iRow != -1)
                {
                    // getRowIndex gives a model row, and the table may be sorted, so the row is
                    // converted to a view row before selecting. Columns the model does not hold
                    // are skipped.
                    m_tblSourceColumns.addRowToSelection(m_tblSourceColumns.convertRowIndexToView(iRow));
                }
            }
        }
        finally
        {
            m_pnlMappings.setAutoSelectEnabled(true);
            // The source side passes true here; selectTargetColumns passes false.
            m_pnlMappings.autoSelectFromTable(true);
        }
    }

    private void selectTargetColumns(IColumn[] aColumns)
    {
        m_pnlMappings.setAutoSelectEnabled(false);
        try
        {
            m_tblTargetColumns.clearSelection();
            for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
            {
                int iRow = m_mdlTargetColumns.getRowIndex(aColumns[iColumn]);
                if (iRow != -1)
                {
                    m_tblTargetColumns.addRowToSelection(m_tblTargetColumns.convertRowIndexToView(iRow));
                }
            }
        }
        finally
        {
            m_pnlMappings.setAutoSelectEnabled(true);
            m_pnlMappings.autoSelectFromTable(false);
        }
    }

    private void selectPairings(WsMapping[] aPairings)
    {
        // The wait cursor is set before any work and restored in the finally block, so an
        // exception while selecting cannot leave it showing.
        setWaitCursor(true);
        m_pnlMappings.setAutoSelectEnabled(false);
        try
        {
            m_pnlMappings.deselectAllMappings();
            for (int iPairing = 0; iPairing < aPairings.length; iPairing++)
            {
                m_pnlMappings.selectMapping(aPairings[iPairing]);
            }
        }
        finally
        {
            m_pnlMappings.setAutoSelectEnabled(true);
            m_pnlMappings.autoSelectFromMappings();
            setWaitCursor(false);
        }
    }

    // the selected source table, or all source tables if none is selected
    private ITable[] getSelectedSourceTables()
    {
        ITable tbl = getSelectedSourceTable();
        // When no table is selected, the field array itself is returned rather than a copy, so
        // callers must not change it.
        return tbl != null ? new ITable[] { tbl } : m_aSourceTables;
    }

    // the selected target table, or all target tables if none is selected
    private ITable[] getSelectedTargetTables()
    {
        ITable tbl = getSelectedTargetTable();
        return tbl != null ? new ITable[] { tbl } : m_aTargetTables;
    }

    private IColumn[] getSelectedSourceColumns()
    {
        int[] aRows = m_tblSourceColumns.getSelectedRowsFromSelectedCells();
        IColumn[] aColumns = new IColumn[aRows.length];
        for (int iRow = 0; iRow < aRows.length; iRow++)
        {
            // Selected rows are view positions and must be converted to model rows before asking
            // the model. An empty selection gives an empty array.
            aColumns[iRow] = m_mdlSourceColumns.getSourceColumn(m_tblSourceColumns.convertRowIndexToModel(aRows[iRow]));
        }
        return aColumns;
    }

    private IColumn[] getSelectedTargetColumns()
    {
        int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
        IColumn[] aColumns = new IColumn[aRows.length];
        for (int iRow = 0; iRow < aRows.length; iRow++)
        {
            aColumns[iRow] = m_mdlTargetColumns.getTargetColumn(m_tblTargetColumns.convertRowIndexToModel(aRows[iRow]));
        }
        return aColumns;
    }

    // true only if the array is non-null and every value is true
    private boolean allTrue(boolean[] aValues)
    {
        if (aValues == null)
        {
            return false;
        }
        // An empty array counts as all true; only null gives false.
        for (int iValue = 0; iValue < aValues.length; iValue++)
        {
            if (!aValues[iValue])
            {
                return false;
            }
        }
        return true;
    }

    private void setWaitCursor(boolean bWait)
    {
        // The root pane is looked up on the first call and reused afterwards.
        if (m_rootPane == null)
        {
            m_rootPane = SwingUtilities.getRootPane(this);
        }
        Cursor cursor = bWait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
        m_rootPane.setCursor(cursor);
    }

    //-------------------------------------- classes ---------------------------------------------

    // event handler for source table comboBox
    private class SourceTableSelectionListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent ev)
        {
            // do we have a new selection?
            int iSelect = m_cmbSourceTables.getSelectedIndex();

            // reset selected source table
            if (iSelect >= 2)
            {
                // Combo entries 0 and 1 stand for no single table, so table entries start at index
                // 2: index 2 selects m_aSourceTables[0] and index 5 selects m_aSourceTables[3].
                // The combo must list the tables in the same order as m_aSourceTables.
                setSelectedSourceTable(m_aSourceTables[iSelect - 2]);
            }
            else
            {
                // Any index below 2 clears the selected table, and callers then fall back to all
                // source tables.
                setSelectedSourceTable(null);
            }

            // update UI
            updateActions();
        }
    }

    // event handler for target table comboBox
    private class TargetTableSelectionListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent ev)
        {
            // do we have a new selection?
            int iSelect = m_cmbTargetTables.getSelectedIndex();

            // reset selected target table
            if (iSelect >= 2)
            {
                // Same offset as the source combo: index 2 maps to m_aTargetTables[0], so the
                // combo must list the targets in array order.
                setSelectedTargetTable(m_aTargetTables[iSelect - 2]);
            }
            else
            {
                setSelectedTargetTable(null);
            }

            // update UI
            updateActions();
        }
    }

    // request updates when the selection changes
    private class SourceColumnsSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent ev)
        {
            updateActions();
        }
    }

    // request updates when the selection changes
    private class TargetColumnsSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent ev)
        {
            updateActions();
        }
    }

    private class MappingsSelectionListener implements WsObjectSelectionListener
    {
        public void objectChangedSelection(WsObjectSelectionEvent ev)
        {
            updateActions();
        }
    }

    private class SourceColumnsTablePopupListener implements WsPopupMenuRequestListener
    {

        public void popupMenuRequested(MouseEvent ev)
        {
            m_mnuSourceTablePopup.show(m_tblSourceColumns, ev.getX(), ev.getY());
        }

    }

    private class SourceColumnsViewportPopupListener implements WsPopupMenuRequestListener
    {

        public void popupMenuRequested(MouseEvent ev)
        {
            m_mnuSourceViewportPopup.show(m_tblSourceColumns, ev.getX(), ev.getY());
        }

    }

    private class TargetColumnsTablePopupListener implements WsPopupMenuRequestListener
    {

        public void popupMenuRequested(MouseEvent ev)
        {
            m_mnuTargetTablePopup.show(m_tblTargetColumns, ev.getX(), ev.getY());
        }

    }

    private class TargetColumnsViewportPopupListener implements WsPopupMenuRequestListener
    {

        public void popupMenuRequested(MouseEvent ev)
        {
            m_mnuTargetViewportPopup.show(m_tblTargetColumns, ev.getX(), ev.getY());
        }

    }

    private class MappingsPopupListener implements WsPopupMenuRequestListener
    {

        public void popupMenuRequested(MouseEvent ev)
        {
            m_mnuMappingsPopup.show(m_pnlMappings, ev.getX(), ev.getY());
        }

    }

    // handle model events
    private class ModelListener implements IModelListener
    {
        public void modelChanged(ModelEvent ev)
        {
            // kill any open cell editors
            m_tblSourceColumns.cancelCellEditing();
            m_tblTargetColumns.cancelCellEditing();

            // get type and subject
            String sType = ev.getType();
            // Event types below are compared with ==, so a branch matches only when the event
            // carries the same string instance as the literal, which holds for interned string
            // constants.
            IObject obj = ev.getModelObject();

            // need to do a complete refresh?
            if (sType == "ModelController:UnknownChanges")
            {
                // The branches form one else-if chain, so the first match wins. An unknown-changes
                // event forces a full refresh whatever object it names. The table checks further
                // down run only when no container, parent query, join or transform model branch
                // matched.
                moveDataToView();
            }
            else
            // our container changed
            if (obj == m_container)
            {
                // is it a new source or target table?
                if (sType == "DataTransform.DataSourceAdded"
                    || sType == "DataTransform.DataSourceRemoved")
                {
                    m_aSourceTables = getNoSameSourceTables();
                    // Editables are computed from the deduplicated array so that entry i of both
                    // arrays describes the same table. Every place that reassigns m_aSourceTables
                    // must recompute this array too.
                    m_aSourceTableEditables = getTableEditables(m_aSourceTables);

                    refreshSourcePanelLabel();
                    updateActions();
                }
                else
                {
                    if (sType == "DataTransform.DataTargetAdded"
                        || sType == "DataTransform.DataTargetRemoved")
                    {
                        // Target tables are used as the container returns them, with no duplicate
                        // removal.
                        m_aTargetTables = m_container.getTargetTables();
                        m_aTargetTableEditables = getTableEditables(m_aTargetTables);

                        refreshTargetPanelLabel();
                        updateActions();
                    }
                    else
                    {
                        // is it a column propagation status change?
                        if (sType == "MappingsContainer:IncludeInPropagationChanged"
                            || sType == "MappingsContainer:IncludeInMappingsChanged")
                        {
                            updateActions();
                        }
                        else
                        // is it a mapping change?
                        if (sType == "MappingsContainer:MappingAdded"
                            || sType == "MappingsContainer:MappingRemoved")
                        {
                            // Adding or removing a mapping only toggles Select All Mappings
                            // instead of running the full updateActions.
                            m_actSelectAllMappings
                                .setEnabled(m_container.getMappingsList().size() != 0);
                        }
                        else
                        if (sType == "MappingsContainer:MappingChanged")
                        {
                            updateActions();
                        }
                        else
                        // is it a MiningResultTransformModel mining result change?
                        if (sType == "MiningResultTransformModel:MiningResultChanged")
                        {
                            moveDataToView();
                        }
                    }
                }
            }
            else
            // if we're dealing with a SelectResultsContainer, the parent query may have
            // changed
            if (m_container instanceof ISelectResultsContainer
                && ((ISelectResultsContainer) m_container).getParentQuery() == obj)
            {
                // does 'use distinct' apply, and was it changed?
                if (sType == "SelectResults:UseDistinctChanged"
                    && m_configuration.isSetOperatorSpecificsEnabled())
                {
                    // update distinct rows checkbox
                    m_ckbDistinctRows.setSelected(((IQuery) obj).useDistinct());
                }

                // does 'select all fields' apply, and was it changed?
                if (sType == "SelectResults:UseImplicitChanged"
                    && m_configuration.isSetOperatorSpecificsEnabled())
                {
                    // The checkbox and panels are only updated when the checkbox differs from the
                    // query, so updateAllFields runs only on a real change.
                    if (m_ckbAllFields.isSelected() != ((IQuery) obj).useImplicit())
                    {
                        // update all fields checkbox and panels
                        m_ckbAllFields.setSelected(((IQuery) obj).useImplicit());
                        updateAllFields(false);
                    }
                }

                // is it a new source table?
                if (sType == "SQLObject:QueryTableAdded"
                    || sType == "SQLObject:QueryTableRemoved"
                    || sType == "BaseQuery:SubqueryAdded"
                    || sType == "BaseQuery:SubqueryRemoved"
                    || sType == "SQLFrom:SourceOfFromChanged")
                {
                    m_aSourceTables = getNoSameSourceTables();
                    m_aSourceTableEditables = getTableEditables(m_aSourceTables);

                    refreshSourcePanelLabel();
                    updateActions();
                }
            }
            else
            // if we're dealing with a SelectResultsContainer, a join in the parent
            // query may have changed
            if (m_container instanceof ISelectResultsContainer && obj instanceof IJoin)
            {
                if (sType == "Join:LeftSideChanged" || sType == "Join:RightSideChanged")
                {
                    m_aSourceTables = getNoSameSourceTables();
                    m_aSourceTableEditables = getTableEditables(m_aSourceTables);

                    refreshSourcePanelLabel();
                    updateActions();
                }
            }
            else
            // if we're dealing with a SelectResultsContainer, the parent transform model
            // may have changed
            if (m_container instanceof ISelectResultsContainer
                && ((ISelectResultsContainer) m_container).getParentQuery().getTransformModel() == obj)
            {
                // was there a target change event?
                if (sType == "DataTransform.DataTargetAdded"
                    || sType == "DataTransform.DataTargetRemoved")
                {
                    m_aTargetTables = m_container.getTargetTables();
                    m_aTargetTableEditables = getTableEditables(m_aTargetTables);

                    refreshTargetPanelLabel();
                    updateActions();
                }
                else
                // was there a source change event?
                if (sType == "DataTransform.DataSourceAdded"
                    || sType == "DataTransform.DataSourceRemoved")
                {
                    m_aSourceTables = getNoSameSourceTables();
                    m_aSourceTableEditables = getTableEditables(m_aSourceTables);

                    refreshSourcePanelLabel();
                    updateActions();
                }
            }
            else
            // did a table's name change?
            if (obj instanceof ITable)
            {
                if (sType == "Object:NameChanged")
                {
                    // A table that is both a source and a target only gets the source label
                    // refreshed, because of the else-if.
                    if (isSourceTable((ITable) obj))
                    {
                        refreshSourcePanelLabel();
                    }
                    else
                    if (isTargetTable((ITable) obj))
                    {
                        refreshTargetPanelLabel();
                    }
                }
                else
                // was a column added to/removed from a table?
                if (sType == "Table:ColumnAdded" || sType == "Table:ColumnRemoved")
                {
                    if (isSourceTable((ITable) obj))
                    {
                        // Enabling depends on the rows currently in the view table, not on the
                        // columns of the table named by the event.
                        m_actSelectAllSourceColumns.setEnabled(m_tblSourceColumns.getRowCount() > 0);
                    }
                    else
                    if (isTargetTable((ITable) obj))
                    {
                        m_actSelectAllTargetColumns.setEnabled(m_tblTargetColumns.getRowCount() > 0);
                    }
                }
            }
        }
    }

    // the container's source tables with duplicates removed
    private ITable[] getNoSameSourceTables()
    {
        // Tables are compared with equals and the first occurrence is kept in its original order,
        // so [A, B, A] becomes [A, B]. Arrays of zero or one table are returned as the container
        // gave them, without copying.
        ITable[] tempTables = m_container.getSourceTables();
        if (tempTables.length <= 1)
            return tempTables;

        List tempList = new ArrayList();
        for (int i = 0; i < tempTables.length; i++)
        {
            ITable table = tempTables[i];
            boolean isExisting = false;
            for (int j = 0; j < tempList.size(); j++)
            {
                if (table.equals(tempList.get(j)))
                {
                    isExisting = true;
                    break;
                }
            }
            if (!isExisting)
            {
                tempList.add(table);
            }
        }
        return (ITable[]) tempList.toArray(new ITable[tempList.size()]);
    }

    // forwards state changes to the undo/redo actions
    private class UndoManagerListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent ev)
        {
            // The undo manager is fetched from the container's model on every change rather than
            // held.
            UndoManager mgrUndo = m_container.getModel().getUndoManager();

            m_actUndo.setEnabled(mgrUndo.canUndo());
            m_actRedo.setEnabled(mgrUndo.canRedo());
        }
    }

    // when the source columns get moved around, move them in the model as well
    private class SourceRowModelListener implements WsTableRowModelListener
    {
        public void rowDragged(TableRowModelEvent ev)
        {
            // kill the sorter since we're dragging rows in the model
            WsDefaultTableRowModel mdlRows =
                (WsDefaultTableRowModel) m_tblSourceColumns.getRowModel();
            mdlRows.clearRowMoves();

            // The from and to indexes are applied to the model directly. This relies on the row
            // moves having been cleared just above, so that view order and model order match.
            moveSourceColumn(ev.getFromIndex(), ev.getToIndex());
        }

        public void rowsRemapped(ChangeEvent ev)
        {
            updateActions();
        }

        public void rowsHidden(WsTableRowModelEvent ev)
        {}

        public void rowsShown(WsTableRowModelEvent ev)
        {}
    }

    // when the target columns get moved around, move them in the model as well
    private class TargetRowModelListener implements WsTableRowModelListener
    {
        public void rowDragged(TableRowModelEvent ev)
        {
            // kill the sorter since we're dragging rows in the model
            WsDefaultTableRowModel mdlRows =
                (WsDefaultTableRowModel) m_tblTargetColumns.getRowModel();
            mdlRows.clearRowMoves();

            moveTargetColumn(ev.getFromIndex(), ev.getToIndex());
        }

        public void rowsRemapped(ChangeEvent ev)
        {
            updateActions();
        }

        public void rowsHidden(WsTableRowModelEvent ev)
        {}

        public void rowsShown(WsTableRowModelEvent ev)
        {}
    }

    private class PropagateAction extends WsAbstractAction
    {
        public PropagateAction()
        {
            super(bundle, "MappingsTab.Action.Propagate", 256);

            // set icon
            setIcon(AppIconFactory.getInstance().getIconForAction("Actions:PropagateColumns")); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent ev)
        {}

    }

    private class PropagateDropMenuAction extends WsDropMenuAction
    {
        public PropagateDropMenuAction()
        {
            super(bundle, "MappingsTab.Action.PropagateDropMenu", 16);

            // set icon
            setIcon(AppIconFactory.getInstance().getIconForAction("PropagateColumnsDropMenu")); //$NON-NLS-1$
        }

    }

    private class ToTargetsAction extends WsAbstractAction
    {
        public ToTargetsAction()
        {
            super(bundle, "MappingsTab.Action.ToTargets", 256);
        }

        public void actionPerformed(ActionEvent ev)
        {}

    }

}
