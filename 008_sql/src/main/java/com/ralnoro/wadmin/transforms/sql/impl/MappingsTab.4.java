package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.wadmin.visuals.common.MappingsModel;
import com.ralnoro.wadmin.visuals.common.TableUIUtilities;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsDropMenuTableCellEditor;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JButton;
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
 * Property tab for the target-column side of a mappings container. The Configuration decides
 * whether target cells are editable, which popup actions appear, and whether a combo box chooses
 * among several target tables.
 */
public class MappingsTab extends WAPropertyTab
{
   /** handle on the column mappings container. */
   private IMappingsContainer m_container;

   // ------------------------------------------------------------------------
   // Target:
   // ------------------------------------------------------------------------

   /** list of target columns mappings. */
   private TargetColumnsTableModel m_mdlTargetColumns;

   /**
    * Target tables in combo box order: table i sits at combo index i + 2.
    */
   private ITable[] m_aTargetTables;

   // behaviour based on this config instance
   private Configuration m_configuration;

   private WsTable m_tblTargetColumns;

   private JScrollPane  m_scrTargetColumns;


   private JLabel       m_lblTargetTables;

   /**
    * Created only when multiple target tables are enabled; null otherwise.
    */
   private WAComboBox   m_cmbTargetTables;

   /**
    * Created only when multiple target tables are not enabled; null otherwise.
    */
   private JLabel       m_lblTargetTable;

   /**
    * The expand and collapse buttons share one grid cell, so only one of them should be visible at
    * a time.
    */
   private JButton      m_btnExpandTargetPanel;
   private JButton      m_btnCollapseTargetPanel;


   // holds either a combo box or a label for the target table, depending
   // on m_configuration
   private JToolBar     m_pnlTargetLabel;

   private JPanel       m_pnlTarget;

   private JPopupMenu   m_mnuTargetTablePopup;
   private JPopupMenu   m_mnuTargetViewportPopup;
   private JPopupMenu   m_mnuExpressionsPopup;

   private WsAbstractAction m_actPropagate;

   private WsAbstractAction m_actToTargets;

   private WsAbstractAction m_actToTargetsFromSources;
   private WsAbstractAction m_actToTargetsFromBeginning;
   private WsAbstractAction m_actToTargetsFromEnd;

   private WsAbstractAction m_actFromTargets;
   private WsAbstractAction m_actFromTargetsToSources;
   private WsAbstractAction m_actFromTargetsToBeginning;
   private WsAbstractAction m_actFromTargetsToEnd;

   private WsAbstractAction m_actSelectedTargetColumns;
   private WsAbstractAction m_actSelectedTargetColumnsToSources;
   private WsAbstractAction m_actSelectedTargetColumnsToBeginning;
   private WsAbstractAction m_actSelectedTargetColumnsToEnd;

   private WsAbstractAction m_actUpdateSelectedTargetColumns;
   private WsAbstractAction m_actUpdateSelectedTargetColumnsToSources;
   private WsAbstractAction m_actUpdateSelectedTargetColumnsToBeginning;
   private WsAbstractAction m_actUpdateSelectedTargetColumnsToEnd;

   private WsAbstractAction m_actMapAll;
   private WsAbstractAction m_actMapSelected;

   private WsAbstractAction m_actNewColumn;
   private WsAbstractAction m_actImportColumns;
   private WsAbstractAction m_actMoveUp;
   private WsAbstractAction m_actMoveDown;

   private WsAbstractAction m_actSaveCurrentTargetColumnOrder;

   private WsAbstractAction m_actFixWarningMenu;
   private WsAbstractAction m_actFixSourceColumn;
   private WsAbstractAction m_actFixTargetColumn;
   private WsAbstractAction m_actFixExpressionMappings;

   private WsAbstractAction m_actExpression;
   private WsAbstractAction m_actChooseColumns;
   private WsAbstractAction m_actCase;
   private WsAbstractAction m_actSubquery;
   private WsAbstractAction m_actAdvanced;

   private WsAbstractAction m_actDeleteTargetColumns;

   private WsAbstractAction m_actExpandTargetPanel;
   private WsAbstractAction m_actCollapseTargetPanel;

   private WsAbstractAction m_actSelectAllTargetColumns;


