package com.ralnoro.wadmin.transforms.sql.impl;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IReflectiveObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.impl.SelectResultsContainer;
import com.ralnoro.wadmin.transforms.sql.editor.INavigationListener;
import com.ralnoro.wadmin.transforms.sql.editor.NavigationEvent;
import com.ralnoro.wadmin.transforms.sql.editor.SQLExpressionActions;
import com.ralnoro.wadmin.visuals.common.ColumnsTab;
import com.ralnoro.wadmin.visuals.common.ExpressionBuilderTab;
import com.ralnoro.wadmin.visuals.common.ModelUndoManager;
import com.ralnoro.wadmin.visuals.common.SourceColumnsTableModel;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsMapping;
import com.ralnoro.workspace.WsTable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

public class MappingsTab extends WAPropertyTab {
    /**
     * Messages come from the bundle of the common MappingsTab class, so its keys resolve there.
     */
    private static final WAdminResource bundle = WAdminResource.getBundle(com.ralnoro.wadmin.visuals.common.MappingsTab.class);

    private IMappingsContainer m_container;
    private DesignTimeJobModel m_mdlJob;
    private SourceColumnsTableModel m_mdlSourceColumns;
    private TargetColumnsTableModel m_mdlTargetColumns;
    private MappingsTab.Configuration m_configuration;

    private JCheckBox m_ckbAllFields;
    private WsTable m_tblSourceColumns;
    private WsTable m_tblTargetColumns;
    
    private TableMappingsPanel m_pnlMappings;
    
    private List m_lSQLNavigateListeners;
    private boolean m_bSQLNavigateEventsEnabled;
    
    private ColumnsTab columnsTab;

    /**
     * Restores the pairing selection on undo, on redo, or on both, as flagged. It only changes the
     * selection, never the model.
     */
    private class SelectPairingsUndoable extends AbstractUndoableEdit {
        private WsMapping[] m_aPairings;
        private boolean m_bOnUndo;
        private boolean m_bOnRedo;

        public SelectPairingsUndoable(WsMapping[] aPairings, boolean bOnUndo, boolean bOnRedo) {
            m_aPairings = aPairings;
            m_bOnUndo = bOnUndo;
            m_bOnRedo = bOnRedo;
        }

        @Override
		public void undo() {
            super.undo();
            if (m_bOnUndo) MappingsTab.this.selectPairings(m_aPairings);
        }

        @Override
		public void redo() {
            super.redo();
            if (m_bOnRedo) MappingsTab.this.selectPairings(m_aPairings);
        }

        /**
         * This undoable is no longer needed by the undo manager.
         */
        @Override
		public void die() {
            super.die();
            // Clears the same array the caller passed in, so nothing else may still read that
            // array once the undo manager discards this edit.
            Arrays.fill(m_aPairings, null);
            m_aPairings = null;
        }
    }

    private void moveSourceColumn(int iFrom, int iTo) {
        // If the pending cell edit cannot be stopped, nothing is moved.
        if (!stopCellEditing()) return;

        ITable table = getSelectedSourceTable();
        table.getModel().startCompoundUndoable();
        try {
            m_tblSourceColumns.clearSelection();
            IColumn column = m_mdlSourceColumns.getSourceColumn(iFrom);
            // Recorded before the move with undo-only selection, so undoing the compound edit
            // moves the column back first and then reselects it; the matching redo-only edit after
            // the move reselects it once the move is redone.
            table.getModel().undoableEditHappened(new SelectSourceColumnsUndoable(column, true, false));
			table.moveColumn(column, iTo);
			m_tblSourceColumns.selectRow(iTo);
            table.getModel().undoableEditHappened(new SelectSourceColumnsUndoable(column, false, true));
        } finally {
            // Ending in finally keeps the compound closed even if the move throws, so later edits
            // do not merge into it.
            table.getModel().endCompoundUndoable();
        }
    }

