/*
 * Provides a Swing property tab that edits the sort columns of a SQL GROUP BY or ORDER BY clause
 * held in an ISorting object. The constructor picks the mode: an IOrderBy gets a visible
 * ascending/descending column, and anything else is handled as a group-by, which hides that column
 * and offers an auto-discover action. User actions change the ISorting model inside compound
 * undoable blocks. SortExpressionModelChangeListener then reacts to the model's events by adding,
 * removing or refreshing table rows. The table model reads most cell values straight from
 * m_sorting's live list, while its own row list, m_lData, records which ISortColumn each row
 * holds. The listeners attached in initialize stay registered until saveSettingsAndCleanUp is
 * called.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.job.transforms.common.ISQLSortingColumn;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.common.ISorting;
import com.ralnoro.etl.models.job.transforms.sql.IAliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.impl.AliasTable;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.transforms.sql.editor.ColumnSelectorDialog;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAUndoManager;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsDefaultCellEditor;
import com.ralnoro.workspace.WsDefaultTableCellRenderer;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsDropMenuTableCellEditor;
import com.ralnoro.workspace.WsEnumeratedTableColumn;
import com.ralnoro.workspace.WsObjectTableColumn;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsTableRowModelEvent;
import com.ralnoro.workspace.WsTableRowModelListener;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.WsUniqueNameTableColumn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * Each table row has five values in the order given by the column index constants. Only the first
 * two can be shown; name, description and the ISortColumn object itself stay in hidden columns so
 * rows can be matched back to model objects.
 */
public class SortingPanel extends WAPropertyTab {
    // size of the table scroll pane
    private static final int SCROLL_PANE_WIDTH = 640;

    /**
     * Preferred pixel size handed to the table's scroll pane in initialize; the vertical scroll
     * bar is always shown, the horizontal one only when needed.
     */
    private static final int SCROLL_PANE_HEIGHT = 150;

    // table column indexes
    private static final int SortColumnColumn = 0;
    /**
     * Direction column; it is hidden in group-by mode, so only ORDER BY rows show ascending or
     * descending.
     */
    private static final int SortOrderColumn = 1;

    /**
     * The indexes from here to SortColumnObjectColumn must match the order used by
     * expressionAsList and moveDataToModel, because rows are read back by these positions.
     */
    private static final int NameColumn = 2;

    private static final int DescriptionColumn = 3;

    /**
     * Holds the ISortColumn object of each row; getSortColumnIndex and deleteSortColumn find rows
     * by comparing references against this slot.
     */
    private static final int SortColumnObjectColumn = 4;

    /**
     * Sizes the table model's column array; getColumnCount returns that array length, so this
     * count and the five index constants must change together.
     */
    private static final int TOTAL_COLUMNS = 5;

    /** number of columns hidden */
    private static final int HIDDEN_COLUMNS = 3;

    // Resource bundle used for access to Strings delivered with this class.
    private static WAdminResource bundle = WAdminResource.getBundle(SortingPanel.class);

    // table used for sortColumn entries
    private WsTable m_sortColumnTable;

    // table model for sortColumn entries
    private SortColumnTableModel m_sortColmnTableModel;

    /**
     * Registered on m_sorting's model in initialize and removed in saveSettingsAndCleanUp, which
     * is why the same instance is kept in a field.
     */
    private IModelListener m_sortModelChangeListener;

    /**
     * One instance listens to both the row model's selection and the table's own selection, so its
     * event counter counts events from both sources.
     */
    private TableSelectionListener m_sortTableSelectionListener;

    private List m_lSQLNavigateListeners;

    /**
     * Snapshot of m_sorting's sort column list that moveDataToModel turns into rows;
     * moveDataToView fetches it again, and SelectExpressionsUndoable.die sets it to null, after
     * which a reload builds no rows until the list is fetched again.
     */
    private List m_sortcolumns; // a list of ISortColumns.

    /**
     * The clause being edited; many methods cast it to IClause to reach its parent query, so it
     * must also implement IClause.
     */
    protected ISorting m_sorting;

    // Actions used in the component
    private WsAbstractAction m_newAction;

    /**
     * Each table action has a toolbar instance and a popup instance; the popup one is built
     * through the boolean constructor and differs only in the number passed to the base class.
     */
    private WsAbstractAction m_deleteAction;

    private WsAbstractAction m_deletePopupAction;

    private WsAbstractAction m_moveUpAction;

    private WsAbstractAction m_moveUpPopupAction;

    private WsAbstractAction m_moveDownAction;

    private WsAbstractAction m_moveDownPopupAction;

    /**
     * Added to the toolbar and popup menu only in group-by mode.
     */
    private WsAbstractAction m_discoverAction;

    /**
     * This action and m_targetAction form the drop menu of the sort column cell editor, so they
     * must exist before createFieldOperandMenu runs.
     */
    private WsAbstractAction m_chooseColumnsAction;

    private WsAbstractAction m_targetAction;

    private WsAbstractAction m_advancedAction;

    /** true if delete operation in progress */
    private boolean m_bDeleteInProgress;

    /**
     * the prefix under which the table state is saved
     */
    private String m_settingsPrefix;

    /**
     * Starts as true, meaning group-by; the constructor sets it to false when m_sorting is an
     * IOrderBy. It controls the hidden direction column, tooltip, title label, auto-discover
     * action, target tables offered by the column chooser and which clause type is removed when
     * the last column disappears.
     */
    private boolean isGroupByorOrderBy = true;// default is groupby,or false is
                                              // orderby

    /** The table row model listener. Saved so we can remove it in cleanup. */
    private RowModelListener m_expressionTableRowModelListener;

    /**
     * Built in initialize; setFocusListener walks its child components, so it has no effect before
     * initialize has run.
     */
    private JToolBar m_toolbar;

    /**
     * Creates a new instance of SortPanel.
     */
    public SortingPanel(ISorting sortColumnSelector) {
        super();

        // The mode flag has to be set before initialize, because initialize reads it to decide
        // which columns, buttons and labels to create.
        m_sorting = sortColumnSelector;
        if (m_sorting instanceof IOrderBy) {
            isGroupByorOrderBy = false;
        }

        // The panel never references the store, so cache some values locally.
        m_sortcolumns = sortColumnSelector.getSortColumnList();
        // Starts false; deleteExpressions sets it only for the span of its removals.
        m_bDeleteInProgress = false;

        // Set the help attributes for this tab
        setHelpProduct("wdb");
        setHelpTopic("sort_expression");

        // initialize builds the widgets, registers the listeners and does a first load of rows.
        initialize();

        // Metadata and remote failures while loading are reported to the user and not thrown, so
        // the panel is always constructed, perhaps with no rows.
        try {
            moveDataToView();
        } catch (MdException ex) {
            MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
        } catch (RemoteException oExc) {
            Workspace.handleRemoteException(oExc);
        }
    }

    /**
     * Quoting and pass-through settings come from the parent query's transform model; both methods
     * need a non-null parent query.
     */
    protected boolean isQuotingNeeded() {
        return (((IClause) m_sorting).getParentQuery().getTransformModel()).isQuotingNeeded();
    }

    protected boolean isPassThru() {
        return (((IClause) m_sorting).getParentQuery().getTransformModel()).isPassThru();
    }

    /**
     * A subquery's sort columns refer to its alias table; any other query uses its target table.
     * This table feeds the order-by column chooser and the target position dialog.
     */
    protected ITable getTargetTable() {
        if (((IClause) m_sorting).getParentQuery() instanceof ISubquery) {
            return ((ISubquery) ((IClause) m_sorting).getParentQuery()).getAliasTable();
        } else {
            return ((IClause) m_sorting).getParentQuery().getTargetTable();
        }
    }

