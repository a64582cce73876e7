/*
 * Edits the SET assignments of an SQL update or merge transform as a table, where each row is a
 * boolean expression whose left operand is the target field and whose right operand is the
 * assigned value. The SetStatement model is the source of truth: getValueAt reads the model's
 * expression list directly, and edits from cells, menus, dialogs and drops go through setValueAt
 * and updateExpression into the model, mostly inside compound undoables.
 * ExpressionModelChangeListener turns model events into row inserts, row deletes, cell refreshes
 * or a full reload, so actions usually change the model and let the table follow. initialize needs
 * m_expressionModel already set, because it registers that listener on it and loads rows from it.
 * saveSettingsAndCleanUp saves the layout and removes the listeners again.
 */
package com.ralnoro.wadmin.transforms.sql.update.visuals;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.impl.Subquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.transforms.sql.editor.INavigationListener;
import com.ralnoro.wadmin.transforms.sql.editor.NavigationEvent;
import com.ralnoro.wadmin.transforms.sql.editor.SQLExpressionActions;
import com.ralnoro.wadmin.transforms.sql.impl.QueryBuilderHelper;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.update.SQLUpdateTransformPlugin;
import com.ralnoro.wadmin.transforms.sql.update.model.ISQLSetContainer;
import com.ralnoro.wadmin.transforms.sql.update.model.SQLUpdateCaseStatement;
import com.ralnoro.wadmin.transforms.sql.update.model.SetStatement;
import com.ralnoro.wadmin.visuals.common.ModelUndoManager;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAUndoManager;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsDefaultCellEditor;
import com.ralnoro.workspace.WsDefaultTableCellRenderer;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsDropMenuTableCellEditor;
import com.ralnoro.workspace.WsObjectTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsTableRowModelEvent;
import com.ralnoro.workspace.WsTableRowModelListener;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.WsUniqueNameTableColumn;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

/**
 * Panel for editing the SET expressions (field = value) of an SQL update or merge statement.
 */
public class SetExpressionPanel extends WAPropertyTab
{
    /**
     * Preferred size of the table's scroll pane in pixels: 640 wide, 150 high. The vertical scroll
     * bar is always shown, so the height stays fixed when rows are added.
     */
    private static final int SCROLL_PANE_WIDTH = 640;
    private static final int SCROLL_PANE_HEIGHT = 150;

	// column model
	private static final int FieldColumn               = 0;
	/**
	 * Model column indices. moveDataToModel and expressionAsList build every row list in exactly
	 * this order: field operand, value operand, name, description, then the IBooleanExpression
	 * itself. Changing an index means changing both builders.
	 */
	private static final int ValueColumn               = 1;
	private static final int NameColumn                = 2;
	private static final int DescriptionColumn         = 3;
	private static final int ExpressionObjectColumn    = 4;
	/**
	 * Size of m_aColumns in ExpressionTableModel; getColumnCount returns this length, 5.
	 */
	private static final int TOTAL_COLUMNS			   = 5;

	private static final int HIDDEN_COLUMNS            = 3;

	/**
	 * Table-scope selectors for createTextOperand. Field operands are always built with
	 * OnlyTargetTables, value operands with SourceAndTargetTables, and OnlySourceTables is
	 * accepted by createTextOperand but not passed anywhere in this file.
	 */
	private static final int OnlySourceTables = 0;
    private static final int OnlyTargetTables = 1;
    private static final int SourceAndTargetTables = 2;

	/** Properties bundle */
	private static WAdminResource bundle = WAdminResource.getBundle(SQLUpdateTransformPlugin.class);

	private WsTable                 m_expressionTable;
	private ExpressionTableModel    m_expressionTableModel;
    /**
     * Registered on m_expressionModel.getModel() at the end of initialize and removed in
     * saveSettingsAndCleanUp.
     */
    private IModelListener        	m_expressionModelChangeListener;
    private TableSelectionListener	m_expressionTableSelectionListener;
    private RowModelListener		m_expressionTableRowModelListener;

    // navigation listeners
    private List                    m_lSQLNavigateListeners;

	/**
	 * Refreshed from the model in the two-argument constructor and in moveDataToView.
	 * checkSelection uses its size, and setValueAt and updateExpression index into it by model
	 * row, so it must stay the model's current list.
	 */
	private List 					m_expressions = new ArrayList();
	private SetStatement			m_expressionModel;

	// the transform
	private ISQLSetContainer m_transform;

	// buttons
	private JLabel	m_lblDescription;
	private JButton m_upButton;
	private JButton m_downButton;
    private JButton m_newButton;
    private JButton m_addFieldsButton;

	// actions
	private WsAbstractAction 		m_newAction;
	private WsAbstractAction 		m_deleteAction;
	private WsAbstractAction 		m_moveUpAction;
	private WsAbstractAction 		m_moveDownAction;
	private WsAbstractAction 		m_addFieldsAction;

	// menu actions
	private WsAbstractAction 		m_chooseColumnsAction;
	private WsAbstractAction 		m_caseAction;
	private WsAbstractAction 		m_subqueryAction;
	private WsAbstractAction 		m_advancedAction;

	// column actions
	private WsAbstractToggleAction  m_displayFiltersAction;
	private WsAbstractToggleAction	m_displayFilterNamesAction;
	private WsAbstractToggleAction 	m_displayFilterDescriptionsAction;

    // delete in progress
    private boolean                m_bDeleteInProgress;
    /**
     * Key prefix under which the table layout is restored in initialize and saved in
     * saveSettingsAndCleanUp, along with the "<prefix>.InitialLayout" flag.
     */
    private String				   m_settingsPrefix;

    /**
     * Kept as a field so setFocusListener can reach the toolbar buttons after construction.
     */
    private JToolBar m_toolbar;

    /**
     * Constructor for SetExpressionPanel.
     */
    public SetExpressionPanel()
    {
        super();

        // Same prefix as the two-argument constructor; initialize restores saved table settings
        // under it.
        m_settingsPrefix = "SQL.SetExpressionPanel";

        setHelpProduct("wdb");
		setHelpTopic ("sql_expression");

        initialize();
    }

    /**
     * transform supplies the source and target tables plus the quoting and pass-through flags used
     * when rendering operand text. model must be non-null, because initialize registers a listener
     * on model.getModel() and loads the rows from it.
     */
    public SetExpressionPanel(ISQLSetContainer transform, SetStatement model)
    {
        super();

        m_transform    = transform;
        m_expressionModel = model;
        // Initial copy of the model's list; moveDataToView fetches it again before rows are built.
        m_expressions   = m_expressionModel.getBooleanExpressionsList();

        m_bDeleteInProgress = false;

        m_settingsPrefix = "SQL.SetExpressionPanel";

        setHelpProduct("wdb");
		setHelpTopic ("sql_expression");

        initialize();
    }