   private class TargetTableSelectionListener
      implements ItemListener
   {
      public void itemStateChanged( ItemEvent ev )
      {
         // the first two combo box items are "all tables" and a separator
         int iSelect = m_cmbTargetTables.getSelectedIndex();
         // Index 0 ("all tables") and the separator at 1 select no table (null). For example,
         // index 3 selects m_aTargetTables[1].
         if( iSelect >= 2 )
            setSelectedTargetTable( m_aTargetTables[iSelect-2] );
         else
            setSelectedTargetTable( null );

         updateActions();
      }
   }

   private class TargetColumnsSelectionListener
         implements ListSelectionListener
   {
      public void valueChanged( ListSelectionEvent ev )
      {
         updateActions();
      }
   }

   private class TargetColumnsTablePopupListener implements WsPopupMenuRequestListener
   {
      /**
       * The popup is placed at the click point, in the table's coordinates.
       */
      public void popupMenuRequested( MouseEvent ev ) { m_mnuTargetTablePopup.show( m_tblTargetColumns, ev.getX(), ev.getY() ); }
   }

   private class TargetColumnsViewportPopupListener implements WsPopupMenuRequestListener
   {
      public void popupMenuRequested( MouseEvent ev ) { m_mnuTargetViewportPopup.show( m_tblTargetColumns, ev.getX(), ev.getY() ); }
   }

   private class TargetRowModelListener
         implements WsTableRowModelListener
   {
      public void rowDragged( TableRowModelEvent ev )
      {
         // The row model's recorded moves are cleared before the column itself is moved, so the
         // drag is applied once, through moveTargetColumn.
         WsDefaultTableRowModel mdlRows = (WsDefaultTableRowModel) m_tblTargetColumns.getRowModel();
         mdlRows.clearRowMoves();

         moveTargetColumn( ev.getFromIndex(), ev.getToIndex() );
      }


      public void rowsHidden( WsTableRowModelEvent ev ) { /* unused */ }
      public void rowsShown( WsTableRowModelEvent ev ) { /* unused */ }
      /**
       * A remap can change the selected rows, so the action states are refreshed.
       */
      public void rowsRemapped( ChangeEvent ev )
   { updateActions(); }
   }

   private void createTargetColumnsTableModel()
   {
      // This must run before createExpressionCellEditor, which installs the editor on this model.
      m_mdlTargetColumns = new TargetColumnsTableModel( m_container);
      m_mdlTargetColumns.setUseSQLSyntax( m_configuration.isUsingSQLSyntax() );
      m_mdlTargetColumns.setMappingsFilter(
                  m_configuration.getMappingsFilter() );

      // The editor's drop menu is m_mnuExpressionsPopup, so that popup must already exist when
      // this runs.
      createExpressionCellEditor();

      // target tables not editable ... then disable
      // most cells in the table.
      if( ! m_configuration.isTargetTablesEditable() )
         for( int iColumn=0; iColumn < m_mdlTargetColumns.getColumnCount(); ++iColumn )
         {
            // Columns 0, 1 and 4 keep their editable state. Every other column becomes read-only.
            if( iColumn == 0
                || iColumn == 1
                || iColumn == 4 )
               continue;
            m_mdlTargetColumns.getColumn( iColumn ).setEditable( false );
         }

   }

   private void createExpressionCellEditor()
   {
      WsDropMenuTableCellEditor editor = new WsDropMenuTableCellEditor();
      editor.setMultiLineEdit( true );
      editor.setDropMenu( m_mnuExpressionsPopup );

      m_mdlTargetColumns.setExpressionCellEditor( editor );
   }