    /**
     * The build order matters here: the table model and table must exist before any actions, the
     * two menu actions before the drop-menu editor, and the move, new and delete actions before
     * moveDataToView, because its call to updateActions enables them.
     */
    protected void initialize() {
        // This method builds a column table, a table model, and adds the
        // table model to the column table. It then initializes some properties
        // of
        // the column table, adds the column table to an internal scroll pane,
        // and adds the column table to the sort panel.

        setName(bundle.getString("SortingPanel.Title.txt")); //$NON-NLS-1$

        // build table model and table for sort column entries
        m_sortColmnTableModel = new SortColumnTableModel();

        m_sortColumnTable = new SortColumnTable(m_sortColmnTableModel);
        JScrollPane pane = new JScrollPane(m_sortColumnTable);
        pane.setPreferredSize(new Dimension(SCROLL_PANE_WIDTH, SCROLL_PANE_HEIGHT));
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(pane, BorderLayout.CENTER);

        // Setup the SortingColumns table
        m_sortColumnTable.setColumnHidingEnabled(false);
        m_sortColumnTable.setColumnHoldingEnabled(false);
        m_sortColumnTable.setColumnsReorderable(false);
        m_sortColumnTable.setSortingEnabled(false);
        m_sortColumnTable.setColumnHeaderVisible(true);
        m_sortColumnTable.setRowHeaderVisible(true);
        m_sortColumnTable.setRowHoldingEnabled(false);
        m_sortColumnTable.setViewportPopupMenuEnabled(false);
        m_sortColumnTable.setColumnHeaderPopupMenuEnabled(false);
        m_sortColumnTable.setOriginPopupMenuEnabled(false);
        m_sortColumnTable.setCellSelectionEnabled(true);
        m_sortColumnTable.setColumnSelectionAllowed(false);
        m_sortColumnTable.setTablePopupMenuEnabled(true);
        // A right-click on a row gives the full action menu; a right-click on empty viewport space
        // offers only New.
        m_sortColumnTable.setTablePopupMenuRequestListener(new cTablePopupMenuRequestListener());
        m_sortColumnTable.setViewportPopupMenuEnabled(true);
        m_sortColumnTable.setViewportPopupMenuRequestListener(new cViewportPopupMenuRequestListener());
        m_sortColumnTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        m_sortColumnTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_sortColumnTable.setEditable(true);

        m_sortColumnTable.setToolTipText(bundle.getString("SortingPanel.SortingTable.ToolTip.txt")); //$NON-NLS-1$
        if (isGroupByorOrderBy) {
            m_sortColumnTable.setToolTipText(bundle.getString("SortingPanel.GroupTable.ToolTip.txt")); //$NON-NLS-1$
        }

        m_sortColumnTable.setNonEditableCellBackground(UIManager.getColor("TextField.inactiveBackground")); //$NON-NLS-1$
        // Allow the table to maintain an undo/redo stack.
        m_sortColumnTable.setUndoManager(waum);

        // Hide the name, description and column columns
        m_sortColumnTable.hideColumn(NameColumn);
        m_sortColumnTable.hideColumn(DescriptionColumn);
        m_sortColumnTable.hideColumn(SortColumnObjectColumn);

        // Add listener to watch for reordering of rows
        m_expressionTableRowModelListener = new RowModelListener();
        ((WsDefaultTableRowModel) m_sortColumnTable.getRowModel()).addRowModelListener(m_expressionTableRowModelListener);

        //attach a selection listener
        m_sortTableSelectionListener = new TableSelectionListener();
        m_sortColumnTable.getRowModel().getSelectionModel().addListSelectionListener(m_sortTableSelectionListener);
        m_sortColumnTable.getSelectionModel().addListSelectionListener(m_sortTableSelectionListener);

        m_chooseColumnsAction = new ChooseColumnsAction();
        m_targetAction = new TargetPositionAction();
        m_advancedAction = new AdvancedAction();

        WsDropMenuTableCellEditor leftOperandMenuCellEditor = new WsDropMenuTableCellEditor();
        leftOperandMenuCellEditor.setMultiLineEdit(true);
        leftOperandMenuCellEditor.setDropMenu(createFieldOperandMenu());
        // The sort column cell opens a drop menu (choose a column, or pick a target position)
        // rather than free text editing.
        m_sortColumnTable.getColumnModel().getColumn(SortColumnColumn).setCellEditor(leftOperandMenuCellEditor);

        // restore the size of the name column
        if (getSettingsPrefix() != null) {
            m_sortColumnTable.restoreSettings(getSettingsPrefix());
        }

        // The direction column is hidden in group-by mode, and this happens after saved settings
        // are restored.
        if (isGroupByorOrderBy) {
            m_sortColumnTable.hideColumn(SortOrderColumn);
        }

        // Set icons for buttons and create buttons.
        JButton upButton = null;
        m_moveUpAction = new MoveUpAction();
        m_moveUpPopupAction = new MoveUpAction(true);
        upButton = WsUIUtilities.createToolButton(m_moveUpAction);

        JButton downButton = null;
        m_moveDownAction = new MoveDownAction();
        m_moveDownPopupAction = new MoveDownAction(true);
        downButton = WsUIUtilities.createToolButton(m_moveDownAction);

        JButton newFilterButton = null;
        m_newAction = new NewAction();

        newFilterButton = WsUIUtilities.createFlatTextIconButton(m_newAction);

        JButton filterFromSelectedButton = null;
        m_discoverAction = new AutoDiscoverAction();
        filterFromSelectedButton = WsUIUtilities.createFlatTextIconButton(m_discoverAction);

        JButton deleteButton = null;
        m_deleteAction = new DeleteAction();
        m_deletePopupAction = new DeleteAction(true);
        deleteButton = WsUIUtilities.createToolButton(m_deleteAction);

        // The Delete key runs the toolbar delete action, so it follows the same enablement rules.
        m_sortColumnTable.setDeleteKeyAction(m_deleteAction);

        // Create a toolbar.
        m_toolbar = WsUIUtilities.createToolBar();

        m_toolbar.add(newFilterButton);
        m_toolbar.addSeparator();
        if (isGroupByorOrderBy) {
            m_toolbar.add(filterFromSelectedButton);
            m_toolbar.addSeparator();
        }
        m_toolbar.add(upButton);
        m_toolbar.add(downButton);
        m_toolbar.addSeparator();

        m_toolbar.add(deleteButton);

        tablePanel.add(m_toolbar, BorderLayout.NORTH);

        // The etched border surrounds both the toolbar and the table, since both sit in
        // tablePanel.
        tablePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                BorderFactory.createEmptyBorder(1, 1, 1, 1)));

        this.setLayout(new BorderLayout());
        this.add(tablePanel, BorderLayout.CENTER);

        // The title label above the table names the clause type being edited.
        if (isGroupByorOrderBy) {
            Component comp = new JLabel(bundle.getString("SortingPanel.Groupby.title.txt"));
            this.add(comp, BorderLayout.NORTH);
        } else {
            Component comp = new JLabel(bundle.getString("SortingPanel.Orderby.title.txt"));
            this.add(comp, BorderLayout.NORTH);
        }

        // The model listener is attached before rows are loaded, so each later change to m_sorting
        // reaches the table.
        m_sortModelChangeListener = new SortExpressionModelChangeListener();
        m_sorting.getModel().addModelListener(m_sortModelChangeListener);

        // The rows are loaded here; failures are reported and leave the table as loaded so far.
        try {
            moveDataToView();
        } catch (MdException ex) {
            MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
        } catch (RemoteException oExc) {
            Workspace.handleRemoteException(oExc);
        }

        // Set the enabled state of the components.
        updateComponents();
    }

    /**
     * A fresh menu is built for each request, but it holds the shared action objects, so item
     * enablement follows the latest updateActions call.
     */
    public JPopupMenu createTablePopupMenu() {
        JPopupMenu mnuPopup = new JPopupMenu();

        addTableMenuItems(mnuPopup);

        return mnuPopup;
    }

    /** Add popup menu items for the table panel. */
    public void addTableMenuItems(JPopupMenu mnuPopup) {
        mnuPopup.add(m_newAction);
        mnuPopup.addSeparator();
        if (isGroupByorOrderBy) {
            mnuPopup.add(m_discoverAction);
            mnuPopup.addSeparator();
        }
        mnuPopup.add(m_moveUpPopupAction);
        mnuPopup.add(m_moveDownPopupAction);
        mnuPopup.addSeparator();
        mnuPopup.add(m_deletePopupAction);

    }

    /**
     * Used as the drop menu of the sort column editor; both entries act on the table's current
     * row.
     */
    protected JPopupMenu createFieldOperandMenu() {
        JPopupMenu menu = new JPopupMenu();

        menu.add(WsUIUtilities.createMenuItem(m_chooseColumnsAction));
        menu.add(WsUIUtilities.createMenuItem(m_targetAction));

        return menu;
    }

    /**
     * Left empty: edits are written to m_sorting as they happen, so there is nothing to copy here.
     */
    public void populateStore() throws MdException, RemoteException {
    }

    // -------------------------------------------------------------------------------------------------
    public void moveDataToView() throws MdException, RemoteException {
        setListeningForChanges(false);

        updateComponents();
        // Move data again from store.
        m_sortcolumns = m_sorting.getSortColumnList();

        // move data to model and view
        m_sortColmnTableModel.moveDataToModel();

        // The first row is selected whenever rows exist, so the move and delete actions have
        // something to act on.
        if (m_sortColumnTable.getRowCount() > 0) {
            m_sortColumnTable.selectRow(0);
        }
        updateActions();

        setListeningForChanges(true);
    }

    /**
     * * moveDataToStore
     *  * @exception MdException - if unable to move data to metadata server. *
     * @exception RemoteException - if a network failure occurs.
     */
    // -------------------------------------------------------------------------------------------------
    public void moveDataToStore() throws MdException, RemoteException {
        // The table model only checks whether data changed and writes nothing back.
        m_sortColmnTableModel.moveDataToStore();
    }

    /**
     * Stops any cell editing in progress.
     * 
     * @return always true; this panel has no validation.
     */
    public boolean validateData() {
        // Stopping the editor commits a pending cell value before the tab is validated.
        m_sortColumnTable.stopCellEditing();
        return true;
    }

    // -------------------------------------------------------------------------------------------------
    public void setEditable(boolean bFlag) {
        // Editability affects both the table's enabled state and every action, so both are
        // refreshed.
        super.setEditable(bFlag);
        updateComponents();
        updateActions();
    }

    /**
     * Indexes m_sorting's live list by model row; a row outside the list raises
     * IndexOutOfBoundsException from the list.
     */
    public ISortColumn getSortColumn(int row) {
        List expressions = m_sorting.getSortColumnList();
        return (ISortColumn) expressions.get(row);
    }

    /** * Update the state of the actions in response to table state. */
    protected void updateActions() {
        int[] aSelection = m_sortColumnTable.getSelectedRowsFromSelectedCells();
        boolean firstRowIsSelected = false;
        boolean lastRowIsSelected = false;
        boolean bTableCanReorder = m_sortColumnTable.isRowsReorderable();

        // Selection indexes may still point past the end of the list right after a delete, so they
        // are trimmed first.
        aSelection = checkSelection(aSelection);

        for (int iLoop = 0; iLoop < aSelection.length; iLoop++) {
            if (aSelection[iLoop] == 0)
                firstRowIsSelected = true;

            if (aSelection[iLoop] == m_sortColumnTable.getRowCount() - 1)
                lastRowIsSelected = true;
        }

        // If the editor is active (not read-only), enable those controls
        // that should normally be available in an edit mode.
        boolean bActionEnabled = isEditable();

        m_newAction.setEnabled(bActionEnabled);
        // Since && binds tighter than ||, this means editable with a selection, or a delete
        // currently in progress.
        m_deleteAction.setEnabled(bActionEnabled && aSelection.length > 0 || m_bDeleteInProgress);
        m_deletePopupAction.setEnabled(bActionEnabled && aSelection.length > 0 || m_bDeleteInProgress);
        m_moveUpAction.setEnabled(bActionEnabled && aSelection.length > 0 && !firstRowIsSelected && bTableCanReorder);
        m_moveUpPopupAction.setEnabled(bActionEnabled && aSelection.length > 0 && !firstRowIsSelected && bTableCanReorder);
        m_moveDownAction.setEnabled(bActionEnabled && aSelection.length > 0 && !lastRowIsSelected && bTableCanReorder);
        m_moveDownPopupAction.setEnabled(bActionEnabled && aSelection.length > 0 && !lastRowIsSelected && bTableCanReorder);

    }

    /**
     * checkSelection - If a expressions was currently being edited, deleted or
     * reordered, the selection could contain expressions that have been removed
     * from the model. Make sure the selection matches up to what is in the
     * model.
     */
    private int[] checkSelection(int[] aOldSelection) {
        if (aOldSelection == null || aOldSelection.length == 0)
            return aOldSelection;
        int iSelection;
        int iIndex;
        int iCount;
        int iTotalExpressions = m_sorting.getSortColumnList().size();
        int[] aSelection;
        // traverse the list and find out if any of the selections refer to
        // valid entities.
        // Stale entities are dropped by the traversals.

        for (iSelection = 0, iCount = 0; iSelection < aOldSelection.length; iSelection++)
            if (aOldSelection[iSelection] < iTotalExpressions)
                iCount += 1;

        aSelection = new int[iCount];

        iIndex = 0;
        for (iSelection = 0; iSelection < aOldSelection.length; iSelection++)
            if (aOldSelection[iSelection] < iTotalExpressions)
                aSelection[iIndex++] = aOldSelection[iSelection];

        return aSelection;
    }

    // ------------------------------------------------------------------------
    /** * Update the state of the UI components when the table state changes. */
    private void updateComponents() {
        // Only the table's enabled state follows editability here; actions are handled by
        // updateActions.
        boolean bEnable = isEditable();
        m_sortColumnTable.setEnabled(bEnable);
    }

    // -------------------------------------------------------------------------------------------------
    /**
     * * updateWorkspaceUIComponents * * * @param active boolean indicating if
     * this class's Actions should be given to workspace * * Notifies this class
     * that it's been activated/deactivated * and should update the
     * workspace-wide Actions it services.
     */
    public void updateWorkspaceUIComponents(boolean active) {
        // Only New and Delete are handed to the workspace-wide actions; the move actions stay
        // local to this panel.
        super.updateWorkspaceUIComponents(active);
        m_newAction.setActive(active);
        m_deleteAction.setActive(active);
    }

    /**
     * Called by the selection listener for its first two events, which keeps row 0 selected while
     * the table is first being shown.
     */
    public void setInitialSelection() {
        if (m_sortColumnTable.getRowCount() > 0) {
            m_sortColumnTable.selectRow(0);
        }

    }

    /**
     * * setWAUndoManager
     *  * @param to - WAUndoManager object
     */
    public void setWAUndoManager(WAUndoManager to) {
        // The base class method maintains the reference.
        super.setWAUndoManager(to);
        // The table keeps its own reference so its cell edits are recorded on the same undo stack
        // as the model edits.
        m_sortColumnTable.setUndoManager(to);
    }

    /**
     * * saveSettingsAndCleanUp *  * Do a little clean up and save column widths
     * in the app defaults file.
     */
    public void saveSettingsAndCleanUp() {
        // Save the user selected column widths to the workspace app defaults
        // file.
        super.saveSettingsAndCleanUp();
        m_sortColumnTable.saveSettings(getSettingsPrefix());

        WorkspaceFile _oWksFile = Workspace.getWorkspace().getAppDefaultsFile();
        _oWksFile.setPropertyBoolean(getSettingsPrefix() + ".InitialLayout", false); //$NON-NLS-1$

        //remove the expression table row model listener
        ((WsDefaultTableRowModel) m_sortColumnTable.getRowModel()).removeRowModelListener(m_expressionTableRowModelListener);

        //remove the table selection listener
        m_sortColumnTable.getRowModel().getSelectionModel().removeListSelectionListener(m_sortTableSelectionListener);
        m_sortColumnTable.getSelectionModel().removeListSelectionListener(m_sortTableSelectionListener);

        //Detach the listener on the sorting model
        m_sorting.getModel().removeModelListener(m_sortModelChangeListener);
    }

    /** * NewAction * WsAbstractAction to add a new sort column. */
    protected class NewAction extends WsAbstractAction {
        public NewAction() {
            super(bundle, "SortingPanel.New", 2); //$NON-NLS-1$
        }

        /**
         * createNewExpression opens a nested compound edit of its own; the outer pair makes one
         * undo step, and finally closes it even if creation throws.
         */
        public void actionPerformed(ActionEvent e) {
            m_sorting.getModel().startCompoundUndoable();
            try {
                createNewExpression();
            } finally {
                m_sorting.getModel().endCompoundUndoable();
            }
        }
    }

    /** * AutoDiscoverAction * WsAbstractAction to add sort columns for the selected source columns. */
    protected class AutoDiscoverAction extends WsAbstractAction {
        public AutoDiscoverAction() {
            super(bundle, "SortingPanel.AutoDiscover", 2); //$NON-NLS-1$
        }

        /**
         * For each select-result mapping that is implicit or has no expression, every source
         * column not yet used by a sort column gets a new row of its own. If there is no parent
         * query, one empty row is created first and removed again at the end when it is the only
         * row.
         */
        public void actionPerformed(ActionEvent e) {
            m_sorting.getModel().startCompoundUndoable();
            try {
                boolean isCreated = false;
                if (((IClause) m_sorting).getParentQuery() == null) {
                    isCreated = true;
                    createNewExpression();
                }
                ISelectResultsContainer containt = ((IClause) m_sorting).getParentQuery() == null ? null
                        : ((IClause) m_sorting).getParentQuery().getSelectResults();
                if (containt != null) {
                    for (int i = 0; i < containt.getMappings().length; i++) {
                        if (((IClause) m_sorting).getParentQuery().useImplicit() || containt.getMappings()[i].getExpression() == null) {
                            IColumn[] columns = containt.getMappings()[i].getSources();
                            for (int j = 0; j < columns.length; j++) {
                                IColumn column = columns[j];
                                // containColumn keeps a source column from being added twice,
                                // whether it was already present or was added earlier in this run.
                                if (!containColumn(column)) {

                                    // A row made before the loop is filled by the first new column
                                    // rather than adding another one; after that, each column
                                    // creates its own row.
                                    if (!isCreated) {
                                        createNewExpression();
                                    } else {
                                        isCreated = false;
                                    }
                                    List expressions = m_sorting.getSortColumnList();
                                    // createNewExpression selects the row it inserts, so the
                                    // current row is taken as that new sort column's index in the
                                    // live list.
                                    int currentRow = m_sortColumnTable.getCurrentRow();
                                    ISortColumn expression = (ISortColumn) expressions.get(currentRow);
                                    expression.setColumn(column);
                                    // Stopping the editor that createNewExpression opened, so the
                                    // next column starts from a table with no editor active.
                                    m_sortColumnTable.stopCellEditing();
                                }
                            }
                        }
                    }
                }
                // deleteExpressions removes the selected rows, which at this point is the unused
                // placeholder row that createNewExpression selected.
                if (isCreated && m_sorting.getSortColumnList().size() == 1) {
                    deleteExpressions();
                }

            } finally {
                m_sorting.getModel().endCompoundUndoable();
            }
        }
    }

    /**
     * Linear scan over the live list using each sort column's containsColumn check; the callers
     * use it so a column appears only once in the clause.
     */
    private boolean containColumn(IColumn column) {
        List expressions = m_sorting.getSortColumnList();
        for (int i = 0; i < expressions.size(); i++) {
            ISortColumn expression = (ISortColumn) expressions.get(i);
            if (expression.containsColumn(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * * DeleteAction abstract action that's used for deleting the selected
     * sort columns.
     */
    protected class DeleteAction extends WsAbstractAction {

        public DeleteAction() {
            super(bundle, "SortingPanel.Delete", 18); //$NON-NLS-1$
        }

        /**
         * The boolean is not read; it only picks the constructor that passes the popup number to
         * the base class.
         */
        public DeleteAction(boolean bPopup) {
            super(bundle, "SortingPanel.Delete", 2); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            deleteExpressions();
        }
    }

    /**
     * New rows go just after the last selected row, or after the final row when nothing is
     * selected. Example: with three rows and row 1 selected, the column is added at model index 2
     * and table row 2 is selected and opened for editing. In an empty table tableRow and modelRow
     * are both -1, so the column lands at index 0.
     */
    protected void createNewExpression() {
        // If the current editor refuses to stop, for example because its value is not valid,
        // nothing is added.
        if (!m_sortColumnTable.stopCellEditing()) {
            return;
        }

        m_sorting.getModel().startCompoundUndoable();
        try {

            int tableRow = m_sortColumnTable.getLastSelectedRow();
            if (tableRow == -1) {
                tableRow = m_sortColumnTable.getRowCount() - 1;
            }
            // The selected row is turned into a model index by looking up its ISortColumn, so the
            // insert point follows the object and not the view position.
            int modelRow = tableRow == -1
                    ? m_sorting.size() - 1
                    : m_sorting.indexOfSortColumn(m_sortColmnTableModel.getSortColumn(tableRow));

            ISQLSortingColumn expression = m_sorting.getModel().getObjectFactory().createNewSQLSortingColumn(m_sorting.getID(), null);
            expression.setName(m_sortColmnTableModel.createUniqueNameForNewExpression());
            m_sorting.addSortColumn(modelRow + 1, expression);
            m_sortColumnTable.selectRow(tableRow + 1);
            // Recording a selection edit inside the same compound step makes redo reselect the new
            // sort column; undo leaves the selection alone.
            m_sorting.getModel().undoableEditHappened(new SelectExpressionsUndoable(expression, false, true));
            // The default edit column is converted to a view index; if that column is hidden the
            // conversion gives -1, and Math.max turns it into column 0.
            int editColumn = Math.max(m_sortColumnTable.convertColumnIndexToView(m_sortColmnTableModel.getDefaultEditColumnIndex()),
                    0);
            m_sortColumnTable.editCellAt((tableRow + 1), editColumn);

        } finally {
            m_sorting.getModel().endCompoundUndoable();
        }
    }

    /**
     * Editing is cancelled, not stopped, so an unfinished value in a row about to be removed is
     * discarded rather than applied.
     */
    protected void deleteExpressions() {
        // stop cell editing if it is going on.
        m_sortColumnTable.cancelCellEditing();
        // Fetch the selectd rows.
        int[] aRows = m_sortColumnTable.getSelectedRowsFromSelectedCells();
        // Remove the expressions in the selected rows.
        m_sorting.getModel().startCompoundUndoable();
        try {
            m_bDeleteInProgress = true;
            // Sort column objects are collected before any removal, because removing by index
            // would shift the rows after it and the later indexes would point at the wrong
            // objects.
            ISortColumn[] expressions = new ISortColumn[aRows.length];
            for (int iRow = 0; iRow < aRows.length; iRow++) {
                expressions[iRow] = getSortColumn(aRows[iRow]);
            }
            for (int i = 0; i < expressions.length; i++) {
                m_sorting.removeSortColumn(expressions[i]);
            }
        } finally {
            m_sorting.getModel().endCompoundUndoable();
            m_bDeleteInProgress = false;
        }
        // The row now below the deleted block is selected. Example: with six rows and rows 1 to 3
        // deleted, 3 - 2 = 1, and the minimum with the new last index 2 is 1. Deleting the last
        // rows clamps to the new end, and an empty table selects nothing.
        int row = Math.min((aRows[aRows.length - 1] - (aRows.length - 1)), m_sortColumnTable.getRowCount() - 1);
        if (row >= 0) {
            m_sortColumnTable.selectRow(row);
        }
        updateActions();
    }

    /**
     * A move is a remove followed by an insert at iNewIndex, grouped as one undo step. Example:
     * moving index 2 to 1 in [a, b, c] gives [a, c, b]. The same index for both does nothing.
     */
    public void moveSortColumn(int iOldIndex, int iNewIndex) {
        if (iOldIndex == iNewIndex) {
            return;
        }
        m_sorting.getModel().startCompoundUndoable();
        try {
            ISortColumn expression = getSortColumn(iOldIndex);
            m_sorting.removeSortColumn(expression);
            m_sorting.addSortColumn(iNewIndex, expression);
        } finally {
            m_sorting.getModel().endCompoundUndoable();
        }
    }

    /**
     * Sort columns no longer in the table are skipped; the others are converted from model to view
     * rows and added to a cleared selection.
     */
    private void selectSortColum(ISortColumn[] expressions) {
        m_sortColumnTable.clearSelection();
        for (int expressionIndex = 0; expressionIndex < expressions.length; expressionIndex++) {
            int rowIndex = m_sortColmnTableModel.getSortColumnIndex(expressions[expressionIndex]);
            if (rowIndex != -1) {
                m_sortColumnTable.addRowToSelection(m_sortColumnTable.convertRowIndexToView(rowIndex));
            }
        }
    }

    /**
     * @return the prefix under which table datas are persisted
     */
    public String getSettingsPrefix() {
        return m_settingsPrefix;
    }

    /**
     * @param prefix the prefix under which table state is stored
     */
    public void setSettingsPrefix(String prefix) {
        m_settingsPrefix = prefix;
    }

    /**
     * Builds a row list in column-index order: column, direction, name, description and the sort
     * column object.
     */
    public static List expressionAsList(ISortColumn expression) {
        List values = new ArrayList();
        values.add(expression.getColumn());
        values.add(expression.getDirection());
        values.add(expression.getName());
        values.add(expression.getDescription());
        values.add(expression);
        return values;
    }

    /**
     * the sortColumns table.
     */
    private class SortColumnTable extends WsTable {
        public SortColumnTable(WsAbstractTableModel tableModel) {
            super(tableModel);
        }

        public boolean isCellEditable(int row, int col) {
            switch (col) {
            case SortColumnColumn:
                return super.isCellEditable(row, col);
            case SortOrderColumn:
                return super.isCellEditable(row, col);

            default:
                return super.isCellEditable(row, col);
            }

        }

        /**
         * The new sort column is added to m_sorting at row + 1 first, and the base class then
         * inserts the view row.
         */
        protected void insertRowImpl(int row, List values) {
            m_sortColmnTableModel.addSortColumn(row, values);
            super.insertRowImpl(row, values);
        }

        /**
         * Components are refreshed before the base class removes the row.
         */
        protected void deleteRowImpl(int row) {
            updateComponents();
            super.deleteRowImpl(row);
        }

        /**
         * A dragged row is turned into a model move; the editor is cancelled first because it is
         * bound to a row that is about to move.
         */
        protected void moveRowImpl(int from, int to) {
            cancelCellEditing();
            moveSortColumn(from, to);
        }

    }

    /**
     * The row list m_lData stores the values used for identity lookups, while getValueAt renders
     * cells from m_sorting's live list.
     */
    private class SortColumnTableModel extends WsAbstractTableModel {
        public SortColumnTableModel() {
            m_aColumns = new WsAbstractTableColumn[TOTAL_COLUMNS];

            DefaultTableCellRenderer renderer = new WsDefaultTableCellRenderer();
            renderer.setHorizontalAlignment(SwingConstants.CENTER);

            // 5 columns, the last 3 hidden.

            // Sort column table
            m_aColumns[SortColumnColumn] = new WsStringTableColumn(SortColumnColumn,
                    bundle.getString("SortingPanel.Column.SortColumn.txt"), 300); //$NON-NLS-1$
            ((WsStringTableColumn) m_aColumns[SortColumnColumn]).setEditable(true);
            // One centred renderer is shared by the sort column and direction columns.
            m_aColumns[SortColumnColumn].setCellRenderer(renderer);

            m_aColumns[SortOrderColumn] = new SortingOrderColumn(SortOrderColumn,
                    bundle.getString("SortingPanel.Column.Order.txt"), 300);
            m_aColumns[SortOrderColumn].setCellRenderer(renderer);
            ((SortingOrderColumn) m_aColumns[SortOrderColumn]).setPossibleValues(new String[] {
                    bundle.getString("SortingPanel.ASC.txt"), bundle.getString("SortingPanel.DESC.txt") });

            // Supplies unique default names for new rows, using the format string set just below.
            m_aColumns[NameColumn] = new WsUniqueNameTableColumn(this, NameColumn, bundle
                    .getString("SortingPanel.Column.Name.txt"), 100); //$NON-NLS-1$
            ((WsUniqueNameTableColumn) m_aColumns[NameColumn]).setFormatString(bundle
                    .getString("SortingPanel.Column.Name.fmt")); //$NON-NLS-1$

            m_aColumns[DescriptionColumn] = new WsStringTableColumn(DescriptionColumn, bundle
                    .getString("SortingPanel.Column.Description.txt"), 100); //$NON-NLS-1$

            // This column holds the ISortColumn object itself rather than display text.
            m_aColumns[SortColumnObjectColumn] = new WsObjectTableColumn();
            m_aColumns[SortColumnObjectColumn].setModelIndex(SortColumnObjectColumn);
        }

        /**
         * Not supported; the model does not use a store.
         * 
         * @exception MdException - if unable to read data from metadata server.
         * @exception RemoteException - if a network failure occurs.
         */
        public void populateStore() throws MdException, RemoteException {
            // Throws UnsupportedOperationException instead of doing nothing, so any call on this
            // model fails at once.
            throw new UnsupportedOperationException("populateStore not implemented.  Model does not use a store"); //$NON-NLS-1$
        }

        // ------------------------------------------------------------------------------------------
        /** * Move data from the list of sort columns to the model. 5 columns, first 2 displayed, last 3 not. */
        public void moveDataToModel() throws MdException, RemoteException {
            clear();
            if (m_sortcolumns == null) {
                return;
            }
            for (int i = 0; i < m_sortcolumns.size(); i++) {
                ISortColumn expression = (ISortColumn) m_sortcolumns.get(i);
                List row = new ArrayList();
                row.add(expression.getColumn());
                row.add(expression.getDirection());
                row.add(expression.getName());
                row.add(expression.getDescription());
                row.add(expression);
                m_lData.add(row);
                m_nRowInstances++;
            }
            fireTableModelPopulated();
        }

        /**
         * @exception MdException - if unable to read data from metadata server.
         * @exception RemoteException - if a network failure occurs.
         */
        // ------------------------------------------------------------------------------------------
        public void moveDataToStore() throws MdException, RemoteException {
            // Returns at once when the panel reports no changes; in either case nothing is copied,
            // because edits already live in m_sorting.
            if (!SortingPanel.this.hasDataChanged())
                return;

            // Nothing is written back yet.
        }

        /**
         * * validateData
         *  * @return always true; no validation is done.
         */
        public boolean validateData() {
            return true;
        }

        public int getColumnCount() {
            return m_aColumns.length;
        }

        /**
         * Goes through getValueAt, which reads from m_sorting's live list, so row must be a valid
         * index into that list.
         */
        public ISortColumn getSortColumn(int row) {
            return (ISortColumn) getValueAt(row, SortColumnObjectColumn);
        }

        /**
         * Compares references rather than equals, so only the exact same sort column object
         * matches; -1 means it has no row.
         */
        public int getSortColumnIndex(ISortColumn expression) {
            for (int rowIndex = 0; rowIndex < m_lData.size(); rowIndex++) {
                List values = (List) m_lData.get(rowIndex);
                if (values.get(SortColumnObjectColumn) == expression) {
                    return rowIndex;
                }
            }
            return -1;
        }

        /**
         * New rows start with no column and the raw direction word "ascending" (not the localized
         * label), and a name built from the current row count.
         */
        public List createDefaultRowValues() {
            m_sortColumnTable.getCurrentRow();
            List values = super.createDefaultRowValues();
            values.set(SortColumnColumn, null);
            values.set(SortOrderColumn, "ascending");
            String name = bundle.formatString("FilterPanel.NewFilterName.fmt", new Integer(m_nRowInstances));
            values.set(NameColumn, name);
            return values;
        }

        /**
         * Delegates to the unique-name column, which uses the format string set in the
         * constructor.
         */
        public String createUniqueNameForNewExpression() {
            return (String) m_aColumns[NameColumn].createDefaultValue();
        }

        /**
         * * getValueAt *  * @param rowIndex int row index of cell *  * @param
         * columnIndex int column index of cell *  * @return Object at the
         * specified location * *
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            List expressions = m_sorting.getSortColumnList();
            ISQLSortingColumn expression = (ISQLSortingColumn) expressions.get(rowIndex);
            switch (columnIndex) {
            case SortColumnColumn:
                Object object = expression.getColumn();
                // An empty column gives an empty cell, and a column with no table shows the
                // missing-column message.
                if (object == null) {
                    return ""; //$NON-NLS-1$
                }
                if (((IColumn) object).getTable() == null) {
                    return bundle.getString("SortingPanel.MissingColumnMsg.txt");//$NON-NLS-1$
                }
                // Column reference 1 displays a target position. Example: the third column of its
                // table gives indexOfColumn 2, plus 1, so position 3 is shown with the column
                // name.
                if (expression.getColumnReference() == 1) {
                    return bundle.formatString(
                            "SortingPanel.TargetPosition.fmt", //$NON-NLS-1$
                            new Object[] {
                                    new Integer(((IColumn) object).getTable().indexOfColumn((IColumn) object) + 1),
                                    ((IColumn) object).getColumnName(isQuotingNeeded()) });

                } else {
                    // An alias column gets its full name qualified by the parent query; any other
                    // column gets its own quoted or pass-through name.
                    if (object instanceof IAliasColumn) {
                        return ((IAliasColumn) object).getFullColumnName(isQuotingNeeded(), isPassThru(),
                                ((IClause) m_sorting).getParentQuery());
                    } else {
                        return ((IColumn) object).getColumnName(isQuotingNeeded(), isPassThru());
                    }
                }
            case SortOrderColumn:
                object = expression.getDirection();
                if (object == null) {
                    return ""; //$NON-NLS-1$
                }
                // Only the raw word "ascending" maps to the ascending label; any other non-null
                // direction is displayed as descending.
                if (object.equals("ascending")) {
                    return bundle.getString("SortingPanel.ASC.txt");//$NON-NLS-1$
                } else {
                    return bundle.getString("SortingPanel.DESC.txt");
                }

            case NameColumn:
                String name = expression.getName();
                return (name != null) ? name : ""; //$NON-NLS-1$

            case DescriptionColumn:
                String description = expression.getDescription();
                return (description != null) ? description : ""; //$NON-NLS-1$

            case SortColumnObjectColumn:
                //This is a columnwhich is used to hold the Expression object.
                return expression;
            }

            // Indexes outside the five known columns fall back to the base model's stored value.
            return super.getValueAt(rowIndex, columnIndex);
        }

        /**
         * Only ITextOperand expressions give text; anything else, or any failure while generating
         * it, yields an empty string, with the failure reported to the user.
         */
        protected String getTextFromOperand(IExpression oOperand) {
            String sExpression = ""; //$NON-NLS-1$
            if (oOperand instanceof ITextOperand) {
                ITextExpression exp = ((ITextOperand) oOperand).getTextExpression();
                // Switches the expression itself into SQL syntax before its text is generated.
                exp.setUseSQLSyntax(true);
                try {
                    sExpression = exp.getText(null, isQuotingNeeded(), isPassThru());
                } catch (RemoteException oExc) {
                    Workspace.handleRemoteException(oExc);
                } catch (CodegenException iExc) {
                    MessageUtil.displayMessage(iExc.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                } catch (MdException oExc) {
                    MessageUtil.displayMetadataExceptionMessage(oExc, "Accessing"); //$NON-NLS-1$
                } catch (BadServerDefinitionException iExc) {
                    MessageUtil.displayMessage(iExc.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                } catch (BadLibraryDefinitionException iExc) {
                    MessageUtil.displayMessage(iExc.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                } catch (ServerException iExc) {
                    MessageUtil.displayMessage(iExc.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
            return sExpression;

        }

        /**
         * * setValueAt *  * @param value Object to set to the specified
         * location *  * @param row int row index of cell *  * @param column int
         * column index of cell *  * * *
         */
        public void setValueAt(Object value, int row, int col) {
            // The base class stores the value in the row list first; of all columns, only the
            // direction is then written to the sort column.
            super.setValueAt(value, row, col);
            List expressions = m_sorting.getSortColumnList();
            ISortColumn expression = (ISortColumn) expressions.get(row);
            switch (col) {
            case SortOrderColumn:
                // Localized labels are mapped to raw words: the descending label becomes
                // "descending". A value that matches neither label, such as a raw word sent by the
                // model listener, is stored as it is.
                if (value.equals(bundle.getString("SortingPanel.ASC.txt"))) {
                    expression.setDirection("ascending");
                } else if (value.equals(bundle.getString("SortingPanel.DESC.txt"))) {
                    expression.setDirection("descending");
                } else {
                    expression.setDirection((String) value);
                }
            }
        }

        /**
         * A new sort column is built from the row values (name, column, direction) and added to
         * m_sorting at index + 1.
         */
        public void addSortColumn(int index, List values) {
            ISortColumn expression = m_sorting.createSortColumn(null);
            expression.setName((String) values.get(NameColumn));
            expression.setColumn((IColumn) values.get(SortColumnColumn));
            expression.setDirection((String) values.get(SortOrderColumn));
            m_sorting.addSortColumn(index + 1, expression);

        }

        /**
         * Deletes the first row whose hidden object is the same reference; the loop ends after one
         * match, and nothing happens if there is none.
         */
        public void deleteSortColumn(ISortColumn expression) {
            for (int row = 0; row < m_lData.size(); row++) {
                List lRow = (List) m_lData.get(row);
                if (lRow.get(SortColumnObjectColumn) == expression) {
                    deleteRow(row);
                    break;
                }
            }
        }
    }

    /**
     * The counter grows with every event from either selection model, so in total only the first
     * two events reset the selection to row 0.
     */
    private class TableSelectionListener implements ListSelectionListener {
    	private int m_runs = 0;
        public void valueChanged(ListSelectionEvent ev) {
        	// the first two selection events reset the selection to the first row
        	if (m_runs++ < 2) {
        		setInitialSelection();
                    }
            // Runs on every selection event, so enablement always follows the latest selection.
            updateActions();           
        }
    }
    /**
     * ExpressionModelChangeListener. Propagates model change events to the
     * property panel.
     */
    protected class SortExpressionModelChangeListener implements IModelListener {

        public SortExpressionModelChangeListener() {
            // nothing to initialize
        }

        /**
         * Editing is cancelled first, since the row under the editor may be added, removed or
         * changed by this event.
         */
        public void modelChanged(ModelEvent ev) {
            m_sortColumnTable.cancelCellEditing();
            List expressions = m_sorting.getSortColumnList();
            String type = ev.getType();
            IObject target = ev.getModelObject();

            // Events on the clause itself add or remove whole rows; the inserted row's position
            // comes from the sort column's place in the live list.
            if (target == m_sorting) {
                if (type == "Sorting:ColumnAdded") {
                    // added an expression on an sortcolumn
                    ISortColumn sortCol = (ISortColumn) ev.getData();
                    if (target != m_sorting)
                        return;

                    int index = expressions.indexOf(sortCol);
                    // A sort column missing from the list is logged and the event is ignored.
                    if (index == -1) {
                        Workspace.getDefaultLogger().error(sortCol + ": expression for expression add event not found in expression list"); //$NON-NLS-1$
                        return;
                    }
                    List values = expressionAsList(sortCol);
                    m_sortColmnTableModel.insertRow(index - 1, values);
                    m_sortColumnTable.repaint();
                } else if (type == "Sorting:ColumnRemoved") {
                    // removed an expression
                    m_sortColmnTableModel.deleteSortColumn((ISortColumn) ev.getData());
                    m_sortColumnTable.repaint();
                }
            } else if (target instanceof IColumn) {
                IColumn col = (IColumn) target;
                if (m_sorting.containsColumn(col)) {
                    ISortColumn sortCol = m_sorting.getSortColumnContainingColumn(col);
                    int iRowIndex = m_sortColmnTableModel.getSortColumnIndex(sortCol);
                    if (type == "Object:NameChanged") {
                        m_sortColmnTableModel.setValueAt(col.getName(), iRowIndex, SortColumnColumn);
                        m_sortColmnTableModel.fireTableCellUpdated(iRowIndex, SortColumnColumn);
                    }
                    if (type == "ModelController:ObjectRemoved") {
                        //remove the expression
                        m_sorting.removeSortColumn(sortCol);
                        List _expressions = m_sorting.getSortColumnList();
                        // Once no sort columns are left, the clause itself is removed from the
                        // parent query, as an IGroupBy in group-by mode and as an IOrderBy
                        // otherwise, if the query still holds one.
                        if (isGroupByorOrderBy) {
                            if (_expressions.size() <= 0 && ((IClause) m_sorting).getParentQuery().getGroupBy() != null) {
                                ((IClause) m_sorting).getParentQuery().removeClause((IGroupBy) m_sorting);
                            }
                        } else {
                            if (_expressions.size() <= 0 && ((IClause) m_sorting).getParentQuery().getOrderBy() != null) {
                                ((IClause) m_sorting).getParentQuery().removeClause((IOrderBy) m_sorting);
                            }
                        }

                    }
                }
            } else if (target instanceof ISortColumn) {
                // A direction change is written to the row and that cell is repainted; sort
                // columns with no row are ignored.
                if (type == "SortingColumn:DirectionChanged") {
                    ISortColumn sortCol = (ISortColumn) target;
                    int iRowIndex = m_sortColmnTableModel.getSortColumnIndex(sortCol);
                    if (iRowIndex < 0)
                        return;
                    m_sortColmnTableModel.setValueAt(sortCol.getDirection(), iRowIndex, SortOrderColumn);
                    m_sortColmnTableModel.fireTableCellUpdated(iRowIndex, SortOrderColumn);
                }
            }
            // Repaints after every event, including types not handled above.
            m_sortColumnTable.repaint();
        }
    }

    /**
     * The direction column's editor is a combo box offering the two localized labels.
     */
    protected class SortingOrderColumn extends WsEnumeratedTableColumn {

        public SortingOrderColumn(int index, String headerText, int width) {
            super(index, headerText, width);
        }

        public TableCellEditor createCellEditor() {
            OrderCellEditor editor = new OrderCellEditor();
            return editor;
        }

        /**
         * Called each time the editor opens; it resets the choices to ascending and descending and
         * makes ascending the default.
         */
        public void populate(JTable table, int rowIndex, int columnIndex) {
            String[] values = new String[] { bundle.getString("SortingPanel.ASC.txt"),
                    bundle.getString("SortingPanel.DESC.txt") };
            setPossibleValues(values);
            setDefaultValue(values[0]);
        }

        /**
         * Both a combo box and a text field are set up as editors, but getTableCellEditorComponent
         * always hands out the combo box.
         */
        protected class OrderCellEditor extends WsDefaultCellEditor {
            protected WAComboBox m_comboBox = new WAComboBox();

            protected WATextField m_textField;

            protected cEditorDelegate m_textFieldDelegate;

            protected cEditorDelegate m_comboBoxDelegate = new cComboBoxDelegate(this, m_comboBox);

            public OrderCellEditor() {
                initialize(m_comboBox, m_comboBoxDelegate);
                // The combo is not editable, so only the two listed labels can be chosen.
                m_comboBox.setEditable(false);
                m_textField = new WATextField();
                m_textFieldDelegate = new cTextFieldDelegate(this, m_textField);
                initialize(m_textField, m_textFieldDelegate);
                m_textField.setEditable(false);
                // After both components are initialized, the combo box is made the active
                // component and delegate.
                m_cmpEditor = m_comboBox;
                m_delegate = m_comboBoxDelegate;
            }

            /**
             * The combo is chosen again on every request, the choices are repopulated, and the
             * cell's current value is preselected before the combo is returned.
             */
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                m_cmpEditor = m_comboBox;
                m_delegate = m_comboBoxDelegate;
                super.notify(table, row, column);
                SortingOrderColumn.this.populate(table, row, column);
                m_delegate.setValue(value);
                return m_cmpEditor;
            }
        }

    }

    private class RowModelListener implements WsTableRowModelListener {
        /**
         * Row moves recorded by the row model are cleared, and editing is stopped because an edit
         * in progress could change the rows being dragged.
         */
        public void rowDragged(TableRowModelEvent e) {
            WsDefaultTableRowModel rowModel = (WsDefaultTableRowModel) m_sortColumnTable.getRowModel();
            rowModel.clearRowMoves();

            // stop editing in the expressions table. If edits are being done,
            // the set of expressions
            // can change and the row movement won't make sense.
            if (!m_sortColumnTable.stopCellEditing())
                return;

        }

        /**
         * Row order changed, which can alter whether the first or last row is selected, so
         * enablement is recomputed.
         */
        public void rowsRemapped(ChangeEvent ev) {
            updateActions();
        }

        public void rowsHidden(WsTableRowModelEvent te) {
        }

        public void rowsShown(WsTableRowModelEvent te) {
        }
    }

    /**
     * Listens for requests to post the table popup menu.
     * 
     */
    protected class cTablePopupMenuRequestListener implements WsPopupMenuRequestListener {
        /**
         * Called when a popup menu is requested.
         */
        public void popupMenuRequested(MouseEvent ev) {
            Workspace.getDefaultLogger().debug("table popup");//DEBUG //$NON-NLS-1$

            JPopupMenu mnuPopup = createTablePopupMenu();
            mnuPopup.show((Component) ev.getSource(), ev.getX(), ev.getY());
        }
    }// end class cTablePopupMenuRequestListener

    /**
     * Listens for requests to post the viewport popup menu.
     * 
     */
    protected class cViewportPopupMenuRequestListener implements WsPopupMenuRequestListener {
        /**
         * Called when a popup menu is requested.
         */
        public void popupMenuRequested(MouseEvent ev) {
            JPopupMenu mnuPopup = new JPopupMenu();
            mnuPopup.add(m_newAction);
            mnuPopup.show((Component) ev.getSource(), ev.getX(), ev.getY());

        }
    }// end class cViewportPopupMenuRequestListener

    protected class MoveUpAction extends WsAbstractAction {
        public MoveUpAction() {
            super(bundle, "SortingPanel.MoveUp", 16); //$NON-NLS-1$
            setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveUp"));
        }

        public MoveUpAction(boolean popup) {
            super(bundle, "SortingPanel.MoveUp", 0); //$NON-NLS-1$
            setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveUp"));
        }

        /**
         * Rows are moved from top to bottom so a moved row never passes a selected row that has
         * not moved yet. Example: with {1, 2} selected, 1 moves to 0, then 2 moves to 1, and both
         * keep their relative order. updateActions disables this when row 0 is selected, so no
         * index becomes -1.
         */
        public void actionPerformed(ActionEvent ev) {
            m_sorting.getModel().startCompoundUndoable();
            try {
                int[] aIndex = m_sortColumnTable.getSelectedRowsFromSelectedCells();
                for (int iIndex = 0; iIndex < aIndex.length; iIndex++) {
                    moveSortColumn(aIndex[iIndex], aIndex[iIndex] - 1);
                    m_sortColumnTable.selectRow(aIndex[iIndex] - 1);
                }
            } finally {
                m_sorting.getModel().endCompoundUndoable();
            }
        }
    }

    /**
     * * MoveDownAction abstract action that's used for moving the selected
     * sort columns down.
     */
    protected class MoveDownAction extends WsAbstractAction {

        // -------------------------------------------------------------------------------------------------
        public MoveDownAction() {
            super(bundle, "SortingPanel.MoveDown", 16); //$NON-NLS-1$
            setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveDown"));
        }

        public MoveDownAction(boolean popup) {
            super(bundle, "SortingPanel.MoveDown", 0); //$NON-NLS-1$
            setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveDown"));
        }

        // -------------------------------------------------------------------------------------------------
        public void actionPerformed(ActionEvent ev) {
            m_sorting.getModel().startCompoundUndoable();
            try {
                int[] aIndex = m_sortColumnTable.getSelectedRowsFromSelectedCells();
                for (int iIndex = aIndex.length - 1; iIndex >= 0; iIndex--) {
                    moveSortColumn(aIndex[iIndex], aIndex[iIndex] + 1);
                    m_sortColumnTable.selectRow(aIndex[iIndex] + 1);
                }
            } finally {
                m_sorting.getModel().endCompoundUndoable();
            }

        }
    }

    static private class MyTreeModel extends TablesPaletteTreeModel {

        public MyTreeModel(ITable[] sourceTables, ITable[] targetTables) {
            super(sourceTables, targetTables);
        }

        /**
         * Physical tables are listed under their physical table name; any other table uses
         * getName.
         */
        protected String getDisplayTableName(ITable oTable) {
            if (oTable instanceof IPhysicalTable) {
                return ((IPhysicalTable) oTable).getSASTableName();
            } else {
                return oTable.getName();
            }
        }
    }

    protected class ChooseColumnsAction extends WsAbstractAction {
        public ChooseColumnsAction() {
            super(bundle, "FilterPanel.ChooseColumns", 0); //$NON-NLS-1$
        }

        /**
         * The order-by column chooser also offers the target table, while group-by offers only the
         * tables in the FROM list. The chosen column goes into the sort column of the current row.
         */
        public void actionPerformed(ActionEvent ev) {
            ITable[] targTables = null;
            if (isGroupByorOrderBy) {
                targTables = new ITable[0];
            } else
                targTables = new ITable[] { getTargetTable() };
            ITable[] sourceTables = ((IClause) m_sorting).getParentQuery().getSourcesInFrom();
            MyTreeModel mdlTableView = new MyTreeModel(sourceTables, targTables);
            ColumnSelectorDialog csDialog;
            csDialog = new ColumnSelectorDialog(mdlTableView);
            csDialog.setUseLongName(false);
            csDialog.setResizable(true);
            csDialog.show();

            // After selection, update dialog with new column list.
            if (csDialog.getReturnValue() == 1) {
                IColumn column = csDialog.getSelectedColumn();
                if (column != null) {
                    int currentRow = m_sortColumnTable.getCurrentRow();
                    m_sortColumnTable.getCurrentColumn();

                    // A column already used by any sort column is rejected with a warning, so each
                    // column appears at most once.
                    if (containColumn(column)) { //a column can be used only once.
                        MessageUtil.displayMessage(bundle.getString("SortingPanel.Warning.DupSelect.Msg.txt"), bundle
                                .getString("SortingPanel.Warning.DupSelect.Title.txt"), JOptionPane.WARNING_MESSAGE);
                    } else {
                        m_sorting.getModel().startCompoundUndoable();
                        try {
                            List expressions = m_sorting.getSortColumnList();
                            ISQLSortingColumn expression = (ISQLSortingColumn) expressions.get(currentRow);
                            // Reference 0 makes getValueAt show the column by name rather than as
                            // a target position.
                            expression.setColumnReference(0);
                            expression.setColumn(column);
                            m_sortColumnTable.stopCellEditing();
                        } finally {
                            m_sorting.getModel().endCompoundUndoable();
                        }
                    }
                }
            }
        }
    }

    protected class TargetPositionAction extends WsAbstractAction {

        public TargetPositionAction() {
            super(bundle, "SortingPanel.TargetPosition", 0); //$NON-NLS-1$
        }

        /**
         * An alias target is unwrapped to the table it aliases before the position dialog opens. A
         * chosen column is stored with reference 1, which getValueAt renders as a 1-based
         * position.
         */
        public void actionPerformed(ActionEvent ev) {
            ColumnsPositionDialog csDialog;
            ITable targTable = null;
            if (getTargetTable() instanceof AliasTable) {
                targTable = ((AliasTable) getTargetTable()).getAliasedTable();
            } else {
                targTable = getTargetTable();
            }
            csDialog = new ColumnsPositionDialog(targTable);
            csDialog.setResizable(true);
            csDialog.show();
            if (csDialog.getReturnValue() == 1) {
                IColumn column = csDialog.getSelectedColumn();
                if (column != null) {
                    int currentRow = m_sortColumnTable.getCurrentRow();
                    m_sortColumnTable.getCurrentColumn();
                    if (containColumn(column)) {
                        MessageUtil.displayMessage(bundle.getString("SortingPanel.Warning.DupSelect.Msg.txt"), bundle
                                .getString("SortingPanel.Warning.DupSelect.Title.txt"), JOptionPane.WARNING_MESSAGE);
                    } else {
                        m_sorting.getModel().startCompoundUndoable();
                        try {
                            List expressions = m_sorting.getSortColumnList();
                            ISQLSortingColumn expression = (ISQLSortingColumn) expressions.get(currentRow);
                            expression.setColumnReference(1);
                            expression.setColumn(column);

                            m_sortColumnTable.stopCellEditing();
                        } finally {
                            m_sorting.getModel().endCompoundUndoable();
                        }
                    }
                }
            } else {
                m_sortColumnTable.stopCellEditing();
            }
        }
    }

    protected class AdvancedAction extends WsAbstractAction {

        public AdvancedAction() {
            super(bundle, "FilterPanel.Advanced", 0); //$NON-NLS-1$
        }

        /**
         * Reads the current cell's existing text: the full column name for the sort column, the
         * description for the direction column, or any string value for other columns.
         */
        public void actionPerformed(ActionEvent ev) {
            String oldExpression=null;
            int row = m_sortColumnTable.getCurrentRow();
            int column = m_sortColumnTable.getCurrentColumn();
            m_sortColumnTable.stopCellEditing();
            if(column==SortColumnColumn){
                ISortColumn expression = getSortColumn(row);
                oldExpression=expression.getColumn().getFullColumnName();
            }else if(column == SortOrderColumn){
                ISortColumn expression = getSortColumn(row);
                oldExpression=expression.getDescription();
            }else{
                Object value = m_sortColmnTableModel.getValueAt(row, column);
                if(value != null && value instanceof String){
                    oldExpression = (String) value;
                }
            }
            String newExpression = null;
          
            if (newExpression != null) {
                m_sorting.getModel().startCompoundUndoable();
                try {
                    m_sortColumnTable.undoableSetValueAt(newExpression, row, column);
                } finally {
                    m_sorting.getModel().endCompoundUndoable();
                }

            }
        }
    }

    /**
     * An undo entry that changes only the selection; the two flags choose whether undo, redo or
     * both reselect the stored sort columns.
     */
    private class SelectExpressionsUndoable extends AbstractUndoableEdit {

        private ISortColumn[] m_undoExpressions;

        private boolean m_onUndo;

        private boolean m_onRedo;

        public SelectExpressionsUndoable(ISortColumn expression, boolean onUndo, boolean onRedo) {
            this(new ISortColumn[] { expression }, onUndo, onRedo);
        }

        public SelectExpressionsUndoable(ISortColumn[] expressions, boolean onUndo, boolean onRedo) {
            super();
            m_undoExpressions = expressions;
            m_onUndo = onUndo;
            m_onRedo = onRedo;
        }

        public void undo() {
            super.undo();
            if (m_onUndo) {
                selectSortColum(m_undoExpressions);
            }
        }

        public void redo() {
            super.redo();
            if (m_onRedo) {
                selectSortColum(m_undoExpressions);
            }
        }

        /**
         * Drops the stored sort column references and also sets the panel's m_sortcolumns snapshot
         * to null.
         */
        public void die() {
            super.die();
            Arrays.fill(m_undoExpressions, null);
            m_sortcolumns = null;
        }

    }

    /**
     * The listener is added to every component currently on the toolbar, so it must be called
     * after initialize has filled it.
     */
    public void setFocusListener(FocusListener l) {
        for (int i = 0; i < m_toolbar.getComponents().length; i++) {
            m_toolbar.getComponents()[i].addFocusListener(l);
        }
    }
}
