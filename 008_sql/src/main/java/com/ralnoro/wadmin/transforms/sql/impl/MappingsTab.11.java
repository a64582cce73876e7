package com.ralnoro.wadmin.transforms.sql.impl;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.visuals.common.ColumnsTab;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsDropMenuAction;
import com.ralnoro.workspace.WsMapping;
import com.ralnoro.workspace.WsTable;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * This panel provides the mappings of source columns to target columns.
 *
 * @see IMappingsContainer
 */
public class MappingsTab extends WAPropertyTab {
    /**
     * bundle is loaded for the common MappingsTab class and newbundle for this one. The All Fields
     * and Distinct Rows actions and the select-all warning use newbundle.
     */
    private static final WAdminResource bundle = WAdminResource.getBundle(com.ralnoro.wadmin.visuals.common.MappingsTab.class);
    private static final WAdminResource newbundle = WAdminResource.getBundle(MappingsTab.class);

    private IMappingsContainer m_container;
    private DesignTimeJobModel m_mdlJob;
    private TargetColumnsTableModel m_mdlTargetColumns;
    private ColumnsTab columnsTab;
    private JScrollPane m_columnsTab;
    private WsTable m_tblTargetColumns;

    private  WsTable   m_tblSourceColumns;
    private class FixExpressionMappingsAction extends WsAbstractAction
    {
        public FixExpressionMappingsAction()
        {
            super(bundle, "MappingsTab.Action.FixExpressionMappings", 256);
        }

        public void actionPerformed(ActionEvent ev)
        {
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            // The fix runs only when exactly one target row is selected; with none or several it
            // does nothing.
            if (aRows.length != 1)
                return;
            // The selected index is a view index and must be converted before it is used against
            // the table model.
            int iRow = m_tblTargetColumns.convertRowIndexToModel(aRows[0]);
            IMapping mapping = m_mdlTargetColumns.getMapping(iRow);
            IExpression expression =mapping.getExpression();
            if (expression == null)
                return;

            // Fix the expression mapping by doing the following:
            //   First, look at all of the columns in the expression.
            //   Add any column that is not already a source column
            //   Second, remove any source column that does not exist in the expression


            m_mdlJob.startCompoundUndoable();
            // The try/finally closes the compound undoable even if a model call throws, so the
            // additions and removals undo as one step and no compound edit is left open.
            try {
                IObject[] aExpressionColumns = expression.getSources();
                for (int iExpressionColumn = 0;
                     iExpressionColumn < aExpressionColumns.length;
                     iExpressionColumn++) {
                    // Only IColumn sources are added; other IObject kinds in the expression are
                    // ignored. Columns already in the mapping are skipped, so no duplicates are
                    // added.
                    if (aExpressionColumns[iExpressionColumn] instanceof IColumn &&
                            ! mapping.containsInSources((IColumn) aExpressionColumns[iExpressionColumn]))
                        mapping.addSource((IColumn) aExpressionColumns[iExpressionColumn]);
                }
                // This list is read after the additions above, so it includes them; each of those
                // is in the expression and is kept, and only sources missing from the expression
                // are removed.
                IColumn[] aMappingSources = mapping.getSources();
                for (int iMappingColumn = 0;
                     iMappingColumn < aMappingSources.length;
                     iMappingColumn++) {
                    if (! expression.containsColumn(aMappingSources[iMappingColumn]))
                        mapping.removeSource(aMappingSources[iMappingColumn]);
                }
            }
            finally {
                m_mdlJob.endCompoundUndoable();
            }
        }
    }

    // Handles saving the current source column order
    private class SaveCurrentSourceColumnOrderAction extends WsAbstractAction
    {
        public SaveCurrentSourceColumnOrderAction()
        {
            super(bundle, "MappingsTab.Action.SaveCurrentSourceColumnOrder", 257);
        }

        public void actionPerformed(ActionEvent ev)
        {
            saveCurrentSourceColumnOrder();
        }
    }

    // Handles saving the current target column order
    private class SaveCurrentTargetColumnOrderAction extends WsAbstractAction
    {
        public SaveCurrentTargetColumnOrderAction()
        {
            super(bundle, "MappingsTab.Action.SaveCurrentTargetColumnOrder", 257);
        }

        public void actionPerformed(ActionEvent ev)
        {
            saveCurrentTargetColumnOrder();
        }
    }

