package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.wadmin.visuals.common.SourceColumnsTableModel;
import com.ralnoro.wadmin.visuals.common.TableUIUtilities;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsDropMenuAction;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsTableRowModelEvent;
import com.ralnoro.workspace.WsTableRowModelListener;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This tab allows the user to edit column mappings for transforms.
 */
public class MappingsTab extends WAPropertyTab
{
   private IMappingsContainer m_container;
   private SourceColumnsTableModel m_mdlSourceColumns;
   private Configuration m_configuration;

   // Only used for isSetOperatorSpecificsEnabled:
   private JCheckBox m_ckbAllFields;
   private JCheckBox m_ckbDistinctRows;

   private JToolBar m_barTools;

   private WsTable m_tblSourceColumns;
   private JScrollPane m_scrSourceColumns;

   private JLabel m_lblSourceTables;
   /**
    * Null when multiple source tables are disabled. m_lblSourceTable is used instead.
    */
   private WAComboBox m_cmbSourceTables;   // only used when multiple source tables are enabled (the label otherwise)
   private JLabel m_lblSourceTable;
   private JButton m_btnExpandSourcePanel;
   private JButton m_btnCollapseSourcePanel;
   private JToolBar m_pnlSourceLabel;

   private JPopupMenu m_mnuSourceTablePopup;
   private JPopupMenu m_mnuSourceViewportPopup;

   private WsAbstractAction m_actPropagate;
   private WsDropMenuAction m_actPropagateDropMenu;
   private WsAbstractAction m_actToSources;
   private WsAbstractAction m_actToSourcesFromTargets;
   private WsAbstractAction m_actToSourcesFromBeginning;
   private WsAbstractAction m_actToSourcesFromEnd;
   private WsAbstractAction m_actFromTargetsToSources;
   private WsAbstractAction m_actFromSources;
   private WsAbstractAction m_actFromSourcesToTargets;
   private WsAbstractAction m_actFromSourcesToBeginning;
   private WsAbstractAction m_actFromSourcesToEnd;
   private WsAbstractAction m_actSelectedSourceColumns;
   private WsAbstractAction m_actSelectedSourceColumnsToTargets;
   private WsAbstractAction m_actSelectedSourceColumnsToBeginning;
   private WsAbstractAction m_actSelectedSourceColumnsToEnd;
   private WsAbstractAction m_actUpdateSelectedSourceColumns;
   private WsAbstractAction m_actUpdateSelectedSourceColumnsToTargets;
   private WsAbstractAction m_actUpdateSelectedSourceColumnsToBeginning;
   private WsAbstractAction m_actUpdateSelectedSourceColumnsToEnd;
   private WsAbstractAction m_actMapAll;
   private WsAbstractAction m_actMapSelected;
   private WsDropMenuAction m_actSettings;
   private WsAbstractAction m_actSaveCurrentSourceColumnOrder;
   private WsAbstractAction m_actNewColumn;
   private WsAbstractAction m_actImportColumns;
   private WsAbstractAction m_actMoveUp;
   private WsAbstractAction m_actMoveDown;
   private WsDropMenuAction m_actFixWarningDropMenu;
   private WsAbstractAction m_actUndo;
   private WsAbstractAction m_actRedo;
   private WsDropMenuAction m_actExpressionDropMenu;
   private WsDropMenuAction m_actDelete;
   private WsAbstractAction m_actDeleteSourceColumns;
   private WsAbstractAction m_actExpandSourcePanel;
   private WsAbstractAction m_actCollapseSourcePanel;
   private WsAbstractAction m_actSelectAllSourceColumns;

   private class SourceColumnsSelectionListener implements ListSelectionListener {
      /**
       * Action enablement depends on the selected source columns, so it is recomputed on every
       * selection change.
       */
      public void valueChanged(ListSelectionEvent ev) {
         updateActions();
      }
   }

   private class SourceColumnsTablePopupListener implements WsPopupMenuRequestListener {
      public void popupMenuRequested(MouseEvent ev) {
         m_mnuSourceTablePopup.show(m_tblSourceColumns, ev.getX(), ev.getY());
      }
   }