   private void createTargetColumnsTable()
   {
      // The table is built on m_mdlTargetColumns, so createTargetColumnsTableModel must run first.
      m_tblTargetColumns = new WsTable( m_mdlTargetColumns );
      m_tblTargetColumns.setName( "target" );
      m_tblTargetColumns.setKeepSortedEnabled( true );
      m_tblTargetColumns.setColumnHeaderToolTipsEnabled( true );
      m_tblTargetColumns.setMultipleSelectionDragEnabled(
            m_configuration.isDragMultipleTargetColumnsEnabled() );
      // Columns 0 and 1 have a fixed width.
      m_tblTargetColumns.getColumnModel()
            .getColumn( 0 )
            .setResizable( false );
      m_tblTargetColumns.getColumnModel()
            .getColumn( 1 )
            .setResizable( false );


      // remove hidden columns
      int[] aHiddenColumns = m_configuration.getHiddenColumnsInTargetColumnsTable();
      // Configured columns are removed before the saved settings are restored.
      for( int iColumn=0; iColumn < aHiddenColumns.length; ++iColumn )
         m_tblTargetColumns.removeColumn( aHiddenColumns[iColumn] );

      // Settings are stored under the configuration's prefix, e.g. prefix "X" gives
      // "X.TargetColumnsTable".
      m_tblTargetColumns.restoreSettings( m_configuration.getSettingsKeyPrefix() + ".TargetColumnsTable" );

      m_tblTargetColumns.setDeleteKeyAction( m_actDeleteTargetColumns );

      WsPopupMenuRequestListener lsnr = new TargetColumnsTablePopupListener();

      // The table body and the row header share the table popup. The empty viewport gets its own
      // smaller menu.
      m_tblTargetColumns.setTablePopupMenuRequestListener( lsnr );
      m_tblTargetColumns.setRowHeaderPopupMenuRequestListener( lsnr );
      m_tblTargetColumns.setViewportPopupMenuRequestListener(
            new TargetColumnsViewportPopupListener() );

      m_tblTargetColumns.getSelectionModel().addListSelectionListener(
            new TargetColumnsSelectionListener() );

      ((WsDefaultTableRowModel)m_tblTargetColumns.getRowModel() )
            .addRowModelListener( new TargetRowModelListener() );

      m_scrTargetColumns = new JScrollPane( m_tblTargetColumns );
      m_scrTargetColumns.setBorder( BorderFactory.createEmptyBorder() );
      // Keeps the table visible at a minimum of 50x100 when the tab is shrunk.
      m_scrTargetColumns.setMinimumSize( new Dimension( 50, 100 ) );
      m_scrTargetColumns.setPreferredSize( new Dimension( 150, 200 ) );
   }

