package com.ralnoro.wadmin.transforms.sql.impl;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.wadmin.visuals.common.MappingsModel;
import com.ralnoro.wadmin.visuals.common.SourceColumnsTableModel;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsColumnMetadataUtil;
import com.ralnoro.workspace.WsObjectSelectionEvent;
import com.ralnoro.workspace.WsObjectSelectionListener;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.WsUndoManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.undo.UndoManager;

/**
 * Property tab showing source columns, target columns and the mappings
 * between them.
 */
public class MappingsTab
    extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(com.ralnoro.wadmin.visuals.common.MappingsTab.class);

    private IMappingsContainer m_container;
    private DesignTimeJobModel m_mdlJob;
    private SourceColumnsTableModel m_mdlSourceColumns;
    private TargetColumnsTableModel m_mdlTargetColumns;
    private MappingsModel m_mdlMappings;
    private ITable[] m_aSourceTables;
    private boolean[] m_aSourceTableEditables;
    private ITable[] m_aTargetTables;
    private boolean[] m_aTargetTableEditables;
    private MappingsTab.Configuration m_configuration;
    private JPanel m_pnlSetOperatorSpecifics;
    private JToolBar m_barTools;
    private JSplitPane m_spltInner;
    private JSplitPane m_spltOuter;
    private JScrollPane m_columnsTab;
    private WsTable m_tblSourceColumns;
    private JButton m_btnExpandSourcePanel;
    private JButton m_btnCollapseSourcePanel;
    private JToolBar m_pnlSourceLabel;
    private JPanel m_pnlSource;
    private WsTable m_tblTargetColumns;
    private JButton m_btnExpandTargetPanel;
    private JButton m_btnCollapseTargetPanel;
    private JToolBar m_pnlTargetLabel;
    private JPanel m_pnlTarget;
    private TableMappingsPanel m_pnlMappings;
    private JPanel m_pnlCenterLabel;
    private JPanel m_pnlCenter;
    private JPopupMenu m_mnuMappingsPopup;
    private WsAbstractAction m_actMapAll;
    private WsAbstractAction m_actUndo;
    private WsAbstractAction m_actRedo;
    private WsAbstractAction m_actDeleteMappings;
    private WsAbstractAction m_actSelectAllMappings;
    private ChangeListener m_lsnrUndo;
    private Border m_brdrPanel;
    private ITable m_tblSelectedSource;
    private boolean m_bSelectedSourceTableEditable;
    private ITable m_tblSelectedTarget;
    private boolean m_bSelectedTargetTableEditable;
    private boolean m_bSourcePanelExpanded;
    private boolean m_bTargetPanelExpanded;
    private boolean m_bSplitLocationSet;
    private int m_cxInnerOriginal;
    private int m_cxOuterOriginal;
    private int m_cxDividerSize;

    private void createMappingsPanel()
    {
        m_pnlMappings = new TableMappingsPanel(m_tblSourceColumns, m_tblTargetColumns, m_container);
        m_pnlMappings.setMappingsModel(m_mdlMappings);
        // Preferred 50 and minimum 20 match the default and smallest mappings widths used in
        // doLayout.
        m_pnlMappings.setPreferredSize(new Dimension(50, 200));
        m_pnlMappings.setMinimumSize(new Dimension(20, 100));
        m_pnlMappings.setAutoSelectEnabled(true);
        m_pnlMappings.getSelectionModel().addObjectSelectionListener(new MappingsTab.MappingsSelectionListener());
        m_pnlMappings.setPopupMenuRequestListener(new MappingsTab.MappingsPopupListener());
    }

    private void createMappingsPopupMenu()
    {
        m_mnuMappingsPopup = new JPopupMenu();
        m_mnuMappingsPopup.add(WsUIUtilities.createMenuItem(m_actMapAll));
        m_mnuMappingsPopup.add(WsUIUtilities.createMenuItem(m_actSelectAllMappings));
        m_mnuMappingsPopup.add(WsUIUtilities.createMenuItem(m_actDeleteMappings));
    }

    private void createCenterPanelLabel()
    {
        m_pnlCenterLabel = new JPanel();
    }

    private void createCenterPanel()
    {
        m_pnlCenter = new JPanel(new BorderLayout());
        m_pnlCenter.setBorder(m_brdrPanel);
        m_pnlCenter.add(m_pnlCenterLabel, "North");
        m_pnlCenter.add(m_pnlMappings, "Center");
    }

    private void createPanelBorder()
    {
        m_brdrPanel = BorderFactory.createBevelBorder(1, SystemColor.controlHighlight, SystemColor.controlShadow);
    }

    private JSplitPane createSplitPane(JComponent cmpLeft, JComponent cmpRight)
    {
        // 1 is a horizontal split. Resize weight 0 gives all extra width to the right component.
        JSplitPane splt = new JSplitPane(1, cmpLeft, cmpRight);
        splt.setContinuousLayout(true);
        splt.setResizeWeight(0.0);
        splt.setBorder((Border)null);
        splt.setDividerSize(splt.getDividerSize() / 2);
        ((BasicSplitPaneUI)splt.getUI()).getDivider().setBorder((Border)null);
        return splt;
    }

    private void layoutComponents()
    {
        // All three column headers get the same height so the source, mappings and target labels
        // line up. The 50/150 label widths match the default table widths in doLayout.
        int height = Math.max(this.m_pnlSourceLabel.getPreferredSize().height, this.m_pnlTargetLabel.getPreferredSize().height);
        this.m_pnlSourceLabel.setMinimumSize(new Dimension(50, height));
        this.m_pnlSourceLabel.setPreferredSize(new Dimension(150, height));
        this.m_pnlCenterLabel.setMinimumSize(new Dimension(20, height));
        this.m_pnlCenterLabel.setPreferredSize(new Dimension(50, height));
        this.m_pnlTargetLabel.setMinimumSize(new Dimension(50, height));
        this.m_pnlTargetLabel.setPreferredSize(new Dimension(150, height));
        // Children are cleared first so this can run again without adding duplicates.
        this.removeAll();
        if(this.m_pnlSetOperatorSpecifics != null) {
            // A set-operator panel exists only for select-results containers, which this cast
            // relies on.
            IQuery query = ((ISelectResultsContainer)this.m_container).getParentQuery();
            boolean isAllField = query.useImplicit();
            if(!isAllField) {
                this.setLayout(new GridBagLayout());
                this.add(this.m_pnlSetOperatorSpecifics, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 0, 0, 0), 0, 0));
                this.add(this.m_barTools, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
                // Only the split pane row takes extra space, so the toolbar and specifics panel
                // keep their preferred heights.
                this.add(this.m_spltOuter, new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
                this.add(new JPanel(), new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
            } else {
                this.setLayout(new BorderLayout());
                this.add(this.m_pnlSetOperatorSpecifics, "North");
                // When the query uses implicit columns, the columns tab replaces the mapping view.
                // It is built once and reused on later layouts.
                if(this.m_columnsTab == null) {
                    this.createColumnsTab(query, false);
                }

                this.add(this.m_columnsTab, "Center");
            }
        } else {
            this.setLayout(new BorderLayout());
            this.add(this.m_barTools, "North");
            this.add(this.m_spltOuter, "Center");
        }

    }

    public void doLayout()
    {
        if(!this.m_bSplitLocationSet) {
            Insets insTab = this.getInsets();
            Insets insSource = this.m_pnlSource.getInsets();
            Insets insCenter = this.m_pnlCenter.getInsets();
            Insets insTarget = this.m_pnlTarget.getInsets();
            // Usable width for the two tables and the mappings strip: tab width minus every inset
            // and both divider sizes. The tier widths below always add back up to this value.
            int cxAvailable = this.getWidth() - insTab.left - insSource.left - insSource.right - this.m_spltInner.getDividerSize() - insCenter.left - insCenter.right - this.m_spltOuter.getDividerSize() - insTarget.left - insTarget.right - insTab.right;
            // default widths shrink when space is short; saved divider locations override them
            int cxTable;
            int cxMappings;
            // Tiers: under 120 both tables (50) and mappings (20) give up a third of the shortfall
            // each; under 320 only the tables shrink from 150; under 350 only the mappings shrink
            // from 50; above 350 the tables share the extra. For example, 400 gives 175, 50, 175
            // and 220 gives 100, 20, 100.
            if(cxAvailable < 120) {
                int cxDeficit = (120 - cxAvailable) / 3;
                cxTable = 50 - cxDeficit;
                cxMappings = 20 - cxDeficit;
            } else if(cxAvailable < 320) {
                int cxDeficit = (320 - cxAvailable) / 2;
                cxTable = 150 - cxDeficit;
                cxMappings = 20;
            } else if(cxAvailable < 350) {
                int cxDeficit = 350 - cxAvailable;
                cxTable = 150;
                cxMappings = 50 - cxDeficit;
            } else {
                int cxExtra = (cxAvailable - 350) / 2;
                cxTable = 150 + cxExtra;
                cxMappings = 50;
            }

            // Inner divider sits after the source table and its insets. The outer divider adds the
            // inner divider, the mappings width and the center insets, so it always lies to the
            // right of the inner one.
            int xInner = cxTable + insSource.left + insSource.right;
            int xOuter = xInner + this.m_spltInner.getDividerSize() + cxMappings + insCenter.left + insCenter.right;
            WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
            this.m_spltOuter.setDividerLocation(appDefaults.getPropertyInt(this.m_configuration.getSettingsKeyPrefix() + ".OuterLocation.x", xOuter));
            this.m_spltInner.setDividerLocation(appDefaults.getPropertyInt(this.m_configuration.getSettingsKeyPrefix() + ".InnerLocation.x", xInner));
            // Positions are set only on the first layout, so later resizes keep whatever the
            // dividers show.
            this.m_bSplitLocationSet = true;
        }

        super.doLayout();
    }

    private void setSelectedSourceTable(ITable tbl)
    {
        // With no single table selected, editability comes from allTrue over every table's flag.
        if(tbl == null) {
            this.m_bSelectedSourceTableEditable = this.allTrue(this.m_aSourceTableEditables);
            this.setSourceColumnsTableEditable(this.m_bSelectedSourceTableEditable);
        }

        // A null selection (all tables) reloads every time, even when already null. A specific
        // table reloads only when it changes.
        if(this.m_tblSelectedSource != tbl || tbl == null) {
            // Discards a pending cell edit so it is not written into the newly selected table's
            // rows.
            this.m_tblSourceColumns.cancelCellEditing();
            this.m_tblSelectedSource = tbl;
            this.m_mdlSourceColumns.setSelectedTable(tbl);
            if(tbl != null) {
                int iSourceTable = this.indexOfSourceTable(tbl);
                // Before moveDataToView has filled the editables, a chosen source table is
                // read-only.
                if(this.m_aSourceTableEditables == null) {
                    this.m_bSelectedSourceTableEditable = false;
                } else {
                    this.m_bSelectedSourceTableEditable = this.m_aSourceTableEditables[iSourceTable];
                }

                this.setSourceColumnsTableEditable(this.m_bSelectedSourceTableEditable);
            }

            // The mappings depend on which source columns are shown, so they are reloaded after
            // the switch.
            this.m_mdlMappings.moveDataToModel();
        }
    }

    private ITable getSelectedSourceTable()
    {
        return this.m_tblSelectedSource;
    }

    private void setSelectedTargetTable(ITable tbl)
    {
        if(tbl == null) {
            this.m_bSelectedTargetTableEditable = this.allTrue(this.m_aTargetTableEditables);
            this.setTargetColumnsTableEditable(this.m_bSelectedTargetTableEditable);
        }

        if(this.m_tblSelectedTarget != tbl) {
            this.m_tblTargetColumns.cancelCellEditing();
            this.m_tblSelectedTarget = tbl;
            this.m_mdlTargetColumns.setSelectedTable(tbl);
            if(tbl != null) {
                int iTargetTable = this.indexOfTargetTable(tbl);
                // Unlike the source side, this has no null check. moveDataToView must have filled
                // m_aTargetTableEditables before a target table is selected.
                this.m_bSelectedTargetTableEditable = this.m_aTargetTableEditables[iTargetTable];
                this.setTargetColumnsTableEditable(this.m_bSelectedTargetTableEditable);
            }

            this.m_mdlMappings.moveDataToModel();
        }
    }

    private ITable getSelectedTargetTable()
    {
        return this.m_tblSelectedTarget;
    }

    private void setSourcePanelExpanded(boolean bExpanded)
    {
        if(this.m_bSourcePanelExpanded != bExpanded) {
            this.m_bSourcePanelExpanded = bExpanded;
            this.m_btnExpandSourcePanel.setVisible(!bExpanded);
            // Expanding the source hides the target's expand button. Both modes save into the same
            // m_cxInnerOriginal/m_cxOuterOriginal fields, so a second expand would overwrite the
            // positions to restore.
            this.m_btnExpandTargetPanel.setVisible(!bExpanded);
            this.m_btnCollapseSourcePanel.setVisible(bExpanded);
            if(bExpanded) {
                // Divider positions are saved before expanding so that collapsing returns exactly
                // to them.
                this.m_cxInnerOriginal = this.m_spltInner.getDividerLocation();
                this.m_cxOuterOriginal = this.m_spltOuter.getDividerLocation();
                this.m_spltOuter.setDividerLocation(1.0D);
                // setDividerLocation(double) works from the split pane's current size. The outer
                // pane is validated first so the inner pane has its new full width before its
                // proportional location is applied. The target side needs no validate because 0.0
                // is 0 at any size.
                this.m_spltOuter.validate();
                this.m_spltInner.setDividerLocation(1.0D);
                // One saved divider size restores both panes, which relies on both having the same
                // size from createSplitPane.
                this.m_cxDividerSize = this.m_spltInner.getDividerSize();
                this.m_spltInner.setDividerSize(0);
                this.m_spltOuter.setDividerSize(0);
            } else {
                this.m_spltOuter.setDividerLocation(this.m_cxOuterOriginal);
                this.m_spltInner.setDividerLocation(this.m_cxInnerOriginal);
                this.m_spltOuter.setDividerSize(this.m_cxDividerSize);
                this.m_spltInner.setDividerSize(this.m_cxDividerSize);
            }

        }
    }

    private boolean isSourcePanelExpanded()
    {
        return this.m_bSourcePanelExpanded;
    }

    private void setTargetPanelExpanded(boolean bExpanded)
    {
        if(this.m_bTargetPanelExpanded != bExpanded) {
            this.m_bTargetPanelExpanded = bExpanded;
            this.m_btnExpandTargetPanel.setVisible(!bExpanded);
            this.m_btnCollapseTargetPanel.setVisible(bExpanded);
            if(bExpanded) {
                this.m_cxInnerOriginal = this.m_spltInner.getDividerLocation();
                this.m_cxOuterOriginal = this.m_spltOuter.getDividerLocation();
                this.m_spltOuter.setDividerLocation(0.0D);
                this.m_spltInner.setDividerLocation(0.0D);
                this.m_cxDividerSize = this.m_spltInner.getDividerSize();
                this.m_spltInner.setDividerSize(0);
                this.m_spltOuter.setDividerSize(0);
            } else {
                this.m_spltOuter.setDividerLocation(this.m_cxOuterOriginal);
                this.m_spltInner.setDividerLocation(this.m_cxInnerOriginal);
                this.m_spltOuter.setDividerSize(this.m_cxDividerSize);
                this.m_spltInner.setDividerSize(this.m_cxDividerSize);
            }

        }
    }

    private boolean isTargetPanelExpanded()
    {
        return this.m_bTargetPanelExpanded;
    }

    private void initializeUndo()
    {
        // The guard keeps repeated moveDataToView calls from registering more than one listener.
        // The initial enable states are set here because the listener only reports later changes.
        if(this.m_lsnrUndo == null) {
            WsUndoManager mgrUndo = (WsUndoManager)(Object)this.m_container.getModel().getUndoManager();
            this.m_lsnrUndo = new MappingsTab.UndoManagerListener();
            mgrUndo.addChangeListener(this.m_lsnrUndo);
            this.m_actUndo.setEnabled(mgrUndo.canUndo());
            this.m_actRedo.setEnabled(mgrUndo.canRedo());
        }
    }

    /**
     * Column models are reloaded before the editables and labels that read them. Undo is hooked
     * last.
     */
    public void moveDataToView()
    {
        this.m_mdlSourceColumns.moveDataToModel();
        this.m_mdlTargetColumns.moveDataToModel();
        this.m_mdlMappings.moveDataToModel();
        // Editables are recomputed on every refresh because job and object editability can change
        // between calls.
        this.m_aSourceTableEditables = this.getTableEditables(this.m_aSourceTables);
        this.m_aTargetTableEditables = this.getTableEditables(this.m_aTargetTables);
        this.refreshSourcePanelLabel();
        this.refreshTargetPanelLabel();
        this.refreshSQLSetOperatorsSpecifics();
        this.updateActions();
        this.initializeUndo();
    }

    /**
     * Work tables follow the job's editability, fixed-width external tables are never editable,
     * and everything else asks the workspace. An empty array gives an empty result.
     */
    private boolean[] getTableEditables(ITable[] aTables)
    {
        boolean[] aEditables = new boolean[aTables.length];

        for(int iTable = 0; iTable < aTables.length; ++iTable) {
            if(aTables[iTable] instanceof IWorkTable) {
                aEditables[iTable] = this.m_mdlJob.isEditable();
            } else if(aTables[iTable] instanceof IExternalTable && ((IExternalTable)aTables[iTable]).isFixedWidth()) {
                aEditables[iTable] = false;
            } else {
                aEditables[iTable] = Workspace.isObjectEditable(aTables[iTable]);
            }
        }

        return aEditables;
    }

    /**
     * A pending edit must be committed first; if that fails, no column checks run. Source is
     * checked before target, and checking stops at the first failure.
     */
    public boolean validateData()
    {
        return !this.stopCellEditing()?false:this.validateSourceColumns() && this.validateTargetColumns();
    }

    private boolean validateSourceColumns()
    {
        // Model columns 6 and 7 hold informat and format. A view index of -1 means the column is
        // hidden, so the error is shown without focusing a cell.
        int iViewInformatColumn = this.m_tblSourceColumns.convertColumnIndexToView(6);
        int iViewFormatColumn = this.m_tblSourceColumns.convertColumnIndexToView(7);

        for(int iRow = 0; iRow < this.m_tblSourceColumns.getRowCount(); ++iRow) {
            // Rows are walked in view order so the selected cell is the first invalid row as
            // displayed. Values are read from the model row.
            int iModelRow = this.m_tblSourceColumns.convertRowIndexToModel(iRow);
            // Column type 0 is validated as character, anything else as numeric.
            String sType = this.m_mdlSourceColumns.getSourceColumn(iModelRow).getType() == 0?WsColumnMetadataUtil.getDataCharacterType():WsColumnMetadataUtil.getDataNumericType();
            String sInformat = (String)this.m_mdlSourceColumns.getValueAt(iModelRow, 6);
            // NONE means no informat and skips validation.
            if(!sInformat.equals(WsColumnMetadataUtil.NONE) && !WsColumnMetadataUtil.isInformatNameValid(sInformat, sType)) {
                String sMessage = bundle.getString("MappingsTab.Error.InvalidInformat.txt");
                MessageUtil.displayMessage(sMessage, 0);
                if(iViewInformatColumn != -1) {
                    this.m_tblSourceColumns.selectCell(iRow, iViewInformatColumn);
                    this.m_tblSourceColumns.editCellAt(iRow, iViewInformatColumn);
                }

                return false;
            }

            String sFormat = (String)this.m_mdlSourceColumns.getValueAt(iModelRow, 7);
            if(!sFormat.equals(WsColumnMetadataUtil.NONE) && !WsColumnMetadataUtil.isFormatNameValid(sFormat, sType)) {
                String sMessage = bundle.getString("MappingsTab.Error.InvalidFormat.txt");
                MessageUtil.displayMessage(sMessage, 0);
                if(iViewFormatColumn != -1) {
                    this.m_tblSourceColumns.selectCell(iRow, iViewFormatColumn);
                    this.m_tblSourceColumns.editCellAt(iRow, iViewFormatColumn);
                }

                return false;
            }
        }

        return true;
    }

    private class UndoManagerListener
        implements ChangeListener
    {
        public void stateChanged(ChangeEvent ev)
        {
            // The undo manager is fetched on each event rather than cached.
            UndoManager mgrUndo = MappingsTab.this.m_container.getModel().getUndoManager();
            MappingsTab.this.m_actUndo.setEnabled(mgrUndo.canUndo());
            MappingsTab.this.m_actRedo.setEnabled(mgrUndo.canRedo());
        }
    }

    private class MappingsPopupListener
        implements WsPopupMenuRequestListener
    {
        public void popupMenuRequested(MouseEvent ev)
        {
            MappingsTab.this.m_mnuMappingsPopup.show(MappingsTab.this.m_pnlMappings, ev.getX(), ev.getY());
        }
    }

    private class MappingsSelectionListener
        implements WsObjectSelectionListener
    {
        public void objectChangedSelection(WsObjectSelectionEvent ev)
        {
            // A selection change can enable or disable actions such as delete mappings.
            MappingsTab.this.updateActions();
        }
    }
}