    /**
     * Builds the table, its editors, the actions and the toolbar, then hooks up the model listener
     * and loads the data. The menu actions are created before the drop menus that reference them,
     * and the listener is attached only after the table model and actions exist, because its
     * handler uses both.
     */
    protected void initialize()
    {
    	setName(bundle.getString("ExpressionPanel.Title.txt"));

    	// set up table
        m_expressionTableModel = new ExpressionTableModel();

        // ExpressionTable installs a DropTarget on itself so table columns can be dropped onto
        // field and value cells.
        m_expressionTable = new ExpressionTable(m_expressionTableModel);

        JScrollPane setTablePane = new JScrollPane(m_expressionTable);
        setTablePane.setPreferredSize(new Dimension(SCROLL_PANE_WIDTH, SCROLL_PANE_HEIGHT));
		setTablePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		setTablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(setTablePane, BorderLayout.CENTER);

		// configure table
		m_expressionTable.setColumnHidingEnabled(false);
		// Hiding and holding are switched off, so the column-header popup actions are how the name
		// and description columns are shown again.
		m_expressionTable.setColumnHoldingEnabled(false);


        m_expressionTable.setColumnsReorderable(false);
        m_expressionTable.setSortingEnabled(false);
        m_expressionTable.setColumnHeaderVisible(true);

        m_expressionTable.setRowHeaderVisible(true);
        m_expressionTable.setRowHoldingEnabled(false);
        m_expressionTable.setViewportPopupMenuEnabled(false);
		m_expressionTable.setOriginPopupMenuEnabled(false);

        // Cell selection with column selection off means users pick individual cells. Row-based
        // actions turn those into rows through getSelectedRowsFromSelectedCells.
        m_expressionTable.setCellSelectionEnabled(true);
		// columns should not be selectable
		m_expressionTable.setColumnSelectionAllowed(false);
        m_expressionTable.setAutoResizeMode( JTable.AUTO_RESIZE_NEXT_COLUMN);
        m_expressionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_expressionTable.setEditable(true);
        m_expressionTable.setToolTipText(bundle.getString("ExpressionPanel.ExpressionTable.ToolTip.txt"));
        m_expressionTable.setNonEditableCellBackground(UIManager.getColor("TextField.inactiveBackground"));
        // Table edits are recorded with the inherited workspace undo manager; setWAUndoManager
        // swaps it later.
        m_expressionTable.setUndoManager(waum);

        // Name, description and the expression-object column start hidden. The object column
        // exists only so row lists can be mapped back to their expressions by identity.
        m_expressionTable.hideColumn(NameColumn);
        m_expressionTable.hideColumn(DescriptionColumn);
        m_expressionTable.hideColumn(ExpressionObjectColumn);

        // add table listeners
        m_expressionTableSelectionListener = new TableSelectionListener();
        // One listener is added to both the row-header selection model and the table's selection
        // model, so selecting through either one re-evaluates which actions are enabled.
        m_expressionTable.getRowModel().getSelectionModel().addListSelectionListener(
        		m_expressionTableSelectionListener);
        m_expressionTable.getSelectionModel().addListSelectionListener(
        		m_expressionTableSelectionListener);

        // Handles rows dragged in the row header by moving the expression in the model.
        m_expressionTableRowModelListener = new RowModelListener();
        ((WsDefaultTableRowModel)m_expressionTable.getRowModel()).addRowModelListener(
        		m_expressionTableRowModelListener);

        // initialize actions
		m_chooseColumnsAction = new ChooseColumnsAction();
		m_caseAction = new CASEAction();
		m_subqueryAction = new SubqueryAction();
		m_advancedAction = new AdvancedAction();

        // set up cell editors
        WsDropMenuTableCellEditor leftOperandMenuCellEditor = new WsDropMenuTableCellEditor();
        // Each operand column gets its own drop-menu editor. Both allow multi-line text because
        // operands can be long SQL expressions.
        leftOperandMenuCellEditor.setMultiLineEdit(true);
        // Field cells offer only column choice and the advanced builder. Value cells, set up next,
        // also offer CASE and subquery operands.
        leftOperandMenuCellEditor.setDropMenu(createFieldOperandMenu());
        m_expressionTable.getColumnModel().getColumn(FieldColumn).setCellEditor(leftOperandMenuCellEditor);

		WsDropMenuTableCellEditor rightOperandMenuCellEditor = new WsDropMenuTableCellEditor();
		rightOperandMenuCellEditor.setMultiLineEdit(true);
        rightOperandMenuCellEditor.setDropMenu(createValueOperandMenu());
        // The value editor's menu comes from createValueOperandMenu.
        m_expressionTable.getColumnModel().getColumn(ValueColumn).setCellEditor(rightOperandMenuCellEditor);


        // attempt to restore all columns
		if(getSettingsPrefix() != null)
			m_expressionTable.restoreSettings(getSettingsPrefix());

        // description label
		m_lblDescription = new JLabel(bundle.getString("SetExpressionPanel.Description.txt"));

        // initialize toolbar actions
		m_moveUpAction = new MoveUpAction();
		// Each toolbar button is wired to its action, so enabling or disabling the action in
		// updateActions also enables or disables the button.
		JButton upButton = new JButton(m_moveUpAction);
		m_upButton = upButton;
		// The move buttons are fixed at 25 by 25 pixels.
		m_upButton.setPreferredSize(new Dimension(25, 25));
		
		m_moveDownAction = new MoveDownAction();
		JButton downButton = new JButton(m_moveDownAction);
		m_downButton = downButton;
		m_downButton.setPreferredSize(new Dimension(25, 25));

		m_newAction = new NewAction();
		JButton newFilterButton = new JButton(m_newAction);
		m_newButton = newFilterButton;

		m_addFieldsAction = new AddFieldsAction();
		JButton addFieldsButton = new JButton(m_addFieldsAction);
		m_addFieldsButton = addFieldsButton;

		m_deleteAction = new DeleteAction();
		JButton deleteButton = new JButton(m_deleteAction);
		// The Delete key runs the same action as the toolbar delete button.
		m_expressionTable.setDeleteKeyAction(m_deleteAction);

        // build embedded toolbar
        m_toolbar = WsUIUtilities.createToolBar();

        m_toolbar.add(m_newButton);
        m_toolbar.add(m_addFieldsButton);
        m_toolbar.addSeparator();

        m_toolbar.add(upButton);
        m_toolbar.add(downButton);
        m_toolbar.addSeparator();
        m_toolbar.add(deleteButton);

        // "North" is the BorderLayout.NORTH constraint: the toolbar sits above the table inside
        // the bordered center panel.
        centerPanel.add(m_toolbar, "North");
        centerPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
            BorderFactory.createEmptyBorder(1,1,1,1)));

    	// config this - put it all together
    	setBorder(BorderFactory.createCompoundBorder(
    		WsUIUtilities.createTitledBorder(bundle.getString("SetExpressionPanel.title.txt")),
       		BorderFactory.createEmptyBorder(1, 5, 5, 5)));

        setLayout(new BorderLayout());

        add(centerPanel, BorderLayout.CENTER);
        add(m_lblDescription, BorderLayout.NORTH);

        // Registered only now, after the table model and all actions exist, because the handler
        // uses both.
        m_expressionModelChangeListener = new ExpressionModelChangeListener();
        m_expressionModel.getModel().addModelListener(
        		m_expressionModelChangeListener);

        // Initial load. Metadata and remote errors are reported to the user instead of being
        // thrown out of the constructor, and the panel is still finished afterwards.
        try
		{
		    moveDataToView();
		}
		catch (MdException ex)
		{
		    // reporting error
			MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
		}
		catch (RemoteException re)
		{
			Workspace.handleRemoteException(re);
		}

        // update components
        updateComponents();
    }

    /**
     * Drop menu for field cells: column chooser (target tables only) and the advanced expression
     * builder.
     */
    protected JPopupMenu createFieldOperandMenu()
    {
		JPopupMenu menu = new JPopupMenu();

		// add columns
		menu.add(WsUIUtilities.createMenuItem(m_chooseColumnsAction));

		menu.add(WsUIUtilities.createMenuItem(m_advancedAction));

		return menu;
    }

    /**
     * Drop menu for value cells: column chooser, CASE editor, subquery builder and advanced
     * builder, in that order.
     */
    protected JPopupMenu createValueOperandMenu()
    {
		JPopupMenu menu = new JPopupMenu();

		// add columns
		menu.add(WsUIUtilities.createMenuItem(m_chooseColumnsAction));
		menu.add(WsUIUtilities.createMenuItem(m_caseAction));
		menu.add(WsUIUtilities.createMenuItem(m_subqueryAction));
		menu.add(WsUIUtilities.createMenuItem(m_advancedAction));

		return menu;
    }

    /**
     * Does nothing until addSQLNavigationListener has created the listener list.
     */
    public void fireNavigationEvent(NavigationEvent ev)
    {
        if(m_lSQLNavigateListeners == null)
            return;

        fireNavigationEventImpl(ev);
    }

    /**
     * Fire a SQLNavigationEvent
     * @param modelObject The model object to "navigate" to.
     */
    public void fireNavigationEvent(IObject modelObject)
    {
        // Wraps the object in a NavigationEvent whose source is this panel.
        fireNavigationEvent(new NavigationEvent(this, modelObject));
    }

    /**
     * Logs the event, then notifies listeners in the order they were added. It is called only
     * after the null check in fireNavigationEvent.
     */
    private void fireNavigationEventImpl( NavigationEvent ev )
    {
        logNavigationEvent(ev);

        for(int iListener = 0; iListener < m_lSQLNavigateListeners.size(); iListener ++)
            ((INavigationListener)m_lSQLNavigateListeners.get(iListener)).navigationChanged(ev);
    }

    private void logNavigationEvent(NavigationEvent ev)
    {
        // The log line says "model" when the event carries no model object.
        String sObject = (ev.getModelObject() != null ? ev.getModelObject().toString() : "model");
        ModelLogger.getDefaultLogger().debug("NavigationEvent: for " + sObject);
    }

    /**
     * addSQLNavigationListener
     */
    public void addSQLNavigationListener(INavigationListener lsnr)
    {
        // The list is created on first registration, which is why fireNavigationEvent has to check
        // for null.
        if(m_lSQLNavigateListeners == null)
            m_lSQLNavigateListeners = new ArrayList();

        m_lSQLNavigateListeners.add(lsnr);
    }

    /**
     * removeSQLNavigationListener
     */
    public void removeSQLNavigationListener(INavigationListener lsnr)
    {
        // Removing a listener before any was added is ignored.
        if(m_lSQLNavigateListeners != null)
            m_lSQLNavigateListeners.remove(lsnr);
    }

    /**
     * Populate the store.  Note: The data model for the expression panel is the model,
     * not a store.  Therefore, populateStore does nothing.
     */
    public void populateStore() throws MdException, RemoteException
    {
    	// nothing
    }

    /**
     * moveDataToView
     */
    public void moveDataToView() throws MdException, RemoteException
    {
		// disable listener that actively updates UI when model changes.
		setListeningForChanges(false);

		// Change listening is off while rows are rebuilt and is turned back on as the last step.
		// Components are re-enabled first so the table's enabled state matches the editable and
		// user-written-code state.
		updateComponents();

		// The list is fetched again so the table rows and m_expressions both reflect the model's
		// current contents.
		m_expressions = m_expressionModel.getBooleanExpressionsList();
		m_expressionTableModel.moveDataToModel();

		// Selects the first row when there is one, which gives the row-based actions a starting
		// selection.
		if(m_expressionTable.getRowCount() > 0)
			m_expressionTable.selectRow(0);

		// update actions based on new table model
		updateActions();

		// make sure listener for model changes remains active at end
		setListeningForChanges(true);
    }

    /**
     * moveDataToStore
     */
    public void moveDataToStore() throws MdException, RemoteException
    {
    	// Delegates to the table model; the model itself is the store.
    	m_expressionTableModel.moveDataToStore();
    }

	/**
	 * validateData
	 */
	public boolean validateData()
	{
		// Commits any cell edit still in progress. No other check is made, so this always reports
		// valid.
		m_expressionTable.stopCellEditing();

		return true;
	}

	public void setEditable(boolean bEditable)
	{
	    // Changing editability also changes whether the table and the New, Delete and Move actions
	    // are enabled.
	    super.setEditable(bEditable);

		// update components
		updateComponents();
		updateActions();
	}

	/**
	 * iRow is a model index into the statement's live expression list, not into the table's row
	 * data.
	 */
	public IBooleanExpression getExpression(int index)
	{
		List expressions = m_expressionModel.getBooleanExpressionsList();
		return (IBooleanExpression)expressions.get(index);
	}

	/**
	 * Examines the single selected cell, or the current cell when no cell is selected. It returns
	 * true only when that cell's operand is a Subquery instance. A CASE operand, any other column,
	 * or more than one selected cell gives false.
	 */
	public boolean isCaseOrSubquerySelected()
	{
		// More than one selected cell gives false right away.
		int[][] aSelectedCells = m_expressionTable.getSelectedCells();
		// only support one selected cell right now!
		if(aSelectedCells != null && aSelectedCells.length > 1)
			return false;

		int iRow;
		int iColumn;

		if(aSelectedCells != null && aSelectedCells.length == 1)
		{
			iRow = aSelectedCells[0][0];
			iColumn = aSelectedCells[0][1];
		}
		else
		{
			iRow    = m_expressionTable.getCurrentRow();
			iColumn = m_expressionTable.getCurrentColumn();
		}

	    // Only the field and value columns hold operands. Any other column falls through to false.
	    if(iColumn == FieldColumn || iColumn == ValueColumn)
	    {
			List expressions = m_expressionModel.getBooleanExpressionsList();
			IBooleanExpression expression = (IBooleanExpression)expressions.get(iRow);
			IExpression operand = null;
			if(iColumn == FieldColumn)
				operand = expression.getLeftOperand();
			else if(iColumn == ValueColumn)
				operand = expression.getRightOperand();
			else
				return false;
			if ( operand instanceof Subquery)
				return true;
	    }
	    return false;
	}
	
	protected void updateActions()
	{
	    // Rows are derived from the selected cells, so a row counts as selected when any of its
	    // cells is.
	    int[]   aSelectedRows = m_expressionTable.getSelectedRowsFromSelectedCells();

		boolean bFirstSelected = false;
		boolean bLastSelected = false;
		boolean bRowsReorderable = m_expressionTable.isRowsReorderable();

		// drop selected rows whose expressions no longer exist
		aSelectedRows = checkSelection(aSelectedRows);

		// Flags whether the first or the last row is part of the selection. For example, with rows
		// {0, 2} selected out of 5, bFirstSelected is true, so Move Up is disabled and Move Down
		// stays enabled.
		for(int iRow = 0; iRow < aSelectedRows.length; iRow ++)
		{
			if(aSelectedRows[iRow] == 0)
				bFirstSelected = true;

			if(aSelectedRows[iRow] == m_expressionTable.getRowCount() -1)
				bLastSelected = true;
		}

		// Nothing is editable while the panel is read-only or the statement uses user-written
		// code.
		boolean bActionsEnabled = (isEditable() && !m_expressionModel.isUsingUserWrittenCode());
        // enable/disable actions
		m_newAction.setEnabled(bActionsEnabled);
		// Delete also stays enabled while a delete is running, even if the selection empties
		// part-way through.
		m_deleteAction.setEnabled ((bActionsEnabled && aSelectedRows.length > 0) || m_bDeleteInProgress );
		// Moving needs a selection, a reorderable table and no selected row already at the edge it
		// would move past.
		m_moveUpAction.setEnabled(bActionsEnabled && aSelectedRows.length > 0  && !bFirstSelected && bRowsReorderable);
		m_moveDownAction.setEnabled(bActionsEnabled && aSelectedRows.length > 0 && !bLastSelected && bRowsReorderable);
	}
	
	/**
	 * Drops indices at or past the current expression count and keeps the rest in order. The first
	 * pass counts the survivors so the result array can be sized exactly; the second pass copies
	 * them. For example, with 3 expressions, {1, 4, 2} becomes {1, 2}. A null or empty input is
	 * returned as it is.
	 */
	private int[] checkSelection(
			int[] aOldSelection)		// the selected row indices
	{
		if (aOldSelection == null || aOldSelection.length == 0)
		{
			return aOldSelection;
		}

		int iTotalExpressions = m_expressions.size();
		// loop thru selection, count the number of valid in selection
		int iCount = 0;
		for (int iSelection = 0; iSelection < aOldSelection.length; iSelection++)
		{
			if (aOldSelection[iSelection] < iTotalExpressions)
				iCount++;
		}

		int[] aSelection = new int[iCount];
		// copy all the valid ones in the current selection
		int iIndex = 0;
		for (int iSelection = 0; iSelection < aOldSelection.length; iSelection++)
		{
			if (aOldSelection[iSelection] < iTotalExpressions)
				aSelection[iIndex++] = aOldSelection[iSelection];
		}
		return aSelection;
	}

	private void updateComponents()
	{
		// Uses the same rule as updateActions: the table is enabled only when editable and not
		// using user-written code.
		boolean bEditable = (isEditable() && !m_expressionModel.isUsingUserWrittenCode());
		m_expressionTable.setEnabled(bEditable);
	}

	/**
	 * Only the New and Delete actions follow the workspace UI's show and hide state.
	 */
	public void updateWorkspaceUIComponents(boolean bShow)
	{
        super.updateWorkspaceUIComponents(bShow);

		m_newAction.setActive(bShow);
        m_deleteAction.setActive(bShow);
	}


	/**
	 * Called by the selection listener for its first two events; selects row 0 when the table has
	 * rows.
	 */
	public void setInitialSelection()
	{
		if(m_expressionTable.getRowCount() > 0)
			m_expressionTable.selectRow(0);
	}

	/**
	 * onParentOK
	 */
	public void onParentOK()
	{
		// always check to make sure any active table edits are stopped
		m_expressionTable.stopCellEditing();
	}

	public void setHeaderText (String sHeader)
	{
		// Replaces the description label shown above the table.
		m_lblDescription.setText (sHeader);
	}

    /**
     * setWAUndoManager
     *
     */
    public void setWAUndoManager (WAUndoManager waum)
    {
        // Keeps the table's undo manager in step with the panel's.
        super.setWAUndoManager (waum);

        m_expressionTable.setUndoManager (waum);
    }


	/**
	 * saveSettingsAndCleanUp
	 */
	public void saveSettingsAndCleanUp()
	{
		// The layout is saved first and InitialLayout is marked false, then the selection,
		// row-model and model listeners are removed. After this call the panel no longer follows
		// model changes.
		super.saveSettingsAndCleanUp();
        m_expressionTable.saveSettings(getSettingsPrefix());

		WorkspaceFile fileAppDefaults = Workspace.getWorkspace().getAppDefaultsFile();
        fileAppDefaults.setPropertyBoolean(getSettingsPrefix() + ".InitialLayout", false);

		m_expressionTable.getRowModel().getSelectionModel().removeListSelectionListener(
				m_expressionTableSelectionListener);
		m_expressionTable.getSelectionModel().removeListSelectionListener(
				m_expressionTableSelectionListener);
		((WsDefaultTableRowModel)m_expressionTable.getRowModel()).removeRowModelListener(
				m_expressionTableRowModelListener);

        m_expressionModel.getModel().removeModelListener(m_expressionModelChangeListener);

	}

	/**
	 * Inserts a new empty assignment right after the last selected row, or at the end when nothing
	 * is selected, then selects it and opens its default edit column. For example, with 3
	 * expressions and no selection, last and nUserObjectRow are both 2, the expression goes in at
	 * model index 3, and view row 3 is selected and edited. If a pending cell edit cannot be
	 * committed, nothing is created.
	 */
	private void createNewExpression()
	{
		// make sure to stop any active cell editing
		if(!m_expressionTable.stopCellEditing())
			return;

		// Adding, naming and selecting form one undo step; the finally block always closes it.
		m_expressionModel.getModel().startCompoundUndoable();

		try
		{
		    // view row
		    int last = m_expressionTable.getLastSelectedRow();

		    // model row
		    int nUserObjectRow;
		    // last is a view row, while nUserObjectRow is the model index of the expression shown
		    // in that row.
		    if(last == -1)
		        last = nUserObjectRow = m_expressionModel.size() - 1;
		    else
			    nUserObjectRow=
				    m_expressionModel.indexOfExpression(m_expressionTableModel.getExpression(last));

			// The name comes from the Name column's unique-name default, so it does not collide
			// with names already in the table.
			IBooleanExpression expression = m_expressionModel.createNewBooleanExpression();
			expression.setName(m_expressionTableModel.createUniqueNameForNewExpression());
            // The table row is added by the model listener when the model reports
            // Object:BooleanExpressionAdded, not here, so the row exists before selectRow runs.
            m_expressionModel.addBooleanExpression(nUserObjectRow + 1, expression);


			m_expressionTable.selectRow(last + 1);
            // Flags (false, true): undo leaves the selection alone, and redo selects the new
            // expression again.
            m_expressionModel.getModel().undoableEditHappened(
            		new SelectExpressionsUndoable(expression, false, true));

			// start editing the new expression
			int nEditColumn = Math.max(m_expressionTable.convertColumnIndexToView(m_expressionTableModel.getDefaultEditColumnIndex()), 0);

			// The default edit column is converted to a view index and clamped to 0. JTable
			// returns -1 when that column is hidden.
			m_expressionTable.editCellAt(last + 1, nEditColumn);
		}
		finally
		{
		    m_expressionModel.getModel().endCompoundUndoable();
		}
	}

	/**
	 * Returns the display text of a text operand, or "" for any other operand type or when
	 * rendering fails. It sets the expression's SQL-syntax flag before rendering: text containing
	 * "SELECT " in any letter case always gets SQL syntax, and anything else gets isUseSqlSyntax.
	 */
	private  String getTextFromOperand(IExpression operand, boolean isUseSqlSyntax){

		ITextExpression exp;
		String sExpression = "";

		if (operand instanceof ITextOperand)
		{
			exp = ((ITextOperand)operand).getTextExpression();
			// text containing a SELECT always needs SQL syntax
			if(exp.getTokenizedText() != null && exp.getTokenizedText().toUpperCase().contains("SELECT "))
			{
				exp.setUseSQLSyntax(true);
			}else{
				exp.setUseSQLSyntax(isUseSqlSyntax);
			}

			try
			{
				// Rendering uses the transform's quoting and pass-through settings. Every failure
				// type is shown to the user, and the method then returns "".
				sExpression = exp.getText(null, m_transform.isQuotingNeeded(), m_transform.isPassThru());
			}
			catch (RemoteException e1)
			{
			    Workspace.handleRemoteException(e1);
			}
			catch (CodegenException e1)
			{
				com.ralnoro.workspace.MessageUtil.displayMessage(e1.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
			catch (MdException e1)
			{
			    com.ralnoro.workspace.MessageUtil.displayMetadataExceptionMessage(e1, "Accessing");
			}
			catch (BadServerDefinitionException e1)
			{
				com.ralnoro.workspace.MessageUtil.displayMessage(e1.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
			catch (BadLibraryDefinitionException e1)
			{
				com.ralnoro.workspace.MessageUtil.displayMessage(e1.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
			catch (ServerException e1)
			{
				com.ralnoro.workspace.MessageUtil.displayMessage(e1.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			}
		}

		return sExpression;
	}

	/**
	 * moveExpression
	 */
	public void moveExpression(int iCurrentRow, int iDestinationRow)
	{
		// check for noop
		if(iCurrentRow == iDestinationRow)
			return;

		// Removing and re-adding become a single undo step, and the finally block always closes
		// it.
		m_expressionModel.getModel().startCompoundUndoable();

		try
		{
			// Both indices are model indices into the statement's expression list.
			IBooleanExpression moveExpression = getExpression(iCurrentRow);

            // remove first, then re-add at the destination index
            m_expressionModel.removeBooleanExpression(moveExpression);
            // The destination is applied after the removal. For example, with [a, b, c], moving
            // index 2 to index 1 removes c to give [a, b], then inserts it at 1 to give [a, c, b].
            m_expressionModel.addBooleanExpression(iDestinationRow, moveExpression);
		}
		finally
		{
		    m_expressionModel.getModel().endCompoundUndoable();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// implementation
	///////////////////////////////////////////////////////////////////////////

	private void selectExpressions(IBooleanExpression[] aExpressions)
	{
		// Clears the selection, then adds each expression's row, converted from model to view
		// index. Expressions with no row in the table are skipped.
		m_expressionTable.clearSelection();

		for(int iExpression = 0; iExpression < aExpressions.length; iExpression ++)
		{
			int iIndex = m_expressionTableModel.getExpressionIndex(aExpressions[iExpression]);
			if(iIndex != -1)
				m_expressionTable.addRowToSelection(m_expressionTable.convertRowIndexToView(iIndex));
		}
	}

    /**
     * getSettingsPrefix
     */
    public String getSettingsPrefix()
    {
        return m_settingsPrefix;
    }

    /**
     * setSettingsPrefix
     */
    public void setSettingsPrefix(String sPrefix)
    {
        m_settingsPrefix = sPrefix;
    }

	/**
	 * expressionAsList
	 */
	public static List expressionAsList(IBooleanExpression expression)
	{
		// Builds a row list in the same column order as moveDataToModel. The model listener uses
		// it for newly added expressions.
		List lValues = new ArrayList();
		lValues.add(expression.getLeftOperand());
		lValues.add(expression.getRightOperand());
		lValues.add(expression.getName());
		lValues.add(expression.getDescription());
		lValues.add(expression);

		return lValues;
	}

	///////////////////////////////////////////////////////////////////////////
	// table
	///////////////////////////////////////////////////////////////////////////


    private class ExpressionTable extends WsTable
    {
        /**
         * Table that adds a column-header popup for showing columns, forwards row inserts and
         * moves to the model, and accepts dropped table columns.
         */
        public ExpressionTable(WsAbstractTableModel model)
        {

            super(model);
            // install our DropTargetListener on the table
		 	new DropTarget (this, new cDropTargetListener() );

        }

        /**
         * Create a popup menu for the column headers.
         * @return The popupMenu that should be displayed when the
         * column header is right clicked.
         */
        public JPopupMenu createColumnHeaderPopupMenu()
        {
            // The three toggle actions are created on the first popup and reused afterwards. Each
            // constructor reads the hidden columns at that moment to set its check state.
            JPopupMenu popupMenu = new JPopupMenu();

            if(m_displayFiltersAction == null)
                m_displayFiltersAction = new DisplayFiltersAction();

            if(m_displayFilterNamesAction == null)
                m_displayFilterNamesAction = new DisplayFilterNamesAction();

            if(m_displayFilterDescriptionsAction == null)
                m_displayFilterDescriptionsAction = new DisplayFilterDescriptionsAction();

            popupMenu.add(WsUIUtilities.createCheckBoxMenuItem(m_displayFiltersAction));
            popupMenu.add(WsUIUtilities.createCheckBoxMenuItem(m_displayFilterNamesAction));
            popupMenu.add(WsUIUtilities.createCheckBoxMenuItem(m_displayFilterDescriptionsAction));


            return popupMenu;
        }

        /**
         * isCellEditable
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
		    if(columnIndex == FieldColumn || columnIndex == ValueColumn)
				return super.isCellEditable(rowIndex, columnIndex);

            return super.isCellEditable(rowIndex, columnIndex);
        }

		/**
         * @see com.ralnoro.workspace.WsTable#insertRowImpl(int, java.util.List)
         */
        protected void insertRowImpl(int nRow, List rowValues)
        {
            // insert the new row
            m_expressionTableModel.addExpression(nRow, rowValues);
			// The expression is added to the model first, at nRow + 1 (see addExpression), and
			// then the base table inserts the row.
			super.insertRowImpl(nRow, rowValues);

        }


		//
        // @see WsTable#deleteRowImpl(int)
        //
        protected void deleteRowImpl(int nRow)
        {
            // Enabled state is refreshed before the base class removes the row.
            SetExpressionPanel.this.updateComponents();
            super.deleteRowImpl(nRow);
        }


		/**
		 * moveRowImpl
		 */
		protected void moveRowImpl(int iRowFrom, int iRowTo)
		{
		    // Any open edit is discarded rather than committed. The move is applied to the model,
		    // which the table then follows.
		    cancelCellEditing();

			moveExpression(iRowFrom, iRowTo);
		}
    }



	/**
	 * createNewTextOperand
	 */
	public ITextOperand createNewTextOperand(String sID)
	{
		// Operands come from the model's object factory under the given ID.
		return m_expressionModel.getModel().getObjectFactory().createNewTextOperand(sID);
	}

	/**
	 * createNewTextExpression
	 */
	public ITextExpression createNewTextExpression(String sID, boolean isColumnExpression)
	{
		// isColumnExpression is not consulted: every expression created here uses SQL syntax.
		ITextExpression exp = m_expressionModel.getModel().getObjectFactory().createNewTextExpression(sID);
		exp.setUseSQLSyntax(true);
		return exp;
	}

    /**
     * Row lists in m_lData mirror the model, but getValueAt reads from the model's expression
     * list. m_lData is used mainly to find rows by expression identity.
     */
    private class ExpressionTableModel extends WsAbstractTableModel
    {
        public ExpressionTableModel()
        {
        	m_aColumns = new WsAbstractTableColumn[TOTAL_COLUMNS];

        	// configure renderers
			DefaultTableCellRenderer centeredRenderer = new WsDefaultTableCellRenderer();
			centeredRenderer.setHorizontalAlignment(SwingConstants.CENTER);

       		// configure columns
			WsStringTableColumn column = new WsStringTableColumn(  FieldColumn,
				bundle.getString("SetExpressionPanel.Column.Field.txt"), 		300);
			// The field and value columns are 300 pixels wide and editable. The name and
			// description columns are 100 pixels wide.
			column.setEditable(true);
			m_aColumns[FieldColumn] = column;

			column = new WsStringTableColumn ( ValueColumn,
				bundle.getString("SetExpressionPanel.Column.Value.txt"), 		300);
			column.setEditable(true);
			m_aColumns[ValueColumn] = column;

			// configure columns
			m_aColumns[NameColumn]	= new WsUniqueNameTableColumn(this, NameColumn,
				bundle.getString("SetExpressionPanel.Column.Name.txt"),		100);

			((WsUniqueNameTableColumn)m_aColumns[NameColumn]).setFormatString(
				bundle.getString("SetExpressionPanel.Column.Name.fmt"));
			m_aColumns[DescriptionColumn] = new WsStringTableColumn(DescriptionColumn,
				bundle.getString("SetExpressionPanel.Column.Description.txt"), 100);
			// Holds the IBooleanExpression itself. getExpressionIndex and deleteExpression compare
			// against it by identity.
			m_aColumns[ExpressionObjectColumn] = new WsObjectTableColumn();
			m_aColumns[ExpressionObjectColumn].setModelIndex(ExpressionObjectColumn);
        }


        /**
         * populateStore
         */
        public void populateStore() throws MdException, RemoteException
        {
        	// nothing to do, store is the model
        	throw new UnsupportedOperationException("populateStore not implemented.  Model does not use a store");
        }

        /**
         * moveDataToModel
         */
        public void moveDataToModel() throws MdException, RemoteException
        {
			// Clears the rows, then adds one row list per expression. m_nRowInstances counts them,
			// and createDefaultRowValues uses that count when naming new rows. A null list leaves
			// the table empty.
			clear();

			if(m_expressions == null)
				return;

    		IBooleanExpression expression;
    		List 	    lRowData;
    		for(int iExpression = 0; iExpression < m_expressions.size(); iExpression ++)
    		{
    			expression = (IBooleanExpression)m_expressions.get(iExpression);

				// add item to table
				lRowData = new ArrayList();
				lRowData.add(expression.getLeftOperand());
				lRowData.add(expression.getRightOperand());
				lRowData.add(expression.getName());
				lRowData.add(expression.getDescription());
				lRowData.add(expression);
				m_lData.add(lRowData);

				m_nRowInstances ++;
   			}

			// Fired once after all rows are added, not once per row.
			fireTableModelPopulated();
		}

        /**
         * moveDataToStore
         */
        public void moveDataToStore() throws MdException, RemoteException
        {
        	// Returns early when nothing changed, and has nothing to write otherwise either,
        	// because edits go straight to the model.
        	if(!SetExpressionPanel.this.hasDataChanged())
           		return;

			// nothing to do, store is the model
        }

		//
        // @see javax.swing.table.TableModel#getColumnCount()
        //
        public int getColumnCount()
        {
            return m_aColumns.length;
        }

		/**
		 * getExpression
		 */
		public IBooleanExpression getExpression(int iRow)
		{
			// Because getValueAt reads the model's list, this returns the expression at model
			// index iRow.
			return (IBooleanExpression)getValueAt(iRow, ExpressionObjectColumn);
		}

		/**
		 * getExpressionIndex
		 */
		public int getExpressionIndex(IBooleanExpression expression)
		{
		    // Linear search by reference identity, not equals. Returns -1 when the expression has
		    // no row.
		    List lRowData = null;
            for(int iIndex = 0; iIndex < m_lData.size(); iIndex ++)
            {
                lRowData = (List)m_lData.get(iIndex);
                if(lRowData.get(ExpressionObjectColumn) == expression)
                    return iIndex;
	        }

			return -1;
		}

		/**
		 * createDefaultRowValues
		 */
		public List createDefaultRowValues()
		{
            // Field operands are built against target-table columns, value operands against source
            // and target columns, and both take their IDs from the statement's ID. The name uses
            // the current row count; for example, after 4 rows are loaded it is formatted with 4.
            List values = super.createDefaultRowValues();

			ITextOperand lOperand =
				createTextOperand(m_expressionModel.getID(), "", OnlyTargetTables, true);
			values.set(FieldColumn, lOperand);

            ITextOperand rOperand =
				createTextOperand(m_expressionModel.getID(), "", SourceAndTargetTables, false);
			values.set(ValueColumn, rOperand);

            String newName =
                bundle.formatString("ExpressionPanel.NewFilterName.fmt", new Integer(m_nRowInstances));
			values.set(NameColumn, newName);

			return values;
		}

		public String createUniqueNameForNewExpression()
		{
			// The WsUniqueNameTableColumn default uses the format string set in the constructor.
			return (String)m_aColumns[NameColumn].createDefaultValue();
		}

        //
        // @see javax.swing.table.TableModel#getValueAt(int, int)
        //
        public Object getValueAt(int nRow, int nColumn)
        {
			// Every call reads the model's current list, so the displayed text follows model
			// changes without the row lists being rebuilt.
			List expressions = m_expressionModel.getBooleanExpressionsList();

			IBooleanExpression expression = (IBooleanExpression)expressions.get(nRow);
			switch(nColumn)
	        {
	        	// Field
	            case FieldColumn:
	            {
					Object operand = expression.getLeftOperand();
					if(operand == null)
						return "";

					// CASE and subquery operands show a fixed localized label instead of their
					// SQL.
					if ( operand instanceof ICaseStatement)
						return bundle.getString("ExpressionPanel.CaseText.txt");

					if ( operand instanceof ISubquery)
						return bundle.getString("ExpressionPanel.SubqueryText.txt");
					// Merge transforms render with SQL syntax. Update transforms do not, unless
					// the text contains SELECT, which getTextFromOperand handles.
					if (m_transform instanceof SQLMergeTransformModel)
						return getTextFromOperand((IExpression)operand, true);
						else
									return getTextFromOperand((IExpression)operand, false);
						}

				// Value
				case ValueColumn:
					Object operand = expression.getRightOperand();
					if(operand == null)
						return "";

					if ( operand instanceof ICaseStatement)
						return bundle.getString("ExpressionPanel.CaseText.txt");

					if ( operand instanceof ISubquery)
						return bundle.getString("ExpressionPanel.SubqueryText.txt");
					if (m_transform instanceof SQLMergeTransformModel)
						return getTextFromOperand((IExpression)operand, true);
						else
									return getTextFromOperand((IExpression)operand, false);

				case NameColumn:
					String name = expression.getName();
					// A null name or description shows as "".
					return(name == null ? "" : name);

				case DescriptionColumn:
				    String description = expression.getDescription();
				    return(description == null ? "" : description);

				// the expression
				case ExpressionObjectColumn:
					return expression;

	            default:
	                return super.getValueAt(nRow, nColumn);
	        }
        }

        /**
         * setValueAt
         */
        public void setValueAt(Object value, int nRow, int nColumn)
        {
		    // The model is updated first through updateExpression. The row list then stores a
		    // freshly built text operand for String input, or the value itself otherwise. All of
		    // it is one undo step.
		    m_expressionModel.getModel().startCompoundUndoable();

		    try
		    {
                updateExpression(value, nRow, nColumn);

                // nRow is taken as a model index into m_expressions.
                IBooleanExpression filter = (IBooleanExpression)m_expressions.get(nRow);
                if (nColumn == FieldColumn && value instanceof String)
                    super.setValueAt(createTextOperand(filter.getID(), (String)value,
                            OnlyTargetTables, true), nRow, nColumn);
                else if (nColumn == ValueColumn && value instanceof String)
                    super.setValueAt(createTextOperand(filter.getID(), (String)value,
                            SourceAndTargetTables, false), nRow, nColumn);
                else
                    super.setValueAt(value, nRow, nColumn);

				updateActions();
				updateComponents();
		    }
		    finally
		    {
				m_expressionModel.getModel().endCompoundUndoable();
		    }
        }


        /**
         * addExpression
         */
        public void addExpression(int iRow, List lRowData)
        {
        	// Inserts after the given row: iRow 2 puts the new expression at position 3. Only the
        	// name and the two operands come from the row list, so no description is copied.
        	IBooleanExpression expression = m_expressionModel.createNewBooleanExpression();

        	expression.setName((String)lRowData.get(NameColumn));
        	expression.setLeftOperand((IExpression)lRowData.get(FieldColumn));
        	expression.setRightOperand((IExpression)lRowData.get(ValueColumn));
            m_expressionModel.addBooleanExpression(iRow + 1, expression);
        }
        
        /**
         * Builds a text operand whose text expression is parsed against a column list chosen by
         * tableTypes. For example, with SourceAndTargetTables, two sources of 3 and 4 columns and
         * a target of 5 columns, the text is set against 12 columns.
         */
        private ITextOperand createTextOperand(String sID, String value,
                int tableTypes, boolean isLeftOutput)
        {
            ITextOperand operand = createNewTextOperand(sID);
            ITextExpression item = createNewTextExpression(operand.getID(),
            		isLeftOutput);
        
            // aTargets is filled from getSourceTables and is used only for the source part of the
            // list.
            ITable aTargets[] = m_transform.getSourceTables();
        
            // build the list of columns
            ArrayList columns = new ArrayList();

            if (tableTypes == OnlySourceTables || tableTypes == SourceAndTargetTables)
               //only adding the source tables
                for (int i=0; i<aTargets.length; i++){
                    //adding the sources
                    ITable oTable = aTargets[i];
                    columns.addAll(Arrays.asList(oTable.getColumns()));
                }
            //adding targets table
            if (tableTypes == OnlyTargetTables || tableTypes == SourceAndTargetTables)
            {
                // Only the first target table's columns are added.
                if(m_transform.getTargetTables().length>0){//at this piont there should be only one table
                    ITable target = (ITable)m_transform.getTargetTables()[0];
                    columns.addAll(Arrays.asList(target.getColumns()));
                }
            }
            // The text is set together with the candidate columns it may refer to.
            item.setText(value, (IColumn[])columns.toArray(new IColumn[columns.size()]));
            operand.setTextExpression(item);
        
            return operand;
        }

        /**
         * updateExpression
         */
        public void updateExpression(Object value, int row, int column)
        {
            // String input for an operand column becomes a new text operand. CASE and subquery
            // objects are assigned as they are. Any other type leaves the operand untouched. Name
            // and description use the value's toString. The cell-updated event fires in every
            // case.
            IBooleanExpression expression = (IBooleanExpression)m_expressions.get(row);
            switch(column)
            {
                case FieldColumn:
                	if(value instanceof String)
                    	expression.setLeftOperand(createTextOperand(expression.getID(), (String)value,
                    			OnlyTargetTables, true));
                	else if (value instanceof ICaseStatement){
                	    expression.setLeftOperand((ICaseStatement)value);
                	}
                	else if (value instanceof ISubquery){
                	    expression.setLeftOperand((ISubquery)value);
                	}
                    break;

                case ValueColumn:
                	if(value instanceof String)
                	    expression.setRightOperand(createTextOperand(expression.getID(), (String)value,
                    			SourceAndTargetTables, false));
                    else if (value instanceof ICaseStatement){
                        expression.setRightOperand((ICaseStatement)value);
                    }
                    else if (value instanceof ISubquery)
                        expression.setRightOperand((ISubquery)value);
                    break;

                case NameColumn:
                    expression.setName(value.toString());
                    break;

                case DescriptionColumn:
                    expression.setDescription(value.toString());
                    break;
            }

            fireTableCellUpdated(row, column);
        }

        /**
         * Joins the columns' full names with two spaces, so [T.A, T.B] gives "T.A  T.B", and
         * writes that text through the table's undoable setter. An empty list changes nothing, and
         * columns other than field and value are ignored.
         */
        public void replaceOperand(List lColumns, int nRow, int nColumn)
        {
            // create string buffer
            int nOperands = lColumns.size();
            if(nOperands < 1)
                return;

            StringBuffer sbColumnList =  new StringBuffer();
            for(int iColumn =0; iColumn < nOperands; iColumn ++)
            {
                if(iColumn > 0)
                    sbColumnList.append("  ");
                sbColumnList.append(((IColumn)lColumns.get(iColumn)).getFullColumnName());
            }

            switch(nColumn)
            {
                case FieldColumn:
                    m_expressionTable.undoableSetValueAt(sbColumnList.toString(), nRow, nColumn);
                    break;
                case ValueColumn:
                    m_expressionTable.undoableSetValueAt(sbColumnList.toString(), nRow, nColumn);
                	break;
            }
        }


        /**
		 * deleteExpression.
         * Remove the row holding the given expression from the table.
		 * @param expresseion
		 */
		public void deleteExpression(IBooleanExpression expresseion)
		{
    		// find the removed filter
            for(int iRow = 0; iRow < m_lData.size(); iRow ++)
            {
        		// Identity search that deletes only the first matching row. No match means no
        		// change.
        		List lRow = (List)m_lData.get(iRow);
        		if(lRow.get(ExpressionObjectColumn) == expresseion)
        		{
                    deleteRow(iRow);
        			break;
        		}
    		}
		}

		/**
		 * loadDemoData
		 */
		public void loadDemoData()
		{
		    // Appends fixed six-string rows straight into m_lData without touching the model or
		    // firing events.
		    String[][] asData = {{"", "(", "STUDENT.Age", "<", "35","" },
			    			{"AND", "", "STUDENT.GPA", ">", "3.0",")"},
			    			{"OR","(","STUDENT.InState",  "=", "'Y'",""},
			    			{"AND","","STUDENT.HomeState","IN","('VA', 'NC')",")"}};

		    for(int nRow = 0; nRow < asData.length; nRow++ )
			{
				List lRow = new ArrayList();

				for(int iColumn = 0; iColumn < asData[nRow].length; iColumn ++)
				    if(asData[nRow][iColumn] != null)
					    lRow.add(asData[nRow][iColumn]);
					else
					    lRow.add("");

				m_lData.add(lRow);
	        }
		}
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    // class TableSelectionListener
    ///////////////////////////////////////////////////////////////////////////////////////

    private class TableSelectionListener implements ListSelectionListener
    {
    	/**
    	 * The first two selection events also run setInitialSelection. The counter is incremented
    	 * before the check, so a selection event fired from inside setInitialSelection uses up one
    	 * of the two runs rather than recursing without end.
    	 */
    	private int m_runs = 0;
		//
        // @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
        //
        public void valueChanged(ListSelectionEvent ev)
        {
        	if ( m_runs++ < 2)
        		setInitialSelection();
            updateActions();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // class ExpressionModelChangeListener
    ///////////////////////////////////////////////////////////////////////////////////////
    protected class ExpressionModelChangeListener implements IModelListener
    {
        /**
         * Dispatches on the event type string and handles each kind at most once. Cell editing is
         * cancelled first, because any model change may invalidate the cell being edited.
         */
        public void modelChanged(ModelEvent ev)
        {
            int iIndex = -1;
        	IBooleanExpression expression;
        	List 	    lRowData;

			m_expressionTable.cancelCellEditing();

            List expressions =
                m_expressionModel.getBooleanExpressionsList();

            try
            {
	            // cell editor value changes
				if(ev.getType().equalsIgnoreCase("BooleanExpression:LeftOperandChanged"))
				{
				    // get the index of the expression
					iIndex = expressions.indexOf(ev.getModelObject());
					if(iIndex == -1)
					{
						Workspace.getDefaultLogger().error(ev.getModelObject() +
							": expression for left operand change event not found in expression list");
						return;
					}

					// update the user object in the table
					expression = (IBooleanExpression)expressions.get(iIndex);

				    // The current operand is passed back into updateExpression mainly to fire the
				    // field cell's update. A text operand matches none of that method's branches,
				    // so for text only the refresh happens.
				    m_expressionTableModel.updateExpression(expression.getLeftOperand(), iIndex, FieldColumn);
					m_expressionTable.repaint();
					return;
				}
				else if ( ev.getType().equalsIgnoreCase("BooleanExpression:OperatorChanged")){
				    // Operator changes have no column in this table and are not shown.
				    System.out.println("Not supported event tyep");
				    return;
				}
				else if(ev.getType().equalsIgnoreCase("BooleanExpression:RightOperandChanged"))
				{
				    // get the index of the expression
					iIndex = expressions.indexOf(ev.getModelObject());
					if(iIndex == -1)
					{
						Workspace.getDefaultLogger().error(ev.getModelObject() + ": expression for right operand change event not found in expression list");
						return;
					}

					// update the user object in the table
					expression = (IBooleanExpression)expressions.get(iIndex);

				    m_expressionTableModel.updateExpression(expression.getRightOperand(), iIndex, ValueColumn);
					m_expressionTable.repaint();
					return;
				}

				else if ( ev.getType().equalsIgnoreCase("Object:UserWrittenIndicatorChanged"))
				{
					// User-written-code changes re-apply the current editability, so
					// isUsingUserWrittenCode is checked again for the table and the actions.
					setEditable(isEditable());
				    m_expressionTable.repaint();
					return;
				}

				else if ( ev.getType().equalsIgnoreCase("Object:UserWrittenCodeChanged"))
				{
				    setEditable(isEditable());
				    m_expressionTable.repaint();
					return;
				}

                else if("IUserWrittenCode:activeChanged".equals(ev.getType()))
                {
                    // This type is matched exactly, case included, unlike the other event types.
                    setEditable(isEditable());
                    m_expressionTable.repaint();
                    return;
                }


                else if ( ev.getType().equalsIgnoreCase("SQLAlias:AliasChanged")
                    || ev.getType().equalsIgnoreCase("SQL:ClauseRemoved")
                    || ev.getType().equalsIgnoreCase("Join:ImplicitChanged")
                    || ev.getType().equalsIgnoreCase("Join:JoinTypeChanged"))
				{
                    // Alias, clause and join changes reload the whole table, but only when they
                    // concern this SET statement.
                    if(ev.getModelObject() != m_expressionModel)
                        return;

					// just refresh entire panel
					try
					{
					    moveDataToView();
					    return;
					}
					catch (MdException ex)
					{
					    // reporting error
						MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
						return;
					}
					catch (RemoteException re)
					{
						Workspace.handleRemoteException(re);
						return;
					}
				}

				else if ( ev.getType().equalsIgnoreCase("Object:BooleanExpressionAdded"))
				{
                    if(ev.getModelObject() != m_expressionModel)
                        return;

                    // For additions, the new expression travels in the event data and the
                    // statement is the event's model object.
                    iIndex = expressions.indexOf(ev.getData());
					if(iIndex == -1)
					{
						Workspace.getDefaultLogger().error(ev.getData() + ": expression for expression add event not found in expression list");
						return;
					}

					expression = (IBooleanExpression)expressions.get(iIndex);
					lRowData = expressionAsList(expression);

					// The index passed is one less than the expression's position in the model
					// list; an expression added at position 3 passes 2.
					m_expressionTableModel.insertRow(iIndex - 1, lRowData);

					m_expressionTable.repaint();
					return;
				}
				else if(ev.getType().equalsIgnoreCase("Object:BooleanExpressionRemoved"))
				{
                    // remove from table model
                    if(ev.getModelObject() == m_expressionModel)
                    {
                        // Only removals from this statement delete a row, found by expression
                        // identity.
                        m_expressionTableModel.deleteExpression((IBooleanExpression)ev.getData());
                        m_expressionTable.repaint();
					}

	        		return;
				}

				// Any other event type only repaints.
				m_expressionTable.repaint();
            }
            catch(Exception ex)
            {
                // Failures are printed and are not passed back to the code that fired the event.
                ex.printStackTrace();
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    // Display Filter Action
    ///////////////////////////////////////////////////////////////////////////////////////

    protected class DisplayFiltersAction extends WsAbstractToggleAction
    {
        /**
         * Shown as checked only when neither the field column nor the value column is hidden.
         * Toggling shows or hides both together.
         */
        public DisplayFiltersAction()
        {
            super(bundle, "ExpressionPanel.DisplayFilters", 0);

            List lColumns = m_expressionTable.getHiddenColumns();
            boolean bFirstOperandVisible = true;
            boolean bLastOperandVisible = true;
            TableColumn column;
            for(int iColumn = 0, nColumns = lColumns.size();
                iColumn < nColumns; iColumn ++)
            {
                column = (TableColumn)lColumns.get(iColumn);
                if(column.getModelIndex() == FieldColumn)
                    bFirstOperandVisible = false;
                    
                if(column.getModelIndex() == ValueColumn)
                    bLastOperandVisible = false;
            }

            // selected only if both operand columns are visible
            setSelected(bFirstOperandVisible && bLastOperandVisible);
        }

        public void actionPerformed(ActionEvent e)
        {
            if(isSelected())
            {
                m_expressionTable.showColumn(FieldColumn);
                m_expressionTable.showColumn(ValueColumn);
            }
            else
            {
                m_expressionTable.hideColumn(FieldColumn);
                m_expressionTable.hideColumn(ValueColumn);
            }
        }

    }

    protected class DisplayFilterNamesAction extends WsAbstractToggleAction
    {
       public DisplayFilterNamesAction()
       {
           // Checked when the name column is not among the hidden columns at creation time.
           super(bundle, "ExpressionPanel.DisplayFilterNames", 0);

           List lColumns = m_expressionTable.getHiddenColumns();
           boolean bVisible = true;
           TableColumn column;
           for(int iColumn = 0, nColumns = lColumns.size();
               iColumn < nColumns; iColumn ++)
           {
               column = (TableColumn)lColumns.get(iColumn);
               if(column.getModelIndex() == NameColumn)
               {
                   bVisible = false;
                   break;
               }
           }

           setSelected(bVisible);
       }

       public void actionPerformed(ActionEvent e)
       {
           if(isSelected())
               m_expressionTable.showColumn(NameColumn);
           else
               m_expressionTable.hideColumn(NameColumn);
       }
   }

   protected class DisplayFilterDescriptionsAction extends WsAbstractToggleAction
   {
       public DisplayFilterDescriptionsAction()
       {
           // Checked when the description column is not among the hidden columns at creation time.
           super(bundle, "ExpressionPanel.DisplayFilterDescriptions", 0);

           List lColumns = m_expressionTable.getHiddenColumns();
           boolean bDescriptionVisible = true;
           TableColumn column;
           for(int iColumn = 0, nColumns = lColumns.size();
               iColumn < nColumns; iColumn ++)
           {
               column = (TableColumn)lColumns.get(iColumn);
               if(column.getModelIndex() == DescriptionColumn)
               {
                   bDescriptionVisible = false;
                   break;
               }
           }

           setSelected(bDescriptionVisible);
       }

       public void actionPerformed(ActionEvent e)
       {
           if(isSelected())
               m_expressionTable.showColumn(DescriptionColumn);
           else
               m_expressionTable.hideColumn(DescriptionColumn);
       }
   }

    ///////////////////////////////////////////////////////////////////////////////////////
    // New action
    ///////////////////////////////////////////////////////////////////////////////////////

    protected class NewAction extends WsAbstractAction
    {
        public NewAction()
        {
            super(bundle, "SetExpressionPanel" + ".New", 2);
        }

        /*
         * @see ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
            // createNewExpression opens its own compound undoable inside this one.
            m_expressionModel.getModel().startCompoundUndoable();

            try
            {
                createNewExpression();
            }
            finally
            {
                m_expressionModel.getModel().endCompoundUndoable();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Delete action
    ///////////////////////////////////////////////////////////////////////////////////////

    protected class DeleteAction extends WsAbstractAction
    {
        public DeleteAction()
        {
            super(bundle, "ExpressionPanel.Delete", 18);
        }

        /*
         * @see ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
			// stop all edits so user can mouse down in their desired row
			m_expressionTable.cancelCellEditing();

            // The rows are captured before any removal changes the indices.
            int[] aRows =  m_expressionTable.getSelectedRowsFromSelectedCells();

            m_expressionModel.getModel().startCompoundUndoable();

            try
            {
                // set delete in progress flag to true
                m_bDeleteInProgress = true;

				// All expressions are resolved before any is removed. Removing by index one after
				// another would shift the later rows: with rows {1, 3}, removing row 1 first moves
				// the old row 3 to index 2.
				IBooleanExpression[] aExpressions = new IBooleanExpression[aRows.length];
				for(int iRow = 0; iRow < aRows.length; iRow ++)
					aExpressions[iRow] = getExpression(aRows[iRow]);

				for(int iExpression = 0; iExpression < aExpressions.length; iExpression ++)
				{
					// The model listener's Object:BooleanExpressionRemoved branch deletes each
					// matching table row.
					m_expressionModel.removeBooleanExpression(aExpressions[iExpression]);
				}
            }
            finally
            {
                // Perform all update operations here
                m_expressionModel.getModel().endCompoundUndoable();

                // reset flag to false
                m_bDeleteInProgress = false;
            }

			// Selects near the deleted block: last selected row minus (count - 1), capped at the
			// new last row. For example, rows {2, 4} out of 6 give min(4 - 1, 4 - 1) = 3. An
			// emptied table gives -1, and nothing is selected.
			int iRow = Math.min(aRows[aRows.length - 1] - (aRows.length - 1),
				m_expressionTable.getRowCount() - 1);
			if(iRow >= 0)
				m_expressionTable.selectRow(iRow);

			updateActions();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // MoveUp action
    ///////////////////////////////////////////////////////////////////////////////////////

    protected class MoveUpAction extends WsAbstractAction
    {
        public MoveUpAction()
        {
            super(bundle, "ExpressionPanel.MoveUp", 16);
			setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveUp"));
        }

        public void actionPerformed(ActionEvent e)
        {
            m_expressionModel.getModel().startCompoundUndoable();

            try
            {
				// Expressions are taken from the model by the selected row indices before anything
				// moves.
				int[] aIndex = m_expressionTable.getSelectedRowsFromSelectedCells();
				IBooleanExpression[] aExpressions =
					new IBooleanExpression[aIndex.length];

				for(int iIndex = 0; iIndex < aIndex.length; iIndex ++)
					aExpressions[iIndex] = m_expressionModel.getBooleanExpressions()[aIndex[iIndex]];

                // Added before the moves with (true, false). Undo runs in reverse, so this edit is
                // undone last and reselects the rows once the moves are undone.
                m_expressionModel.getModel().undoableEditHappened(
                		new SelectExpressionsUndoable(aExpressions, true, false));

				// Rows are moved from top to bottom, each up by one, so {1, 2} becomes 1 to 0,
				// then 2 to 1, keeping their order.
				for(int iIndex = 0; iIndex < aIndex.length; iIndex ++)
					moveExpression(aIndex[iIndex], aIndex[iIndex] - 1);

				// force reselect of previously selected rows
				selectExpressions(aExpressions);

                // Added after the moves with (false, true), so redo reselects the rows once the
                // moves are redone.
                m_expressionModel.getModel().undoableEditHappened(
                		new SelectExpressionsUndoable(aExpressions, false, true));
            }
            finally
            {
                m_expressionModel.getModel().endCompoundUndoable();
            }
        }
    }

   ///////////////////////////////////////////////////////////////////////////////////////
    // MoveDown action
    ///////////////////////////////////////////////////////////////////////////////////////

    protected class MoveDownAction extends WsAbstractAction
    {
        public MoveDownAction()
        {
            super(bundle, "ExpressionPanel.MoveDown", 16);
			setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveDown"));
        }

        public void actionPerformed(ActionEvent e)
        {
            m_expressionModel.getModel().startCompoundUndoable();

            try
            {
				int[] aIndex = m_expressionTable.getSelectedRowsFromSelectedCells();
				IBooleanExpression[] aExpressions =
					new IBooleanExpression[aIndex.length];

				// Moving down runs bottom to top so a row never lands on a selected row that has
				// not moved yet. For example, {3, 4} out of 6 moves 4 to 5, then 3 to 4.
				for(int iIndex = 0; iIndex < aIndex.length; iIndex ++)
					aExpressions[iIndex] = m_expressionModel.getBooleanExpressions()[aIndex[iIndex]];

                // Same pairing as in MoveUpAction: this edit reselects on undo, and the one added
                // after the moves reselects on redo.
                m_expressionModel.getModel().undoableEditHappened(
                		new SelectExpressionsUndoable(aExpressions, true, false));

                // move from bottom to top to prevent move up conflicts
				for(int iIndex = aIndex.length - 1; iIndex >=0; iIndex --)
					moveExpression(aIndex[iIndex], aIndex[iIndex] + 1);

				// force reselect of previously selected rows
				selectExpressions(aExpressions);

                m_expressionModel.getModel().undoableEditHappened(
                		new SelectExpressionsUndoable(aExpressions, false, true));
            }
            finally
            {
                m_expressionModel.getModel().endCompoundUndoable();
            }
       }
	}
	
    protected class SubqueryAction extends WsAbstractAction
    {
        public SubqueryAction()
        {
            super(bundle, "ExpressionPanel.SubqueryMenuText", 256);
        }

        public void actionPerformed(ActionEvent e)
        {

            // Acts only on the value column of the current row; other columns do nothing.
            int iRow = m_expressionTable.getCurrentRow();
            int iColumn = m_expressionTable.getCurrentColumn();

            ISubquery menuSubquery = null;
			// Any open edit is committed before the expression is read.
			m_expressionTable.stopCellEditing();

            List expressions = m_expressionModel.getBooleanExpressionsList();
            IBooleanExpression expression = (IBooleanExpression)expressions.get(iRow);
            Object currentOperand = null;

            if (iColumn == ValueColumn){

                currentOperand = expression.getRightOperand();
                // An existing subquery operand is reused and attached to the transform if it has
                // none. Otherwise a new one is built with role SUBQUERY, implicit joins off and an
                // ID derived from the statement's ID.
                if (currentOperand instanceof ISubquery ){
                    menuSubquery = (ISubquery)currentOperand;
                    if ( menuSubquery.getTransformModel() == null)
                        menuSubquery.setTransformModel( (ISQLTransform) m_transform );
                }
                if ( menuSubquery == null){
                    menuSubquery = m_transform.getModel().getObjectFactory().
                            createNewSQLSubquery(m_expressionModel.getID());
                    menuSubquery.setControlDataSourceModelEvents(true);
                    menuSubquery.setTransformModel((ISQLTransform)m_transform);
                    menuSubquery.setRole("SUBQUERY");
                    menuSubquery.setUseImplicit(false);
                }

            int rdl = QueryBuilderHelper.showDialog(menuSubquery, false);
            // The subquery is written back only when showDialog returns 1; for any other result
            // the expression is unchanged.
            if ( rdl == 1){
                m_expressionTable.undoableSetValueAt(menuSubquery, iRow, iColumn);
                expression.setRightOperand(menuSubquery);
            }

            }
        }
    }

    protected class ChooseColumnsAction extends WsAbstractAction
    {
        public ChooseColumnsAction()
        {
            super(bundle, "ExpressionPanel.ChooseColumns", 0);
        }

        /**
         * Puts the chosen text into the current cell's editor, stores the result through the table
         * model, then commits the edit, all as one undo step. A null choice, or an editor
         * component that is not a text component, changes nothing.
         */
        private void updateColumnText (String newText)
        {
            if(newText != null)
            {

                int iColumn =
                    m_expressionTable.getCurrentColumn();
                int iRow =
                    m_expressionTable.getCurrentRow();
                WsDefaultCellEditor cellEditor =
                       (WsDefaultCellEditor)m_expressionTable.getCellEditor(iRow, iColumn);
                JComponent comp = cellEditor.getComponent();
                if(comp instanceof JTextComponent)
                {
                    m_expressionModel.getModel().startCompoundUndoable();
                    try
                    {
                        String fullText = "";
                        if (iColumn == FieldColumn)
                            fullText = modifyOperand((JTextComponent)comp, newText);
                        else
                            fullText = SQLExpressionActions.modifyOperand((JTextComponent)comp, newText);
                        m_expressionTableModel.setValueAt(fullText, iRow, iColumn);

                        m_expressionTable.stopCellEditing();

                    }
                    finally
                    {
                        m_expressionModel.getModel().endCompoundUndoable();
                    }
                }
            }
        }

        /**
         * Replaces the editor text entirely, moves focus to it, and returns the text as the
         * component now holds it.
         */
        private String modifyOperand(JTextComponent operandComp, String newText)
        {
            operandComp.setText(newText);
            operandComp.requestFocus();
            return (operandComp.getText());

        }
        /**
         * The field chooser lists only target tables. With several names chosen, the first fills
         * the current row, and each further name gets a new expression, which createNewExpression
         * selects and opens for editing, then filled. For example, choosing A, B and C leaves A in
         * the current row plus two new rows B and C.
         */
        public void actionPerformed(ActionEvent e)
        {
            int column =
                m_expressionTable.getCurrentColumn();
            TablesPaletteTreeModel model = null;

            if (column == FieldColumn)
            {
                ITable[] targetTable;
                targetTable = m_transform.getTargetTables();
                model = new TablesPaletteTreeModel(new ITable[0], targetTable);
                Boolean isMerge = false;
                if (m_transform instanceof SQLMergeTransformModel)
                    isMerge = true;
                else
                    isMerge = false;

                String[] newText = SQLUpdateHelper.showChooseColumnsDialog(model, isMerge);

                if ( newText != null){
                    if (newText.length >= 1)
                        updateColumnText(newText[0]);
                    if ( newText.length > 1){
                        for (int i=1; i<newText.length; i++){
                            m_expressionModel.getModel().startCompoundUndoable();
                            try{
                                createNewExpression();
                            }finally{
                                m_expressionModel.getModel().endCompoundUndoable();
                            }
                            updateColumnText(newText[i]);
                        }
                    }
                }
            }// end of field column choose columns
            else if (column == ValueColumn)
            {

                // For value cells, merge transforms offer source and target columns, while update
                // transforms offer only target columns.
                if (m_transform instanceof SQLMergeTransformModel)
                {
                    ITable src[] = m_transform.getSourceTables();
                    ITable target[] = m_transform.getTargetTables();
                    model = new TablesPaletteTreeModel(src, target);
                }
                else
                {
                    ITable[] target = m_transform.getTargetTables();
                    model = new TablesPaletteTreeModel(new ITable[0], target);
                }

                String newText =
                    SQLUpdateHelper.showChooseColumnDialog(model, m_transform instanceof SQLMergeTransformModel);

                updateColumnText (newText);
            }
        }
    }

    protected class AddFieldsAction extends WsAbstractAction
    {
        public AddFieldsAction()
        {
            super(bundle, "ExpressionPanel.AddFieldsAction", 2);
        }

        /**
         * Sets the field cell of the current row, then looks through every source table for
         * columns whose simple name equals that text, ignoring case. Each match sets the value
         * column (index 1) to that column's reference: the full name for merge transforms, the
         * column name otherwise. When several source columns match, the last one written stays.
         */
        private void updateColumnText (String newText)
        {
            if(newText != null)
            {

                int iRow =
                    m_expressionTable.getCurrentRow();
                WsDefaultCellEditor cellEditor =
                       (WsDefaultCellEditor)m_expressionTable.getCellEditor(iRow, FieldColumn);
                JComponent comp = cellEditor.getComponent();
                if(comp instanceof JTextComponent)
                {
                      String fullText = modifyOperand((JTextComponent)comp, newText);
                      m_expressionTableModel.setValueAt(fullText, iRow, FieldColumn);
                      for(int i=0; i< m_transform.getSourceTables().length; i++){
                          for (int j=0; j<m_transform.getSourceTables()[i].getColumnCount(); j++){
                              IColumn col = m_transform.getSourceTables()[i].getColumns()[j];
                              if (col.getName().equalsIgnoreCase(fullText)){
                                  if (m_transform instanceof SQLMergeTransformModel)
                                      m_expressionTableModel.setValueAt(col.getFullColumnName(m_transform.isQuotingNeeded(), m_transform.isPassThru()), iRow, 1);
                                  else
                                      m_expressionTableModel.setValueAt(col.getColumnName(m_transform.isQuotingNeeded(), m_transform.isPassThru()), iRow, 1);
                              }
                          }
                      }

                      m_expressionTable.stopCellEditing();


                }
            }
        }

        private String modifyOperand(JTextComponent operandComp, String newText)
        {
            operandComp.setText(newText);
            operandComp.requestFocus();
            return (operandComp.getText());

        }
        /**
         * Chosen names are put into target-column order, and each becomes its own new row. All of
         * it is one undo step with a wait cursor, which the finally block always clears.
         */
        public void actionPerformed(ActionEvent e)
        {
            TablesPaletteTreeModel model = null;

            ITable[] targetTable;
                targetTable = m_transform.getTargetTables();
                model = new TablesPaletteTreeModel(new ITable[0], targetTable);
                String[] newText = SQLUpdateHelper.showChooseColumnsDialog(model, false);
                if ((m_transform.getTargetTables()!= null) && (m_transform.getTargetTables().length > 0))
                     newText = getOrderedColumnsText(newText, m_transform.getTargetTables()[0]);

                if ( newText != null && newText.length > 0){
                    QueryBuilderHelper.setWaitCursor(true, SetExpressionPanel.this);
                    if (newText.length > 0){
                            m_expressionModel.getModel().startCompoundUndoable();
                            try{

                                for (int i=0; i<newText.length; i++){
                                             createNewExpression();
                                             updateColumnText(newText[i]);
                                }

                            }finally{
                                m_expressionModel.getModel().endCompoundUndoable();
                                QueryBuilderHelper.setWaitCursor(false, SetExpressionPanel.this);

                            }

                    }

                }
        }

        /**
         * Keeps only the chosen names that match a target column, ignoring case, in target column
         * order and with each target column used at most once. For example, target (ID, NAME, AGE)
         * with choices {"age", "id", "x"} gives {"id", "age"}, keeping the chosen spelling. A null
         * list or table returns the input unchanged.
         */
        private String[] getOrderedColumnsText(String[] old, ITable target)
        {
            if(old == null)
                return old;
            if(target == null)
                return old;
            Vector sVector = new Vector();

            for(int i=0; i< target.getColumnCount(); i++)
            {
                for(int j=0; j < old.length; j++)
                {
                    if(target.getColumns()[i].getName().equalsIgnoreCase(old[j]))
                    {
                        sVector.add(old[j]);
                        break;
                    }
                }
            }

            return (String[])sVector.toArray(new String[sVector.size()]);
        }

    }

    protected class CASEAction extends WsAbstractAction
    {
        public CASEAction()
        {
            super(bundle, "ExpressionPanel.Case", 0);
        }

        /*
         * @see ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
        	handleCaseAction();
        }
    }

	/**
	 * Opens the CASE editor for the current field or value cell; any other column returns. An
	 * existing CASE operand is edited in place. Otherwise a new SQLUpdateCaseStatement is built
	 * with an ID derived from the expression's ID.
	 */
	private void handleCaseAction()
	{
		com.ralnoro.etl.models.job.transforms.sql.ICaseStatement model = null;
		boolean bNewCaseStatement = true;

        int iRow = m_expressionTable.getCurrentRow();
        int iColumn = m_expressionTable.getCurrentColumn();

		m_expressionTable.stopCellEditing();
        IBooleanExpression exp = (IBooleanExpression)m_expressionModel.getBooleanExpressionsList().get(iRow);
		com.ralnoro.etl.models.job.IExpression currentOperand = null;
		if (iColumn == FieldColumn)
		{
			currentOperand = exp.getLeftOperand();
		}
		else if ( iColumn == ValueColumn)
		{
			currentOperand = exp.getRightOperand();
		}
		else
			return;

		if (currentOperand != null && currentOperand instanceof com.ralnoro.etl.models.job.transforms.sql.ICaseStatement)
		{
			model = (com.ralnoro.etl.models.job.transforms.sql.ICaseStatement) currentOperand;
			bNewCaseStatement = false;
		}
		else
		{
			model = new SQLUpdateCaseStatement(exp.getModel().createIDForNewObject(exp.getID()),
				exp.getModel());
		}

		// Dialog edits are collected in a private undo manager, so they can be added to the
		// model's history as one edit, or rolled back.
		UndoManager mgrUndo = new ModelUndoManager();

		boolean bOK = SQLUpdateHelper.showCaseDialog(model, mgrUndo, m_transform);
		// The collected edits are closed once the dialog returns, whatever its result.
		mgrUndo.end();
		if (bOK)
		{
			IModel mdl = model.getModel();
			mdl.startCompoundUndoable();
			try
			{
				// The dialog's edits join the model's undo history within one compound step.
				mdl.undoableEditHappened(mgrUndo);

				// Only a newly built statement has to be attached as the operand; an existing one
				// was edited in place.
				if(bNewCaseStatement)
				{
				    if (iColumn == ValueColumn)
				        exp.setRightOperand(model);
	                else
	                    exp.setLeftOperand(model);
				}
			}
			finally
			{
				mdl.endCompoundUndoable();
			}
		}
		else
		{
			// On cancel, a new statement is disposed, and edits to an existing one are undone.
			if(bNewCaseStatement)
			{
				model.dispose();
			}
			else
				mgrUndo.undo();
		}
	}

    protected class AdvancedAction extends WsAbstractAction
    {
        public AdvancedAction()
        {
            super(bundle, "ExpressionPanel.Advanced", 0);
        }

        public void actionPerformed(ActionEvent e)
        {
            // The starting text for operand columns is rendered without forced SQL syntax. For any
            // other column it is the displayed string, or null when the cell value is not a
            // String.
            String oldText = null, newText = null;

            int iRow = m_expressionTable.getCurrentRow();
            int iColumn = m_expressionTable.getCurrentColumn();

			m_expressionTable.stopCellEditing();

            if (iColumn == FieldColumn){
            	IBooleanExpression iBE = getExpression(iRow);
            	oldText = getTextFromOperand(iBE.getLeftOperand(), false);
            }
            else if ( iColumn == ValueColumn)
            {
            	IBooleanExpression iBE = getExpression(iRow);
            	oldText = getTextFromOperand(iBE.getRightOperand(), false);
            }
            else
            {
                Object value = m_expressionTableModel.getValueAt(iRow, iColumn);
                if (value != null && value instanceof String)
                    oldText = (String)value;
            }

            // The merge field builder is limited to target tables; every other case gets the whole
            // transform.
            if ((m_transform instanceof SQLMergeTransformModel) && (iColumn == FieldColumn))
            {
                ITable targets[] = m_transform.getTargetTables();

                newText =
                    SQLUpdateHelper.showExpressionBuilder(oldText, targets);
            }
            else
            {
            	newText =
                SQLUpdateHelper.showExpressionBuilder(oldText, m_transform);
            }

            // A null result leaves the cell unchanged. Otherwise the text is written through the
            // table's undoable setter as one undo step.
            if(newText != null)
            {
                m_expressionModel.getModel().startCompoundUndoable();
                try
                {
                    m_expressionTable.undoableSetValueAt(newText, iRow, iColumn);
                }
                finally
                {
                    m_expressionModel.getModel().endCompoundUndoable();
                }
            }
        }
    }


	/**
     * RowModelListener.  Moves the dragged expression in the model and
     * updates the actions when rows are remapped.
     */
    private class RowModelListener implements WsTableRowModelListener
    {
		/**
		 * Row moves recorded by the row model are cleared, and the move is applied to the model
		 * instead. If an open edit cannot be committed, the drag is ignored.
		 */
		public void rowDragged(TableRowModelEvent ev)
		{
			WsDefaultTableRowModel mdlRows = (WsDefaultTableRowModel)m_expressionTable.getRowModel();
			mdlRows.clearRowMoves();

		    // make sure to stop any active cell editing
			if(!m_expressionTable.stopCellEditing())
				return;

            moveExpression(ev.getFromIndex(), ev.getToIndex());
		}

            public void rowsRemapped(ChangeEvent ev)
            {
                // Row remapping can change which rows are first or last, so action enablement is
                // recalculated.
                updateActions();
            }
            public void rowsHidden(WsTableRowModelEvent ev){}
            public void rowsShown(WsTableRowModelEvent ev){}
        }

   	/**
   	 * Accepts drops of IColumn lists onto field and value cells. dragEnter accepts no action, and
   	 * dragOver decides at each position.
   	 */
   	protected class cDropTargetListener implements DropTargetListener
	{

		public void dragEnter(DropTargetDragEvent e)
		{
			e.acceptDrag(DnDConstants.ACTION_NONE);
		}

		public void dragExit(DropTargetEvent e) {}

		public void dragOver(DropTargetDragEvent e) {

			Point ptDrop = e.getLocation();
			int rowAtPoint;
			int colAtPoint;

			rowAtPoint = m_expressionTable.rowAtPoint(ptDrop);
			colAtPoint = m_expressionTable.columnAtPoint(ptDrop);
			// The dragged objects are read from the flavor itself, which is available during the
			// drag, unlike the transferable's data.
			List l = getDraggedObjects(e.getCurrentDataFlavors());

			if (l != null)
			{
				if ( isValidDrop(l, rowAtPoint, colAtPoint))
				{
					e.acceptDrag(e.getDropAction());
				}
				else
					e.rejectDrag();
			}
			else
				e.rejectDrag();

			// Any edit is committed on every drag-over, so a drop does not race an open editor.
			m_expressionTable.stopCellEditing();
		}

		public void dropActionChanged(DropTargetDragEvent e)
		{
		}

		public void drop(DropTargetDropEvent e)
		{

			Point ptDrop = e.getLocation();
			int rowAtPoint;
			int colAtPoint;

			rowAtPoint = m_expressionTable.rowAtPoint(ptDrop);
			colAtPoint = m_expressionTable.columnAtPoint(ptDrop);

			List lObjects = getDraggedObjects(e.getCurrentDataFlavors());
			if (lObjects != null)
			{
				if ( isValidDrop(lObjects, rowAtPoint, colAtPoint))
				{
					try
					{
						Transferable t = e.getTransferable();
						// Only DNDObject data is accepted. Its Vector of columns becomes the
						// cell's new operand text.
						if(t.isDataFlavorSupported(DNDObject.dndObjectDataFlavor))
						{
							e.acceptDrop(e.getDropAction());
							Vector dndObj = (Vector)t.getTransferData(DNDObject.dndObjectDataFlavor);

							m_expressionTableModel.replaceOperand(dndObj, rowAtPoint, colAtPoint);

							e.getDropTargetContext().dropComplete(true);
							m_expressionTableModel.fireTableCellUpdated(rowAtPoint, colAtPoint);

						}
						else
						{
							e.rejectDrop();
						}
					}
					catch (IOException ioe)
					{
						// I/O and flavor errors are only printed, and dropComplete is never called
						// for them.
						ioe.printStackTrace();
					}
					catch (UnsupportedFlavorException ufe)
					{
						ufe.printStackTrace();
					}
				}
				else
					e.rejectDrop();
			}
			else
					e.rejectDrop();
		}

		public boolean isValidDrop(List lObjects, int r, int c)
		{
			if(r < 0)
				return false;
			// c is the view column from columnAtPoint. 0 and 1 are the field and value columns
			// while both are shown, since column reordering is turned off in initialize.
			if  (c!= 0 && c != 1)
				return false;
			if (lObjects.size() == 0)
				return false;

			for(int i=0; i<lObjects.size(); i++){
				// Every dragged object must be an IColumn, or the whole drop is rejected.
				if (!( lObjects.get(i) instanceof IColumn))
					return false;
			}
			return true;
		}

		/**
		 * Returns the object list of the first DNDObjectFlavor found, or null when none of the
		 * flavors is one.
		 */
		protected List getDraggedObjects(DataFlavor[] flavors)
		{
			for(int iFlavor = 0; iFlavor < flavors.length; iFlavor ++)
			{
				if(flavors[iFlavor] instanceof DNDObject.DNDObjectFlavor)
				{
					DNDObject object =
						((DNDObject.DNDObjectFlavor)flavors[iFlavor]).getData();

			        return object.getObjects();
				}
			}

			return null;
		}
	}

    /**
     * Undoable edit that changes no model data. It only reselects the given expressions on undo,
     * on redo, or both, depending on its flags.
     */
    private class SelectExpressionsUndoable extends AbstractUndoableEdit
    {
    	private IBooleanExpression[] m_undoExpressions;
    	private boolean     m_onUndo;
    	private boolean     m_onRedo;

    	public SelectExpressionsUndoable(IBooleanExpression expresseion, boolean onUndo, boolean onRedo)
    	{
    		this(new IBooleanExpression[]{expresseion}, onUndo, onRedo);
    	}

    	public SelectExpressionsUndoable(IBooleanExpression[] aExpressions, boolean onUndo, boolean onRedo)
    	{
    		super();
    		m_undoExpressions = aExpressions;
            m_onUndo    = onUndo;
            m_onRedo    = onRedo;
    	}

    	//
        // @see javax.swing.undo.AbstractUndoableEdit#undo()
        //
        public void undo()
        {
        	super.undo();
            if(m_onUndo)
            	selectExpressions(m_undoExpressions);
        }

        //
        // @see javax.swing.undo.AbstractUndoableEdit#redo()
        //
        public void redo()
        {
            super.redo();
            if(m_onRedo)
                selectExpressions(m_undoExpressions);
        }

    	//
        // @see javax.swing.undo.AbstractUndoableEdit#die()
        //
        public void die()
        {
        	super.die();
        	// Clears the expression references once the edit can no longer be undone or redone.
        	Arrays.fill(m_undoExpressions, null);
    	}
    }


	// adds the focus listener to every toolbar component
	public void setFocusListener(FocusListener lsnr)
	{
	    // Adds the listener to each component currently on the toolbar; components added later do
	    // not get it.
	    for(int iKid = 0; iKid < m_toolbar.getComponents().length; iKid ++)
	        m_toolbar.getComponents()[iKid].addFocusListener(lsnr);
	}

}