   private void createTargetColumnsTablePopupMenu()
   {
      m_mnuTargetTablePopup = new JPopupMenu();

      // The propagation submenu is built only when the configuration returns 0 here.
      if( m_configuration.getPropagationActionsVisible() == 0)
      {
      JMenu mnuToTargets = WsUIUtilities.createMenu( m_actToTargets );
      mnuToTargets.add( WsUIUtilities.createMenuItem( m_actToTargetsFromSources ) );
      mnuToTargets.add( WsUIUtilities.createMenuItem( m_actToTargetsFromBeginning ) );
      mnuToTargets.add( WsUIUtilities.createMenuItem( m_actToTargetsFromEnd ) );

      JMenu mnuFromTargets = WsUIUtilities.createMenu( m_actFromTargets );
      mnuFromTargets.add( WsUIUtilities.createMenuItem( m_actFromTargetsToSources ) );
      mnuFromTargets.add( WsUIUtilities.createMenuItem( m_actFromTargetsToBeginning ) );
      mnuFromTargets.add( WsUIUtilities.createMenuItem( m_actFromTargetsToEnd ) );

      JMenu mnuTargetColumns = WsUIUtilities.createMenu( m_actSelectedTargetColumns );
      mnuTargetColumns.add( WsUIUtilities.createMenuItem( m_actSelectedTargetColumnsToSources ) );
      mnuTargetColumns.add( WsUIUtilities.createMenuItem( m_actSelectedTargetColumnsToBeginning ) );
      mnuTargetColumns.add( WsUIUtilities.createMenuItem( m_actSelectedTargetColumnsToEnd ) );

      JMenu mnuUpdateTargetColumns = WsUIUtilities.createMenu( m_actUpdateSelectedTargetColumns );
      mnuUpdateTargetColumns.add( WsUIUtilities.createMenuItem( m_actUpdateSelectedTargetColumnsToSources ) );
      mnuUpdateTargetColumns.add( WsUIUtilities.createMenuItem( m_actUpdateSelectedTargetColumnsToBeginning ) );
      mnuUpdateTargetColumns.add( WsUIUtilities.createMenuItem( m_actUpdateSelectedTargetColumnsToEnd ) );

      JMenu mnuPropagate = WsUIUtilities.createMenu( m_actPropagate );
      mnuPropagate.add( mnuToTargets );
      mnuPropagate.add( mnuFromTargets );
      mnuPropagate.addSeparator();
      mnuPropagate.add( mnuTargetColumns );
      mnuPropagate.add( mnuUpdateTargetColumns );

      m_mnuTargetTablePopup.add( mnuPropagate );

      }


      JMenu mnuExpressions = WsUIUtilities.createMenu( m_actExpression );
      addActionToMenu( 0, m_actChooseColumns, mnuExpressions);
      addActionToMenu( 1, m_actCase, mnuExpressions );
      addActionToMenu( 2, m_actSubquery, mnuExpressions );
      addActionToMenu( 3, m_actAdvanced, mnuExpressions );

      // Built every time, but added to the popup only when expression actions are visible.
      JMenu mnuFixWarning = WsUIUtilities.createMenu( m_actFixWarningMenu );
      mnuFixWarning.add( WsUIUtilities.createMenuItem( m_actFixSourceColumn ) );
      mnuFixWarning.add( WsUIUtilities.createMenuItem( m_actFixTargetColumn ) );
      mnuFixWarning.add( WsUIUtilities.createMenuItem( m_actFixExpressionMappings ) );

      m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actMapAll ) );
      m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actMapSelected ) );

      m_mnuTargetTablePopup.addSeparator();

      // Column-editing actions appear only when target tables are editable.
      if( m_configuration.isTargetTablesEditable() )
      {
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actNewColumn ) );
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actImportColumns ) );
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actMoveUp ) );
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actMoveDown ) );

         m_mnuTargetTablePopup.addSeparator();
      }
      if( m_configuration.isExpressionActionsVisible() )
      {
         m_mnuTargetTablePopup.add( mnuExpressions );
         m_mnuTargetTablePopup.add( mnuFixWarning );

         m_mnuTargetTablePopup.addSeparator();
      }

      m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actSelectAllTargetColumns ) );

      // Delete and the save-order action are added last and only for editable targets. The delete
      // key is bound to the same delete action in every configuration.
      if( m_configuration.isTargetTablesEditable() )
      {
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actDeleteTargetColumns ) );
         m_mnuTargetTablePopup.addSeparator();
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actSaveCurrentTargetColumnOrder ) );
      }
   }

   private void createTargetColumnsViewportPopupMenu()
   {
      m_mnuTargetViewportPopup = new JPopupMenu();

      // Without editable targets, this menu holds only "select all".
      if( m_configuration.isTargetTablesEditable() )
      {
   	   m_mnuTargetViewportPopup.add( WsUIUtilities.createMenuItem( m_actNewColumn ) );
   	   m_mnuTargetViewportPopup.add( WsUIUtilities.createMenuItem( m_actImportColumns ) );

   	   m_mnuTargetViewportPopup.addSeparator();
      }

      // select all is always available.
      m_mnuTargetViewportPopup.add( WsUIUtilities.createMenuItem( m_actSelectAllTargetColumns ) );

	   if( m_configuration.isTargetTablesEditable() )
      {
	      m_mnuTargetViewportPopup.addSeparator();
         m_mnuTargetViewportPopup.add( WsUIUtilities.createMenuItem( m_actSaveCurrentTargetColumnOrder ) );
      }
   }


   private void createTargetPanelLabel()
   {
      m_pnlTargetLabel = WsUIUtilities.createToolBar();
      m_pnlTargetLabel.setLayout( new GridBagLayout() );

      m_btnExpandTargetPanel = WsUIUtilities.createFlatToolButton( m_actExpandTargetPanel );
      m_btnCollapseTargetPanel = WsUIUtilities.createFlatToolButton( m_actCollapseTargetPanel );

      // The collapse button starts hidden so that the expand button alone shows in their shared
      // cell.
      m_btnCollapseTargetPanel.setVisible( false );

      // Multiple-table mode uses a combo box with an "all tables" choice. Otherwise a plain label
      // names the single table.
      if( m_configuration.isMultipleTargetTablesEnabled() )
      {
         m_cmbTargetTables = new WAComboBox();
         m_cmbTargetTables.addItemListener( new TargetTableSelectionListener() );
         m_lblTargetTables = WsUIUtilities.createLabelForComponent(
               m_cmbTargetTables, m_configuration.getTargetTableLabel() );

         m_pnlTargetLabel.add( m_lblTargetTables, new GridBagConstraints(0,0,1,1,0.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,3,0,3),0,0) );
         // Only the combo box takes extra horizontal space, so the expand and collapse buttons
         // stay at its right edge.
         m_pnlTargetLabel.add( m_cmbTargetTables, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,3),0,0) );
         m_pnlTargetLabel.add( m_btnExpandTargetPanel, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0) );
         m_pnlTargetLabel.add( m_btnCollapseTargetPanel, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0) );
      }
      else
      {
         m_lblTargetTable = new JLabel();

         // In single-table mode the caption labels the columns table, because no combo box exists.
         m_lblTargetTables = WsUIUtilities.createLabelForComponent(
               m_tblTargetColumns, m_configuration.getTargetTableLabel());
         m_pnlTargetLabel.add( m_lblTargetTables, new GridBagConstraints(0,0,1,1,0.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,3,3),0,0) );
         m_pnlTargetLabel.add( m_lblTargetTable, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,0,3,3),0,0) );

         m_pnlTargetLabel.add( m_btnExpandTargetPanel, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0) );
         m_pnlTargetLabel.add( m_btnCollapseTargetPanel, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0) );
      }

   }

   /**
    * Must branch on the same flag as createTargetPanelLabel, because only the component created
    * there is non-null.
    */
   private void refreshTargetPanelLabel()
   {
      if( m_configuration.isMultipleTargetTablesEnabled() )
      {
         // The previous selection is read before the items are cleared, so it can be selected
         // again by identity.
         ITable tblSelected = getSelectedTargetTable();
         m_cmbTargetTables.removeAllItems();
         m_cmbTargetTables.addItem( bundle.getString( "MappingsTab.ComboBoxItem.AllTables.txt" ) );
         m_cmbTargetTables.addItem( WAComboBox.SEPARATOR );
         for( int iTable=0; iTable < m_aTargetTables.length; ++iTable )
         {
            m_cmbTargetTables.addItem( TableUIUtilities.getViewName( m_aTargetTables[ iTable ] ) );
            // The +2 skips the "all tables" item and the separator.
            if( m_aTargetTables[ iTable ] == tblSelected )
               m_cmbTargetTables.setSelectedIndex( iTable + 2 );
         }

         // With exactly one target table, that table is always selected, even if "all tables" was
         // chosen before.
         if( m_aTargetTables.length == 1 )
            m_cmbTargetTables.setSelectedIndex( 2 );
      }
      else
      {
         // With no target tables, the label is blank and no table is selected.
         m_lblTargetTable.setText( m_aTargetTables.length > 0 ?
               TableUIUtilities.getViewName( m_aTargetTables[0] ) : "" );

         setSelectedTargetTable( m_aTargetTables.length > 0 ? m_aTargetTables[0] : null );
      }
   }


   private void createTargetPanel()
   {
      m_pnlTarget = new JPanel( new BorderLayout() );
      // The caption row sits above the scrolling columns table.
      m_pnlTarget.setBorder( m_brdrPanel );
      m_pnlTarget.add( m_pnlTargetLabel, BorderLayout.NORTH );
      m_pnlTarget.add( m_scrTargetColumns, BorderLayout.CENTER );
   }

   private void setTargetColumnsTableEditable( boolean bEditable )
   {
      // For non-editable targets this does nothing, so the read-only cells set up in
      // createTargetColumnsTableModel cannot be re-enabled here.
      if( ! m_configuration.isTargetTablesEditable() )
         return;

      // columns 0, 1 and 4 keep their editable state; all others follow bEditable.
      for( int iColumn=0; iColumn < m_mdlTargetColumns.getColumnCount(); ++iColumn )
      {
         if( iColumn == 0
               || iColumn == 1
               || iColumn == 4 )
            continue;
         m_mdlTargetColumns.getColumn( iColumn ).setEditable( bEditable );
      }
   }

   /**
    * m_mdlSourceColumns and m_mdlTargetColumns must both exist before this runs. The mappings
    * model uses the same filter as the target columns model.
    */
   private void createMappingsModel()
   {
      m_mdlMappings = new MappingsModel( m_container, m_mdlSourceColumns, m_mdlTargetColumns );
      m_mdlMappings.setMappingsFilter( m_configuration.getMappingsFilter() );
   }
}