    // Handles undoing a model change
    private class UndoAction extends WsAbstractAction
    {
        public UndoAction()
        {
            super(bundle, "MappingsTab.Action.Undo", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("Common:Undo"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            undo();
        }
    }


    private class RedoAction extends WsAbstractAction
    {
        public RedoAction()
        {
            super(bundle, "MappingsTab.Action.Redo", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("Common:Redo"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            redo();
        }
    }

    private class ExpandSourcePanelAction extends WsAbstractAction
    {
        public ExpandSourcePanelAction()
        {
            super(bundle, "MappingsTab.Action.ExpandSourcePanel", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("ExpandLeftPanel"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            setSourcePanelExpanded(true);
        }
    }

    private class CollapseSourcePanelAction extends WsAbstractAction
    {
        public CollapseSourcePanelAction()
        {
            super(bundle, "MappingsTab.Action.CollapseSourcePanel", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("ShowBothPanels"));
        }

        public void actionPerformed(ActionEvent e)
        {
            setSourcePanelExpanded(false);
        }
    }
    private class ExpandTargetPanelAction extends WsAbstractAction
    {
        public ExpandTargetPanelAction()
        {
            super(bundle, "MappingsTab.Action.ExpandTargetPanel", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("ExpandRightPanel"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            setTargetPanelExpanded(true);
        }
    }

    // Handles collapsing the target panel
    private class CollapseTargetPanelAction extends WsAbstractAction
    {
        public CollapseTargetPanelAction()
        {
            super(bundle, "MappingsTab.Action.CollapseTargetPanel", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("ShowBothPanels"));
        }

        public void actionPerformed(ActionEvent e)
        {
            setTargetPanelExpanded(false);
        }
    }

    // Handles the top-level delete action
    private class DeleteAction extends WsDropMenuAction
    {
        public DeleteAction()
        {
            super(bundle, "MappingsTab.Action.Delete", 16);
            setIcon(AppIconFactory.getInstance().getIconForAction("DeleteDropMenu"));
        }
    }

    // Handles deleting selected source columns
    private class DeleteSourceColumnsAction extends WsAbstractAction
    {
        public DeleteSourceColumnsAction()
        {
            super(bundle, "MappingsTab.Action.DeleteSourceColumns", 257);
        }

        public void actionPerformed(ActionEvent ev)
        {
            deleteSelectedSourceColumns();
        }
    }

    // Handles deleting selected target columns
    private class DeleteTargetColumnsAction extends WsAbstractAction
    {
        public DeleteTargetColumnsAction()
        {
            super(bundle, "MappingsTab.Action.DeleteTargetColumns", 257);
        }

        public void actionPerformed(ActionEvent ev)
        {
            deleteSelectedTargetColumns();
        }
    }

    // Handles deleting selected mappings
    private class DeleteMappingsAction extends WsAbstractAction
    {
        public DeleteMappingsAction()
        {
            super(bundle, "MappingsTab.Action.DeleteMappings", 257);
        }

        public void actionPerformed(ActionEvent e)
        {
            deleteSelectedPairings();
        }
    }

    // Expression action; performing it does nothing itself
    private class ExpressionAction extends WsAbstractAction
    {
        public ExpressionAction()
        {
            super(bundle, "MappingsTab.Action.Expression", 256);
            setIcon(AppIconFactory.getInstance().getIconForAction("Expression"));
        }

        /**
         * Performing this action does nothing; it only carries the label and icon.
         */
        public void actionPerformed(ActionEvent ev)
        {
        }
    }

    private class ExpressionDropMenuAction extends WsDropMenuAction
    {
        public ExpressionDropMenuAction()
        {
            super(bundle, "MappingsTab.Action.ExpressionDropMenu", 16);
            setIcon(AppIconFactory.getInstance().getIconForAction("ExpressionDropMenu"));
        }
    }

    // Handles choosing columns
    private class ChooseColumnsAction extends WsAbstractAction
    {
        public ChooseColumnsAction()
        {
            super(bundle, "MappingsTab.Action.ChooseColumns", 257);
        }

        public void actionPerformed(ActionEvent e)
        {
            showChooseColumnsDialog();
        }
    }

    // Handles the case expression
    private class CaseAction extends WsAbstractAction
    {
        public CaseAction()
        {
            super(bundle, "MappingsTab.Action.Case", 257);
        }

        public void actionPerformed(ActionEvent e)
        {
            showCaseDialog();
        }
    }

    // Handles the subquery expression
    private class SubqueryAction extends WsAbstractAction
    {
        public SubqueryAction()
        {
            super(bundle, "MappingsTab.Action.Subquery", 257);
        }

        public void actionPerformed(ActionEvent e)
        {
            showSubquery();
        }
    }

    // Handles the advanced expression
    private class AdvancedAction extends WsAbstractAction
    {
        public AdvancedAction()
        {
            super(bundle, "MappingsTab.Action.Advanced", 257);
        }

        public void actionPerformed(ActionEvent e)
        {
            showExpressionBuilderDialog();
        }
    }

    /**
     * All three select-all actions share one resource key, so they have the same label.
     */
    private class SelectAllSourceColumnsAction extends WsAbstractAction {
        public SelectAllSourceColumnsAction() {
            super(bundle, "MappingsTab.Action.SelectAll", 257);
        }

        public void actionPerformed(ActionEvent ev) {
            m_tblSourceColumns.selectAll();
        }
    }

    private class SelectAllTargetColumnsAction extends WsAbstractAction {
        public SelectAllTargetColumnsAction() {
            super(bundle, "MappingsTab.Action.SelectAll", 257);
        }

        public void actionPerformed(ActionEvent ev) {
            m_tblTargetColumns.selectAll();
        }
    }

    /**
     * Unlike the two column versions, this one selects through selectAllMappings rather than
     * calling the table's selectAll.
     */
    private class SelectAllMappingsAction extends WsAbstractAction {
        public SelectAllMappingsAction() {
            super(bundle, "MappingsTab.Action.SelectAll", 257);
        }

        public void actionPerformed(ActionEvent ev) {
            selectAllMappings();
        }
    }

    private class AllFieldsToggleAction extends WsAbstractToggleAction {
        public AllFieldsToggleAction() {
            super(newbundle, "MappingsTab.Action.AllFields", 0);
        }

        public void actionPerformed(ActionEvent e) {
            updateAllFields(true);
        }
    }

    /**
     * This does nothing unless the container is an ISelectResultsContainer. With isUpdateImplicit
     * false, it only redoes the layout. With true, it first writes the checkbox state to the
     * query.
     */
    private void updateAllFields(boolean isUpdateImplicit) {

        IQuery query = null;
        if (m_container instanceof ISelectResultsContainer) {
            if (isUpdateImplicit) {
                // Setting the implicit flag and rebuilding the columns tab, which may remove
                // mappings and columns, undo as one step.
                m_container.getModel().startCompoundUndoable();
                try {
                    query = ((ISelectResultsContainer) m_container).getParentQuery();
                    query.setUseImplicit(m_ckbAllFields.isSelected());
                    // The columns tab is rebuilt only when All Fields is turned on; turning it off
                    // only redoes the layout.
                    if (m_ckbAllFields.isSelected()) {
                        createColumnsTab(query, true);
                    }
                } finally {
                    m_container.getModel().endCompoundUndoable();
                }


            }
            // The layout is redone in both cases so the panel matches the checkbox state.
            layoutComponents();
            this.validate();
            this.repaint();
        }
    }

    /**
     * With isNeedRemove and a work-table target, all mappings and target columns are cleared and
     * then rebuilt by propagation. Otherwise nothing is removed, and a warning is shown unless the
     * source column total, target column total and mapping count are all equal. For example,
     * source tables of 3 and 4 columns give 7; with 7 target columns but 6 mappings, the warning
     * shows.
     */
    private void createColumnsTab(IQuery query, boolean isNeedRemove) {
        if (isNeedRemove) {
            if (query.getTargetTable() instanceof IWorkTable) {
                // The steps run in this order: remove mappings, then remove target columns, then
                // propagate the select results back to the target tables.
                IMapping mappings[] = query.getSelectResults().getMappings();
                for (int i = 0; i < mappings.length; i++) {
                    query.getSelectResults().removeMapping(mappings[i]);
                }
                IColumn[] columns = query.getTargetTable().getColumns();
                for (int i = 0; i < columns.length; i++) {
                    query.getTargetTable().removeColumn(columns[i]);
                }


                query.getSelectResults().propagateColumnsToTargetTables();


            } else {
                int sColumnsCount = 0;
                int tCoulmnsCount = 0;
                int mappingCount = query.getSelectResults().getMappings().length;
                // Column counts are summed over every source table and every target table.
                for (int i = 0; i < query.getSelectResults().getSourceTables().length; i++) {
                    sColumnsCount += query.getSelectResults().getSourceTables()[i].getColumnCount();
                }

                for (int i = 0; i < query.getSelectResults().getTargetTables().length; i++) {
                    tCoulmnsCount += query.getSelectResults().getTargetTables()[i].getColumnCount();
                }

                if (sColumnsCount != tCoulmnsCount || sColumnsCount != mappingCount || tCoulmnsCount != mappingCount)
                    MessageUtil.displayMessage(newbundle.getString("MappingsTab.SelectAllWarnning.txt"), newbundle.getString("MappingsTab.SelectAllWarnning.title.txt"));

            }
        }

        com.ralnoro.wadmin.visuals.common.ColumnsTab.Configuration configuration = new ColumnsTab.Configuration();
        configuration.setColumnReorderingEnabled(false);
        configuration.setPermanentlyHiddenColumns(new int[]{3, 4, 5, 6, 7, 8, 9, 10});
        configuration.setHiddenActions(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});

        // The ColumnsTab is built even when the target table is null; only moveDataToView is
        // skipped in that case.
        columnsTab = new ColumnsTab(query.getTargetTable(), configuration);

        if (query.getTargetTable() != null) {
            columnsTab.moveDataToView();
        }


        // The columns view is read-only. Sorting, editing, the popup menu and reordering are all
        // turned off.
        columnsTab.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);


        columnsTab.getTable().setPopupMenuEnabled(false);
        columnsTab.getTable().setSortingEnabled(false);
        columnsTab.getTable().setEditable(false);

        // Each call replaces both columnsTab and its scroll pane m_columnsTab.
        m_columnsTab = new JScrollPane(columnsTab.getTable());
    }

    private JCheckBox m_ckbAllFields;

    private class DistinctRowsToggleAction extends WsAbstractToggleAction {
        public DistinctRowsToggleAction() {
            super(newbundle, "MappingsTab.Action.DistinctRows", 0);
        }

        /**
         * The checkbox state is written straight to the query with no compound undoable. When the
         * container is not an ISelectResultsContainer, this does nothing.
         */
        public void actionPerformed(ActionEvent e) {
            IQuery query = null;
            if (m_container instanceof ISelectResultsContainer) {
                query = ((ISelectResultsContainer) m_container).getParentQuery();
                query.setUseDistinct(m_ckbDistinctRows.isSelected());
            }
        }
    }

    private JCheckBox m_ckbDistinctRows;

    /**
     * This edit changes no model data. It only restores the source table selection on undo, on
     * redo, or on both, as the flags say.
     */
    private class SelectSourceColumnsUndoable extends AbstractUndoableEdit {
        private IColumn [] m_aColumns;
        private boolean m_bOnUndo;
        private boolean m_bOnRedo;

        public SelectSourceColumnsUndoable(IColumn column, boolean bOnUndo, boolean bOnRedo) {
            // A single column is wrapped in a new one-element array.
            this(new IColumn[]{column}, bOnUndo, bOnRedo);
        }

        public SelectSourceColumnsUndoable(IColumn[] aColumns, boolean bOnUndo, boolean bOnRedo) {
            super();
            m_aColumns = aColumns;
            m_bOnUndo = bOnUndo;
            m_bOnRedo = bOnRedo;
        }

        public void undo() {
            super.undo();
            if (m_bOnUndo)
                selectSourceColumns(m_aColumns);
        }

        public void redo() {
            super.redo();
            if (m_bOnRedo)
                selectSourceColumns(m_aColumns);
        }

        /**
         * This nulls the entries of the array given to the constructor, which is stored without a
         * copy, so callers must not reuse that array once the edit has died. After die, super.undo
         * and super.redo throw, so selectSourceColumns is never passed null.
         */
        public void die() {
            super.die();
            Arrays.fill(m_aColumns, null);
            m_aColumns = null;
        }
    }

    /**
     * This is the target-table version of SelectSourceColumnsUndoable, with the same flags and the
     * same rule after die.
     */
    private class SelectTargetColumnsUndoable extends AbstractUndoableEdit {
        private IColumn [] m_aColumns;
        private boolean m_bOnUndo;
        private boolean m_bOnRedo;

        public SelectTargetColumnsUndoable(IColumn column, boolean bOnUndo, boolean bOnRedo) {
            this(new IColumn[]{column}, bOnUndo, bOnRedo);
        }

        public SelectTargetColumnsUndoable(IColumn [] aColumns, boolean bOnUndo, boolean bOnRedo) {
            super();
            m_aColumns = aColumns;
            m_bOnUndo = bOnUndo;
            m_bOnRedo = bOnRedo;
        }

        public void undo() {
            super.undo();
            if (m_bOnUndo)
                selectTargetColumns(m_aColumns);
        }

        public void redo() {
            super.redo();
            if (m_bOnRedo)
                selectTargetColumns(m_aColumns);
        }

        public void die() {
            super.die();
            Arrays.fill(m_aColumns, null);
            m_aColumns = null;
        }
    }

    /**
     * This is the same as the column undoables but restores mapping pairings. die nulls the
     * entries of the caller's array.
     */
    private class SelectPairingsUndoable extends AbstractUndoableEdit {
        private WsMapping [] m_aPairings;
        private boolean m_bOnUndo;
        private boolean m_bOnRedo;

        public SelectPairingsUndoable(WsMapping [] aPairings, boolean bOnUndo, boolean bOnRedo) {
            super();
            m_aPairings = aPairings;
            m_bOnUndo = bOnUndo;
            m_bOnRedo = bOnRedo;
        }

        public void undo() {
            super.undo();
            if (m_bOnUndo)
                selectPairings(m_aPairings);
        }

        public void redo() {
            super.redo();
            if (m_bOnRedo)
                selectPairings(m_aPairings);
        }

        public void die() {
            super.die();
            Arrays.fill(m_aPairings, null);
            m_aPairings = null;
        }
    }
}
