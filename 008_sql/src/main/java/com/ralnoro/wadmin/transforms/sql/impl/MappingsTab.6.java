package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.wadmin.visuals.common.MappingsModel;
import com.ralnoro.wadmin.visuals.common.SourceColumnsTableModel;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsColumnMetadataUtil;
import com.ralnoro.workspace.WsDropMenuAction;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsUndoManager;
import java.util.List;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeListener;

/**
 * Property tab that shows the source columns, mappings and target columns of one mappings
 * container and enables its actions from the current selection. saveSettingsAndCleanUp must be
 * called when the tab is discarded, or the container's model keeps its listeners.
 */
public class MappingsTab extends WAPropertyTab {

  /** Station message resource. */
  private static final WAdminResource bundle = WAdminResource.getBundle(com.ralnoro.wadmin.visuals.common.MappingsTab.class);

  /**
   * The container whose columns and mappings are shown. Its model supplies the undo manager and
   * the model events this tab listens to.
   */
  private IMappingsContainer m_container;

  /** Design-time job model for the container. */
  private DesignTimeJobModel m_mdlJob;

  /** Selects values of interest from the container for the source columns table. */
  private SourceColumnsTableModel m_mdlSourceColumns;

  /** Selects values of interest from the container for the target columns table. */
  private TargetColumnsTableModel m_mdlTargetColumns;

  /** Selects mapping values of interest from the container for the mappings panel. */
  private MappingsModel m_mdlMappings;

  /**
   * Must not be null, since updateActions reads its length. An empty array disables every action
   * that needs a source table.
   */
  private ITable[] m_aSourceTables;

  /**
   * Must not be null, since updateActions reads its length. An empty array disables every action
   * that needs a target table.
   */
  private ITable[] m_aTargetTables;

  private Configuration m_configuration;

  private JSplitPane m_spltInner;

  private JSplitPane m_spltOuter;

  private WsTable m_tblSourceColumns;

  private WsTable m_tblTargetColumns;

  private TableMappingsPanel m_pnlMappings;

  private WsAbstractAction m_actToTargetsFromSources;

  private WsAbstractAction m_actToTargetsFromBeginning;

  private WsAbstractAction m_actToTargetsFromEnd;

  private WsAbstractAction m_actToSourcesFromTargets;

  private WsAbstractAction m_actToSourcesFromBeginning;

  private WsAbstractAction m_actToSourcesFromEnd;

  private WsAbstractAction m_actFromTargetsToSources;

  private WsAbstractAction m_actFromTargetsToBeginning;

  private WsAbstractAction m_actFromTargetsToEnd;

  private WsAbstractAction m_actFromSourcesToTargets;

  private WsAbstractAction m_actFromSourcesToBeginning;

  private WsAbstractAction m_actFromSourcesToEnd;

  private WsAbstractAction m_actSelectedTargetColumnsToSources;

  private WsAbstractAction m_actSelectedTargetColumnsToBeginning;

  private WsAbstractAction m_actSelectedTargetColumnsToEnd;

  private WsAbstractAction m_actSelectedSourceColumnsToTargets;

  private WsAbstractAction m_actSelectedSourceColumnsToBeginning;

  private WsAbstractAction m_actSelectedSourceColumnsToEnd;

  private WsAbstractAction m_actUpdateSelectedTargetColumnsToSources;

  private WsAbstractAction m_actUpdateSelectedTargetColumnsToBeginning;

  private WsAbstractAction m_actUpdateSelectedTargetColumnsToEnd;

  private WsAbstractAction m_actUpdateSelectedSourceColumnsToTargets;

  private WsAbstractAction m_actUpdateSelectedSourceColumnsToBeginning;

  private WsAbstractAction m_actUpdateSelectedSourceColumnsToEnd;

  private WsAbstractAction m_actMapAll;

  private WsAbstractAction m_actMapSelected;

  private WsAbstractToggleAction m_actIncludeTransformationInPropagation;

  private WsAbstractToggleAction m_actIncludeTransformationInMapping;