   private class SourceColumnsViewportPopupListener implements WsPopupMenuRequestListener {
      public void popupMenuRequested(MouseEvent ev) {
         m_mnuSourceViewportPopup.show(m_tblSourceColumns, ev.getX(), ev.getY());
      }
   }

   private class SourceRowModelListener implements WsTableRowModelListener {
      public void rowDragged(TableRowModelEvent e) {
         // Clear table row moves, which is needed for this mapping tab,
         // since we already do the actual moving and we only want to do this once....
         WsDefaultTableRowModel mdlRows = (WsDefaultTableRowModel)(m_tblSourceColumns.getRowModel());
         // The table has already recorded this drag as a view-level row move. Clearing it leaves
         // moveSourceColumn as the only thing that reorders the columns, so the move is not
         // applied twice.
         mdlRows.clearRowMoves();
         moveSourceColumn(e.getFromIndex(), e.getToIndex());
      }
      /**
       * Hiding and showing rows does not change which actions apply. Only drags and remaps are
       * handled.
       */
      public void rowsHidden(WsTableRowModelEvent e) {}
      public void rowsShown(WsTableRowModelEvent e) {}
      public void rowsRemapped(ChangeEvent e) {
         // After a remap the view rows map to different model rows, so the action states are
         // recomputed.
         updateActions();
      }
   }