    private void moveTargetColumn(int iFrom, int iTo) {
        if (!stopCellEditing()) return;

        ITable table = getSelectedTargetTable();
        table.getModel().startCompoundUndoable();
        try {
            m_tblTargetColumns.clearSelection();
            IColumn column = m_mdlTargetColumns.getTargetColumn(iFrom);
            table.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(column, true, false));
            table.moveColumn(column, iTo);
            m_tblTargetColumns.selectRow(iTo);
            table.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(column, false, true));
        } finally {
            table.getModel().endCompoundUndoable();
        }
    }

    // eDir is 0 for up and 1 for down
    private void moveSelectedTargetColumns(int eDir) {
        // Any value other than 0 or 1 is rejected before any edit starts.
        if (eDir != 0 && eDir != 1) {
            throw new IllegalArgumentException("Direction must be UP or DOWN but is: " + eDir);
        }

        if (!stopCellEditing()) return;

        m_container.getModel().startCompoundUndoable();

        this.setWaitCursor(true);
        try {
            // Determine the selected rows.
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            IColumn[] aColumns = new IColumn[aRows.length];
            for (int iRow = 0; iRow < aRows.length; ++iRow) {
                aColumns[iRow] = m_mdlTargetColumns.getTargetColumn(aRows[iRow]);
            }

            // Clear the selection and add an undoable.
            m_tblTargetColumns.clearSelection();
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(aColumns, true, false));

            // Move the rows.
            ITable table = getSelectedTargetTable();
            if (eDir == 1) {
                // Moving down walks the selection from the bottom so each target index aRows[i] +
                // 1 still holds the neighbour that has not moved yet; rows 2 and 3 moving down go
                // 3 to 4, then 2 to 3, ending on rows 3 and 4. Moving up walks from the top for
                // the same reason.
                for (int iRow = aRows.length - 1; iRow >= 0; --iRow) table.moveColumn(aColumns[iRow], aRows[iRow] + 1);
            } else {
                for (int iRow = 0; iRow < aRows.length; ++iRow) table.moveColumn(aColumns[iRow], aRows[iRow] - 1);
            }

            // Select the columns.
            selectTargetColumns(aColumns);
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(aColumns, false, true));
        } finally {
            m_container.getModel().endCompoundUndoable();
            this.setWaitCursor(false);
        }
    }

    private void saveCurrentSourceColumnOrder() {
        if (!stopCellEditing()) return;

        m_container.getModel().startCompoundUndoable();
        try {
            // Determine the current order of columns.
            IColumn[] aColumns = new IColumn[m_tblSourceColumns.getRowCount()];
            for (int iViewRow = 0; iViewRow < m_tblSourceColumns.getRowCount(); ++iViewRow) {
                aColumns[iViewRow] = m_mdlSourceColumns.getSourceColumn(m_tblSourceColumns.convertRowIndexToModel(iViewRow));
            }

            // Reset the table to its original order.
            m_tblSourceColumns.resetToOriginalOrder();

            // Reorder the columns in the column model.
            for (int iColumn = 0; iColumn < aColumns.length; ++iColumn) {
                getSelectedSourceTable().moveColumn(aColumns[iColumn], iColumn);
            }
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    private void saveCurrentTargetColumnOrder() {
        if (!stopCellEditing()) return;

        m_container.getModel().startCompoundUndoable();
        try {
            // Determine the current order of columns.
            IColumn[] aColumns = new IColumn[m_tblTargetColumns.getRowCount()];
            for (int iViewRow = 0; iViewRow < m_tblTargetColumns.getRowCount(); ++iViewRow) {
                aColumns[iViewRow] = m_mdlTargetColumns.getTargetColumn(m_tblTargetColumns.convertRowIndexToModel(iViewRow));
            }

            // Reset the table to its original order.
            m_tblTargetColumns.resetToOriginalOrder();

            // Reorder the columns in the column model.
            for (int iColumn = 0; iColumn < aColumns.length; ++iColumn) {
                getSelectedTargetTable().moveColumn(aColumns[iColumn], iColumn);
            }
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    private void deleteSelectedSourceColumns() {
        if (!stopCellEditing()) return;

        // Determine the columns to delete.
        int[] aRows = m_tblSourceColumns.getSelectedRowsFromSelectedCells();
        IColumn[] aColumns = new IColumn[aRows.length];
        // Every selected column is checked before anything is removed, so one column used in a
        // constraint cancels the whole delete and leaves the table unchanged.
        for (int iRow = aRows.length - 1; iRow >= 0; --iRow) {
            int iModelRow = m_tblSourceColumns.convertRowIndexToModel(aRows[iRow]);
            aColumns[iRow] = m_mdlSourceColumns.getSourceColumn(iModelRow);
            // A reflective column is swapped for its OMR object so that the constraint check and
            // the removal act on that object.
            if (aColumns[iRow] instanceof IReflectiveObject) {
                aColumns[iRow] = (IColumn)((IReflectiveObject)aColumns[iRow]).getOMRObject();
            }
            
            ITable table = aColumns[iRow].getTable();
            if (table instanceof IPhysicalTable &&
                ((IPhysicalTable)table).isColumnUsedInConstraint(aColumns[iRow])) {
                String sMessage = bundle.formatString("MappingsTab.Error.DeleteColumnInConstraint.txt", aColumns[iRow].getName());
                MessageUtil.displayMessage(sMessage, 0);
                return;
            }
        }

        // The selection is cleared outside the compound edit; the undoable below restores it on
        // undo.
        m_tblSourceColumns.clearSelection();

        this.setWaitCursor(true);
        m_container.getModel().startCompoundUndoable();
        try {
            m_container.getModel().undoableEditHappened(new SelectSourceColumnsUndoable(aColumns, true, false));

            // Delete the columns.
            for (int iColumn = 0; iColumn < aColumns.length; ++iColumn) {
                IColumn column = aColumns[iColumn];
                column.getTable().removeColumn(column);
            }
            // Recorded last, so undo reverses it first, before the deleted columns come back.
            m_container.getModel().undoableEditHappened(m_tblSourceColumns.createClearSelectionUndoable(true, true));
        } finally {
            this.setWaitCursor(false);
            m_container.getModel().endCompoundUndoable();
        }

        // Try to keep a row selected: the row that followed the last deleted one, or the last row.
        int iRow = Math.min(aRows[aRows.length - 1] - (aRows.length - 1), m_tblSourceColumns.getRowCount() - 1);
        if (iRow >= 0) m_tblSourceColumns.selectRow(iRow);
    }

    private void deleteSelectedTargetColumns() {
        if (!stopCellEditing()) return;

        // Determine the columns to delete.
        int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
        IColumn[] aColumns = new IColumn[aRows.length];
        for (int iRow = aRows.length - 1; iRow >= 0; --iRow) {
            int iModelRow = m_tblTargetColumns.convertRowIndexToModel(aRows[iRow]);
            aColumns[iRow] = m_mdlTargetColumns.getTargetColumn(iModelRow);
            if (aColumns[iRow] instanceof IReflectiveObject) {
                aColumns[iRow] = (IColumn)((IReflectiveObject)aColumns[iRow]).getOMRObject();
            }
            
            ITable table = aColumns[iRow].getTable();
            if (table instanceof IPhysicalTable &&
                ((IPhysicalTable)table).isColumnUsedInConstraint(aColumns[iRow])) {
                String sMessage = bundle.formatString("MappingsTab.Error.DeleteColumnInConstraint.txt", aColumns[iRow].getName());
                MessageUtil.displayMessage(sMessage, 0);
                return;
            }
        }

        // Clear the selection.
        m_tblTargetColumns.clearSelection();

        this.setWaitCursor(true);
        m_container.getModel().startCompoundUndoable();
        try {
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(aColumns, true, false));

            // Delete the columns.
            for (int iColumn = 0; iColumn < aColumns.length; ++iColumn) {
                IColumn column = aColumns[iColumn];
                column.getTable().removeColumn(column);
            }
            m_container.getModel().undoableEditHappened(m_tblTargetColumns.createClearSelectionUndoable(true, true));
        } finally {
            this.setWaitCursor(false);
            m_container.getModel().endCompoundUndoable();
        }

        // Try to keep a row selected: the row that followed the last deleted one, or the last row.
        int iRow = Math.min(aRows[aRows.length - 1] - (aRows.length - 1), m_tblTargetColumns.getRowCount() - 1);
        if (iRow >= 0) m_tblTargetColumns.selectRow(iRow);
    }

    private void deleteSelectedPairings() {
        if (!stopCellEditing()) return;

        this.setWaitCursor(true);
        m_container.getModel().startCompoundUndoable();
        try {
            // The selected mappings are read before deselecting, since deselecting clears that
            // list; the undoable reselects them after undo restores the sources.
            List lMappings = m_pnlMappings.getSelectedMappings();
            m_pnlMappings.deselectAllMappings();

            WsMapping[] aMappings = (WsMapping[])(WsMapping[])lMappings.toArray(new WsMapping[lMappings.size()]);
            m_container.getModel().undoableEditHappened(new SelectPairingsUndoable(aMappings, true, false));

            for (int iMapping = 0; iMapping < aMappings.length; ++iMapping) {
                WsMapping pairing = aMappings[iMapping];
                IColumn colSource = m_mdlSourceColumns.getSourceColumn(pairing.getSource());
                IMapping mapping = m_mdlTargetColumns.getMapping(pairing.getTarget());
                // Only the source link is removed; the target's mapping object itself stays.
                mapping.removeSource(colSource);
            }
        } finally {
            this.setWaitCursor(false);
            m_container.getModel().endCompoundUndoable();
        }
    }
    
    /**
     * Fires the SQL navigation event.
     * @param ev the navigation event to be fired to the listeners.
     */
    public void fireNavigationEvent(NavigationEvent ev) {
        // Events are dropped while disabled. The listener list stays null until the first listener
        // is added.
        if (!m_bSQLNavigateEventsEnabled) return;
        if (m_lSQLNavigateListeners == null) return;

        fireNavigationEventImpl(ev);
    }

    /**
     * Fires the SQL navigation event with the specified model object reference.
     * @param modelObject model object reference to be set in the NavigationEvent.
     */
    public void fireNavigationEvent(IObject modelObject) {
        NavigationEvent ev = new NavigationEvent(this, modelObject);
        fireNavigationEvent(ev);
    }
    
    /**
     * Logs the SQL navigation event and fires it to the listeners.
     * @param ev the event to be fired to the listeners.
     */
    private void fireNavigationEventImpl(NavigationEvent ev) {
        logNavigationEvent(ev);

        for (int iListener= 0; iListener < m_lSQLNavigateListeners.size(); ++iListener) {
            INavigationListener lsnr = (INavigationListener)m_lSQLNavigateListeners.get(iListener);
            lsnr.navigationChanged(ev);
        }
    }

    /**
     * Logs the fired NavigationEvent to the logger.
     * @param ev the navigation event used to get the modelObject property to be logged
     */
    private void logNavigationEvent(NavigationEvent ev) {
        // Write to the debug log.
        String sObject =  (ev.getModelObject() != null) ? ev.getModelObject().toString() : "model";
        ModelLogger.getDefaultLogger().debug("NavigationEvent:for "+sObject);
    }

    public void addSQLNavigationListener(INavigationListener lsnr) {
        // The list is created on first use. Adding the same listener twice makes it receive each
        // event twice; a remove takes out one occurrence.
        if (m_lSQLNavigateListeners == null) m_lSQLNavigateListeners = new ArrayList();
        m_lSQLNavigateListeners.add(lsnr);
    }

    public void removeSQLNavigationListener(INavigationListener lsnr) {
        if (m_lSQLNavigateListeners != null) m_lSQLNavigateListeners.remove(lsnr);
    }
    
    private void undo() {
        this.setWaitCursor(true);
        try {
            // The wait cursor is reset in finally even if the undo manager throws.
            m_container.getModel().getUndoManager().undo();
        } finally {
            this.setWaitCursor(false);
        }
    }

    private void redo() {
        this.setWaitCursor(true);
        try {
            m_container.getModel().getUndoManager().redo();
        } finally {
            this.setWaitCursor(false);
        }
    }

    private void showExpressionBuilderDialog() {
        // Only the first selected row is used, converted from a view index to a model index.
        int iRow = m_tblTargetColumns.convertRowIndexToModel(m_tblTargetColumns.getSelectedRowsFromSelectedCells()[0]);
        String sExpression = m_mdlTargetColumns.getExpressionText(iRow);
        String sNewExpression = showExpressionBuilderDialog(iRow, sExpression);
        // Null means the dialog was cancelled, and the expression is left as it was.
        if (sNewExpression != null) {
            m_mdlTargetColumns.setExpressionText(iRow, sNewExpression);
        }
    }

    private String showExpressionBuilderDialog(int iRow, String sExpression) {
        IMapping mapping = m_mdlTargetColumns.getMapping(iRow);
        IColumn[] aSourceColumns = (mapping != null) ? mapping.getSources() : new IColumn[0];
        ITable[] aSourceTables = m_container.getSourceTables();

        boolean bUseQuotes = false;
        for (int iSourceTable = 0; iSourceTable < aSourceTables.length && !bUseQuotes; ++iSourceTable) {
            bUseQuotes = aSourceTables[iSourceTable].isQuoted();
        }

        ExpressionBuilderTab tabExpression = new ExpressionBuilderTab(aSourceColumns,
                QueryBuilderHelper.getNoSameSourceTables(m_container.getSourceTables()),
                m_configuration.isUsingSQLSyntax());                                                              
        // Select results containers validate the expression as part of a select.
        if (m_container instanceof SelectResultsContainer) tabExpression.setUseValidateSelect(true);
		tabExpression.setExpression(sExpression);
        WAStandardDialog dialog = new WAStandardDialog(Workspace.getWorkspace(),
                bundle.getString("MappingsTab.Expression.Title.txt"), true, tabExpression);
        dialog.setResizable(true);
        dialog.show();
        // Only a dialog return value of 1 yields the edited expression; anything else yields null.
        return (dialog.getReturnValue() == 1) ? tabExpression.getExpression() : null;
    }

    private void showCaseDialog() {
        int iRow = m_tblTargetColumns.convertRowIndexToModel(m_tblTargetColumns.getSelectedRowsFromSelectedCells()[0]);
        IMapping mapping = m_mdlTargetColumns.getMapping(iRow);
        if (mapping == null) {
            // A target with no mapping gets one with no sources, so the case statement has a
            // mapping to attach to.
            mapping = m_container.addMapping(new IColumn[0],
                                              new IColumn[] { m_mdlTargetColumns.getTargetColumn(iRow) });
        }

        IExpression expression = mapping.getExpression();
        ICaseStatement caseStatement = null;
        boolean bNew = false;
        // An existing expression is reused only when its type is "CaseOperand", compared without
        // case; otherwise a new statement is built, given the parent query only for select results
        // containers, and null otherwise.
        if (expression != null && expression.getExpressionType().equalsIgnoreCase("CaseOperand")) {
            caseStatement = (ICaseStatement)expression;
        } else  {
            IQuery query = null;
            if (m_container instanceof ISelectResultsContainer) {
                query = ((ISelectResultsContainer)m_container).getParentQuery();
            }
            caseStatement = m_mdlJob.getObjectFactory().createNewSQLCaseStatement(mapping.getID(), query);
            bNew = true;
        }

        showCaseDialog(caseStatement, mapping, bNew);
    }

    private void showCaseDialog(ICaseStatement caseStatement, IMapping mapping, boolean bNew) {
        m_container.getModel().startCompoundUndoable();
        try {
            // A separate undo manager collects every edit made in the dialog, so they can be
            // replayed into the model as one edit on OK, or rolled back on cancel. end() stops it
            // taking further edits.
            UndoManager mgrNew = new ModelUndoManager();
            boolean bOK = SQLExpressionActions.showCaseDialog(caseStatement, (IClause)m_container, mgrNew);
            mgrNew.end();

            if (bOK) {
                IModel mdl = caseStatement.getModel();
                mdl.startCompoundUndoable();
                try {
                    mdl.undoableEditHappened(mgrNew);
                    if (bNew) mapping.setExpression(caseStatement);
                } finally {
                    mdl.endCompoundUndoable();
                }
            } else if (bNew) {
                caseStatement.dispose();
            } else {
                // An existing case statement was edited in place by the dialog, so cancel rolls
                // those edits back.
                mgrNew.undo();
            }
        } finally {
            // This is where we commit the changes.
            m_container.getModel().endCompoundUndoable();
        }
    }

    private void showChooseColumnsDialog() {
        int iRow = m_tblTargetColumns.convertRowIndexToModel(m_tblTargetColumns.getSelectedRowsFromSelectedCells()[0]);

        TablesPaletteTreeModel mdlTree = new TablesPaletteTreeModel(m_container.getSourceTables());
        String sExpression = SQLExpressionActions.showChooseColumnsDialog(mdlTree, m_configuration.isUsingSQLSyntax());
        // Null from the dialog leaves the expression unchanged.
        if (sExpression != null) {
            m_mdlTargetColumns.setExpressionText(iRow, sExpression);
        }
    }

    private void showSubquery() {
        m_container.getModel().startCompoundUndoable();
        try {
            // Returning here still ends the compound undoable in the finally block, so start and
            // end stay paired.
            if (!(m_container instanceof ISelectResultsContainer)) return;

            int iRow = m_tblTargetColumns.convertRowIndexToModel(m_tblTargetColumns.getSelectedRowsFromSelectedCells()[0]);
            IMapping mapping = m_mdlTargetColumns.getMapping(iRow);
            if (mapping == null) {
                mapping = m_container.addMapping(new IColumn[0], new IColumn[] { m_mdlTargetColumns.getTargetColumn(iRow) });
            }

            IExpression expression = mapping.getExpression();
            ISubquery subquery = null;
            // An existing subquery is reused; any other expression on the mapping is replaced by a
            // new subquery.
            if (expression instanceof ISubquery) subquery = (ISubquery)expression;

            if (subquery == null) {
                subquery = ((ISelectResultsContainer)m_container).createNewSubquery();
                mapping.setExpression(subquery);
            }

            // Listeners open the subquery; nothing happens when events are disabled or no listener
            // was added.
            this.fireNavigationEvent(subquery);
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }
    
    /**
     * In all-fields mode only the columns tab table is stopped. Otherwise the source is stopped
     * first, and the target is not tried if the source refuses.
     */
    private boolean stopCellEditing() {
        if (m_ckbAllFields.isSelected()) {
            return columnsTab.getTable().stopCellEditing();
        } else {
            return m_tblSourceColumns.stopCellEditing() && m_tblTargetColumns.stopCellEditing();
        }
    }

    private boolean isSourceTable(ITable tbl) {
        // indexOfSourceTable returns -1 when the table is not a source.
        return indexOfSourceTable(tbl) != -1;
    }
}