  private WsAbstractToggleAction m_actIncludeColumnsInPropagation;

  private WsAbstractToggleAction m_actIncludeColumnsInMapping;

  private WsAbstractAction m_actSaveCurrentSourceColumnOrder;

  private WsAbstractAction m_actNewColumn;

  private WsAbstractAction m_actImportColumns;

  private WsAbstractAction m_actMoveUp;

  private WsAbstractAction m_actMoveDown;

  private WsAbstractAction m_actSaveCurrentTargetColumnOrder;

  private WsDropMenuAction m_actFixWarningDropMenu;

  private WsAbstractAction m_actFixSourceColumn;

  private WsAbstractAction m_actFixTargetColumn;

  private WsAbstractAction m_actFixExpressionMappings;

  private WsDropMenuAction m_actExpressionDropMenu;

  private WsAbstractAction m_actChooseColumns;

  private WsAbstractAction m_actCase;

  private WsAbstractAction m_actSubquery;

  private WsAbstractAction m_actAdvanced;

  private WsAbstractAction m_actDeleteSourceColumns;

  private WsAbstractAction m_actDeleteMappings;

  private WsAbstractAction m_actDeleteTargetColumns;

  private WsAbstractAction m_actSelectAllSourceColumns;

  private WsAbstractAction m_actSelectAllMappings;

  private WsAbstractAction m_actSelectAllTargetColumns;

  private WsAbstractToggleAction m_actAllFields;

  private WsAbstractToggleAction m_actDistinctRows;

  private ChangeListener m_lsnrUndo;

  private ModelListener m_lsnrModel;

  private boolean m_bSelectedSourceTableEditable;

  private boolean m_bSelectedTargetTableEditable;

  /** Inner split pane divider original (initial) horizontal location. */
  private int m_cxInnerOriginal;

  /** Outer split pane divider original (initial) horizontal location. */
  private int m_cxOuterOriginal;

  /**
   * Validates all target columns for the container and displays error message if validation fails.
   *
   * @return <code>true</code> if all target columns are correct; <code>false</code> otherwise
   */
  private boolean validateTargetColumns()
    {
    // Model columns 9 and 10 hold the informat and the format of a target column.
    int iViewInformatColumn = m_tblTargetColumns.convertColumnIndexToView(9);
    int iViewFormatColumn = m_tblTargetColumns.convertColumnIndexToView(10);

    // Rows are walked in view order, so under a sort the first invalid row shown is the one
    // reported. Each view row is mapped to its model row before values are read.
    for (int iRow = 0; iRow < m_tblTargetColumns.getRowCount(); iRow ++)
      {
      int iModelRow = m_tblTargetColumns.convertRowIndexToModel(iRow);

      // A type of 0 is validated as character and any other type as numeric.
      String sType = m_mdlTargetColumns.getTargetColumn(iModelRow).getType() == 0
                      ? WsColumnMetadataUtil.getDataCharacterType() : WsColumnMetadataUtil.getDataNumericType();

      String sInformat = (String)m_mdlTargetColumns.getValueAt(iModelRow, 9);

      // NONE is never validated.
      if (!sInformat.equals(WsColumnMetadataUtil.NONE) && !WsColumnMetadataUtil.isInformatNameValid(sInformat, sType))
        {
        String sMessage = bundle.getString("MappingsTab.Error.InvalidInformat.txt");

        MessageUtil.displayMessage(sMessage, 0);

        // convertColumnIndexToView returns -1 when the column is not in the view. In that case
        // only the message is shown and no cell is focused.
        if (iViewInformatColumn != -1)
          {
          m_tblTargetColumns.selectCell(iRow, iViewInformatColumn);
          m_tblTargetColumns.editCellAt(iRow, iViewInformatColumn);
          }

        // Validation stops at the first invalid value, so later rows are checked only after this
        // one passes.
        return false;
        }

      String sFormat = (String)m_mdlTargetColumns.getValueAt(iModelRow, 10);

      if (!sFormat.equals(WsColumnMetadataUtil.NONE) && !WsColumnMetadataUtil.isFormatNameValid(sFormat, sType))
        {
        String sMessage = bundle.getString("MappingsTab.Error.InvalidFormat.txt");

        MessageUtil.displayMessage(sMessage, 0);

        if (iViewFormatColumn != -1)
          {
          m_tblTargetColumns.selectCell(iRow, iViewFormatColumn);
          m_tblTargetColumns.editCellAt(iRow, iViewFormatColumn);
          }

        return false;
        }
      }

    return true;
    }

