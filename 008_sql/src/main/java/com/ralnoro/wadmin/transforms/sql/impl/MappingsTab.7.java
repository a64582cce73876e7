package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.BaseModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsMapping;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.visuals.objectselector.ObjectsSelectorPanel;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class MappingsTab extends WAPropertyTab {
    /**
     * Strings come from the resource bundle of the MappingsTab class in
     * com.ralnoro.wadmin.visuals.common, not from this class, so keys such as
     * "MappingsTab.ImportColumns.Title.txt" must exist there.
     */
    private static final WAdminResource bundle = WAdminResource.getBundle(com.ralnoro.wadmin.visuals.common.MappingsTab.class);
    private IMappingsContainer m_container;
    private DesignTimeJobModel m_mdlJob;
    private TargetColumnsTableModel m_mdlTargetColumns;
    private WsTable m_tblSourceColumns;
    private WsTable m_tblTargetColumns;
    private TableMappingsPanel m_pnlMappings;

    /**
     * Called when the columns should be propagated from the beginning to the
     * sources.
     */
    private void propagateToSourcesFromBeginning() {
        // If the active cell edit cannot be stopped, the propagation is skipped and nothing in the
        // job is changed. Every action below that edits the model checks this first.
        if (!stopCellEditing()) {
            return;
        }

        // The wait cursor is reset in finally so an exception from the job model does not leave
        // the busy cursor showing.
        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromBeginningToSources(m_container,
                    getSelectedSourceTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the columns should be propagated from the end to the
     * sources.
     */
    private void propagateToSourcesFromEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromEndToSources(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the target columns should be propagated to the sources.
     */
    private void propagateFromTargetsToSources() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromTargetsToSources(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the target columns should be propagated to the beginning.
     */
    private void propagateFromTargetsToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromTargetsToBeginning(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the target columns should be propagated to the end.
     */
    private void propagateFromTargetsToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromTargetsToEnd(m_container,
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the source columns should be propagated to the targets.
     */
    private void propagateFromSourcesToTargets() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromSourcesToTargets(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the source columns should be propagated to the beginning.
     */
    private void propagateFromSourcesToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromSourcesToBeginning(m_container,
                    getSelectedSourceTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the source columns should be propagated to the end.
     */
    private void propagateFromSourcesToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromSourcesToEnd(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be propagated to the
     * sources.
     */
    private void propagateSelectedTargetColumnsToSources() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // This uses the same job call as propagateFromTargetsToSources, but passes the
            // selected target columns instead of the target tables.
            m_mdlJob.propagateFromTargetsToSources(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be propagated to the
     * beginning.
     */
    private void propagateSelectedTargetColumnsToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromTargetsToBeginning(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be propagated to the
     * end.
     */
    private void propagateSelectedTargetColumnsToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromTargetsToEnd(m_container,
                    getSelectedTargetTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be propagated to the
     * targets.
     */
    private void propagateSelectedSourceColumnsToTargets() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromSourcesToTargets(m_container,
                    getSelectedSourceColumns(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be propagated to the
     * beginning.
     */
    private void propagateSelectedSourceColumnsToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromSourcesToBeginning(m_container,
                    getSelectedSourceTables(),
                    getSelectedSourceColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be propagated to the
     * end.
     */
    private void propagateSelectedSourceColumnsToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.propagateFromSourcesToEnd(m_container,
                    getSelectedSourceColumns(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be updated in all of the
     * source end of mappings.
     */
    private void updateSelectedTargetColumnsToSources() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.updateMappedColumnsFromTargetsToSources(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be updated in the mapped
     * columns toward the beginning.
     */
    private void updateSelectedTargetColumnsToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.updateMappedColumnsFromTargetsToBeginning(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be updated in the mapped
     * columns toward the end.
     */
    private void updateSelectedTargetColumnsToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.updateMappedColumnsFromTargetsToEnd(m_container,
                    getSelectedTargetTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be updated in all the
     * target mappings.
     */
    private void updateSelectedSourceColumnsToTargets() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.updateMappedColumnsFromSourcesToTargets(m_container,
                    getSelectedSourceColumns(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be updated in the mapped
     * columns toward the beginning.
     */
    private void updateSelectedSourceColumnsToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.updateMappedColumnsFromSourcesToBeginning(m_container,
                    getSelectedSourceTables(),
                    getSelectedSourceColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be updated in the mapped
     * columns toward the end.
     */
    private void updateSelectedSourceColumnsToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            m_mdlJob.updateMappedColumnsFromSourcesToEnd(m_container,
                    getSelectedSourceColumns(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Create a pairing between all of the selected source columns and the
     * first selected target column.
     */
    private void createPairingsBetweenSelectedColumns() {
        // Find the selected target row and source rows.
        int iTargetRow = m_tblTargetColumns.convertRowIndexToModel(
                m_tblTargetColumns.getSelectedRowsFromSelectedCells()[0]);
        int[] aSourceRows = m_tblSourceColumns.getSelectedRowsFromSelectedCells();

        // Now create each of the pairings.
        m_container.getModel().startCompoundUndoable();
        try {
            int iSourceRow;
            List lPairings = new ArrayList(aSourceRows.length);
            for (iSourceRow = 0; iSourceRow < aSourceRows.length; iSourceRow++) {
                // Each source row is a view index and is converted to model order here. WsMapping
                // takes the model source and target indexes.
                lPairings.add(new WsMapping(m_tblSourceColumns.convertRowIndexToModel(
                        aSourceRows[iSourceRow]), iTargetRow));
            }

            m_pnlMappings.onCreateMappings(lPairings);
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Map the columns of each selected source table to each selected target
     * table.
     */
    private void mapColumns() {
        // Both the compound undoable and the wait cursor are closed in finally, even if a
        // mapColumns call throws.
        m_container.getModel().startCompoundUndoable();
        setWaitCursor(true);
        try {
            ITable[] aSourceTables = getSelectedSourceTables();
            ITable[] aTargetTables = getSelectedTargetTables();
            // Every selected source table is mapped to every selected target table. For example, 2
            // sources and 3 targets give 6 mapColumns calls, all undone as one step. An empty
            // selection on either side makes no calls.
            for (int iSourceTable = 0; iSourceTable < aSourceTables.length; iSourceTable++) {
                for (int iTargetTable = 0; iTargetTable < aTargetTables.length; iTargetTable++) {
                    m_container.mapColumns(aSourceTables[iSourceTable],
                            aTargetTables[iTargetTable]);
                }
            }
        } finally {
            m_container.getModel().endCompoundUndoable();
            setWaitCursor(false);
        }
    }

    /**
     * Select all of the mappings in the mappings panel.
     */
    private void selectAllMappings() {
        // Auto-select is off during the bulk selection so it does not react to each mapping. It is
        // turned back on in the finally block and then run once for the final selection.
        m_pnlMappings.setAutoSelectEnabled(false);
        try {
            m_pnlMappings.selectAllMappings();
        } finally {
            m_pnlMappings.setAutoSelectEnabled(true);
            m_pnlMappings.autoSelectFromMappings();
        }
    }

    /**
     * Add the selected columns to the exclude from propagation list.
     */
    private void addSelectedColumnsToExcludeFromPropagation() {
        m_container.getModel().startCompoundUndoable();
        try {
            // Get the list of columns to exclude.
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            // The return value is not used. aRows is then read as model indexes, so the conversion
            // is expected to rewrite the array in place.
            m_tblTargetColumns.convertRowIndexesToModel(aRows);

            List lChangedColumns = new ArrayList();
            // The exclusion list is changed in place and never written back, so these edits only
            // take effect if this is the container's own list.
            List lExcludedColumns = m_container.getListOfColumnsExcludedFromPropagation();
            for (int iRow = 0; iRow < aRows.length; iRow++) {
                IColumn column = m_mdlTargetColumns.getTargetColumn(aRows[iRow]);
                // Only columns whose exclusion state actually changes are recorded.
                // Already-excluded or repeated selections add nothing. If nothing changes, an
                // undoable with an empty array is still posted.
                if (!lExcludedColumns.contains(column)) {
                    lExcludedColumns.add(column);
                    lChangedColumns.add(column);
                }
            }

            // Tell the UndoManager that this may be undoable.
            IColumn[] aChangedColumns = (IColumn[])lChangedColumns.toArray(new IColumn[lChangedColumns.size()]);
            // The undoable is posted inside the compound edit, so it undoes together with the list
            // change as one step.
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                    aChangedColumns, true, true));
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Removes the selected columns from the exclude from propagation list.
     */
    private void removeSelectedColumnsFromExcludeFromPropagation() {
        m_container.getModel().startCompoundUndoable();
        try {
            // Get the selected rows.
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            m_tblTargetColumns.convertRowIndexesToModel(aRows);

            List lChangedColumns = new ArrayList();
            List lExcludedColumns = m_container.getListOfColumnsExcludedFromPropagation();
            for (int iRow = 0; iRow < aRows.length; iRow++) {
                IColumn column = m_mdlTargetColumns.getTargetColumn(aRows[iRow]);
                // Columns not currently excluded are skipped and not reported as changed.
                if (lExcludedColumns.contains(column)) {
                    lExcludedColumns.remove(column);
                    lChangedColumns.add(column);
                }
            }

            // Tell the UndoManager that this may be undoable.
            IColumn[] aChangedColumns = (IColumn[])lChangedColumns.toArray(new IColumn[lChangedColumns.size()]);
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                    aChangedColumns, true, true));
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Add the selected columns to the exclude from mapping list.
     */
    private void addSelectedColumnsToExcludeFromMapping() {
        m_container.getModel().startCompoundUndoable();
        try {
            // Get the list of columns to exclude.
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            m_tblTargetColumns.convertRowIndexesToModel(aRows);

            List lChangedColumns = new ArrayList();
            List lExcludedColumns = m_container.getListOfColumnsExcludedFromMapping();
            for (int iRow = 0; iRow < aRows.length; iRow++) {
                IColumn column = m_mdlTargetColumns.getTargetColumn(aRows[iRow]);
                if (!lExcludedColumns.contains(column)) {
                    lExcludedColumns.add(column);
                    lChangedColumns.add(column);
                }
            }

            // Tell the UndoManager that this may be undoable.
            IColumn[] aChangedColumns = (IColumn[])lChangedColumns.toArray(new IColumn[lChangedColumns.size()]);
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                    aChangedColumns, true, true));
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Removes the selected columns from the exclude from mapping list.
     */
    private void removeSelectedColumnsFromExcludeFromMapping() {
        m_container.getModel().startCompoundUndoable();
        try {
            // Get the selected rows.
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            m_tblTargetColumns.convertRowIndexesToModel(aRows);

            List lChangedColumns = new ArrayList();
            List lExcludedColumns = m_container.getListOfColumnsExcludedFromMapping();
            for (int iRow = 0; iRow < aRows.length; iRow++) {
                IColumn column = m_mdlTargetColumns.getTargetColumn(aRows[iRow]);
                if (lExcludedColumns.contains(column)) {
                    lExcludedColumns.remove(column);
                    lChangedColumns.add(column);
                }
            }

            // Tell the UndoManager that this may be undoable.
            IColumn[] aChangedColumns = (IColumn[])lChangedColumns.toArray(new IColumn[lChangedColumns.size()]);
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                    aChangedColumns, true, true));
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Creates a new target column located after the last selected row.
     */
    private void createNewTargetColumn() {
        if (!stopCellEditing()) {
            return;
        }

        // Clear the selection and create the new column.
        m_container.getModel().startCompoundUndoable();
        try {
            ITable tbl = getSelectedTargetTable();
            int iRow = m_tblTargetColumns.getLastSelectedRow();
            // With no selected row, iColumn is the last index, so the insert at iColumn+1 appends.
            // For example, 5 columns and no selection gives 4, and the new column goes in at 5. A
            // selected row whose column sits at index 2 gives an insert at 3.
            int iColumn = (iRow == -1
                    ? tbl.getColumnCount()-1
                    : (tbl.indexOfColumn(m_mdlTargetColumns.getTargetColumn(
                    iRow))));

            // iRow was read before this clear, so it still names the previously selected row when
            // used below.
            m_tblTargetColumns.clearSelection();

            // Create new column and add it to the table.
            IColumn colNew = m_container.getModel().getObjectFactory().createNewColumn(
                    tbl.getID());
            // The name is made unique before the column is inserted into the table.
            colNew.setName(m_mdlTargetColumns.createUniqueNameForNewColumn());
            tbl.addColumn(iColumn+1, colNew);

            // Tell the UndoManager about it.
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                    colNew, false, true));

            // Select the new column and start editing the name.
            m_tblTargetColumns.selectRow(iRow + 1);

            // The default edit column is a model index. It is converted to a view index because
            // editCellAt works in view coordinates and the columns may be reordered on screen.
            int iEditColumn = m_tblTargetColumns.convertColumnIndexToView(
                    m_mdlTargetColumns.getDefaultEditColumnIndex());
            m_tblTargetColumns.editCellAt(iRow + 1, iEditColumn);
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Show the column selection dialog.
     */
    private String[] showColumnsSelectionDialog() throws MdException, RemoteException {
        // Create a dummy datastore to hang this off of
        MdObjectStore store = Workspace.getMdFactory().createObjectStore(null,
                "ImportColumns"); //$NON-NLS-1$
        try {
            ObjectsSelectorPanel pnl = new ObjectsSelectorPanel(
                    Workspace.getWorkspace().getUserContext(),
                    4);
            String sImportDialogTitle = bundle.getString("MappingsTab.ImportColumns.Title.txt");
            WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(),
                    sImportDialogTitle, true, pnl);
            dlg.setResizable(true);
            dlg.setHelpProduct("shared");
            dlg.setHelpTopic("import_column_win");
            dlg.show();

            // Any return value other than 1 is treated as cancel and yields null. Confirming with
            // nothing selected yields an empty array instead.
            if (dlg.getReturnValue() != 1) {
                return null;
            }

            SimpleObject[] aColumns = pnl.getSelectedObjects();
            String[] aIDs = new String[aColumns.length];
            for (int iColumn = 0; iColumn < aColumns.length; iColumn++) {
                aIDs[iColumn] = aColumns[iColumn].getID();
            }

            return aIDs;
        } finally {
            // The object store is disposed on every path, including cancel and exceptions.
            store.dispose();
        }
    }

    /**
     * Load the models for the columns based on the specified IDs.
     */
    private IColumn[] loadColumns(IModel mdl, String[] aIDs) throws RemoteException, MdException {
        // Create an OMR to get the column.
        OMRAdapter omr = new OMRAdapter(mdl, Workspace.getMdFactory(), "LoadImportedColumns");
        try {
            IColumn[] aColumns = new IColumn[aIDs.length];
            for (int iID = 0; iID < aIDs.length; iID++) {
                // Each ID is fetched as a "Column" object and then turned into a column model
                // through the adapter. The result has the same length and order as aIDs.
                Column mdoColumn = (Column)omr.acquireOMRObject(aIDs[iID], "Column");
                aColumns[iID] = (IColumn)omr.acquireObjectUsingTemplate(mdoColumn);
            }

            return aColumns;
        } finally {
            // The adapter is disposed even if a lookup fails part way. In that case no partial
            // array is returned.
            omr.dispose();
        }
    }

    /**
     * Brings up a dialog to let the user select columns to be copied to the
     * selected target table.
     */
    private void importColumns() {
        if (!stopCellEditing()) {
            return;
        }

        // Get the list of columns to import
        try {
            String[] aIDs = showColumnsSelectionDialog();
            // A null result means the dialog was cancelled, so nothing is loaded or added.
            if (aIDs == null) {
                return;
            }

            // Load a temporary model to load the columns.
            IModel mdl = new BaseModel();
            try {
                // Now load the actual column models
                IColumn[] aColumns = loadColumns(mdl, aIDs);

                // Add the columns to the table.
                addCopyOfColumns(aColumns);
            } finally {
                // The temporary model is disposed after the copies are made. The copies belong to
                // the target table's model, not to mdl.
                mdl.dispose();
            }
        } catch (MdException ex) {
            // Metadata errors are shown to the user as a reading failure. Remote errors go to the
            // workspace handler. Neither is rethrown.
            MessageUtil.displayMetadataExceptionMessage(ex,
                    "Reading");
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
        }
    }

    /**
     * Add a copy of the columns to the target table after the last selected column.
     */
    private void addCopyOfColumns(IColumn[] aColumns) {
        ITable tblSelected = getSelectedTargetTable();

        // Start with initial search state.
        List lDuplicateColumns = new ArrayList();
        List lAddedColumns = new ArrayList();
        IColumn[] aOriginalColumns = tblSelected.getColumns();

        // Find the column which is after the current selection.
        int iRow = m_tblTargetColumns.getLastSelectedRow();
        // Insertion point: with no selected row, the copies are appended at the end. Otherwise
        // they go right after the selected column. For example, with columns A,B,C and B selected,
        // iStart is 2, so importing X and Y gives A,B,X,Y,C.
        int iStart = (iRow == -1
                ? tblSelected.getColumnCount()
                : tblSelected.indexOfColumn(m_mdlTargetColumns.getTargetColumn(iRow))+1);

        // Add all of the new columns to the table.
        m_tblTargetColumns.clearSelection();

        tblSelected.getModel().startCompoundUndoable();
        try {
            int iInsert = iStart;
            for (int iColumn = 0; iColumn < aColumns.length; iColumn++) {
                IColumn column = aColumns[iColumn];
                // Uniqueness is checked against aOriginalColumns, the snapshot taken before any
                // insert, not against the growing table. Two imported columns with the same name
                // both pass this test, and neither is reported as a duplicate.
                if (isColumnNameUnique(column.getName(), aOriginalColumns)) {
                    IColumn columnNew = tblSelected.getModel().getObjectFactory().createNewColumn(
                            tblSelected.getID());
                    // The source column is deep-copied into a column made by the target table's
                    // own factory. This lets the copy outlive the temporary model that the caller
                    // disposes afterwards.
                    column.deepCopy(columnNew);
                    // iInsert only advances for columns actually added, so skipped duplicates
                    // leave no gaps and the copies keep their input order.
                    tblSelected.addColumn(iInsert++, columnNew);
                    lAddedColumns.add(columnNew);
                } else {
                    // Only the names are collected, and they are shown once in a single list
                    // message after all columns are processed.
                    lDuplicateColumns.add(column.getName());
                }
            }

            // Select all of the added columns.
            if (!lAddedColumns.isEmpty()) {
                IColumn[] aAddedColumns = (IColumn[])lAddedColumns.toArray(new IColumn[lAddedColumns.size()]);
                selectTargetColumns(aAddedColumns);

                // Tell the UndoManager that this may be undoable.
                m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                        aAddedColumns, false, true));
            }

            // Display the message telling the user that some columns were not copied.
            if (!lDuplicateColumns.isEmpty()) {
                String sMessage = bundle.getString("MappingsTab.Warning.DuplicateColumnsRemoved.txt");
                MessageUtil.displayListMessage(sMessage, lDuplicateColumns);
            }
        } finally {
            tblSelected.getModel().endCompoundUndoable();
        }
    }

    /**
     * Return true if the specified column name is unique in the specified
     * array of columns.
     */
    private boolean isColumnNameUnique(String sTestName, IColumn[] aColumns) {
        // Case sensitivity follows the selected target table. For example, "Amount" and "AMOUNT"
        // clash only when the table is not case sensitive. An empty array always counts as unique.
        boolean bCaseSensitive = getSelectedTargetTable().isCaseSensitive();
        for (int iColumn = 0; iColumn < aColumns.length; iColumn++) {
            String sColumnName = aColumns[iColumn].getName();
            boolean bEquals = (bCaseSensitive
                    ? sTestName.equals(sColumnName)
                    : sTestName.equalsIgnoreCase(sColumnName));
            if (bEquals) {
                return false;
            }
        }

        return true;
    }


}