   /**
    * The toolbar is built from the configuration flags, so the actions must exist before this is
    * called.
    */
   private void createToolBar()
   {
      m_barTools = WsUIUtilities.createToolBar();

      // Propagate button -------------------------------
      if (m_configuration.getPropagationActionsVisible() != 2)
      {
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actFromSourcesToTargets));
      }
      if (m_configuration.getPropagationActionsVisible() == 0)
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actFromTargetsToSources));

      if (m_configuration.getPropagationActionsVisible() != 2)
      {
         m_barTools.add(WsUIUtilities.createDropMenuButton(m_actPropagateDropMenu));
         m_barTools.addSeparator();
      }
      // ------------------------- end of Propagate button


      // Map button -------------------------------------
      m_barTools.add(WsUIUtilities.createFlatToolButton(m_actMapAll));
      m_barTools.add(WsUIUtilities.createFlatToolButton(m_actMapSelected));
      m_barTools.addSeparator();
      // ------------------------------------ end of Map button

      if (m_configuration.isSettingsActionVisible())
      {
         m_barTools.add(WsUIUtilities.createDropMenuButton(m_actSettings));
         m_barTools.addSeparator();
      }

      // Column create, import and reorder buttons appear only when target tables are editable.
      if (m_configuration.isTargetTablesEditable())
      {
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actNewColumn));
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actImportColumns));
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actMoveUp));
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actMoveDown));
         m_barTools.addSeparator();
      }
      if (m_configuration.isExpressionActionsVisible())
      {
         m_barTools.add(WsUIUtilities.createDropMenuButton(m_actExpressionDropMenu));
         m_barTools.add(WsUIUtilities.createDropMenuButton(m_actFixWarningDropMenu));
         m_barTools.addSeparator();
      }
      m_barTools.add(WsUIUtilities.createFlatToolButton(m_actUndo));
      m_barTools.add(WsUIUtilities.createFlatToolButton(m_actRedo));
      m_barTools.add(WsUIUtilities.createDropMenuButton(m_actDelete));
   }

   private void createSourceColumnsTableModel()
   {
      m_mdlSourceColumns = new NoSameTableSourceColumnsTableModel(m_container);

      // When source tables are not editable, every column is made read-only here.
      // setSourceColumnsTableEditable then refuses to change that.
      if (!m_configuration.isSourceTablesEditable())
         for (int iColumn = 0; iColumn < m_mdlSourceColumns.getColumnCount(); iColumn++)
            m_mdlSourceColumns.getColumn(iColumn).setEditable(false);
   }

   /**
    * The source tables come from getNoSameSourceTables rather than the default list.
    */
   private class NoSameTableSourceColumnsTableModel extends SourceColumnsTableModel
   {
      public NoSameTableSourceColumnsTableModel(IMappingsContainer container)
      {super(container);}
      protected ITable[] getSourceTables()
      {return getNoSameSourceTables();}

      @Override
      public void setSelectedTable(ITable tbl)
      {
         // Only a repeat of the same non-null table is skipped. Passing null always reloads the
         // model, even when null is already selected.
         if ((m_tblSelected == tbl) && (tbl != null)) return;

         m_tblSelected = tbl;
         moveDataToModel();
      }
   }

   /**
    * This needs m_mdlSourceColumns, m_configuration and the source-column actions to exist
    * already. Call it after createSourceColumnsTableModel.
    */
   private void createSourceColumnsTable()
   {
      m_tblSourceColumns = new WsTable(m_mdlSourceColumns);
      m_tblSourceColumns.setName("source");
      m_tblSourceColumns.setKeepSortedEnabled(true);
      m_tblSourceColumns.setMultipleSelectionDragEnabled(m_configuration.isDragMultipleSourceColumnsEnabled());

      // The columns listed by the configuration are taken out of the view before the saved table
      // settings are restored.
      int[] aHiddenColumns = m_configuration.getHiddenColumnsInSourceColumnsTable();
      for (int iColumn = 0; iColumn < aHiddenColumns.length; iColumn++)
         m_tblSourceColumns.removeColumn(aHiddenColumns[iColumn]);

     // Settings are stored per configuration by prefixing the configuration's key, so tabs with
     // different prefixes keep separate layouts.
     m_tblSourceColumns.restoreSettings(m_configuration.getSettingsKeyPrefix() + ".SourceColumnsTable");
     m_tblSourceColumns.setDeleteKeyAction(m_actDeleteSourceColumns);
     // One popup listener serves both the table body and the row header, so both show the same
     // menu. Empty viewport space gets the smaller viewport menu.
     WsPopupMenuRequestListener lsnr = new SourceColumnsTablePopupListener();
        m_tblSourceColumns.setTablePopupMenuRequestListener(lsnr);
        m_tblSourceColumns.setRowHeaderPopupMenuRequestListener(lsnr);
        m_tblSourceColumns.setViewportPopupMenuRequestListener(new SourceColumnsViewportPopupListener());
        m_tblSourceColumns.getSelectionModel().addListSelectionListener(new SourceColumnsSelectionListener());
        ((WsDefaultTableRowModel)m_tblSourceColumns.getRowModel()).addRowModelListener(new SourceRowModelListener());

     // The minimum size keeps the source table at least 50x100 pixels when the panels are resized.
     m_scrSourceColumns = new JScrollPane(m_tblSourceColumns);
     m_scrSourceColumns.setMinimumSize(new Dimension(50, 100));
     m_scrSourceColumns.setPreferredSize(new Dimension(150, 200));

     // Remove the scrollpane border
     m_scrSourceColumns.setBorder(BorderFactory.createEmptyBorder());
   }

   private void createSourceColumnsTablePopupMenu()
   {
      JMenu mnuToSources;
      JMenu mnuFromSources;
      JMenu mnuSourceColumns;
      JMenu mnuUpdateSourceColumns;
      JMenu mnuPropagate;

      m_mnuSourceTablePopup = new JPopupMenu();
      // The propagation setting picks the popup shape, using the same values as the toolbar. With
      // 0 there are nested to/from/selected/update submenus. With 1 there is a flat Propagate menu
      // with the three to-targets actions. With 2 there is no Propagate menu.
      int ePropagationActionsVisible = m_configuration.getPropagationActionsVisible();
      if (ePropagationActionsVisible == 0)
      {
         // Popup menu when propagation actions need to be separated:

         mnuToSources = WsUIUtilities.createMenu(m_actToSources);
         mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromTargets));
         mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromBeginning));
         mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromEnd));

         mnuFromSources = WsUIUtilities.createMenu(m_actFromSources);
         mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToTargets));
         mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToBeginning));
         mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToEnd));

         mnuSourceColumns = WsUIUtilities.createMenu(m_actSelectedSourceColumns);
         mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToTargets));
         mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToBeginning));
         mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToEnd));

         mnuUpdateSourceColumns = WsUIUtilities.createMenu(m_actUpdateSelectedSourceColumns);
         mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToTargets));
         mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToBeginning));
         mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToEnd));

         mnuPropagate = WsUIUtilities.createMenu(m_actPropagate);

         mnuPropagate.add(mnuToSources);
         mnuPropagate.add(mnuFromSources);
         mnuPropagate.addSeparator();
         mnuPropagate.add(mnuSourceColumns);
         mnuPropagate.add(mnuUpdateSourceColumns);

         m_mnuSourceTablePopup.add(mnuPropagate);
      }
      else if (ePropagationActionsVisible == 1)
      {
         mnuPropagate = WsUIUtilities.createMenu(m_actPropagate);
         mnuPropagate.add(WsUIUtilities.createMenuItem(m_actFromSourcesToTargets));
         mnuPropagate.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToTargets));
         mnuPropagate.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToTargets));
         m_mnuSourceTablePopup.add(mnuPropagate);
      }
      m_mnuSourceTablePopup.add(WsUIUtilities.createMenuItem(m_actMapAll));
      m_mnuSourceTablePopup.add(WsUIUtilities.createMenuItem(m_actMapSelected));
      m_mnuSourceTablePopup.addSeparator();
      m_mnuSourceTablePopup.add(WsUIUtilities.createMenuItem(m_actSelectAllSourceColumns));

      if (m_configuration.isSourceTablesEditable())
      {
         m_mnuSourceTablePopup.add(WsUIUtilities.createMenuItem(m_actDeleteSourceColumns));
         // Delete and save-order are offered only when the source tables are editable, which
         // matches the read-only columns set in createSourceColumnsTableModel.
         m_mnuSourceTablePopup.addSeparator();
         m_mnuSourceTablePopup.add(WsUIUtilities.createMenuItem(m_actSaveCurrentSourceColumnOrder));
      }
   }

   private void createSourceColumnsViewportPopupMenu()
   {
      // The viewport menu holds only the actions that need no row under the mouse.
      m_mnuSourceViewportPopup = new JPopupMenu();
      m_mnuSourceViewportPopup.add(WsUIUtilities.createMenuItem(m_actSelectAllSourceColumns));
      if (m_configuration.isSourceTablesEditable())
      {
         m_mnuSourceViewportPopup.addSeparator();
         m_mnuSourceViewportPopup.add(WsUIUtilities.createMenuItem(m_actSaveCurrentSourceColumnOrder));
      }
   }

   private void createSourcePanelLabel()
   {
      m_pnlSourceLabel = WsUIUtilities.createToolBar();
      m_pnlSourceLabel.setLayout(new GridBagLayout());

      m_btnExpandSourcePanel = WsUIUtilities.createFlatToolButton(m_actExpandSourcePanel);
      m_btnCollapseSourcePanel = WsUIUtilities.createFlatToolButton(m_actCollapseSourcePanel);
      // Both buttons share grid cell (2, 0), so only one of them may be visible at a time.
      // Collapse starts hidden because the panel starts unexpanded.
      m_btnCollapseSourcePanel.setVisible(false);

      if (m_configuration.isMultipleSourceTablesEnabled())
      {
         m_cmbSourceTables = new WAComboBox();
         m_cmbSourceTables.addItemListener(new SourceTableSelectionListener());

         // Label
         m_lblSourceTables = WsUIUtilities.createLabelForComponent(
           m_cmbSourceTables, m_configuration.getSourceTableLabel());
         m_pnlSourceLabel.add(m_lblSourceTables, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));

         // Combo box
         m_pnlSourceLabel.add(m_cmbSourceTables, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));

         // Expand and collapse buttons
         m_pnlSourceLabel.add(m_btnExpandSourcePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         m_pnlSourceLabel.add(m_btnCollapseSourcePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      }
      else
      {
         m_lblSourceTable = new JLabel();

         // The label is bound to the source columns table, so createSourceColumnsTable must have
         // run before this method.
         m_lblSourceTables = WsUIUtilities.createLabelForComponent(
           m_tblSourceColumns, m_configuration.getSourceTableLabel());
         m_pnlSourceLabel.add(m_lblSourceTables, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

         m_pnlSourceLabel.add(m_lblSourceTable, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 3), 0, 0));

         // Expand and collapse buttons
         m_pnlSourceLabel.add(m_btnExpandSourcePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         m_pnlSourceLabel.add(m_btnCollapseSourcePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      }
   }

   private void refreshSQLSetOperatorsSpecifics()
   {
      IQuery query = null;
      // Set-operator settings apply only when the container is an ISelectResultsContainer and the
      // configuration enables them. Otherwise the checkboxes are left as they are.
      if ((m_container instanceof ISelectResultsContainer) &&
        m_configuration.isSetOperatorSpecificsEnabled())
               query = ((ISelectResultsContainer)m_container).getParentQuery();
      else return;

      m_ckbDistinctRows.setSelected(query.useDistinct());
      m_ckbAllFields.setSelected(query.useImplicit());
   }

   private void refreshSourcePanelLabel()
   {
      if (m_configuration.isMultipleSourceTablesEnabled())
      {
         // Read the current table before the combo box is emptied, because removing the items
         // loses the selection that should be restored below.
         ITable tblSelected = getSelectedSourceTable();
         m_cmbSourceTables.removeAllItems();
         m_cmbSourceTables.addItem(bundle.getString("MappingsTab.ComboBoxItem.AllTables.txt"));
         m_cmbSourceTables.addItem(WAComboBox.SEPARATOR);

         for (int iTable = 0; iTable < m_aSourceTables.length; iTable++)
         {
            m_cmbSourceTables.addItem(TableUIUtilities.getViewName(m_aSourceTables[iTable]));
            // Select original table if possible:
            if (m_aSourceTables[iTable] == tblSelected )
               m_cmbSourceTables.setSelectedIndex(iTable + 2);   // because of "All Tables" and separator
         }

         // Select the only possible table, if present:
         if (m_aSourceTables.length == 1)
            m_cmbSourceTables.setSelectedIndex(2);   // because of "All Tables" and separator
         if (m_aSourceTables.length > 1)
            m_cmbSourceTables.setSelectedIndex(0);   // All tables
      }
      else {
         // With no source tables the label is blank and the selected table becomes null, so the
         // model is loaded with no table.
         m_lblSourceTable.setText((m_aSourceTables.length > 0 ? TableUIUtilities.getViewName(m_aSourceTables[0]) : ""));
         setSelectedSourceTable(m_aSourceTables.length > 0 ? m_aSourceTables[0] : null);
      }
   }

   private void createSourcePanel()
   {
      // createSourcePanelLabel and createSourceColumnsTable must run first; adding a null
      // component to the panel throws a NullPointerException.
      m_pnlSource = new JPanel(new BorderLayout());
      m_pnlSource.setBorder(m_brdrPanel);

      m_pnlSource.add(m_pnlSourceLabel, BorderLayout.NORTH);
      m_pnlSource.add(m_scrSourceColumns, BorderLayout.CENTER);
   }

   private void setSourceColumnsTableEditable(boolean bEditable)
   {
      // This does nothing when source tables are not editable, so the read-only state set when the
      // model is built cannot be switched back on.
      if (!m_configuration.isSourceTablesEditable())
         return;

      for (int iColumn = 0; iColumn < m_mdlSourceColumns.getColumnCount(); iColumn++)
         m_mdlSourceColumns.getColumn(iColumn).setEditable(bEditable);
   }
}