  /**
   * Saves UI settings and cleans up.
   * <p/>
   * Note, that this method must be called to avoid memory leaks.
   */
  @Override
  public void saveSettingsAndCleanUp()
    {
    // Save columns table settings.

    m_tblSourceColumns.saveSettings(m_configuration.getSettingsKeyPrefix() + ".SourceColumnsTable");
    // Each key starts with the configuration's prefix, for example prefix + ".TargetColumnsTable".
    m_tblTargetColumns.saveSettings(m_configuration.getSettingsKeyPrefix() + ".TargetColumnsTable");

    // Save panel divider location settings.

    boolean bUseSavedValues = isSourcePanelExpanded() || isTargetPanelExpanded();

    // While either side panel is expanded, the live divider positions describe the expanded
    // layout. The original locations are saved instead, so the next opening does not start out
    // expanded.
    int xOuter = bUseSavedValues ? m_cxOuterOriginal : m_spltOuter.getDividerLocation();
    int xInner = bUseSavedValues ? m_cxInnerOriginal : m_spltInner.getDividerLocation();

    WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();

    appDefaults.setPropertyInt(m_configuration.getSettingsKeyPrefix() + ".OuterLocation.x", xOuter);
    appDefaults.setPropertyInt(m_configuration.getSettingsKeyPrefix() + ".InnerLocation.x", xInner);

    // Dispose.

    m_mdlSourceColumns.dispose();
    m_mdlTargetColumns.dispose();
    m_mdlMappings.dispose();

    IModel mdl = m_container.getModel();

    ((WsUndoManager)mdl.getUndoManager()).removeChangeListener(m_lsnrUndo);
    mdl.removeModelListener(m_lsnrModel);
    }

  /**
   * Enables/disables user to edit mapping panel along with its columns and mappings related to the model.
   *
   * @param bEditable true, user may edit mapping panel; false, otherwise
   */
  @Override
  public void setEditable(boolean bEditable)
    {
    // super is called first so that updateActions below reads the new value through isEditable.
    super.setEditable(bEditable);

    m_pnlMappings.setDraggingFromSourceTableEnabled(bEditable);
    m_pnlMappings.setDraggingFromTargetTableEnabled(bEditable);

    m_tblSourceColumns.setEditable(bEditable);
    m_tblTargetColumns.setEditable(bEditable);

    updateActions();
    }

  /**
   * Enables/disables actions depending on the user operation context.
   */
  private void updateActions()
    {
    boolean bEditable = isEditable();
    // These flags refer to the view sort. Inserting or moving rows needs the unsorted order, where
    // view order matches column order. Saving the current order is offered only while a sort is
    // applied.
    boolean bSourceNotSorted = !m_tblSourceColumns.isSorted();
    boolean bTargetNotSorted = !m_tblTargetColumns.isSorted();

    // A non-null single selected table is needed by the reorder, new-column, import and save-order
    // actions. The "at least one" flags below only need the container to have a table on that
    // side.
    boolean bOneSourceTable = getSelectedSourceTable() != null;
    boolean bOneTargetTable = getSelectedTargetTable() != null;
    boolean bAtLeastOneSourceTable = m_aSourceTables.length > 0;
    boolean bAtLeastOneTargetTable = m_aTargetTables.length > 0;

    // The selected table's editable flag counts only when that side has at least one table.
    boolean bSourceTablesEditable = bAtLeastOneSourceTable && m_bSelectedSourceTableEditable;
    boolean bTargetTablesEditable = bAtLeastOneTargetTable && m_bSelectedTargetTableEditable;

    int[] aSourceRows = m_tblSourceColumns.getSelectedRowsFromSelectedCells();
    int[] aTargetRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
    List  lMappings = m_pnlMappings.getSelectedMappings();

    boolean bAtLeastOneSourceColumn = aSourceRows.length > 0;
    boolean bAtLeastOneTargetColumn = aTargetRows.length > 0;
    boolean bAtLeastOneMapping = lMappings.size() > 0;

    boolean bOneTargetColumn = aTargetRows.length == 1;
    // The selected rows are taken as ascending view indices, so the first and last entries bound
    // the selection. Move up is off when the selection reaches row 0, and move down when it
    // reaches the last row.
    boolean bFirstTargetColumn = bAtLeastOneTargetColumn && aTargetRows[0] == 0;
    boolean bLastTargetColumn  = bAtLeastOneTargetColumn && aTargetRows[aTargetRows.length - 1] == m_tblTargetColumns.getRowCount() - 1;

    // Check whether any selected target column is included in propagation or mapping.

    boolean bAnyIncludedInPropagation = false;
    boolean bAnyIncludedInMapping = false;

    // Stops once both flags are true. With no selected target columns both stay false, and the
    // column toggles below show unselected.
    for (int iTargetRow = 0; iTargetRow < aTargetRows.length; ++ iTargetRow)
      {
      int iModelRow = m_tblTargetColumns.convertRowIndexToModel(aTargetRows[iTargetRow]);

      IColumn column = m_mdlTargetColumns.getTargetColumn(iModelRow);

      if (!m_container.getListOfColumnsExcludedFromPropagation().contains(column))
        bAnyIncludedInPropagation = true;
      if (!m_container.getListOfColumnsExcludedFromMapping().contains(column))
        bAnyIncludedInMapping = true;
      if (bAnyIncludedInMapping && bAnyIncludedInPropagation)
        break;
      }

    // Propagate and Map actions.

    m_actToTargetsFromSources.setEnabled(bEditable && bAtLeastOneSourceTable && bTargetTablesEditable);
    m_actToTargetsFromBeginning.setEnabled(bEditable && bSourceTablesEditable && bTargetTablesEditable);
    m_actToTargetsFromEnd.setEnabled(bEditable && bTargetTablesEditable);
    m_actToSourcesFromTargets.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetTable);
    m_actToSourcesFromBeginning.setEnabled(bEditable && bSourceTablesEditable);
    m_actToSourcesFromEnd.setEnabled(bEditable && bSourceTablesEditable && bTargetTablesEditable);

    m_actFromTargetsToSources.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetTable);
    m_actFromTargetsToBeginning.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetTable);
    m_actFromTargetsToEnd.setEnabled(bEditable && bAtLeastOneTargetTable);
    m_actFromSourcesToTargets.setEnabled(bEditable && bAtLeastOneSourceTable && bTargetTablesEditable);
    m_actFromSourcesToBeginning.setEnabled(bEditable && bAtLeastOneSourceTable);
    m_actFromSourcesToEnd.setEnabled(bEditable && bAtLeastOneSourceTable && bTargetTablesEditable);

    m_actSelectedTargetColumnsToSources.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetColumn);
    m_actSelectedTargetColumnsToBeginning.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetColumn);
    m_actSelectedTargetColumnsToEnd.setEnabled(bEditable && bAtLeastOneTargetColumn);
    m_actSelectedSourceColumnsToTargets.setEnabled(bEditable && bAtLeastOneSourceColumn && bTargetTablesEditable);
    m_actSelectedSourceColumnsToBeginning.setEnabled(bEditable && bAtLeastOneSourceColumn);
    m_actSelectedSourceColumnsToEnd.setEnabled(bEditable && bAtLeastOneSourceColumn && bTargetTablesEditable);

    m_actUpdateSelectedTargetColumnsToSources.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetColumn);
    m_actUpdateSelectedTargetColumnsToBeginning.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetColumn);
    m_actUpdateSelectedTargetColumnsToEnd.setEnabled(bEditable && bAtLeastOneTargetColumn);
    m_actUpdateSelectedSourceColumnsToTargets.setEnabled(bEditable && bAtLeastOneSourceColumn && bTargetTablesEditable);
    m_actUpdateSelectedSourceColumnsToBeginning.setEnabled(bEditable && bAtLeastOneSourceColumn);
    m_actUpdateSelectedSourceColumnsToEnd.setEnabled(bEditable && bAtLeastOneSourceColumn && bTargetTablesEditable);

    m_actMapAll.setEnabled(bEditable && bAtLeastOneSourceTable && bAtLeastOneTargetTable);
    // Map Selected needs exactly one target column and one or more source columns.
    m_actMapSelected.setEnabled(bEditable && bAtLeastOneSourceColumn && bOneTargetColumn);

    // Inclusion/exclusion groups.

    m_actIncludeTransformationInPropagation.setEnabled(bEditable);
    m_actIncludeTransformationInMapping.setEnabled(bEditable);
    m_actIncludeTransformationInPropagation.setSelected(m_container.isIncludedInPropagation());
    m_actIncludeTransformationInMapping.setSelected(m_container.isIncludedInMapping());

    m_actIncludeColumnsInPropagation.setEnabled(bEditable && bAtLeastOneTargetColumn);
    m_actIncludeColumnsInMapping.setEnabled(bEditable && bAtLeastOneTargetColumn);
    // The column toggles show selected only in editable mode, and only when some selected column
    // is missing from the matching exclusion list.
    m_actIncludeColumnsInPropagation.setSelected(bEditable && bAnyIncludedInPropagation);
    m_actIncludeColumnsInMapping.setSelected(bEditable && bAnyIncludedInMapping);

    // Save-current-order actions and other column actions.

    m_actSaveCurrentSourceColumnOrder.setEnabled(bEditable && bOneSourceTable && bSourceTablesEditable && !bSourceNotSorted);

    m_actNewColumn.setEnabled(bEditable && bOneTargetTable && bTargetTablesEditable && bTargetNotSorted);
    m_actImportColumns.setEnabled(bEditable && bOneTargetTable && bTargetTablesEditable && bTargetNotSorted);

    m_actExpressionDropMenu.setEnabled(bEditable);
    // The expression editors act on exactly one target column.
    m_actChooseColumns.setEnabled(bEditable && bOneTargetColumn);
    m_actCase.setEnabled(bEditable && bOneTargetColumn);
    m_actSubquery.setEnabled(bEditable && bOneTargetColumn);
    m_actAdvanced.setEnabled(bEditable && bOneTargetColumn);

    m_actSaveCurrentTargetColumnOrder.setEnabled(bEditable && bOneTargetTable && bTargetTablesEditable && !bTargetNotSorted);

    m_actMoveUp.setEnabled(bEditable && bOneTargetTable && bTargetTablesEditable && bAtLeastOneTargetColumn && bTargetNotSorted && !bFirstTargetColumn);
    m_actMoveDown.setEnabled(bEditable && bOneTargetTable && bTargetTablesEditable && bAtLeastOneTargetColumn && bTargetNotSorted && !bLastTargetColumn);

    // Fix mapping actions.

    boolean bOneToOneWarning = false;
    boolean bExpressionWarning = false;

    if (bOneTargetColumn)
      {
      int iRow = m_tblTargetColumns.convertRowIndexToModel(aTargetRows[0]);
      IMapping mapping = m_mdlTargetColumns.getMapping(iRow);

      if (mapping != null && mapping.hasWarnings())
        {
        // Only a lone selected target column is inspected. A DERIVED mapping without an expression
        // counts as a one-to-one warning, so it is fixed through the source or target column
        // actions and not through the expression fix.
        if (mapping.getType().equals("ONETOONE"))
          bOneToOneWarning = true;
        else
        if (mapping.getType().equals("DERIVED"))
          {
          if (mapping.getExpression() == null)
            bOneToOneWarning = true;
          else
            bExpressionWarning = true;
          }
        }
      }

    m_actFixWarningDropMenu.setEnabled(bEditable);
    m_actFixSourceColumn.setEnabled(bEditable && bOneTargetColumn && bSourceTablesEditable && bOneToOneWarning);
    m_actFixTargetColumn.setEnabled(bEditable && bOneTargetColumn && bTargetTablesEditable && bOneToOneWarning);
    m_actFixExpressionMappings.setEnabled(bEditable && bOneTargetColumn && bExpressionWarning);

    // Deletion actions.

    m_actDeleteSourceColumns.setEnabled(bEditable && m_configuration.isSourceTablesEditable() && bSourceTablesEditable && bAtLeastOneSourceColumn);
    m_actDeleteTargetColumns.setEnabled(bEditable && m_configuration.isTargetTablesEditable() && bTargetTablesEditable && bAtLeastOneTargetColumn);
    m_actDeleteMappings.setEnabled(bEditable && bAtLeastOneMapping);

    // The select-all actions depend only on there being rows or mappings to select, not on
    // editability.
    m_actSelectAllMappings.setEnabled(m_pnlMappings.getMappingsCount() > 0);
    m_actSelectAllSourceColumns.setEnabled(m_tblSourceColumns.getRowCount() > 0);
    m_actSelectAllTargetColumns.setEnabled(m_tblTargetColumns.getRowCount() > 0);

    // Reorder operations.

    m_tblSourceColumns.setRowsReorderable(bEditable && m_configuration.isSourceTablesEditable() && bOneSourceTable && bSourceTablesEditable && bSourceNotSorted);
    m_tblTargetColumns.setRowsReorderable(bEditable && m_configuration.isTargetTablesEditable() && bOneTargetTable && bTargetTablesEditable && bTargetNotSorted);

    // View actions.

    m_actAllFields.setEnabled(bEditable);
    m_actDistinctRows.setEnabled(bEditable);
    }

  // Private actions.

  /**
   * Propagates columns to the selected target tables.
   *
   * <p>Columns are propagated from the selected source tables through the transformation
   * to the selected target tables.
   */
  private void propagateToTargetsFromSources()
    {
    // A pending cell edit is committed first. If it cannot be committed, propagation is skipped
    // rather than run on a half-entered value.
    if (!stopCellEditing())
      return;

    setWaitCursor(true);
    // finally restores the normal cursor even when propagation throws.
    try
      {
      m_mdlJob.propagateFromSourcesToTargets(m_container,
                                             getSelectedSourceTables(),
                                             getSelectedTargetTables());
      }
    finally
      {
      setWaitCursor(false);
      }
    }

  /**
   * Propagates columns to the selected target tables.
   *
   * <p>Columns are propagated from the beginning of the source paths to the selected target tables.
   */
  private void propagateToTargetsFromBeginning()
    {
    if (!stopCellEditing())
      return;

    setWaitCursor(true);
    try
      {
      m_mdlJob.propagateFromBeginningToTargets(m_container,
                                               getSelectedSourceTables(),
                                               getSelectedTargetTables());
      }
    finally
      {
      setWaitCursor(false);
      }
    }

  /**
   * Propagates columns to the selected target tables.
   *
   * <p>Columns are propagated from the end of the paths to the selected target tables.
   */
  private void propagateToTargetsFromEnd()
    {
    if (!stopCellEditing())
      return;

    setWaitCursor(true);
    try
      {
      // Propagating from the end of the paths uses only the selected target tables.
      m_mdlJob.propagateFromEndToTargets(m_container, getSelectedTargetTables());
      }
    finally
      {
      setWaitCursor(false);
      }
    }

  /**
   * Propagates columns to source tables from the target tables.
   *
   * <p>Columns are propagated from the selected target tables through the transformation
   * to the selected source tables.
   */
  private void propagateToSourcesFromTargets()
    {
    if (!stopCellEditing())
      return;

    setWaitCursor(true);
    try
      {
      m_mdlJob.propagateFromTargetsToSources(m_container,
                                             getSelectedSourceTables(),
                                             getSelectedTargetTables());
      }
    finally
      {
      setWaitCursor(false);
      }
    }
}
