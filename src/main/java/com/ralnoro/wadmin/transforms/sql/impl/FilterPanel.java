/*
 * Edits the boolean expressions held by an IBooleanExpressionContainer as rows of a Swing table,
 * one expression per row. The columns are the connective, opening parentheses, left operand,
 * operator, right operand, closing parentheses, name, description and the expression object
 * itself. Cell edits pass from ExpressionTableModel.setValueAt straight into the expressions. A
 * listener on the container's model turns add, remove and change events back into table updates.
 * Toolbar and popup actions group, ungroup, reorder, add and delete rows inside compound undoables
 * of that model, and the operand menus open column, CASE, subquery and expression-builder dialogs.
 * Listeners registered in initialize are removed in saveSettingsAndCleanUp, so the two calls
 * belong together.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IHaving;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.IWhere;
import com.ralnoro.etl.models.job.transforms.sql.impl.Having;
import com.ralnoro.etl.models.job.transforms.sql.impl.Subquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.transforms.sql.delete.SQLDeleteTransformModel;
import com.ralnoro.wadmin.transforms.sql.editor.INavigationListener;
import com.ralnoro.wadmin.transforms.sql.editor.NavigationEvent;
import com.ralnoro.wadmin.transforms.sql.editor.SQLExpressionActions;
import com.ralnoro.wadmin.transforms.sql.update.model.ISQLSetContainer;
import com.ralnoro.wadmin.visuals.common.ExpressionBuilderTab;
import com.ralnoro.wadmin.visuals.common.ModelUndoManager;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAUndoManager;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractPopulateOnDemandTableColumn;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsDefaultCellEditor;
import com.ralnoro.workspace.WsDefaultTableCellRenderer;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsDropMenuTableCellEditor;
import com.ralnoro.workspace.WsEnumeratedTableColumn;
import com.ralnoro.workspace.WsLimitedPlainDocument;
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
import java.awt.Font;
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
import java.awt.event.MouseEvent;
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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

/**
 * Property tab that edits the boolean expressions of an expression container
 * (for example a WHERE or HAVING clause) in a table, one expression per row.
 */
public class FilterPanel extends WAPropertyTab
{
  //----------------------------------static variables definitions-----------------------------
  private static final int SCROLL_PANE_WIDTH = 640;
  /**
   * Preferred size of the scroll pane, returned by getDefaultWidth and getDefaultHeight, which a
   * subclass can override to resize the table area.
   */
  private static final int SCROLL_PANE_HEIGHT = 150;
  /**
   * Model column indexes of ExpressionTableModel, in the same order as the row values built by
   * moveDataToModel and expressionAsList; TOTAL_COLUMNS is 9 to cover indexes 0 through 8.
   * ExpressionObjectColumn holds the IBooleanExpression itself, so rows can be matched to
   * expressions by identity.
   */
  private static final int BooleanColumn = 0;
  private static final int LeftParenthesisColumn = 1;
  private static final int LeftOperandColumn = 2;
  private static final int OperatorColumn = 3;
  private static final int RightOperandColumn = 4;
  private static final int RightParenthesisColumn = 5;
  private static final int NameColumn = 6;
  private static final int DescriptionColumn = 7;
  private static final int ExpressionObjectColumn = 8;


  /**
   * Connective keywords as the table shows them, in upper case. Expressions store them in lower
   * case: updateExpression lowercases on write and getValueAt uppercases on read, so "AND NOT" is
   * stored as "and not".
   */
  private static final String AND_KEYWORD = "AND";
  private static final String OR_KEYWORD = "OR";
  private static final String NOT_KEYWORD = "NOT";
  private static final String AND_NOT_KEYWORD = "AND NOT";
  private static final String OR_NOT_KEYWORD = "OR NOT";
  /**
   * Operator texts as written into the expression. isCellEditable and setValueAt compare them
   * case-insensitively to decide which operands a row has; for example EXISTS has no left operand
   * and IS NULL has no right operand.
   */
  private static final String EQUALS_OPERATOR = "=";
  private static final String NOT_EQUALS_OPERATOR = "<>";
  private static final String IN_OPERATOR = "IN";
  private static final String NOT_IN_OPERATOR = "NOT IN";
  private static final String GREATER_THAN_OPERATOR = ">";
  private static final String GREATER_THAN_EQUALS_OPERATOR = ">=";
  private static final String LESS_THAN_OPERATOR = "<";
  private static final String LESS_THAN_EQUALS_OPERATOR = "<=";
  private static final String BETWEEN_OPERATOR = "BETWEEN";
  private static final String NOT_BETWEEN_OPERATOR = "NOT BETWEEN";
  private static final String EXISTS_OPERATOR = "EXISTS";
  private static final String NOT_EXISTS_OPERATOR = "NOT EXISTS";
  private static final String MISSING_OPERATOR = "IS MISSING";
  private static final String NOT_MISSING_OPERATOR = "NOT IS MISSING";
  private static final String NULL_OPERATOR = "IS NULL";
  private static final String NOT_NULL_OPERATOR = "IS NOT NULL";
  private static final String CONTAINS_OPERATOR = "CONTAINS";
  private static final String NOT_CONTAINS_OPERATOR = "NOT CONTAINS";
  private static final String LIKE_OPERATOR = "LIKE";
  private static final String NOT_LIKE_OPERATOR = "NOT LIKE";
  private static final String SOUNDS_LIKE_OPERATOR = "=*";
  private static final String NOT_SOUNDS_LIKE_OPERATOR = "NOT =*";


  //----------------------------------private variables definitions-----------------------------
  private static WAdminResource bundle = WAdminResource.getBundle(FilterPanel.class);
  /**
   * An ExpressionTable, declared below, which adds a drop target and locks operand cells that the
   * row's operator does not use.
   */
  private WsTable m_expressionTable;
  private JLabel m_lblTableDescription;
  private ExpressionTableModel m_expressionTableModel;
  private IDataTransform m_transform;
  /**
   * Added to the container's model in initialize and removed in saveSettingsAndCleanUp.
   */
  private IModelListener m_expressionModelChangeListener;
  private TableSelectionListener m_expressionTableSelectionListener;
  private RowModelListener m_expressionTableRowModelListener;
  /**
   * Navigation listeners, created on the first call to addSQLNavigationListener. While this is
   * null, fireNavigationEvent has nobody to notify.
   */
  private List m_lSQLNavigateListeners;
  /**
   * Cached copy of m_expressionModel.getBooleanExpressionsList(), refreshed in moveDataToView, on
   * add and remove events and when a selection undoable dies. checkSelection bounds selections by
   * its size, and setValueAt and updateExpression index into it, so it has to follow the
   * container's current list.
   */
  private List m_expressions;
  /**
   * The delete, group, ungroup, ungroup-all, move-up and move-down actions come in pairs: a
   * toolbar instance and a popup instance built with the boolean constructor, which passes a
   * different flag to the superclass. updateActions enables both members of a pair under the same
   * condition.
   */
  private WsAbstractAction m_newAction;
  private WsAbstractAction m_deleteAction;
  private WsAbstractAction m_deletePopupAction;
  private WsAbstractAction m_groupAction;
  private WsAbstractAction m_groupPopupAction;
  private WsAbstractAction m_ungroupAction;
  private WsAbstractAction m_ungroupPopupAction;
  private WsAbstractAction m_ungroupAllAction;
  private WsAbstractAction m_ungroupAllPopupAction;
  private WsAbstractAction m_moveUpAction;
  private WsAbstractAction m_moveUpPopupAction;
  private WsAbstractAction m_moveDownAction;
  private WsAbstractAction m_moveDownPopupAction;
  private WsAbstractAction m_chooseColumnsAction;
  private WsAbstractAction m_caseAction;
  private WsAbstractAction m_subqueryAction;
  private WsAbstractAction m_advancedAction;
  private WsAbstractToggleAction m_displayFiltersAction;
  private WsAbstractToggleAction m_displayFilterNamesAction;
  private WsAbstractToggleAction m_displayFilterDescriptionsAction;
  private boolean m_layoutComplete;
  /**
   * Read by initialize and createOperandMenu. When false, no SubqueryAction is created and the
   * operand menus leave out the subquery item, so the value must be set before initialize runs.
   */
  private boolean m_bShowSubqueryAction = true;
  /**
   * When true, BooleanTableColumn.populate offers row 0 the four connectives instead of only blank
   * and NOT.
   */
  private boolean m_bAllOperatorsFirstRow = false;
  /**
   * True while deleteExpressions is removing expressions, so updateActions keeps the delete
   * actions enabled even if the selection goes empty partway through.
   */
  private boolean m_bDeleteInProgress;
  /**
   * Prefix under which the table's settings are restored in initialize and saved in
   * saveSettingsAndCleanUp.
   */
  private String m_settingsPrefix;
  /**
   * The container being edited and the source of every row; setExpressionModel can replace it.
   */
  protected IBooleanExpressionContainer m_expressionModel;
  /**
   * Clause names that showExpressionBuilder passes to ExpressionBuilderTab.setClause, chosen by
   * whether the clause is a Having.
   */
  protected String WHERE = "where";
  protected String HAVING = "having";

  /**
   * Toolbar that holds the table buttons. setFocusListener walks its components, so initialize
   * must have run before that call.
   */
  private JToolBar m_toolbar;

  //-------------------------------public user interface methods
  /**
   * This is the constructor used by the property tab
   * @param expressionModel IBooleanExpressionContainer
   */
  public FilterPanel(IBooleanExpressionContainer expressionModel)
  {
    m_expressionModel = expressionModel;
    if(m_expressionModel instanceof ISQLBooleanExpressionContainer)
    {
      // For an SQL-aware container the transform comes from its parent query. Otherwise
      // m_transform stays null unless a constructor that takes a transform sets it, and
      // getSourceTables dereferences it.
      IQuery query = ((ISQLBooleanExpressionContainer)m_expressionModel).getParentQuery();

      if(query!=null)
      {
        m_transform = query.getTransformModel();
      }
    }

    // The list is cached before initialize because initialize calls moveDataToView, which builds
    // the rows from it.
    m_expressions = expressionModel.getBooleanExpressionsList();
    m_layoutComplete = false;
    m_bDeleteInProgress = false;

    //initialize help and settings
    m_settingsPrefix = "SQL.ExpressionPanel";
    setHelpProduct("wdb");
    setHelpTopic("sql_expression");

    // initialize builds the whole UI and loads the rows, so every field it reads must be assigned
    // above this call.
    initialize();
  }

  /**
   * Points the panel at another WHERE container and reloads the rows from it. Metadata and remote
   * failures are reported to the user instead of being thrown.
   */
  void setExpressionModel(IWhere newWhere) {
    m_expressionModel = newWhere;
    m_expressions = newWhere.getBooleanExpressionsList();
    try{
    moveDataToView();
    } catch (MdException ex) {
      MessageUtil.displayMetadataExceptionMessage(ex,
                                         "Reading");
    } catch(RemoteException re) {
      Workspace.handleRemoteException(re);
    }
    // Redraws the panel with the rows of the new container.
    repaint();
  }

  /**
   * This constructor is used when a transform model (IDataTransform) is later
   * associated with a pre-existing IWhere or IHaving.
   * @param expressionModel IBooleanExpressionContainer - either an IWhere or IHaving in this
   *                                               case
   * @param transform IDataTransform - the IDataTransform instance to associate with.
   */
  public FilterPanel(IBooleanExpressionContainer expressionModel,
                     IDataTransform transform)
  {
    // this(...) runs initialize first, so rows and menus are built with the transform taken from
    // the parent query. The given transform replaces it only afterwards and is used by later calls
    // such as getSourceTables.
    this(expressionModel);
    m_transform = transform;
  }

  /**
   * This constructor is used when a case for a subquery panel wants to show or hide a setting about subquery action
   * @param expressionModel IBooleanExpressionContainer
   * @param bShowSubqueryAction boolean
   */
  public FilterPanel(IBooleanExpressionContainer expressionModel, boolean bShowSubqueryAction)
  {
    // Repeats the one-argument constructor so that m_bShowSubqueryAction is set before initialize,
    // which reads it to decide whether the subquery action and menu item exist.
    m_expressionModel = expressionModel;

    if(m_expressionModel instanceof ISQLBooleanExpressionContainer)
    {
      IQuery query = ((ISQLBooleanExpressionContainer)m_expressionModel).getParentQuery();

      if(query!=null)
      {
        m_transform = query.getTransformModel();
      }
    }

    m_expressions = expressionModel.getBooleanExpressionsList();
    m_bShowSubqueryAction = bShowSubqueryAction;
    m_layoutComplete = false;
    m_bDeleteInProgress = false;

    //initialize help and settings
    m_settingsPrefix = "SQL.ExpressionPanel";
    setHelpProduct("wdb");
    setHelpTopic("sql_expression");

    initialize();
  }

  /**
   * This constructor is used when a transform model (IDataTransform) is later associated with a pre-existing IWhere or IHaving.
   * and also implemented subquery panel wants to show or hide a setting about subquery action
   * @param expressionModel IBooleanExpressionContainer - either an IWhere or IHaving in this case
   * @param transform IDataTransform - the IDataTransform instance to associate with.
   * @param bShowSubqueryAction boolean
   */
  public FilterPanel(IBooleanExpressionContainer expressionModel, IDataTransform transform, boolean bShowSubqueryAction)
  {
    // Same order as the two-argument constructor above: the subquery flag is applied during
    // initialize, and the explicit transform only after it.
    this(expressionModel, bShowSubqueryAction);
    m_transform = transform;
  }


  /**
   * this method is called when the Ok button is clicked
   * Table editing needs to stop if invoked while the table
   * cell is being editing.
   */
  public void onParentOK()
  {
    // Commits a value that is still being typed, so it reaches the expression before the dialog
    // closes.
    m_expressionTable.stopCellEditing();
  }


  /**
   * Adds the listener to the components on the toolbar at the time of the call, separators
   * included; components added later do not get it.
   */
  public void setFocusListener(FocusListener updateSetPropertyTab)
  {
    for(int i = 0; i < m_toolbar.getComponents().length; i++){
      m_toolbar.getComponents()[i].addFocusListener(updateSetPropertyTab);
    }
  }

  //-------------------------------------------------initialization methods
  protected void initialize()
  {
    setName(bundle.getString("FilterPanel.Title.txt"));//NON-NLS-1$

    // The table model must exist before ExpressionTable, which is built on it and installs its
    // drop target in its constructor.
    m_expressionTableModel = new ExpressionTableModel();

    m_expressionTable = new ExpressionTable(m_expressionTableModel);

    JPanel centerPanel = new JPanel(new BorderLayout());
    JScrollPane expressionTablePane = new JScrollPane(m_expressionTable);
    expressionTablePane.setPreferredSize(new Dimension(getDefaultWidth(), getDefaultHeight()));
    expressionTablePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    expressionTablePane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    centerPanel.add(expressionTablePane, BorderLayout.CENTER);

    // Sorting, column reordering and row holding are switched off, so view row and column indexes
    // equal model indexes. isCellEditable, the renderer and the drop listener pass table indexes
    // straight to list lookups and to the column constants.
    m_expressionTable.setColumnHidingEnabled(false);
    m_expressionTable.setColumnHoldingEnabled(false);
    m_expressionTable.setColumnsReorderable(false);
    m_expressionTable.setSortingEnabled(false);
    m_expressionTable.setColumnHeaderVisible(true);
    m_expressionTable.setRowHeaderVisible(true);
    m_expressionTable.setRowHoldingEnabled(false);
    m_expressionTable.setViewportPopupMenuEnabled(false);
    m_expressionTable.setOriginPopupMenuEnabled(false);
    m_expressionTable.setCellSelectionEnabled(true);
    m_expressionTable.setColumnSelectionAllowed(false);
    m_expressionTable.setColumnHeaderPopupMenuEnabled(false);
    m_expressionTable.setTablePopupMenuEnabled(true);
    m_expressionTable.setTablePopupMenuRequestListener(new cTablePopupMenuRequestListener());
    m_expressionTable.setViewportPopupMenuEnabled(true);
    m_expressionTable.setViewportPopupMenuRequestListener(new cViewportPopupMenuRequestListener());
    m_expressionTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN);
    m_expressionTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    m_expressionTable.setEditable(true);
    m_expressionTable.setToolTipText(bundle.getString("FilterPanel.ExpressionTable.ToolTip.txt"));//NON-NLS-1$
    m_expressionTable.setTablePopupMenuEnabled(true);

    m_expressionTable.setNonEditableCellBackground(UIManager.getColor("TextField.inactiveBackground"));//NON-NLS-1$
    m_expressionTable.setUndoManager(waum);

    //don't show the name, description and object columns
    m_expressionTable.hideColumn(NameColumn);
    m_expressionTable.hideColumn(DescriptionColumn);
    m_expressionTable.hideColumn(ExpressionObjectColumn);

    // The same listener watches the row-header selection and the cell selection, so selecting by
    // row number or by cell both refresh the actions.
    m_expressionTableSelectionListener = new TableSelectionListener();
    m_expressionTable.getRowModel().getSelectionModel().
      addListSelectionListener(m_expressionTableSelectionListener);

    //List selection model
    m_expressionTable.getSelectionModel().
      addListSelectionListener(m_expressionTableSelectionListener);

    //RowModel change triggers reevaluation of buttons
    m_expressionTableRowModelListener = new RowModelListener();
    ( (WsDefaultTableRowModel)m_expressionTable.getRowModel()).
        addRowModelListener(m_expressionTableRowModelListener);

    //Column Definition
    m_expressionTable.getColumnModel().getColumn(BooleanColumn).setMinWidth(50);

    //used to remove the spaces entered for the left and right parenthesis column.
    WsDefaultCellEditor cellEditor = (WsDefaultCellEditor) m_expressionTable.getColumnModel().getColumn(
        LeftParenthesisColumn).getCellEditor();

    // The parenthesis editors get a CharacterDocument that accepts only runs of one parenthesis
    // character. Typed spaces or other text are dropped, so the cell's length stays equal to the
    // count that updateExpression stores.
    JTextComponent cellEditorComponent = (JTextComponent) cellEditor.getComponent();
    cellEditorComponent.setDocument(new CharacterDocument('('));

    cellEditor = (WsDefaultCellEditor) m_expressionTable.getColumnModel().getColumn(
        RightParenthesisColumn).getCellEditor();
    cellEditorComponent = (JTextComponent) cellEditor.getComponent();
    cellEditorComponent.setDocument(new CharacterDocument(')'));

    //create operand actions - used for buttons, menus
    m_chooseColumnsAction = new ChooseColumnsAction();
    // The operand actions must exist before createOperandMenu adds them to the menus.
    // m_subqueryAction stays null when subqueries are not offered.
    m_caseAction = new CASEAction();

    if (m_bShowSubqueryAction) {
      m_subqueryAction = new SubqueryAction();
    }

    m_advancedAction = new AdvancedAction();

    // Each operand column gets its own drop-menu editor with its own menu instance. Both menus
    // hold the same action objects, so enabling or disabling an action affects both columns.
    WsDropMenuTableCellEditor leftOperandMenuCellEditor = new WsDropMenuTableCellEditor();
    leftOperandMenuCellEditor.setMultiLineEdit(true);
    leftOperandMenuCellEditor.setDropMenu(createOperandMenu());
    m_expressionTable.getColumnModel().getColumn(LeftOperandColumn).setCellEditor(leftOperandMenuCellEditor);

    WsDropMenuTableCellEditor rightOperandMenuCellEditor = new WsDropMenuTableCellEditor();
    rightOperandMenuCellEditor.setMultiLineEdit(true);
    rightOperandMenuCellEditor.setDropMenu(createOperandMenu());
    m_expressionTable.getColumnModel().getColumn(RightOperandColumn).setCellEditor(rightOperandMenuCellEditor);

    // Settings are restored under m_settingsPrefix, which the constructors set before initialize.
    if (getSettingsPrefix() != null){
      m_expressionTable.restoreSettings(getSettingsPrefix());
    }

    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout(10, 10));

    //Move up button
    m_moveUpAction = new MoveUpAction();
    // addTableMenuItems adds the popup instances; the toolbar buttons use the instances created on
    // the line before each of them.
    m_moveUpPopupAction = new MoveUpAction(true);
    JButton upButton = WsUIUtilities.createToolButton(m_moveUpAction);

    //Move down button
    m_moveDownAction = new MoveDownAction();
    m_moveDownPopupAction = new MoveDownAction(true);
    JButton downButton = WsUIUtilities.createToolButton(m_moveDownAction);

    //Group button
    m_groupAction = new GroupAction();
    m_groupPopupAction = new GroupAction(true);
    JButton groupButton = WsUIUtilities.createToolButton(m_groupAction);

    //Ungroup button
    m_ungroupAction = new UngroupAction();
    m_ungroupPopupAction = new UngroupAction(true);
    JButton ungroupButton = WsUIUtilities.createToolButton(m_ungroupAction);

    //Ungroup all button
    m_ungroupAllAction = new UngroupAllAction();
    m_ungroupAllPopupAction = new UngroupAllAction(true);
    JButton ungroupAllButton = WsUIUtilities.createToolButton(m_ungroupAllAction);

    // New is a flat button with text and icon; the other buttons are plain tool buttons.
    m_newAction = new NewAction();
    JButton newFilterButton = WsUIUtilities.createFlatTextIconButton(m_newAction);

    m_deleteAction = new DeleteAction();
    m_deletePopupAction = new DeleteAction(true);

    JButton deleteButton = WsUIUtilities.createToolButton(m_deleteAction);
    // The delete key runs the toolbar delete action, so keyboard and button deletes both go
    // through deleteExpressions.
    m_expressionTable.setDeleteKeyAction(m_deleteAction);

    //Create Toolbar
    m_toolbar =WsUIUtilities.createToolBar();
    m_toolbar.add(newFilterButton);
    m_toolbar.addSeparator();
    m_toolbar.add(groupButton);
    m_toolbar.add(ungroupButton);
    m_toolbar.add(ungroupAllButton);
    m_toolbar.addSeparator();
    m_toolbar.add(upButton);
    m_toolbar.add(downButton);
    m_toolbar.addSeparator();
    m_toolbar.add(deleteButton);
    centerPanel.add(m_toolbar, BorderLayout.NORTH);

    Border  border =
         BorderFactory.createCompoundBorder(
             BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
             BorderFactory.createEmptyBorder(1,1,1,1));


    centerPanel.setBorder(border);

    // If an override of getDefaultTableDescribeLabel returns null, the check below simply leaves
    // the description out.
    m_lblTableDescription = getDefaultTableDescribeLabel();

    //--Insert UI components
    setLayout(new BorderLayout());
    add(centerPanel, BorderLayout.CENTER);
    if (m_lblTableDescription != null)
    {
      add(m_lblTableDescription, BorderLayout.NORTH);
    }

    // Listen to the expression model.
    m_expressionModelChangeListener = new ExpressionModelChangeListener();
    // The listener is registered on the container's whole model, so it also receives events about
    // other objects. ExpressionModelChangeListener filters them by event type and source.
    m_expressionModel.getModel().addModelListener(m_expressionModelChangeListener);

    try
    {
      // Loads the rows; failures are reported to the user here instead of being thrown out of
      // initialize.
      moveDataToView();
    }
    catch (MdException ex)
    {
      MessageUtil.displayMetadataExceptionMessage(ex,
                                         "Reading");

    }
    catch(RemoteException re)
    {
      Workspace.handleRemoteException(re);
    }

    // Applies the table's enabled state once everything above has been built.
    updateComponents();
  }

  /**
   * Builds a new menu on each request from the shared popup actions, so their current enabled
   * states show.
   */
  public JPopupMenu createTablePopupMenu()
  {
    JPopupMenu mnuPopup = new JPopupMenu();
    addTableMenuItems(mnuPopup);
    return mnuPopup;
  }

  /**
   * Public, so a caller can add the same popup items to another menu.
   */
  public void addTableMenuItems(JPopupMenu mnuPopup)
  {
    mnuPopup.add(m_newAction);
    mnuPopup.addSeparator();
    mnuPopup.add(m_groupPopupAction);
    mnuPopup.add(m_ungroupPopupAction);
    mnuPopup.add(m_ungroupAllPopupAction);
    mnuPopup.addSeparator();
    mnuPopup.add(m_moveUpPopupAction);
    mnuPopup.add(m_moveDownPopupAction);
    mnuPopup.addSeparator();
    mnuPopup.add(m_deletePopupAction);
  }

  /**
   * A container that is not SQL-aware has no parent query. This method and the helpers below
   * return null or false for such containers, and callers receive those defaults.
   */
  protected IQuery getParentQuery()
  {
    if(m_expressionModel instanceof ISQLBooleanExpressionContainer)
      return ((ISQLBooleanExpressionContainer)m_expressionModel).getParentQuery();
    else
      return null;
  }

  /**
   * The quoting and pass-through flags are passed on to ITextExpression.getText in
   * getTextFromOperand.
   */
  protected boolean isQuotingNeeded()
  {
    if(m_expressionModel instanceof ISQLBooleanExpressionContainer)
      return ((ISQLBooleanExpressionContainer)m_expressionModel).isQuotingNeeded();
    else
      return false;
  }

  protected boolean isPassThru()
  {
    if(m_expressionModel instanceof ISQLBooleanExpressionContainer)
      return ((ISQLBooleanExpressionContainer)m_expressionModel).isPassThru();
    else
      return false;
  }

  /**
   * Only an IClause container gets the builder dialog. For other containers null is returned,
   * which AdvancedAction handles the same way as a cancelled dialog.
   */
  protected String showExpressionBuilder(String oldExpression)
  {
    if(m_expressionModel instanceof IClause)
      return showExpressionBuilder((IClause)m_expressionModel,oldExpression);
    else
      return null;
  }

  /**
   * Returns null for a container that is not SQL-aware, and SubqueryAction then stops without
   * opening a dialog.
   */
  protected ISubquery createNewSubquery()
  {
    if(m_expressionModel instanceof ISQLBooleanExpressionContainer)
      return ((ISQLBooleanExpressionContainer)m_expressionModel).createNewSubquery();
    else
      return null;
  }

  /**
   * Uses the HAVING caption for an IHaving container and the WHERE caption for every other
   * container.
   */
  protected JLabel getDefaultTableDescribeLabel()
  {
    if(m_expressionModel instanceof IHaving)
      return new JLabel(bundle.getString("FilterPanel.Having.Table.Description.txt"));//NON-NLS-1$
    else
      return new JLabel(bundle.getString("FilterPanel.Where.Table.Description.txt"));//NON-NLS-1$

  }

  public void setTableDescriptionLabelVisible(boolean bVisible)
  {
    m_lblTableDescription.setVisible(bVisible);
  }

  protected int getDefaultHeight()
  {
    return SCROLL_PANE_HEIGHT;
  }

  protected int getDefaultWidth()
  {
    return SCROLL_PANE_WIDTH;
  }

  /**
   * Delegates to QueryBuilderHelper for an IClause container. Otherwise it returns false, which
   * handleCaseAction treats as a cancel, disposing a newly created case.
   */
  protected boolean showCaseDialog(ICaseStatement caseStatement,
                                   UndoManager mgrUndo)
  {
    if(m_expressionModel instanceof IClause)
      return QueryBuilderHelper.showCaseDialog(caseStatement, (IClause)m_expressionModel, mgrUndo);
    else
      return false;
  }

  /**
   * Text operands and text expressions are made by the model's object factory against the parent
   * query. createTextOperand uses the results without a null check, so editing operand cells
   * requires an SQL-aware container.
   */
  protected ITextOperand createNewTextOperand(String sID)
  {
    if(m_expressionModel instanceof ISQLBooleanExpressionContainer)
      return m_expressionModel.getModel().getObjectFactory().createNewSQLTextOperand(sID, getParentQuery());
    else
      return null;
  }

  protected ITextExpression createNewTextExpression(String sTextID)
  {
    if(m_expressionModel instanceof ISQLBooleanExpressionContainer)
      return m_expressionModel.getModel().getObjectFactory().createNewSQLTextExpression(sTextID, getParentQuery());
    else
      return null;
  }

  /**
   * Shows the source tables and all target tables in a column-picker dialog and returns the chosen
   * text. Returns null for a container that is not SQL-aware, and ChooseColumnsAction ignores a
   * null result.
   */
  protected String chooseColumn()
  {
    if(m_expressionModel instanceof ISQLBooleanExpressionContainer)
    {
      ITable[] sources = getSourceTables();
      ITable[] allTargets = getAllTargetTables();
      TablesPaletteTreeModel mdlTableView = new MyTablesPaletteTreeModel(sources, allTargets);
      return SQLExpressionActions.showChooseColumnsDialog(mdlTableView);
    }
    return null;
  }

  /**
   * Palette model that labels IPhysicalTable entries with the name that interface reports, and
   * other tables with getName.
   */
  private class MyTablesPaletteTreeModel extends TablesPaletteTreeModel
  {

    public MyTablesPaletteTreeModel(ITable[] sourceTables,
                           ITable[] targetTables)
    {
      super(sourceTables, targetTables);
    }

    protected String getDisplayTableName(ITable oTable)
    {
      if(oTable instanceof IPhysicalTable)
        return ( (IPhysicalTable) oTable).getSASTableName();
      else
        return oTable.getName();
    }
  }

  /**
   * Joins the single target table and getAdditionalTables, target first; for example target T with
   * additional tables [A, B] gives [T, A, B]. The first slot holds whatever getTargetTable
   * returns, which is null for a container that is not an IClause.
   */
  private ITable[] getAllTargetTables()
  {
    ITable[] targets = new ITable[]{getTargetTable()};
    ITable[] additionalTables = getAdditionalTables();
    ITable[] allTargets = new ITable[targets.length + additionalTables.length];

    for(int i=0; i<targets.length; i++)
    {
      allTargets[i] = targets[i];
    }

    int cnt = targets.length;

    for(int i=0; i<additionalTables.length; i++)
    {
      allTargets[cnt + i] = additionalTables[i];
    }

    return allTargets;
  }

  /**
   * The case statement is created with the expression's id and the parent query. Returns null for
   * a container that is not SQL-aware.
   */
  protected ICaseStatement createNewCaseStatement(IBooleanExpression expression)
  {
    if(m_expressionModel instanceof ISQLBooleanExpressionContainer)
      return expression.getModel().getObjectFactory().createNewSQLCaseStatement(expression.getID(), getParentQuery());
    else
      return null;
  }

  /**
   * Starts with the parent query's FROM sources (for an IClause container), then adds each table
   * among the transform's data sources. For example, FROM [A, B] plus sources [B, C] gives [A, B,
   * B, C], which is passed through QueryBuilderHelper.getNoSameSourceTables to get the result.
   * m_transform must be non-null here.
   */
  protected ITable[] getSourceTables()
  {
    List tables = new ArrayList();

    if(m_expressionModel instanceof IClause)
    {
      ITable[] sourcesInFrom = ((IClause)m_expressionModel).getParentQuery().getSourcesInFrom();

      for (int i = 0; i < sourcesInFrom.length; ++i)
      {
        tables.add(sourcesInFrom[i]);
      }
    }

    IDataObject[] dataSources = m_transform.getDataSources();

    for (int i = 0; i < dataSources.length; ++i)
    {
      if (dataSources[i] instanceof ITable)
        tables.add(dataSources[i]);
    }

    ITable[] results = new ITable[tables.size()];

    for (int i = 0; i < results.length; i++)
    {
      results[i] = (ITable) tables.get(i);
    }

    return QueryBuilderHelper.getNoSameSourceTables(results);
  }

  /**
   * For a subquery the alias table is used as the target; other queries use their target table. A
   * container that is not an IClause has no target.
   */
  protected ITable getTargetTable()
  {
    if(m_expressionModel instanceof IClause)
    {
      IQuery query = ((IClause)m_expressionModel).getParentQuery();

      if(query instanceof ISubquery)
        return ((ISubquery)query).getAliasTable();
      else
        return query.getTargetTable();
    }
    else
      return null;
  }

  /**
   * Tables offered next to the target. A delete transform contributes every table among its
   * sources and then its targets. An ISQLSetContainer transform contributes only its first target,
   * cast to ITable. Any other case, including a null m_transform, gives an empty array.
   */
  protected ITable[] getAdditionalTables()
  {
    if(m_transform != null)
    {
      if(m_transform instanceof SQLDeleteTransformModel)
      {
        List<ITable> tables = new ArrayList<ITable>();
        IDataObject[] sources = m_transform.getDataSources();

        for(int i=0; i<sources.length; i++)
        {
          if(sources[i] instanceof ITable)
            tables.add((ITable)sources[i]);
        }

        IDataObject[] targets = m_transform.getDataTargets();

        for(int i=0; i<targets.length; i++)
        {
          if(targets[i] instanceof ITable)
            tables.add((ITable)targets[i]);
        }

        return tables.toArray(new ITable[0]);
      }
      else if(m_transform instanceof ISQLSetContainer)
      {
        if(m_transform.getDataTargets().length>0)
          return new ITable[]{(ITable)m_transform.getDataTargets()[0]};
        else
          return new ITable[0];
      }
    }

    return new ITable[0];
  }

  /**
   * Called once per operand column. The subquery item is added only when m_bShowSubqueryAction is
   * set; otherwise m_subqueryAction is null.
   */
  protected JPopupMenu createOperandMenu()
  {
    JPopupMenu menu = new JPopupMenu();
    menu.add(WsUIUtilities.createMenuItem(m_chooseColumnsAction));
    menu.add(WsUIUtilities.createMenuItem(m_caseAction));

    if(m_bShowSubqueryAction)
      menu.add(WsUIUtilities.createMenuItem(m_subqueryAction));

    menu.add(WsUIUtilities.createMenuItem(m_advancedAction));
    return menu;
  }

  public void doLayout()
  {
    if (!m_layoutComplete)
    {
      m_layoutComplete = true;
    }

    super.doLayout();
  }

  //-------------------------------------------------navigation methods
  /**
   * Sends a navigation event. Method intended to be called by sub-classes if any.
   */
   public void fireNavigationEvent(NavigationEvent ev)
   {
     // Before any listener has been added there is no list, so the event is dropped without being
     // logged.
     if (m_lSQLNavigateListeners == null)
       return;
     fireNavigationEventImpl(ev);
   }

    /**
     * Send default navigation event.
     */
   public void fireNavigationEvent(IObject modelObject)
   {
     // Wraps the object in an event whose source is this panel.
     fireNavigationEvent(new NavigationEvent(this, modelObject));
   }

   /**
    * Send navigation event in all listeners with that event.
    * ev.getModelObject is the IObject to be navigate to by container enclosing this property tab.
    */
   private void fireNavigationEventImpl(NavigationEvent ev)
   {
     // Logs the event at debug level, then notifies the listeners in the order they were added.
     logNavigationEvent(ev);

     for (int iListener = 0; iListener < m_lSQLNavigateListeners.size(); iListener++)
     {
       ( (INavigationListener) m_lSQLNavigateListeners.get(iListener)).navigationChanged(ev);
     }
   }

   private void logNavigationEvent(NavigationEvent ev)
   {
     String sObject =
       (ev.getModelObject() != null) ? ev.getModelObject().toString() : "model";
     ModelLogger.getDefaultLogger().debug("NavigationEvent: for " + sObject);
   }

   /**
    * Adding the same listener twice means it is notified twice. List.remove in
    * removeSQLNavigationListener takes away one occurrence at a time.
    */
   public void addSQLNavigationListener(INavigationListener lsnr)
   {
     if (m_lSQLNavigateListeners == null)
       m_lSQLNavigateListeners = new ArrayList();
     m_lSQLNavigateListeners.add(lsnr);
   }

   public void removeSQLNavigationListener(INavigationListener lsnr)
   {
     if (m_lSQLNavigateListeners != null)
       m_lSQLNavigateListeners.remove(lsnr);
   }

  //----------------model to view methods-----------------
  public void populateStore() throws com.ralnoro.metadata.remote.MdException,
      java.rmi.RemoteException
  {
    //Not used
  }

  public void moveDataToView() throws com.ralnoro.metadata.remote.MdException,
      java.rmi.RemoteException
  {
    // Change listening is switched off while the rows are rebuilt and switched back on at the end.
    // The cached list is refreshed before moveDataToModel because that method reads m_expressions.
    // Row 0 is then selected so updateActions has a selection to judge.
    setListeningForChanges(false);
    updateComponents(); // updates fields as necessary.
    m_expressions = m_expressionModel.getBooleanExpressionsList();
    m_expressionTableModel.moveDataToModel();

    //select the first row
    if (m_expressionTable.getRowCount() > 0)
    {
      m_expressionTable.selectRow(0);
    }

    updateActions();
    setListeningForChanges(true);
  }

  public void moveDataToStore() throws com.ralnoro.metadata.remote.MdException,
      java.rmi.RemoteException
  {
    // The table model's moveDataToStore writes nothing. Cell edits already reach the expressions
    // in setValueAt, so there is nothing left to copy.
    m_expressionTableModel.moveDataToStore();
  }

  public boolean validateData()
  {
    // Stopping the edit commits any typed value; validation itself accepts everything.
    m_expressionTable.stopCellEditing();

    return true;
  }

  //The filter panel disables itself when the model uses user written code.
  public void setEditable(boolean editable)
  {
    // Re-evaluates both the table and the actions, which also take user-written code into account.
    super.setEditable(editable);
    updateComponents();
    updateActions();
  }

  //-------------------------------miscellaneous methods
  public IBooleanExpression getExpression(int row)
  {
    // The row indexes the container's live list directly; an out-of-range row makes List.get throw
    // IndexOutOfBoundsException.
    List expressions = m_expressionModel.getBooleanExpressionsList();

    return (IBooleanExpression) expressions.get(row);
  }

  /**
   * Looks at the single selected cell or, when no cell is selected, the current cell. More than
   * one selected cell gives false. It returns true only when that cell is in an operand column and
   * the operand is a Subquery instance.
   */
  public boolean isCaseOrSubquerySelected()
  {
    int row;
    int column;
    int[][] selectedCells;

    selectedCells = m_expressionTable.getSelectedCells();
    if ((selectedCells != null) && (selectedCells.length > 1))
    {
      return false;
    }

    if ((selectedCells != null) && (selectedCells.length == 1))
    {
      row = selectedCells[0][0];
      column = selectedCells[0][1];
    }
    else
    {
      row = m_expressionTable.getCurrentRow();
      column = m_expressionTable.getCurrentColumn();
    }

    if((column !=LeftOperandColumn) && (column!=RightOperandColumn))
      return false;

    List expressions = m_expressionModel.getBooleanExpressionsList();
    IBooleanExpression expression = (IBooleanExpression) expressions.get(row);
    IExpression operand;

    if (column == LeftOperandColumn)
    {
      operand = expression.getLeftOperand();
    }
    else
    {
      if (column == RightOperandColumn)
      {
        operand = expression.getRightOperand();
      }
      else
      {
        return false;
      }
    }

    return (operand instanceof Subquery);
  }

  public boolean isGroupSelected()
  {
    // Rows outside the list are removed by checkSelection first. The first selected row needs at
    // least one opening parenthesis and the last at least one closing parenthesis; rows in between
    // are not checked. For example, rows 1 to 3 with "(" on row 1 and ")" on row 3 qualify.
    int[] selectedRows = m_expressionTable.getSelectedRowsFromSelectedCells();
    selectedRows = checkSelection(selectedRows);

    if ((selectedRows == null) || (selectedRows.length == 0))
      return false;

    String leftParens = (String)m_expressionTableModel.
        getValueAt(selectedRows[0], LeftParenthesisColumn);

    if ((leftParens == null) || (leftParens.length() == 0))
      return false;

    String rightParens = (String)m_expressionTableModel.
        getValueAt(selectedRows[selectedRows.length - 1], RightParenthesisColumn);

    if ((rightParens == null) || (rightParens.length() == 0))
      return false;

    return true;
  }

  /**
   * Returns true as soon as any row has an opening or a closing parenthesis. The cells hold
   * makeParentheses strings, which are empty when the count is zero.
   */
  public boolean hasGroups()
  {
    for(int index=0; index<m_expressionTableModel.getRowCount(); index++)
    {
      String leftParens = (String)m_expressionTableModel.
                          getValueAt(index, LeftParenthesisColumn);

      if(leftParens.length()>0)
        return true;

      String rightParens = (String)m_expressionTableModel.
                          getValueAt(index, RightParenthesisColumn);

      if(rightParens.length()>0)
        return true;
    }

    return false;
  }

  /**
   * The SQL transform comes from the parent query, so it is null for a container that is not
   * SQL-aware and for a query without a transform.
   */
  private ISQLTransform getSQLTransform() {
    IQuery query = getParentQuery();
    if (query != null) {
      ISQLTransform sql = query.getTransformModel();
      return sql;
    }
    return null;
  }

  /**
   * Returns false when there is no SQL transform.
   */
  private boolean isSQLTransformUW() {
    ISQLTransform sql = getSQLTransform();
    if (sql != null)
      return sql.isUsingUserWrittenCode();

    return false;
  }

  //Actions are disabled when the model or the SQL transform uses user written code.
  protected void updateActions()
  {
    // Selected rows come from the selected cells and are trimmed to existing expressions. Touching
    // row 0 blocks moving up, and touching the last row blocks moving down; for example, rows {0,
    // 2} of three rows disable both moves.
    int[] selectedRows = m_expressionTable.getSelectedRowsFromSelectedCells();
    boolean firstRowSelected = false;
    boolean lastRowSelected = false;
    boolean rowsReorderable = m_expressionTable.isRowsReorderable();

    selectedRows = checkSelection(selectedRows);

    for (int index = 0; index < selectedRows.length; index++)
    {
      if (selectedRows[index] == 0)
      {
        firstRowSelected = true;
      }
      if(selectedRows[index] == (m_expressionTable.getRowCount() - 1))
      {
        lastRowSelected = true;
      }
    }

    // Actions need an editable panel and no user-written code on either the container or its SQL
    // transform. updateComponents checks only the container, so the table can stay enabled while
    // these actions are off.
    boolean actionEnabled = isEditable() && !m_expressionModel.isUsingUserWrittenCode()
    && !isSQLTransformUW();
    m_newAction.setEnabled(actionEnabled);
    // && binds before ||, so while a delete is in progress the delete actions are enabled whatever
    // the other conditions are.
    m_deleteAction.setEnabled(actionEnabled &&
                              (selectedRows.length>0) ||
                              m_bDeleteInProgress);
    m_deletePopupAction.setEnabled(actionEnabled &&
                                   (selectedRows.length>0) ||
                                   m_bDeleteInProgress);
    m_groupAction.setEnabled(actionEnabled && (selectedRows.length>0));
    m_groupPopupAction.setEnabled(actionEnabled && (selectedRows.length>0));
    m_ungroupAction.setEnabled(actionEnabled && isGroupSelected());
    m_ungroupPopupAction.setEnabled(actionEnabled && isGroupSelected());
    m_ungroupAllAction.setEnabled(actionEnabled && hasGroups());
    m_ungroupAllPopupAction.setEnabled(actionEnabled && hasGroups());
    m_moveUpAction.setEnabled(actionEnabled && (selectedRows.length>0) &&
                              !firstRowSelected && rowsReorderable);
    m_moveUpPopupAction.setEnabled(actionEnabled && (selectedRows.length>0) &&
                                   !firstRowSelected && rowsReorderable);
    m_moveDownAction.setEnabled(actionEnabled && (selectedRows.length>0) &&
                                !lastRowSelected && rowsReorderable);
    m_moveDownPopupAction.setEnabled(actionEnabled && (selectedRows.length>0) &&
                                     !lastRowSelected && rowsReorderable);
  }

  /**
   * Drops indexes at or beyond the cached expression count and keeps the order: with four
   * expressions, [0, 3, 5] becomes [0, 3]. The first pass counts the indexes that stay, to size
   * the array, and the second copies them. Null or empty input is returned unchanged.
   */
  private int[] checkSelection(int[] aOldSelection)
  {
    if ( (aOldSelection == null) || (aOldSelection.length == 0))
      return aOldSelection;

    int iTotalExpressions = m_expressions.size();
    int iCount = 0;

    for (int iSelection = 0; iSelection < aOldSelection.length; iSelection++)
    {
      if (aOldSelection[iSelection] < iTotalExpressions)
        iCount++;
    }

    int[] aSelection = new int[iCount];
    int iIndex = 0;

    for (int iSelection = 0; iSelection < aOldSelection.length; iSelection++)
    {
      if (aOldSelection[iSelection] < iTotalExpressions)
        aSelection[iIndex++] = aOldSelection[iSelection];
    }

    return aSelection;
  }

  //The table is disabled when the model uses user written code.
  protected void updateComponents()
  {
    boolean enable = isEditable() && !m_expressionModel.isUsingUserWrittenCode();
    m_expressionTable.setEnabled(enable);
  }

  public void updateWorkspaceUIComponents(boolean active)
  {
    super.updateWorkspaceUIComponents(active);
    // Of the actions, only new and delete follow the workspace's active state here.
    m_newAction.setActive(active);
    m_deleteAction.setActive(active);
  }

  /**
   * Selects row 0 when the table has rows. TableSelectionListener calls this for the first two
   * selection events.
   */
  public void setInitialSelection()
  {
    if(m_expressionTable.getRowCount()>0)
    {
      m_expressionTable.selectRow(0);
    }
  }

  public void setWAUndoManager(WAUndoManager undoManager)
  {
    super.setWAUndoManager(undoManager);
    // The table uses the panel's undo manager, so table edits and panel actions go into one
    // history.
    m_expressionTable.setUndoManager(undoManager);
  }

  public void saveSettingsAndCleanUp()
  {
    // Saves the column layout under the settings prefix, records InitialLayout as false, and
    // detaches the selection, row-model and model listeners added in initialize. Until this runs,
    // the model listener holds a reference to the panel and keeps updating it.
    super.saveSettingsAndCleanUp();
    m_expressionTable.saveSettings(getSettingsPrefix());
    WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
    appDefaults.setPropertyBoolean(getSettingsPrefix() + ".InitialLayout", false);//NON-NLS-1$
    m_expressionTable.getRowModel().getSelectionModel().
      removeListSelectionListener(m_expressionTableSelectionListener);
    m_expressionTable.getSelectionModel().
      removeListSelectionListener(m_expressionTableSelectionListener);
    ( (WsDefaultTableRowModel)m_expressionTable.getRowModel()).
        removeRowModelListener(m_expressionTableRowModelListener);
    m_expressionModel.getModel().removeModelListener(m_expressionModelChangeListener);
  }

  protected void deleteExpressions()
  {
    // Cancelling instead of stopping throws away a half-typed value in a row that is about to be
    // removed.
    m_expressionTable.cancelCellEditing();

    int[] aRows = m_expressionTable.getSelectedRowsFromSelectedCells();

    // All the removals form one compound undoable, so one undo brings back every deleted row. The
    // finally block ends it even if a removal throws.
    m_expressionModel.getModel().startCompoundUndoable();

    try
    {
      m_bDeleteInProgress = true;
      // Expressions are collected before anything is removed, because each removal shifts the
      // indexes of later rows. Each removal fires an event that deletes the matching table row.
      IBooleanExpression expressions[] = new IBooleanExpression[aRows.length];

      for (int iRow = 0; iRow < aRows.length; iRow++)
      {
        expressions[iRow] = getExpression(aRows[iRow]);
      }

      for (int i = 0; i < expressions.length; i++)
      {
        m_expressionModel.removeBooleanExpression(expressions[i]);
      }
    }
    finally
    {
      m_expressionModel.getModel().endCompoundUndoable();
      m_bDeleteInProgress = false;
    }

    // Selects the row that followed the deleted block, assuming ascending row indexes: the last
    // deleted index minus the other deleted rows, capped at the new last row. Deleting rows [1, 2,
    // 4] of six leaves three rows, and min(4 - 2, 3 - 1) = 2, the row that used to be 5. Deleting
    // every row gives -1, so nothing is selected.
    if(aRows.length>0)
    {
      //select next expression
      int row = Math.min(aRows[aRows.length - 1] - (aRows.length - 1),
                         m_expressionTable.getRowCount() - 1);

      if(row>=0)
        m_expressionTable.selectRow(row);
    }

    updateActions();
  }

  /**
   * This method will create and select a new expression in the expression
   * table after the selected row or at the end of the table if no row is selected.
   */
  protected void createNewExpression()
  {
    // If the current value cannot be committed, nothing is inserted, so the failed edit stays
    // where it is.
    if (!m_expressionTable.stopCellEditing())
    {
      return;
    }

    m_expressionModel.getModel().startCompoundUndoable();

    try
    {
      int tableRow = m_expressionTable.getLastSelectedRow();

      // No selection, or a selection lying past the last row, is clamped to the last row.
      if (tableRow == -1 || tableRow >= m_expressionTableModel.getRowCount())
        tableRow = m_expressionTableModel.getRowCount() - 1;

      // Turns the table row into a container position with indexOfExpression. With an empty table,
      // tableRow is -1 and modelRow is size - 1 = -1, so the expression goes to index 0 and row 0
      // is selected. With row 2 selected, the expression goes right after that row's expression
      // and row 3 is selected.
      int modelRow =
          (tableRow == -1) ? m_expressionModel.size() - 1 : m_expressionModel.
          indexOfExpression(m_expressionTableModel.getExpression(tableRow));
      IBooleanExpression expression = m_expressionModel.
                                      createNewBooleanExpression();

      // The name is the name column's default value, built with the FilterPanel.Column.Name.fmt
      // format set up in the table model.
      expression.setName(m_expressionTableModel.
                         createUniqueNameForNewExpression());

      // Adding the expression fires the add event, and the model listener inserts the table row;
      // the row can be selected only after that.
      m_expressionModel.addBooleanExpression(modelRow + 1, expression);
      m_expressionTable.selectRow(tableRow + 1);

      // Recorded inside the compound edit with reselect-on-redo only, so a redo reselects the new
      // expression and an undo leaves the selection alone.
      m_expressionModel.getModel().
          undoableEditHappened(
          new SelectExpressionsUndoable(expression, false, true));

      // The default edit column is converted to a view index. Taking the max with BooleanColumn
      // keeps it from going negative if the conversion returns -1 for a hidden column.
      int editColumn =
          Math.max(m_expressionTable.
                   convertColumnIndexToView(m_expressionTableModel.
                                            getDefaultEditColumnIndex()),
                   BooleanColumn);
      m_expressionTable.editCellAt(tableRow + 1, editColumn);
    }
    finally
    {
      m_expressionModel.getModel().endCompoundUndoable();
    }
  }

  /**
   * This method will create a string for the value of operand for: 1. Adding to
   * the rows of the Expression table model, except for when the operand is a
   * Subquery or CaseStatement.
   *
   * @param operand IExpression
   * @return String
   */
  protected String getTextFromOperand(IExpression operand)
  {
    // Only an ITextOperand produces text. A null, case or subquery operand yields the empty
    // string, which is why getValueAt shows placeholders for cases and subqueries. A failure is
    // reported to the user and the empty string is returned.
    String sExpression = ""; //NON-NLS-1$
    if (operand instanceof ITextOperand)
    {
      ITextExpression exp = ( (ITextOperand) operand).getTextExpression();
      exp.setUseSQLSyntax(true);

      try
      {
        // getText receives null plus the container's quoting and pass-through flags, both false
        // for a container that is not SQL-aware.
        sExpression = exp.getText(null, isQuotingNeeded(), isPassThru());
      }
      catch (RemoteException e)
      {
        Workspace.handleRemoteException(e);
      }
      catch (CodegenException e)
      {
        MessageUtil.displayMessage(e.getLocalizedMessage(),
                                   javax.swing.JOptionPane.ERROR_MESSAGE);
      }
      catch(MdException e)
      {
        MessageUtil.displayMetadataExceptionMessage(e,
                                           "Accessing");
      }
      catch (BadServerDefinitionException e)
      {
        MessageUtil.displayMessage(e.getLocalizedMessage(),
                                   javax.swing.JOptionPane.ERROR_MESSAGE);
      }
      catch(BadLibraryDefinitionException e)
      {
        MessageUtil.displayMessage(e.getLocalizedMessage(),
                                  javax.swing.JOptionPane.ERROR_MESSAGE);
      }
      catch(ServerException e)
      {
        MessageUtil.displayMessage(e.getLocalizedMessage(),
                                javax.swing.JOptionPane.ERROR_MESSAGE);
      }
    }

    return sExpression;
  }

  /**
   * Moves one expression and fixes the connective column so the AND or OR stays with the position
   * while NOT travels with the expression. After the move, the row at newIndex takes NOT from the
   * old keywords and AND/OR from the new ones, and the row at oldIndex the reverse. For rows "" A
   * and "AND NOT" B, moving 1 to 0 gives "NOT" B then "AND" A. In adjacent moves the row at
   * oldIndex holds the displaced expression.
   */
  public void moveExpression(int oldIndex, int newIndex)
  {
    // A move onto the same index does nothing and records no undo.
    if (oldIndex == newIndex)
      return;

    String oldBooleanKeywords = (String)m_expressionTable.getValueAt(oldIndex,
        BooleanColumn);
    String newBooleanKeywords = (String)m_expressionTable.getValueAt(newIndex,
        BooleanColumn);

    oldBooleanKeywords = oldBooleanKeywords.toUpperCase();
    newBooleanKeywords = newBooleanKeywords.toUpperCase();

    // The move and both keyword writes form one compound undoable. Each setValueAt below also
    // writes the keyword into the expression, in lower case.
    m_expressionModel.getModel().startCompoundUndoable();

    try
    {
      IBooleanExpression expression = getExpression(oldIndex);
      m_expressionModel.removeBooleanExpression(expression);
      m_expressionModel.addBooleanExpression(newIndex, expression);

      // indexOf matches substrings, so "AND NOT" and "OR NOT" count both as NOT and as AND or OR;
      // AND is tested before OR.
      if(oldBooleanKeywords.indexOf("NOT") > -1)
      {
        if(newBooleanKeywords.indexOf("AND") > -1)
          m_expressionTableModel.setValueAt(AND_NOT_KEYWORD, newIndex,
                                            BooleanColumn);
        else if(newBooleanKeywords.indexOf("OR") > -1)
          m_expressionTableModel.setValueAt(OR_NOT_KEYWORD, newIndex,
                                            BooleanColumn);
        else
          m_expressionTableModel.setValueAt(NOT_KEYWORD, newIndex,
                                            BooleanColumn);
      }
      else
      {
        if(newBooleanKeywords.indexOf("AND") > -1)
          m_expressionTableModel.setValueAt(AND_KEYWORD, newIndex,
                                            BooleanColumn);
        else if(newBooleanKeywords.indexOf("OR") > -1)
          m_expressionTableModel.setValueAt(OR_KEYWORD, newIndex,
                                            BooleanColumn);
        else
          m_expressionTableModel.setValueAt("", newIndex, BooleanColumn);
      }

      if(newBooleanKeywords.indexOf("NOT") > -1)
      {
        if(oldBooleanKeywords.indexOf("AND") > -1)
          m_expressionTableModel.setValueAt(AND_NOT_KEYWORD, oldIndex,
                                            BooleanColumn);
        else if(oldBooleanKeywords.indexOf("OR") > -1)
          m_expressionTableModel.setValueAt(OR_NOT_KEYWORD, oldIndex,
                                            BooleanColumn);
        else
          m_expressionTableModel.setValueAt(NOT_KEYWORD, oldIndex,
                                            BooleanColumn);

      }
      else
      {
        if(oldBooleanKeywords.indexOf("AND") > -1)
          m_expressionTableModel.setValueAt(AND_KEYWORD, oldIndex,
                                            BooleanColumn);
        else if(oldBooleanKeywords.indexOf("OR") > -1)
          m_expressionTableModel.setValueAt(OR_KEYWORD, oldIndex,
                                            BooleanColumn);
        else
          m_expressionTableModel.setValueAt("", oldIndex, BooleanColumn);
      }
    }
    finally
    {
      m_expressionModel.getModel().endCompoundUndoable();
    }
  }

  /**
   * Sets the selection to the specified expressions.
   * @param expressions IBooleanExpression[]
   */
  private void selectExpressions(IBooleanExpression[] expressions)
  {
    // Clears the selection first so only these expressions end up selected. Expressions no longer
    // in the table are skipped, and each row index is converted to a view index.
    m_expressionTable.clearSelection();
    for(int expressionIndex = 0; expressionIndex < expressions.length; expressionIndex++)
    {
      int rowIndex = m_expressionTableModel.getExpressionIndex(expressions[expressionIndex]);

      if(rowIndex != -1)
          m_expressionTable.addRowToSelection(m_expressionTable.convertRowIndexToView(rowIndex));
    }
  }

  /**
   * Borderless 25 by 25 button with no text.
   */
  protected JButton createBlankButton()
  {
    JButton blankButton = new JButton(""); //NON-NLS-1$
    blankButton.setBorder(null);
    blankButton.setPreferredSize(new Dimension(25,25));
    return blankButton;
  }

  /**
   * Prints the view table, the table model and the container's list side by side to standard
   * output, up to the longest of the three. The table model's getValueAt reads the container's
   * live list, so its rows show that list rather than stored row data.
   */
  public void displayTableModelInfo()
  {
    int tableSize = m_expressionTable.getRowCount();
    int modelSize = m_expressionTableModel.getRowCount();
    int expressionModelSize = m_expressionModel.getBooleanExpressionsList().size();

    System.out.println("table size = " + tableSize); //NON-NLS-1$
    System.out.println("model size = " + modelSize); //NON-NLS-1$
    System.out.println("expression table model size = " + expressionModelSize); //NON-NLS-1$

    int maxSize = tableSize;
    if(modelSize > maxSize)
      maxSize = modelSize;
    if(expressionModelSize > maxSize)
      maxSize = expressionModelSize;

    List expressions = m_expressionModel.getBooleanExpressionsList();
    for(int index = 0; index < maxSize; index++)
    {
      if(index < tableSize)
        System.out.println("Table           [" + index + "] = " + //NON-NLS-1$ //NON-NLS-2$  //NON-NLS-3$
                         m_expressionTable.getValueAt(index, BooleanColumn) + "|" + //NON-NLS-1$
                         m_expressionTable.getValueAt(index, LeftParenthesisColumn) + "|" + //NON-NLS-1$
                         m_expressionTable.getValueAt(index, LeftOperandColumn) + "|" + //NON-NLS-1$
                         m_expressionTable.getValueAt(index, OperatorColumn) + "|" + //NON-NLS-1$
                         m_expressionTable.getValueAt(index, RightOperandColumn) + "|" + //NON-NLS-1$
                         m_expressionTable.getValueAt(index, RightParenthesisColumn));

      if(index < modelSize)
        System.out.println("Model           [" + index + "] = " + //NON-NLS-1$ //NON-NLS-2$  //NON-NLS-3$
                         m_expressionTableModel.getValueAt(index, BooleanColumn) + "|" + //NON-NLS-1$
                         m_expressionTableModel.getValueAt(index, LeftParenthesisColumn) + "|" +       //NON-NLS-1$
                         m_expressionTableModel.getValueAt(index, LeftOperandColumn) + "|" +           //NON-NLS-1$
                         m_expressionTableModel.getValueAt(index, OperatorColumn) + "|" +              //NON-NLS-1$
                         m_expressionTableModel.getValueAt(index, RightOperandColumn) + "|" +          //NON-NLS-1$
                         m_expressionTableModel.getValueAt(index, RightParenthesisColumn) + "|" +      //NON-NLS-1$
                         m_expressionTableModel.getValueAt(index, FilterPanel.NameColumn) + "|" +      //NON-NLS-1$
                         m_expressionTableModel.getValueAt(index, FilterPanel.DescriptionColumn));

      if(index < expressionModelSize)
      {
        IBooleanExpression expression = (IBooleanExpression)expressions.get(index);

        System.out.println("Expression Model[" + index + "] = " + //NON-NLS-1$ //NON-NLS-2$  //NON-NLS-3$
                         expression.getLogicalOperator() + "|" + //NON-NLS-1$
                         makeParentheses("(", expression.getOpenParenthesisCount()) + "|" + //NON-NLS-1$
                         getTextFromOperand(expression.getLeftOperand()) + "|" + //NON-NLS-1$
                         expression.getOperator() + "|" + //NON-NLS-1$
                         getTextFromOperand(expression.getRightOperand()) + "|" + //NON-NLS-1$
                         makeParentheses(")", expression.getClosedParenthesisCount()) + "|" + //NON-NLS-1$
                         expression.getName() + "|" + //NON-NLS-1$
                         expression.getDescription());
      }
    }
  }

  public String getSettingsPrefix()
  {
    return m_settingsPrefix;
  }

  public void setSettingsPrefix(String prefix)
  {
    m_settingsPrefix = prefix;
  }

  public boolean isAllOperatorsFirstRow()
  {
    return m_bAllOperatorsFirstRow;
  }

  public void setAllOperatorsFirstRow(boolean bAllOperatorsFirstRow)
  {
    m_bAllOperatorsFirstRow = bAllOperatorsFirstRow;
  }

  /**
   * Builds a row in column order, the same layout as moveDataToModel: upper-case connective,
   * parenthesis strings, operand objects, operator text, name, description and the expression. The
   * model listener uses it to insert a row when an expression is added.
   */
  public static List expressionAsList(IBooleanExpression expression)
  {
    List values = new ArrayList();
    values.add(expression.getLogicalOperator().toUpperCase());
    values.add(makeParentheses("(", expression.getOpenParenthesisCount())); //NON-NLS-1$
    values.add(expression.getLeftOperand());
    values.add(expression.getOperator().toString());
    values.add(expression.getRightOperand());
    values.add(makeParentheses(")", expression.getClosedParenthesisCount())); //NON-NLS-1$
    values.add(expression.getName());
    values.add(expression.getDescription());
    values.add(expression);
    return  values;
  }

  /**
   * Repeats the string count times; "(" with count 3 gives "(((". A zero or negative count gives
   * the empty string.
   */
  public static String makeParentheses(String parenthesis, int count)
  {
    StringBuffer parentheses = new StringBuffer(""); //NON-NLS-1$

    for(int parenIndex = 0; parenIndex < count; parenIndex++)
    {
      parentheses.append(parenthesis);
    }

    return  parentheses.toString();
  }

  //------------------------------------------------inner classes definitions
  //--ExpressionTable
  private class ExpressionTable
      extends WsTable
  {
    public ExpressionTable(WsAbstractTableModel model)
    {
      super(model);
      // Registers the drop target that accepts IColumn objects dropped onto operand cells.
      new DropTarget(this, new cDropTargetListener());
    }

    /**
     * The toggle actions are created on first use because their constructors read the table's
     * hidden columns, which exist only once the table has been built. Later menus reuse the same
     * instances, so their check state carries over.
     */
    public JPopupMenu createColumnHeaderPopupMenu()
    {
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

    //operand cells are not editable when the operator takes no operand on that side
    public boolean isCellEditable( int row, int column )
    {
      // Non-operand columns follow the default rule. Operand cells are locked when the row's
      // operator takes no operand on that side. The row is used directly as a list index, which
      // matches because sorting is off.
      if((column != LeftOperandColumn) && (column != RightOperandColumn))
      {
        return super.isCellEditable(row, column);
      }

      IBooleanExpression expression = getExpression(row);
      String operator = expression.getOperator();

      // EXISTS and NOT EXISTS take no left operand.
      if((column == LeftOperandColumn) &&
         (operator.equalsIgnoreCase(EXISTS_OPERATOR) ||
          operator.equalsIgnoreCase(NOT_EXISTS_OPERATOR)))
      {
        return false;
      }

      // IS MISSING, NOT IS MISSING, IS NULL and IS NOT NULL take no right operand.
      if((column == RightOperandColumn) &&
         (operator.equalsIgnoreCase(MISSING_OPERATOR) ||
          operator.equalsIgnoreCase(NOT_MISSING_OPERATOR) ||
          operator.equalsIgnoreCase(NULL_OPERATOR) ||
          operator.equalsIgnoreCase(NOT_NULL_OPERATOR)))
      {
        return false;
      }

      return super.isCellEditable(row, column);
    }

    /**
     * Creates the matching expression in the container at row + 1 before the table inserts its own
     * row.
     */
    protected void insertRowImpl(int row, List rowValues)
    {
      m_expressionTableModel.addExpression(row, rowValues);
      super.insertRowImpl(row, rowValues);
    }

    protected void deleteRowImpl(int row)
    {
      // Refreshes the table's enabled state before the row is removed.
      FilterPanel.this.updateComponents();
      super.deleteRowImpl(row);
    }

    /**
     * The edit is cancelled because the edited row is about to move. The model move fires events,
     * and those update the table.
     */
    protected void moveRowImpl(int iFrom, int iTo)
    {
      cancelCellEditing();

      //move the expression here.  The view will be updated through events
      FilterPanel.this.moveExpression(iFrom, iTo);
    }
  }

  //--ExpressionTableModel
  private class ExpressionTableModel
      extends WsAbstractTableModel
  {
    /**
     * Nine columns, indexes 0 to 8, as declared by the column constants.
     */
    protected final static int TOTAL_COLUMNS = 9;

    protected final static int HIDDEN_COLUMNS = 3;

    public ExpressionTableModel()
    {
      // Each column object is stored at the index of its constant, so m_aColumns[c] describes
      // model column c.
      m_aColumns = new WsAbstractTableColumn[TOTAL_COLUMNS];

      DefaultTableCellRenderer centeredRenderer = new WsDefaultTableCellRenderer();
      centeredRenderer.setHorizontalAlignment(SwingConstants.CENTER);

      OperandCellRenderer operandCellRenderer = new OperandCellRenderer();

      //Boolean operator column
      WsEnumeratedTableColumn logicalColumn = new BooleanTableColumn(BooleanColumn,
          bundle.getString("FilterPanel.Column.Boolean.txt"), 50); //NON-NLS-1$
      // Starting connective list; BooleanTableColumn.populate replaces it for each row when
      // editing starts.
      logicalColumn.setPossibleValues(new String[]
                               { AND_KEYWORD, OR_KEYWORD, AND_NOT_KEYWORD, OR_NOT_KEYWORD });
      WsDefaultCellEditor cellEditor = (WsDefaultCellEditor) logicalColumn.getCellEditor();
      // The combo cannot be typed into, so only the listed connectives can be chosen.
      WAComboBox editorComponent = (WAComboBox) cellEditor.getComponent();
      editorComponent.setEditable(false);
      m_aColumns[BooleanColumn] = logicalColumn;

      //Left Parenthesis column
      m_aColumns[LeftParenthesisColumn] = new WsStringTableColumn(LeftParenthesisColumn,
          bundle.getString("FilterPanel.Column.LeftParen.txt"), 35); //NON-NLS-1$
      m_aColumns[LeftParenthesisColumn].setCellRenderer(centeredRenderer);
      m_aColumns[LeftParenthesisColumn].setEditable(true);

      //Left Operand column
      m_aColumns[LeftOperandColumn] = new WsStringTableColumn(LeftOperandColumn,
          bundle.getString("FilterPanel.Column.LeftOperand.txt"), 200); //NON-NLS-1$
      m_aColumns[LeftOperandColumn].setCellRenderer(operandCellRenderer);

      //Operator column - Populate on demand
      m_aColumns[OperatorColumn] = new OperatorTableColumn(OperatorColumn,
          bundle.getString("FilterPanel.Column.Operator.txt"), 100); //NON-NLS-1$
      m_aColumns[OperatorColumn].setCellRenderer(centeredRenderer);

      //Right Operand column
      m_aColumns[RightOperandColumn] = new WsStringTableColumn(
          RightOperandColumn, bundle.getString(
          "FilterPanel.Column.RightOperand.txt"), 200); //NON-NLS-1$
      m_aColumns[RightOperandColumn].setCellRenderer(operandCellRenderer);

      //Right Parenthesis column
      m_aColumns[RightParenthesisColumn] = new WsStringTableColumn(
          RightParenthesisColumn, bundle.getString(
          "FilterPanel.Column.RightParen.txt"), 35); //NON-NLS-1$
      m_aColumns[RightParenthesisColumn].setCellRenderer(centeredRenderer);
      m_aColumns[RightParenthesisColumn].setEditable(true);

      //Name column
      m_aColumns[NameColumn] = new WsUniqueNameTableColumn(this, NameColumn,
          bundle.getString("FilterPanel.Column.Name.txt"), 100); //NON-NLS-1$
      ((WsUniqueNameTableColumn)m_aColumns[NameColumn]).setFormatString(bundle.getString(
          "FilterPanel.Column.Name.fmt"));

      //Description column
      m_aColumns[DescriptionColumn] = new WsStringTableColumn(
          DescriptionColumn, bundle.getString(
          "FilterPanel.Column.Description.txt"), 200); //NON-NLS-1$

      //hidden column used to link expressions with the model's expressions
      m_aColumns[ExpressionObjectColumn] = new WsObjectTableColumn();
      // Hidden column holding the expression. Its model index is set explicitly so getValueAt and
      // getExpressionIndex find it at ExpressionObjectColumn.
      m_aColumns[ExpressionObjectColumn].setModelIndex(ExpressionObjectColumn);
    }

    public void populateStore() throws com.ralnoro.metadata.remote.MdException,
      java.rmi.RemoteException
    {
      // This model has no store; rows are loaded with moveDataToModel instead.
      throw new UnsupportedOperationException(
          "populateStore not implemented.  Model does not use a store"); //NON-NLS-1$
    }

    /**
     * Rebuilds the row data from m_expressions, one row per expression in list order.
     * m_nRowInstances counts the rows and is used by createDefaultRowValues for default names. A
     * null list leaves the table empty, and the populated event makes the table redraw.
     */
    public void moveDataToModel() throws com.ralnoro.metadata.remote.MdException,
        java.rmi.RemoteException
   {
      // first, clear the table
      clear();

      if ( (m_expressions == null))
      {
        return;
      }

      for (int index = 0; index < m_expressions.size(); index++)
      {
        IBooleanExpression expression = (IBooleanExpression) m_expressions.get(
            index);
        List row = new ArrayList();
        row.add(expression.getLogicalOperator().toUpperCase());
        row.add(makeParentheses(
            "(", expression.getOpenParenthesisCount())); //NON-NLS-1$
        row.add(expression.getLeftOperand());
        row.add(expression.getOperator().toString()); //NON-NLS-1$
        row.add(expression.getRightOperand());
        row.add(makeParentheses(
            ")", expression.getClosedParenthesisCount())); //NON-NLS-1$
        row.add(expression.getName());
        row.add(expression.getDescription());
        row.add(expression);
        m_lData.add(row);
        m_nRowInstances++;
      }

      fireTableModelPopulated();
    }

    public void moveDataToStore() throws com.ralnoro.metadata.remote.MdException,
      java.rmi.RemoteException
    {
      if(!FilterPanel.this.hasDataChanged())
        return;
    }

    public boolean validateData()
    {
      return true;
    }

    public int getColumnCount()
    {
      return m_aColumns.length;
    }

    /**
     * Reads the object column, which is the expression at that row of the container's live list.
     */
    public IBooleanExpression getExpression(int row)
    {
      return (IBooleanExpression)getValueAt(row, ExpressionObjectColumn);
    }

    /**
     * Searches the stored row data and compares with ==, so only the same instance matches, not an
     * equal one. Returns -1 when the expression is absent.
     */
    public int getExpressionIndex(IBooleanExpression expression)
    {
      for(int rowIndex = 0; rowIndex < m_lData.size(); rowIndex++)
      {
        List values = (List)m_lData.get(rowIndex);
        if(values.get(ExpressionObjectColumn) == expression)
          return rowIndex;
      }

      return -1;
    }

    /**
     * A new row gets a blank connective when there is no current row and AND otherwise. Both
     * operands start as empty text operands tied to the container's id, the operator is "=", and
     * the name is formatted from the running row count.
     */
    public List createDefaultRowValues()
    {
      int currentRow = FilterPanel.this.m_expressionTable.getCurrentRow();

      // First create the default values.
      List values = super.createDefaultRowValues();

      // Now modify defaults
      values.set(BooleanColumn,
                 currentRow < 0 ? "" : AND_KEYWORD); //NON-NLS-1$//
      values.set(LeftOperandColumn,
                 createTextOperand(FilterPanel.this.m_expressionModel.getID(),
                                   "") //NON-NLS-1$
                 );
      values.set(OperatorColumn, EQUALS_OPERATOR);
      values.set(RightOperandColumn,
                 createTextOperand(FilterPanel.this.m_expressionModel.getID(),
                                   "")); //NON-NLS-1$

      //default filter name
      String name = bundle.formatString(
          "FilterPanel.NewFilterName.fmt", new Integer(m_nRowInstances));
      values.set(NameColumn, name);
      return values;
    }

    public String createUniqueNameForNewExpression()
    {
      return (String)m_aColumns[NameColumn].createDefaultValue();
    }

    /**
     * Values are computed from the container's live list, not from the stored row data. Null
     * fields are shown as empty strings, and case or subquery operands as localized placeholder
     * text instead of their SQL.
     */
    public Object getValueAt(int row, int column)
    {
      List expressions = FilterPanel.this.m_expressionModel.getBooleanExpressionsList();
      IBooleanExpression expression = (IBooleanExpression) (expressions.
                                                        get(row));

      switch (column)
      {
        case BooleanColumn:
          String logicalOperator = expression.getLogicalOperator();
          return (logicalOperator != null) ? logicalOperator.toUpperCase() : ""; //NON-NLS-1$ //NON-NLS-2$

        case LeftParenthesisColumn:
          int leftParenCount = expression.getOpenParenthesisCount();
          return  makeParentheses("(", leftParenCount); //NON-NLS-1$

        case LeftOperandColumn:
          {
            Object object = expression.getLeftOperand();
            if(object == null)
              return ""; //NON-NLS-1$
            else if(object instanceof ICaseStatement)
              return bundle.getString( "FilterPanel.CaseText.txt");
            else if (object instanceof ISubquery)
              return bundle.getString( "FilterPanel.SubqueryText.txt");//NON-NLS-1$
            else
              return getTextFromOperand((IExpression)object);
          }
        case OperatorColumn:
          String operator = expression.getOperator();
          return (operator != null) ? operator : ""; //NON-NLS-1$

        case RightOperandColumn:
          {
            Object object = expression.getRightOperand();
            if(object == null)
              return ""; //NON-NLS-1$
            else if(object instanceof ICaseStatement)
              return bundle.getString( "FilterPanel.CaseText.txt");//NON-NLS-1$
            else if (object instanceof ISubquery)
              return bundle.getString( "FilterPanel.SubqueryText.txt");//NON-NLS-1$
            else
              return getTextFromOperand((IExpression)object);
          }
        case RightParenthesisColumn:
          int rightParenCount = expression.getClosedParenthesisCount();
          return  makeParentheses(")", rightParenCount); //NON-NLS-1$

        case NameColumn:
          String name = expression.getName();
          return (name != null) ? name : ""; //NON-NLS-1$

        case DescriptionColumn:
          String description = expression.getDescription();
          return (description != null) ? description : ""; //NON-NLS-1$

        case ExpressionObjectColumn:
          return expression;

        default:
        return super.getValueAt(row, column);
      }
    }

    /**
     * The expression is updated first and the stored row data second, all inside one compound
     * undoable. A string for an operand column is stored as a new text operand, so the row data
     * holds operand objects as moveDataToModel does.
     */
    public void setValueAt(Object value, int row, int column)
    {
      FilterPanel.this.m_expressionModel.getModel().startCompoundUndoable();

      try
      {

        updateExpression(value, row, column);

        IBooleanExpression expression = (IBooleanExpression)
                                        m_expressions.get(row);

        if ( (column == LeftOperandColumn) || (column == RightOperandColumn))
        {
          if (value instanceof String)
          {
            super.setValueAt(createTextOperand(expression.getID(), (String) value),
                             row, column);
          }
          else
          {
            super.setValueAt(value, row, column);
          }
        }
        else
        {
          super.setValueAt(value, row, column);
        }

        // Choosing an operator that takes no operand on one side empties that operand by calling
        // the table's undoableSetValueAt with an empty string.
        if (column == OperatorColumn)
        {
          String operator = (String)value;
          if((operator.equalsIgnoreCase(EXISTS_OPERATOR) ||
              operator.equalsIgnoreCase(NOT_EXISTS_OPERATOR)))
          {
            FilterPanel.this.m_expressionTable.undoableSetValueAt("", row, LeftOperandColumn); //NON-NLS-1$
          }
          if((operator.equalsIgnoreCase(MISSING_OPERATOR) ||
              operator.equalsIgnoreCase(NOT_MISSING_OPERATOR) ||
              operator.equalsIgnoreCase(NULL_OPERATOR) ||
              operator.equalsIgnoreCase(NOT_NULL_OPERATOR)))
          {
            FilterPanel.this.m_expressionTable.undoableSetValueAt("", row, RightOperandColumn); //NON-NLS-1$
          }
        }

        // Enabled states are refreshed after every edit, because parentheses and row contents
        // change which actions apply.
        FilterPanel.this.updateActions();
        FilterPanel.this.updateComponents();

      }
      finally
      {
        m_expressionModel.getModel().endCompoundUndoable();
      }
    }

    /**
     * Builds an expression from table row values and inserts it at row + 1 in the container.
     * Parenthesis counts come from string lengths, so "((" gives 2. The connective and the
     * description in the values are not applied.
     */
    public void addExpression(int row, List values)
    {
      IBooleanExpression expression = FilterPanel.this.m_expressionModel.createNewBooleanExpression();
      expression.setName((String)values.get(NameColumn));
      expression.setLeftOperand((IExpression)(values.get(LeftOperandColumn)));
      expression.setRightOperand((IExpression)(values.get(
          RightOperandColumn)));
      expression.setOperator((String)(values.get(OperatorColumn)));
      expression.setOpenParenthesisCount(((String)(values.get(
          LeftParenthesisColumn))).length());
      expression.setClosedParenthesisCount(((String)(values.get(
          RightParenthesisColumn))).length());
      FilterPanel.this.m_expressionModel.addBooleanExpression(row + 1,
                                                              expression);
    }

    /**
     * Creates an operand and its text expression through the panel's factory helpers. setText
     * receives the text together with the columns of every source table and of every target table,
     * or of the additional tables when there is no target.
     */
    private ITextOperand createTextOperand(String sID, String text)
    {
      ITextOperand textOperand = FilterPanel.this.createNewTextOperand(sID);
      ITextExpression operandExpression = FilterPanel.this.
                                          createNewTextExpression(textOperand.
          getID());
      operandExpression.setUseSQLSyntax(true);

      ITable[] aSourceTables = getSourceTables();
      ArrayList alCols = new ArrayList();

      for(int i=0;i<aSourceTables.length;i++)
      {
        ITable oTable = aSourceTables[i];
        alCols.addAll(Arrays.asList(oTable.getColumns()));
      }

      ITable target = getTargetTable();

      if(target == null)
      {
        ITable[] aAdditionalTables = getAdditionalTables();

        for(int i=0;i<aAdditionalTables.length;i++)
        {
          alCols.addAll(Arrays.asList(aAdditionalTables[i].getColumns()));
        }
      }
      else
      {
        ITable[] aAllTargetTables = getAllTargetTables();

        for (int i = 0; i < aAllTargetTables.length; i++)
        {
          ITable oTable = aAllTargetTables[i];
          alCols.addAll(Arrays.asList(oTable.getColumns()));
        }
      }

      // The list is turned into an IColumn array and passed as IObject[].
      operandExpression.setText(text, (IObject[])(IColumn[])alCols.toArray(
          new IColumn[alCols.size()]));

      textOperand.setTextExpression(operandExpression);

      return textOperand;
    }

    /**
     * Writes one cell value into the expression at that row; the row must be a valid index into
     * m_expressions.
     */
    public void updateExpression(Object value, int row, int column)
    {
      IBooleanExpression expression = (IBooleanExpression)m_expressions.get(
          row);

      switch (column)
      {
        case BooleanColumn:
          // Stored in lower case, so "AND NOT" becomes "and not".
          expression.setLogicalOperator(value.toString().toLowerCase()); //NON-NLS-1$
          break;

        case LeftParenthesisColumn:
          // Parenthesis counts are string lengths. CharacterDocument limits typed text to the one
          // parenthesis character, so "((" means 2.
          expression.setOpenParenthesisCount(value.toString().length());
          break;

        case LeftOperandColumn:
          // A string becomes a new text operand, and case statements and subqueries are set as
          // they are. Any other value, such as an existing text operand passed in by a model
          // event, changes nothing apart from the cell-updated event below.
          if(value instanceof String)
              expression.setLeftOperand(createTextOperand(expression.getID(),
                (String)value));
          else if(value instanceof ICaseStatement)
              expression.setLeftOperand((ICaseStatement)value);
          else if(value instanceof ISubquery)
            expression.setLeftOperand((ISubquery)value);

          break;

        case OperatorColumn:
         String operator = (String) value;
          // The menu entries for IN, NOT IN, LIKE, NOT LIKE and the two sounds-like operators are
          // built from resource strings, so only the leading keyword is stored. Any value
          // beginning with "LIKE" is saved as "LIKE". Other values are stored as given.
          if (operator.startsWith(IN_OPERATOR))
          {
            expression.setOperator(IN_OPERATOR);
          }
          else
          if (operator.startsWith(NOT_IN_OPERATOR))
          {
            expression.setOperator(NOT_IN_OPERATOR);
          }
          else
          if (operator.startsWith(LIKE_OPERATOR))
          {
            expression.setOperator(LIKE_OPERATOR);
          }
          else
          if (operator.startsWith(NOT_LIKE_OPERATOR))
          {
            expression.setOperator(NOT_LIKE_OPERATOR);
          }
          else
          if (operator.startsWith(SOUNDS_LIKE_OPERATOR))
          {
            expression.setOperator(SOUNDS_LIKE_OPERATOR);
          }
          else
          if (operator.startsWith(NOT_SOUNDS_LIKE_OPERATOR))
          {
            expression.setOperator(NOT_SOUNDS_LIKE_OPERATOR);
          }
          else
          {
            expression.setOperator((value.toString()));
          }
          break;

        case RightOperandColumn:
          if(value instanceof String)
            expression.setRightOperand(createTextOperand(expression.getID(),
                (String)value));
          else if(value instanceof ICaseStatement)
            expression.setRightOperand((ICaseStatement)value);
          else if(value instanceof ISubquery)
            expression.setRightOperand((ISubquery)value);
          break;

        case RightParenthesisColumn:
          expression.setClosedParenthesisCount(value.toString().length());
          break;

        case NameColumn:
          expression.setName(value.toString());
          break;

        case DescriptionColumn:
          expression.setDescription(value.toString());
          break;

        default:
          break;
      }

      // Fires for the cell even when no branch above changed anything.
      fireTableCellUpdated(row, column);
    }

    /**
     * Joins the dropped columns' full names with two spaces, so A.x and B.y give "A.x  B.y", and
     * writes the text through undoableSetValueAt. An empty list or a non-operand column changes
     * nothing.
     */
    public void replaceOperand(List values, int row, int column)
    {
      //Get the list of values
      int nOperands = values.size();

      if (nOperands < 1)
      {
        return;
      }

      //Build up a string from all the values
      StringBuffer sbText = new StringBuffer();

      for (int i = 0; i < nOperands; i++)
      {
        if (i > 0)
        {
          sbText.append("  "); // the user can edit the delimiter between joined columns //NON-NLS-1$
        }

        sbText.append( ( (IColumn) values.get(i)).getFullColumnName());
      }


      switch(column)
      {
        case LeftOperandColumn:
          FilterPanel.this.m_expressionTable.undoableSetValueAt(sbText.toString(), row, column);
          break;


        case RightOperandColumn:
          FilterPanel.this.m_expressionTable.undoableSetValueAt(sbText.toString(), row, column);
          break;
      }
    }

    /**
     * This method will group the selected expressions
     * Starting parenthesis are added to the first row
     * and closing parenthesis are add to the last row.
     */
    public void groupExpression(int start, int end)
    {
      // Adds one parenthesis at each end of the range: an opening "(" on start becomes "((", and
      // end gets one more ")". The writes go through setValueAt, so the expressions change too.
      // start and end can be the same row.
      String openParentheses = (String)getValueAt(start, LeftParenthesisColumn);
      String closeParentheses = (String)getValueAt(end, RightParenthesisColumn);

      openParentheses = openParentheses + '(';
      closeParentheses = closeParentheses + ')';

      setValueAt(openParentheses, start, LeftParenthesisColumn);
      setValueAt(closeParentheses, end, RightParenthesisColumn);
    }

    /**
     * Removes one parenthesis from each end. Both cells must be non-empty, because substring(0,
     * length - 1) on an empty string throws; isGroupSelected checks this before the ungroup
     * actions are enabled.
     */
    public void ungroupExpression(int firstRow, int lastRow)
    {
      String leftParens = (String)m_expressionTableModel.
                          getValueAt(firstRow, LeftParenthesisColumn);
      String rightParens = (String)m_expressionTableModel.
                          getValueAt(lastRow, RightParenthesisColumn);

      // trim off an end parenthesis
      leftParens = leftParens.substring(0, leftParens.length() - 1);
      rightParens = rightParens.substring(0, rightParens.length() - 1);

      m_expressionTableModel.setValueAt(leftParens, firstRow, LeftParenthesisColumn);
      m_expressionTableModel.setValueAt(rightParens, lastRow, RightParenthesisColumn);
    }

    /**
     * Clears every parenthesis cell and returns the [row, column] pairs it cleared, which
     * UngroupAllUndoable.redo uses to select them.
     */
    public List ungroupAll()
    {
      List changedCells = new ArrayList();

      for(int index=0; index<m_expressionTableModel.getRowCount(); index++)
      {
        List cellPosition = null;
        String leftParens = (String)getValueAt(index, LeftParenthesisColumn);
        if(leftParens != null && leftParens.length() > 0)
        {
          setValueAt("", index, LeftParenthesisColumn);
          cellPosition = new ArrayList();
          cellPosition.add(new Integer(index));
          cellPosition.add(new Integer(LeftParenthesisColumn));
          changedCells.add(cellPosition);
        }

        String rightParens = (String)getValueAt(index, RightParenthesisColumn);
        if(rightParens != null && rightParens.length() > 0)
        {
          setValueAt("", index, RightParenthesisColumn);
          cellPosition = new ArrayList();
          cellPosition.add(new Integer(index));
          cellPosition.add(new Integer(RightParenthesisColumn));
          changedCells.add(cellPosition);
        }
      }

      return changedCells;
    }

    /**
     * delete the row in the table model for the specified expression
     * @param expression IBooleanExpression
     */
    public void deleteExpression(IBooleanExpression expression)
    {
      // Removes the first stored row whose object column is this exact instance; nothing happens
      // if no row matches.
      for (int iRow = 0; iRow < m_lData.size(); iRow++)
      {
        List lRow = (List) m_lData.get(iRow);

        if (lRow.get(ExpressionObjectColumn) == expression)
        {
          deleteRow(iRow);
          break;
        }
      }
    }

    /**
     * Appends fixed sample rows of plain strings to the row data without touching the expression
     * model.
     */
    public void loadDemoData()
    {
      String[][] data =
          {
          {
          "", "(", "STUDENT.Age", "<", "35", ""}, //NON-NLS-1$//
          {"AND", "", "STUDENT.GPA", ">", "3.0", ")"}, //NON-NLS-1$
          {"OR", "(", "STUDENT.InState", "=", "\'Y\'", ""}, //NON-NLS-1$
          {"AND", "", "STUDENT.HomeState", "IN", "(\'VA\', \'NC\')", ")"} //NON-NLS-1$//NON-NLS-2$//NON-NLS-3$//NON-NLS-4$
      };

      for (int i = 0; i < data.length; i++)
      {
        List row = new ArrayList();

        for (int j = 0; j < data[i].length; j++)
        {
          if (data[i][j] != null)
          {
            row.add(data[i][j]);
          }
          else
          {
            row.add( ""); //NON-NLS-1$
          }

        }
        m_lData.add(row);
      }
    }
  }

  //selection listener
  private class TableSelectionListener
      implements ListSelectionListener
  {
    //The initial selection is reapplied only for the first two selection events,
    //so later events do not override the user's selection.
    private int m_runs = 0;

    public void valueChanged(ListSelectionEvent event)
    {
      if (m_runs++ < 2)
        FilterPanel.this.setInitialSelection();

      // Every selection change re-evaluates which actions apply.
      FilterPanel.this.updateActions();
    }
  }

  //cell renderer
  protected class CenteredCellRenderer
      extends DefaultTableCellRenderer
  {
    /**
     * Renderer that centres cell text.
     */
    public CenteredCellRenderer()
    {
      setHorizontalAlignment(SwingConstants.CENTER);
    }
  }

  //text document
  protected static class CharacterDocument
      extends WsLimitedPlainDocument
  {
    private char m_character;

    public CharacterDocument(char character)
    {
      m_character = character;
    }

    public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException
    {
      if(string == null)
        return;

      // For '(' the pattern is ^[(]+$, so "((" is accepted while "(a", " " or an empty string are
      // dropped without an error. A paste that mixes in other characters is dropped whole.
      String pattern = "^[" + m_character + "]+$"; //NON-NLS-1$ //NON-NLS-2$
      if(!string.matches(pattern))
        return;

      super.insertString(offset, string, attributes);
    }
  }

  //table columns
  protected class BooleanTableColumn
      extends WsEnumeratedTableColumn
  {
    public BooleanTableColumn(int index,
                              String name,
                              int width)
    {
      super(index, name, width);
    }

    /**
     * Each call returns a new BooleanCellEditor.
     */
    public TableCellEditor createCellEditor()
    {
      BooleanCellEditor editor = new BooleanCellEditor();
      return editor;
    }

    public void populate(javax.swing.JTable table,
                         int row,
                         int column)
    {
      String[] values;

      // Unless m_bAllOperatorsFirstRow is set, row 0 offers only blank and NOT, and other rows
      // offer the four connectives. The first value in the list becomes the default.
      if(row==0 && FilterPanel.this.m_bAllOperatorsFirstRow==false)
        values = new String[]{"", NOT_KEYWORD}; //NON-NLS-1$//NON-NLS-2$
      else
        values = new String[]{AND_KEYWORD, OR_KEYWORD, AND_NOT_KEYWORD, OR_NOT_KEYWORD};

      setPossibleValues(values);
      setDefaultValue(values[0]);
    }

    protected class BooleanCellEditor
        extends WsDefaultCellEditor
    {
      protected WAComboBox m_comboBox;
      protected WATextField m_textField;
      protected WsDefaultCellEditor.cEditorDelegate m_textFieldDelegate;
      protected WsDefaultCellEditor.cEditorDelegate m_comboBoxDelegate;

      /**
       * Both a combo delegate and a text-field delegate are set up, but the combo is the active
       * editor from the start.
       */
      public BooleanCellEditor()
      {
        m_comboBox = new WAComboBox();
        m_comboBoxDelegate = new WsDefaultCellEditor.cComboBoxDelegate(this,
            m_comboBox);
        initialize(m_comboBox, m_comboBoxDelegate);
        m_comboBox.setEditable(false);

        m_textField = new WATextField();
        m_textFieldDelegate = new WsDefaultCellEditor.cTextFieldDelegate(this,
            m_textField);
        initialize(m_textField, m_textFieldDelegate);
        m_textField.setEditable(false);

        m_cmpEditor = m_comboBox;
        m_delegate = m_comboBoxDelegate;
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
          boolean bSelected, int iRow, int iColumn)
      {
        // The combo is reinstated for each edit, and populate runs before the value is set so the
        // list matches this row's choices.
        m_cmpEditor = m_comboBox;
        m_delegate = m_comboBoxDelegate;
        super.notify(table, iRow, iColumn);
        BooleanTableColumn.this.populate(table, iRow, iColumn);
        m_delegate.setValue(value);
        return m_cmpEditor;
      }
    }
  }

  protected class OperatorTableColumn
      extends WsAbstractPopulateOnDemandTableColumn
  {
    public OperatorTableColumn(int index,
                               String name,
                               int width)
    {
      super(index, name, width);
      // The editor can be typed into, so an operator that is not in the list can be entered.
      setEditorEditable(true);
    }

    public void populate(javax.swing.JTable table,
                         int row,
                         int column)
    {
      // The list is rebuilt on each populate call. updateExpression reduces the resource-based IN,
      // LIKE and sounds-like entries to their keyword.
      setPossibleValues(new String[]
                        {
                        EQUALS_OPERATOR, //=
                        NOT_EQUALS_OPERATOR, //<>
                        bundle.getString("FilterPanel.InOperator.txt.notrans"), //IN
                        bundle.getString("FilterPanel.NotInOperator.txt.notrans"), //NOT IN
                        GREATER_THAN_OPERATOR, //>
                        GREATER_THAN_EQUALS_OPERATOR, //>=
                        LESS_THAN_OPERATOR, //<
                        LESS_THAN_EQUALS_OPERATOR, //<=
                        BETWEEN_OPERATOR,
                        NOT_BETWEEN_OPERATOR,
                        EXISTS_OPERATOR,
                        NOT_EXISTS_OPERATOR,
                        MISSING_OPERATOR,
                        NOT_MISSING_OPERATOR,
                        NULL_OPERATOR,
                        NOT_NULL_OPERATOR,
                        CONTAINS_OPERATOR,
                        NOT_CONTAINS_OPERATOR,
                        //LIKE
                        bundle.formatString("FilterPanel.LikeOperator.fmt.notrans", //NON-NLS-1$
                            bundle.getString("FilterPanel.LikeOperator.txt")), //LIKE //NON-NLS-1$//NON-NLS-2$
                        //NOT LIKE
                        bundle.formatString("FilterPanel.NotLikeOperator.fmt.notrans", //NON-NLS-1$
                            bundle.getString("FilterPanel.NotLikeOperator.txt")), //NOT LIKE //NON-NLS-1$//NON-NLS-2$
                        //SOUNDS LIKE
                        bundle.formatString("FilterPanel.SoundsLikeOperator.fmt.notrans", //NON-NLS-1$
                            bundle.getString("FilterPanel.SoundsLikeOperator.txt")), //SOUNDS LIKE //NON-NLS-1$//NON-NLS-2$
                        //NOT SOUNDS LIKE
                        bundle.formatString("FilterPanel.NotSoundsLikeOperator.fmt.notrans", //NON-NLS-1$
                            bundle.getString("FilterPanel.NotSoundsLikeOperator.txt")) //NOT SOUNDS LIKE //NON-NLS-1$//NON-NLS-2$
        });
    }
  }

  //model change listener
  protected class ExpressionModelChangeListener
    implements IModelListener
  {
    public void modelChanged(ModelEvent event)
    {
      // Any event cancels an edit in progress, since the value being edited may no longer match
      // the model.
      FilterPanel.this.m_expressionTable.cancelCellEditing();
      List expressions = FilterPanel.this.m_expressionModel.
        getBooleanExpressionsList();

      // The fixed column numbers 2, 3 and 4 are LeftOperandColumn, OperatorColumn and
      // RightOperandColumn. An expression that is not in this container's list is logged and the
      // event ignored.
      if (event.getType().equalsIgnoreCase("BooleanExpression:LeftOperandChanged")) //NON-NLS-1$
      {
        int index = expressions.indexOf(event.getModelObject());

        if (index == -1){
          Workspace.getDefaultLogger().error(event.getModelObject() + ": expression for left operand change event not found in expression list");//NON-NLS-1$;
          return;
        }

        IBooleanExpression expression = (IBooleanExpression)expressions.get(index);
        // Re-applying the operand leaves a text operand unchanged and only fires the cell update;
        // case and subquery operands are set again.
        FilterPanel.this.m_expressionTableModel.updateExpression(expression.getLeftOperand(), index, 2);
        FilterPanel.this.m_expressionTable.repaint();
      }
      else if (event.getType().equalsIgnoreCase("BooleanExpression:OperatorChanged")) //NON-NLS-1$
      {
        int index = expressions.indexOf(event.getModelObject());

        if (index == -1){
          Workspace.getDefaultLogger().error(event.getModelObject() + ": expression for operator change event not found in expression list");//NON-NLS-1$;
          return;
        }

        IBooleanExpression expression = (IBooleanExpression)expressions.get(index);
        // The operator string goes through updateExpression again, which stores it in normalized
        // form and fires a cell update.
        FilterPanel.this.m_expressionTableModel.updateExpression(expression.getOperator(), index, 3);
        FilterPanel.this.m_expressionTable.repaint();
      }
      else if (event.getType().equalsIgnoreCase("BooleanExpression:RightOperandChanged")) //NON-NLS-1$
      {
        int index = expressions.indexOf(event.getModelObject());

        if (index == -1){
          Workspace.getDefaultLogger().error(event.getModelObject() + ": expression for right operand change event not found in expression list");//NON-NLS-1$;
          return;
        }

        IBooleanExpression expression = (IBooleanExpression)expressions.get(index);
        FilterPanel.this.m_expressionTableModel.updateExpression(expression.getRightOperand(), index, 4);
        FilterPanel.this.m_expressionTable.repaint();
      }
      //user written code changes re-evaluate whether the panel is editable
      else if (event.getType().equalsIgnoreCase("Object:UserWrittenIndicatorChanged"))
      {
        // Calling setEditable with the current state re-evaluates the table and the actions
        // against the new user-written-code state.
        FilterPanel.this.setEditable(FilterPanel.this.isEditable());
        FilterPanel.this.m_expressionTable.repaint();
      }
      else if (event.getType().equalsIgnoreCase("Object:UserWrittenCodeChanged"))
      {
        FilterPanel.this.setEditable(FilterPanel.this.isEditable());
        FilterPanel.this.m_expressionTable.repaint();
      }
      else if ("IUserWrittenCode:activeChanged".equals(event.getType())) {
        FilterPanel.this.setEditable(FilterPanel.this.isEditable());
        FilterPanel.this.m_expressionTable.repaint();
      }
      else if (event.getType().equalsIgnoreCase("SQLAlias:AliasChanged") ||
               event.getType().equalsIgnoreCase("SQL:ClauseRemoved") ||
               event.getType().equalsIgnoreCase("Join:ImplicitChanged") ||
               event.getType().equalsIgnoreCase("Join:JoinTypeChanged"))
      {
        // These changes lead to a full reload, but only when the event's object is this container.
        if(event.getModelObject() != FilterPanel.this.m_expressionModel) return;
        try
        {
          FilterPanel.this.moveDataToView();
        }
        catch (MdException ex)
        {
          MessageUtil.displayMetadataExceptionMessage(ex,
                                             "Reading");

        }
        catch(RemoteException re)
        {
          Workspace.handleRemoteException(re);
        }
      }
      else if (event.getType().equalsIgnoreCase("Object:BooleanExpressionAdded")) //NON-NLS-1$
      {
        // Only additions to this container matter; the added expression is the event data.
        if(event.getModelObject() != FilterPanel.this.m_expressionModel) return;

        int index = expressions.indexOf(event.getData());

        if (index == -1){
          Workspace.getDefaultLogger().error(event.getData() + ": expression for expression add event not found in expression list");//NON-NLS-1$;
          return;
        }

         // The cached list is refreshed before the row is inserted, so index lookups see the new
         // expression.
         FilterPanel.this.m_expressions = FilterPanel.this.m_expressionModel.getBooleanExpressionsList();
        IBooleanExpression expression = (IBooleanExpression)expressions.get(index);
        List values = FilterPanel.expressionAsList(expression);
        // The new row goes through the table model's insertRow with index - 1 as the position
        // argument.
        FilterPanel.this.m_expressionTableModel.insertRow(index - 1, values);
        FilterPanel.this.m_expressionTable.repaint();

      }
      else if (event.getType().equalsIgnoreCase("Object:BooleanExpressionRemoved")) //NON-NLS-1$
      {
        if (event.getModelObject() != FilterPanel.this.m_expressionModel) return;

        FilterPanel.this.m_expressions = FilterPanel.this.m_expressionModel.getBooleanExpressionsList();

        // The table row is found by identity with the removed expression, which is the event data.
        FilterPanel.this.m_expressionTableModel.deleteExpression((IBooleanExpression)event.getData());
        // If the new first expression still has a connective other than "not" and the container
        // does not allow a connective first, the connective is cleared. Deleting A from rows A and
        // "and" B leaves B first with "". The comparison uses lower-case "not" because expressions
        // store connectives in lower case.
        if ((FilterPanel.this.m_expressions.size() > 0) &&
            ((IBooleanExpression)FilterPanel.this.m_expressions.get(0)).
            getLogicalOperator() != null &&
            ((IBooleanExpression)FilterPanel.this.m_expressions.get(0)).
            getLogicalOperator().length() > 0 &&
            !(((IBooleanExpression)FilterPanel.this.m_expressions.get(0)).getLogicalOperator().equals("not")) &&
        !FilterPanel.this.m_expressionModel.isAnyLogicalOperatorFirst()){
          FilterPanel.this.m_expressionTableModel.setValueAt("",0,BooleanColumn); //NON-NLS-1$
        }
        FilterPanel.this.m_expressionTable.repaint();
      }
      else
      {
        FilterPanel.this.m_expressionTable.repaint();
      }
    }
  }

    //--menu items
  protected class DisplayFiltersAction
      extends WsAbstractToggleAction
  {
    public DisplayFiltersAction()
    {
      // Starts selected only when none of the left operand, operator and right operand columns is
      // hidden.
      super(bundle, "FilterPanel.DisplayFilters", 0); //NON-NLS-1$
      List hiddenColumns = FilterPanel.this.m_expressionTable.getHiddenColumns();
      boolean leftOperandVisible = true;
      boolean operatorVisible = true;
      boolean rightOperandVisible = true;

      int size = hiddenColumns.size();
      for (int index = 0; index < size; index++)
      {
        TableColumn tableColumn = (TableColumn) hiddenColumns.get(index);

        if(tableColumn.getModelIndex()==LeftOperandColumn)
        {
          leftOperandVisible = false;
        }

        if(tableColumn.getModelIndex()==OperatorColumn)
        {
          operatorVisible = false;
        }

        if(tableColumn.getModelIndex()==RightOperandColumn)
        {
          rightOperandVisible = false;
        }
      }

      setSelected(leftOperandVisible && operatorVisible && rightOperandVisible);
    }

    /**
     * Shows or hides the three filter columns together, according to the selected state.
     */
    public void actionPerformed(ActionEvent e)
    {
      if (isSelected())
      {
        FilterPanel.this.m_expressionTable.showColumn(LeftOperandColumn);
        FilterPanel.this.m_expressionTable.showColumn(OperatorColumn);
        FilterPanel.this.m_expressionTable.showColumn(RightOperandColumn);
      }
      else
      {
        FilterPanel.this.m_expressionTable.hideColumn(LeftOperandColumn);
        FilterPanel.this.m_expressionTable.hideColumn(OperatorColumn);
        FilterPanel.this.m_expressionTable.hideColumn(RightOperandColumn);
      }
    }
  }

  protected class DisplayFilterNamesAction
      extends WsAbstractToggleAction
  {
    public DisplayFilterNamesAction()
    {
      // Starts selected unless the name column is among the hidden columns.
      super(bundle, "FilterPanel.DisplayFilterNames", 0); //NON-NLS-1$
      List hiddenColumns = FilterPanel.this.m_expressionTable.getHiddenColumns();
      boolean visible = true;

      int size = hiddenColumns.size();
      for (int index = 0; index < size; index++)
      {
        TableColumn tableColumn = (TableColumn) hiddenColumns.get(index);

        if(tableColumn.getModelIndex()==NameColumn)
        {
          visible = false;
          break;
        }
      }
      setSelected(visible);
    }

    public void actionPerformed(ActionEvent e)
    {
      if (isSelected())
      {
        FilterPanel.this.m_expressionTable.showColumn(NameColumn);
      }
      else
      {
        FilterPanel.this.m_expressionTable.hideColumn(NameColumn);
      }
    }
  }

  protected class DisplayFilterDescriptionsAction
      extends WsAbstractToggleAction
  {
    public DisplayFilterDescriptionsAction()
    {
      // Starts selected unless the description column is among the hidden columns.
      super(bundle, "FilterPanel.DisplayFilterDescriptions", 0); //NON-NLS-1$
      List hiddenColumns = FilterPanel.this.m_expressionTable.getHiddenColumns();
      boolean visible = true;

      int size = hiddenColumns.size();
      for (int index = 0; index < size; index++)
      {
        TableColumn tableColumn = (TableColumn) hiddenColumns.get(index);

        if(tableColumn.getModelIndex()==DescriptionColumn)
        {
          visible = false;
          break;
        }
      }
      setSelected(visible);
    }

    public void actionPerformed(ActionEvent e)
    {
      if (isSelected())
      {
        FilterPanel.this.m_expressionTable.showColumn(DescriptionColumn);
      }
      else
      {
        FilterPanel.this.m_expressionTable.hideColumn(DescriptionColumn);
      }
    }
  }

  protected class NewAction
      extends WsAbstractAction
  {

    public NewAction()
    {
      super(bundle, "FilterPanel.New", 2);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Inserts a row after the selection through createNewExpression.
      FilterPanel.this.createNewExpression();
    }
  }

  protected class DeleteAction
      extends WsAbstractAction
  {

    public DeleteAction()
    {
      super(bundle, "FilterPanel.Delete", 18);
    }

    /**
     * The boolean argument is not used; only the flag passed to the superclass differs from the
     * other constructor.
     */
    public DeleteAction(boolean hastext)
    {
      super(bundle, "FilterPanel.Delete", 2);
    }

    public void actionPerformed(ActionEvent e)
    {
      FilterPanel.this.deleteExpressions();
    }
  }

  protected class MoveUpAction
      extends WsAbstractAction
  {

    public MoveUpAction()
    {
      super(bundle, "FilterPanel.MoveUp", 16);
      setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveUp"));
    }

    public MoveUpAction(boolean hastext)
    {
      super(bundle, "FilterPanel.MoveUp", 0);
      setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveUp"));
    }

    public void actionPerformed(ActionEvent e)
    {
      // Selected rows are mapped to expressions before moving, since the moves change indexes. A
      // selection undoable that reselects on undo is recorded first, and one that reselects on
      // redo last. Rows move in ascending order, so rows [2, 3] become 1 and then 2.
      FilterPanel.this.m_expressionModel.getModel().startCompoundUndoable();

      try
      {
        int[] aIndex = FilterPanel.this.m_expressionTable.getSelectedRowsFromSelectedCells();
        IBooleanExpression selectBooleanExpressions[] =
            new IBooleanExpression[aIndex.length];

        for(int iIndex = 0; iIndex < aIndex.length; iIndex++)
        {
          selectBooleanExpressions[iIndex] =
              FilterPanel.this.m_expressionModel.getBooleanExpressions()[aIndex[iIndex]];
        }

        FilterPanel.this.m_expressionModel.getModel().
            undoableEditHappened(
            new SelectExpressionsUndoable(selectBooleanExpressions, true, false));

        for (int iIndex = 0; iIndex < aIndex.length; iIndex++)
        {
          FilterPanel.this.moveExpression(aIndex[iIndex], aIndex[iIndex] - 1);
        }

        selectExpressions(selectBooleanExpressions);
        FilterPanel.this.m_expressionModel.getModel().
            undoableEditHappened(
            new SelectExpressionsUndoable(selectBooleanExpressions, false, true));
      }
      finally
      {
        FilterPanel.this.m_expressionModel.getModel().endCompoundUndoable();
      }
    }
  }

  protected class MoveDownAction
      extends WsAbstractAction
  {
    public MoveDownAction()
    {
      super(bundle, "FilterPanel.MoveDown", 16);
      setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveDown"));
    }
    public MoveDownAction(boolean hastext)
    {
      super(bundle, "FilterPanel.MoveDown", 0);
      setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveDown"));
    }

    public void actionPerformed(ActionEvent e)
    {
      FilterPanel.this.m_expressionModel.getModel().
          startCompoundUndoable();

      try
      {
        int[] aIndex = FilterPanel.this.m_expressionTable.getSelectedRowsFromSelectedCells();
        IBooleanExpression selectBooleanExpressions[] =
            new IBooleanExpression[aIndex.length];

        for (int iIndex = 0; iIndex < aIndex.length; iIndex++)
        {
          selectBooleanExpressions[iIndex] =
              FilterPanel.this.m_expressionModel.getBooleanExpressions()[aIndex[
              iIndex]];
        }

        FilterPanel.this.m_expressionModel.getModel().
            undoableEditHappened(
            new SelectExpressionsUndoable(selectBooleanExpressions, true, false));

        // Rows move in descending order so the lower row makes room first: rows [1, 2] move 2 to 3
        // and then 1 to 2, keeping the block together.
        for (int iIndex = aIndex.length - 1; iIndex >= 0; iIndex--)
        {
          FilterPanel.this.moveExpression(aIndex[iIndex], aIndex[iIndex] + 1);
        }

        selectExpressions(selectBooleanExpressions);
        FilterPanel.this.m_expressionModel.getModel().
            undoableEditHappened(
                         new SelectExpressionsUndoable(selectBooleanExpressions, false, true));
      }
      finally
      {
        FilterPanel.this.m_expressionModel.getModel().endCompoundUndoable();
      }
    }
  }

  protected class GroupAction
      extends WsAbstractAction
  {
    public GroupAction()
    {
      super(bundle, "FilterPanel.Group", 18);
    }

    public GroupAction(boolean hastext)
    {
      super(bundle, "FilterPanel.Group", 2);
    }

    public void actionPerformed(ActionEvent e)
    {
      FilterPanel.this.m_expressionTable.stopCellEditing();

      int[] selectedRows = FilterPanel.this.m_expressionTable.getSelectedRowsFromSelectedCells();

      if ((selectedRows == null) || (selectedRows.length<=0))
      {
        return;
      }

      // The group spans from the first to the last selected row, whatever lies between; with rows
      // 1 and 3 selected, row 1 gets "(" and row 3 gets ")".
      int firstRow = selectedRows[0];
      int lastRow = selectedRows[selectedRows.length-1];

      //group
      FilterPanel.this.m_expressionModel.getModel().startCompoundUndoable();

      try
      {
        FilterPanel.this.m_expressionTableModel.groupExpression(firstRow, lastRow);


        // When the panel has an undo manager, it also receives a GroupUndoable whose undo and redo
        // re-run ungroup and group on the same row numbers.
        if (FilterPanel.this.getWAUndoManager() != null)
          FilterPanel.this.getWAUndoManager().addEdit(
              new GroupUndoable(firstRow, lastRow));
      }
      finally
      {
        FilterPanel.this.m_expressionModel.getModel().endCompoundUndoable();
      }
    }
  }

  protected class UngroupAction
      extends WsAbstractAction
  {
    public UngroupAction()
    {
      super(bundle, "FilterPanel.Ungroup", 18);
    }

    public UngroupAction(boolean hastext)
    {
      super(bundle, "FilterPanel.Ungroup", 2);
    }

    public void actionPerformed(ActionEvent e)
    {
      FilterPanel.this.m_expressionTable.stopCellEditing();

      int[] selectedRows = FilterPanel.this.m_expressionTable.getSelectedRowsFromSelectedCells();

      if ((selectedRows == null) || (selectedRows.length == 0))
      {
        return;
      }

      // Removes one parenthesis from the first and last selected rows; the ungroup actions are
      // enabled only when isGroupSelected found both.
      int firstRow = selectedRows[0];
      int lastRow = selectedRows[selectedRows.length-1];

      //ungroup
      FilterPanel.this.m_expressionModel.getModel().startCompoundUndoable();

      try
      {
        FilterPanel.this.m_expressionTableModel.ungroupExpression(firstRow, lastRow);

        if(FilterPanel.this.getWAUndoManager()!=null)
          FilterPanel.this.getWAUndoManager().addEdit(
            new UngroupUndoable(firstRow, lastRow));
      }
      finally
      {
        FilterPanel.this.m_expressionModel.getModel().endCompoundUndoable();
      }
    }
  }

  protected class UngroupAllAction
      extends WsAbstractAction
  {
    public UngroupAllAction()
    {
      super(bundle, "FilterPanel.UngroupAll", 18);
    }

    public UngroupAllAction(boolean hastext)
    {
      super(bundle, "FilterPanel.UngroupAll", 2);
    }

    public void actionPerformed(ActionEvent e)
    {
      FilterPanel.this.m_expressionTable.stopCellEditing();

      FilterPanel.this.m_expressionModel.getModel().startCompoundUndoable();

      try
      {
        // The undoable is created before ungrouping because its constructor takes a snapshot of
        // the current parenthesis strings for undo.
        if(FilterPanel.this.getWAUndoManager()!=null)
          FilterPanel.this.getWAUndoManager().addEdit(
            new UngroupAllUndoable());

        FilterPanel.this.m_expressionTableModel.ungroupAll();
      }
      finally
      {
        FilterPanel.this.m_expressionModel.getModel().endCompoundUndoable();
      }
    }
  }

  protected class ChooseColumnsAction
      extends WsAbstractAction
  {

    public ChooseColumnsAction()
    {
      super(bundle, "FilterPanel.ChooseColumns", 0);
    }

    public void actionPerformed(ActionEvent e)
    {
      //select a column name.
      String newText = FilterPanel.this.chooseColumn();

      // The cell at the current position must be in edit with a text component. The chosen text
      // replaces the editor's selection, the full text is written to the cell, and the edit is
      // committed. A cancelled dialog changes nothing.
      if (newText != null)
      {

        int currentRow = FilterPanel.this.m_expressionTable.getCurrentRow();
        int currentColumn = FilterPanel.this.m_expressionTable.getCurrentColumn();

        WsDefaultCellEditor cellEditor = (WsDefaultCellEditor)
                                         FilterPanel.this.m_expressionTable.
                                         getCellEditor(currentRow,
            currentColumn);

        JComponent cellEditorComponent = cellEditor.getComponent();

        if (cellEditorComponent instanceof JTextComponent)
        {
          FilterPanel.this.m_expressionModel.getModel().startCompoundUndoable();

          try
          {
            //replace selection in old text with the new text
            String newFullText = SQLExpressionActions.modifyOperand(
                (JTextComponent) cellEditorComponent, newText);
            FilterPanel.this.m_expressionTableModel.setValueAt(newFullText, currentRow, currentColumn);
            FilterPanel.this.m_expressionTable.stopCellEditing();
          }
          finally
          {
            FilterPanel.this.m_expressionModel.getModel().endCompoundUndoable();
          }
        }
      }
    }
  }

  protected class CASEAction
      extends WsAbstractAction
  {

    public CASEAction()
    {
      super(bundle, "FilterPanel.Case", 0);
    }

    public void actionPerformed(ActionEvent e)
    {
      handleCaseAction();
    }
  }

  /**
   * Opens the case dialog on an existing case operand, or on a new case for the current operand
   * cell. Dialog edits go to a separate ModelUndoManager. On OK they join the case's model as one
   * compound edit, together with the assignment of a new case. On cancel a new case is disposed
   * and changes to an existing one are undone.
   */
  private void handleCaseAction()
  {
    //if a case is being edited then edit it otherwise post the add new case dialog.
    boolean newCase = true;

    int row = m_expressionTable.getCurrentRow();
    int column = m_expressionTable.getCurrentColumn();
    IExpression operand;
    m_expressionTable.stopCellEditing();

    IBooleanExpression expression = (IBooleanExpression)m_expressionModel.
        getBooleanExpressionsList().get(row);

    if (column == LeftOperandColumn)
    {
      operand = expression.getLeftOperand();
    }
    else if (column == RightOperandColumn)
    {
      operand = expression.getRightOperand();
    }
    else
    {
      return;
    }

    ICaseStatement caseStatement;

    if ( (operand != null) && (operand instanceof ICaseStatement))
    {
      caseStatement = (ICaseStatement) operand;
      newCase = false;
    }
    else
    {
      caseStatement = createNewCaseStatement(expression);
    }

    // end() closes the manager, so it can then be added as one edit or undone as a whole.
    UndoManager mgrUndo = new ModelUndoManager();
    boolean bOK = showCaseDialog(caseStatement, mgrUndo);
    mgrUndo.end();

    if (bOK)
    {
      // Wrapped in a compound undoable so the whole change is undone as a whole.
      IModel model = caseStatement.getModel();
      model.startCompoundUndoable();

      try
      {
        model.undoableEditHappened(mgrUndo);

        if(newCase)
        {
          if (column == RightOperandColumn)
          {
            expression.setRightOperand(caseStatement);
          }
          else
          {
            expression.setLeftOperand(caseStatement);
          }
        }
      }
      finally
      {
        model.endCompoundUndoable();
      }
    }
    else if (newCase)
    {
      caseStatement.dispose();
    }
    else
    {
      mgrUndo.undo();
    }
  }

  protected class SubqueryAction
      extends WsAbstractAction
  {

    public SubqueryAction()
    {
      super(bundle, "FilterPanel.Subquery", 0);
    }

    public void actionPerformed(ActionEvent e)
    {
      // The current cell is read before editing is stopped.
      int row = FilterPanel.this.m_expressionTable.getCurrentRow();
      int column = FilterPanel.this.m_expressionTable.getCurrentColumn();

      ISubquery subquery = null;

      FilterPanel.this.m_expressionTable.stopCellEditing();
      List expressions = FilterPanel.this.m_expressionModel.
          getBooleanExpressionsList();

      IBooleanExpression expression = (IBooleanExpression) (expressions.get(row));
      Object object = null;

      if (column == LeftOperandColumn)
      {
        object = expression.getLeftOperand();
      }
      else if (column == RightOperandColumn)
      {
        object = expression.getRightOperand();
      }

      // An existing subquery is edited in place and gets this panel's transform if it has none.
      // Otherwise a new one is created with setUseImplicit(false), and the action stops if the
      // container cannot create one.
      if (object instanceof ISubquery)
      {
        subquery = (ISubquery) object;

        if (subquery.getTransformModel() == null)
          subquery.setTransformModel((ISQLTransform) m_transform);
      }

      if (subquery == null)
      {
        subquery = FilterPanel.this.createNewSubquery();
        if (subquery == null)
        {
          return;
        }
        subquery.setUseImplicit(false);
      }

      int dialogResult = QueryBuilderHelper.showDialog(subquery,
          false, false, false);

      // Only a dialog result of 1 assigns the subquery, both to the table cell and to the
      // expression's operand on the chosen side.
      if (dialogResult == 1)
      {
        if (column == LeftOperandColumn)
        {
          FilterPanel.this.m_expressionTable.undoableSetValueAt(subquery, row,
              column);
          expression.setLeftOperand(subquery);
        }
        else if (column == RightOperandColumn)
        {
          FilterPanel.this.m_expressionTable.undoableSetValueAt(subquery, row,
              column);
          expression.setRightOperand(subquery);
        }
      }
    }
  }

  protected class AdvancedAction
      extends WsAbstractAction
  {

    public AdvancedAction()
    {
      super(bundle, "FilterPanel.Advanced", 0);
    }

    public void actionPerformed(ActionEvent e)
    {
      // The builder starts from the operand's text for operand cells, which is empty for case and
      // subquery operands, or from the cell string for other columns. A null result means the
      // dialog was cancelled.
      String oldExpression = null;
      int row = FilterPanel.this.m_expressionTable.getCurrentRow();
      int column = FilterPanel.this.m_expressionTable.getCurrentColumn();

      FilterPanel.this.m_expressionTable.stopCellEditing();

      if (column == LeftOperandColumn)
      {
        IBooleanExpression expression = FilterPanel.this.getExpression(row);
        oldExpression = FilterPanel.this.getTextFromOperand(expression.
            getLeftOperand());
      }
      else if (column == RightOperandColumn)
      {
        IBooleanExpression expression = FilterPanel.this.getExpression(row);
        oldExpression = FilterPanel.this.getTextFromOperand(expression.
            getRightOperand());
      }
      else
      {
        Object value = FilterPanel.this.m_expressionTableModel.getValueAt(row,
            column);

        if ( (value != null) && (value instanceof String))
        {
          oldExpression = (String) value;
        }
      }

      String newExpression = FilterPanel.this.showExpressionBuilder(
          oldExpression);

      if (newExpression != null)
      {
        FilterPanel.this.m_expressionModel.getModel().
            startCompoundUndoable();

        try
        {
          // The result is written through the table inside one compound undoable.
          FilterPanel.this.m_expressionTable.undoableSetValueAt(newExpression, row,
            column);
        }
        finally
        {
          FilterPanel.this.m_expressionModel.getModel().endCompoundUndoable();
        }
      }
    }
  }

  //----------------------------internal classes definitions

  //row model updates actions for specific rows
  private class RowModelListener
      implements WsTableRowModelListener
  {
    public void rowDragged(TableRowModelEvent ev)
    {
      // Row moves are cleared from the row model so the view order stays tied to the expression
      // list. The drag is then applied as a model move, and it is refused if the current edit
      // cannot be committed.
      WsDefaultTableRowModel mdlRows = (WsDefaultTableRowModel)
                                       m_expressionTable.getRowModel();
      mdlRows.clearRowMoves();

      if(!m_expressionTable.stopCellEditing())
        return;

      FilterPanel.this.moveExpression(ev.getFromIndex(),
                                      ev.getToIndex());
    }

    public void rowsHidden(WsTableRowModelEvent ev)
    {}

    public void rowsShown(WsTableRowModelEvent ev)
    {}

    public void rowsRemapped(ChangeEvent ev)
    {
      // Action state depends on row positions, so it is refreshed when rows are remapped.
      FilterPanel.this.updateActions();
    }
  }

  //dnd support
  protected class cDropTargetListener
      implements DropTargetListener
  {

    public cDropTargetListener()
    {
    }

    //...............................................................
    //METHODS FOR: DropTargetListener interface
    //...............................................................
    public void dragEnter(DropTargetDragEvent e)
    {
      // On entry the drag is accepted with ACTION_NONE; dragOver decides for each position.
      e.acceptDrag(DnDConstants.ACTION_NONE);
    }

    public void dragExit(DropTargetEvent e)
    {
    }

    /**
     * Checked on every movement: only an IColumn list over an operand cell is accepted. An edit in
     * progress is committed so the drop works on the stored value.
     */
    public void dragOver(DropTargetDragEvent e)
    {
      Point ptDrop = e.getLocation();
      int rowAtPoint = m_expressionTable.rowAtPoint(ptDrop);
      int colAtPoint = m_expressionTable.columnAtPoint(ptDrop);
      List draggedObjects = getDraggedObjects(e.getCurrentDataFlavors());

      if (draggedObjects != null && isValidDrop(draggedObjects, rowAtPoint,
          colAtPoint))
      {
        e.acceptDrag(e.getDropAction());
      }
      else
      {
        e.rejectDrag();
      }

      m_expressionTable.stopCellEditing();
    }

    public void drop(DropTargetDropEvent e)
    {
      Point ptDrop = e.getLocation();
      int rowAtPoint = m_expressionTable.rowAtPoint(ptDrop);
      int colAtPoint = m_expressionTable.columnAtPoint(ptDrop);
      List lObjects = getDraggedObjects(e.getCurrentDataFlavors());

      if (lObjects != null &&
          isValidDrop(lObjects, rowAtPoint, colAtPoint))
      {
        try
        {
          Transferable t = e.getTransferable();
          if (t.isDataFlavorSupported(DNDObject.dndObjectDataFlavor))
          {
            // The drop is accepted before the data is read. The text replaces the operand, and
            // dropComplete(true) ends the transfer. IO and flavor failures print a stack trace
            // without completing the drop.
            e.acceptDrop(e.getDropAction());
            Vector dndObj = (Vector)
                            t.getTransferData(DNDObject.dndObjectDataFlavor);

            FilterPanel.this.m_expressionTableModel.
                replaceOperand(dndObj, rowAtPoint, colAtPoint);

            e.getDropTargetContext().dropComplete(true);
            FilterPanel.this.m_expressionTableModel.fireTableCellUpdated(
                rowAtPoint, colAtPoint);
          }
          else
          { // type of drop not supported directly
            e.rejectDrop();
          }
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
        catch (UnsupportedFlavorException ufe)
        {
          ufe.printStackTrace();
        }
      }
      else
      {
        e.rejectDrop();
      }
    }

    public void dropActionChanged(DropTargetDragEvent e)
    {
    }

    /**
     * A valid drop needs a row under the pointer, an operand column and a non-empty list made up
     * of IColumn objects alone. The column index is compared directly with the model column
     * constants.
     */
    public boolean isValidDrop(List lObjects, int row, int col)
    {
      if (row < 0)
      {
        return false;
      }
      //Check to make sure that we are in the correct columns
      if ((col != LeftOperandColumn) && (col != RightOperandColumn))
      {
        return false;
      }

      //Check to make sure that all the source objects are are columns
      if (lObjects.size() == 0)
      {
        return false;
      }

      for (int i = 0; i < lObjects.size(); i++)
      {
        if (! (lObjects.get(i) instanceof IColumn))
        {
          return false;
        }
      }
      return true;
    }

    /**
     * Returns the objects of the first DNDObject flavor found, or null when none is offered, which
     * dragOver and drop both treat as invalid.
     */
    protected List getDraggedObjects(DataFlavor[] flavors)
    {
      for (int iFlavor = 0; iFlavor < flavors.length; iFlavor++)
      {
        if (flavors[iFlavor] instanceof DNDObject.DNDObjectFlavor)
        {
          DNDObject object = ( (DNDObject.DNDObjectFlavor) flavors[iFlavor]).
              getData();
          return object.getObjects();
        }
      }

      return null;
    }

  }

  /**
   * Undo removes the parentheses the group added, and redo adds them back; both select the two
   * changed cells. The row numbers are fixed when the edit is created.
   */
  protected class GroupUndoable extends AbstractUndoableEdit
  {
    private int m_firstRow;
    private int m_lastRow;

    public GroupUndoable(int firstRow, int lastRow)
    {
      m_firstRow = firstRow;
      m_lastRow = lastRow;
    }

    public void undo()
    {
      FilterPanel.this.m_expressionTable.stopCellEditing();
      super.undo();
      FilterPanel.this.m_expressionTableModel.ungroupExpression(m_firstRow,
                                                                m_lastRow);
      FilterPanel.this.m_expressionTable.selectCell(m_firstRow,
                                                    LeftParenthesisColumn);
      FilterPanel.this.m_expressionTable.addCellToSelection(m_lastRow,
          RightParenthesisColumn);
    }

    public void redo()
    {
      FilterPanel.this.m_expressionTable.stopCellEditing();
      super.redo();
      FilterPanel.this.m_expressionTableModel.groupExpression(m_firstRow,
                                                              m_lastRow);
      FilterPanel.this.m_expressionTable.selectCell(m_firstRow,
                                                    LeftParenthesisColumn);
      FilterPanel.this.m_expressionTable.addCellToSelection(m_lastRow,
          RightParenthesisColumn);
    }
  }

  /**
   * Undo adds back the removed parentheses, and redo removes them again; both select the two
   * changed cells.
   */
  protected class UngroupUndoable extends AbstractUndoableEdit
  {
    private int m_firstRow;
    private int m_lastRow;

    public UngroupUndoable(int firstRow, int lastRow)
    {
      m_firstRow = firstRow;
      m_lastRow = lastRow;
    }

    public void undo()
    {
      FilterPanel.this.m_expressionTable.stopCellEditing();
      super.undo();
      FilterPanel.this.m_expressionTableModel.groupExpression(m_firstRow,
                                                              m_lastRow);
      FilterPanel.this.m_expressionTable.selectCell(m_firstRow,
                                                    LeftParenthesisColumn);
      FilterPanel.this.m_expressionTable.addCellToSelection(m_lastRow,
          RightParenthesisColumn);
    }

    public void redo()
    {
      FilterPanel.this.m_expressionTable.stopCellEditing();
      super.redo();
      FilterPanel.this.m_expressionTableModel.ungroupExpression(m_firstRow,
                                                                m_lastRow);
      FilterPanel.this.m_expressionTable.selectCell(m_firstRow,
                                                    LeftParenthesisColumn);
      FilterPanel.this.m_expressionTable.addCellToSelection(m_lastRow,
          RightParenthesisColumn);
    }
  }

  protected class UngroupAllUndoable extends AbstractUndoableEdit
  {
    private String[] m_leftParens;
    private String[] m_rightParens;

    public UngroupAllUndoable()
    {
      // Snapshot of each row's parenthesis strings. undo writes them back by row index up to the
      // current row count, which must not exceed the count at snapshot time.
      m_leftParens = new String[FilterPanel.this.m_expressionTableModel.
          getRowCount()];
      m_rightParens = new String[FilterPanel.this.m_expressionTableModel.
          getRowCount()];

      for(int index=0; index<FilterPanel.this.m_expressionTableModel.
          getRowCount(); index++)
      {
        m_leftParens[index] = (String)FilterPanel.this.m_expressionTableModel.
                              getValueAt(index, LeftParenthesisColumn);
        m_rightParens[index] = (String)FilterPanel.this.m_expressionTableModel.
                               getValueAt(index, RightParenthesisColumn);
      }
    }

    public void undo()
    {
      FilterPanel.this.m_expressionTable.stopCellEditing();
      FilterPanel.this.m_expressionTable.clearSelection();
      super.undo();

      for (int index = 0; index < FilterPanel.this.m_expressionTableModel.
           getRowCount(); index++)
      {
        FilterPanel.this.m_expressionTableModel.setValueAt(m_leftParens[index],
            index, LeftParenthesisColumn);

        // Restored non-empty cells are added to the selection.
        if(m_leftParens[index] != null && m_leftParens[index].length()>0)
        {
          FilterPanel.this.m_expressionTable.addCellToSelection(index,
              LeftParenthesisColumn);
        }

        FilterPanel.this.m_expressionTableModel.
                     setValueAt(m_rightParens[index], index,
            RightParenthesisColumn);

        if(m_rightParens[index] != null && m_rightParens[index].length()>0)
        {
          FilterPanel.this.m_expressionTable.addCellToSelection(index,
              RightParenthesisColumn);
        }
      }
    }

    public void redo()
    {
      FilterPanel.this.m_expressionTable.stopCellEditing();
      super.redo();
      // Redo repeats ungroupAll and selects the cells it cleared.
      List changedCells = FilterPanel.this.m_expressionTableModel.ungroupAll();

      if(changedCells == null)
        return;

      FilterPanel.this.m_expressionTable.clearSelection();

      for(int index=0; index<changedCells.size(); index++)
      {
        List cellPosition = (List)changedCells.get(index);
        Integer row = (Integer)cellPosition.get(0);
        Integer column = (Integer)cellPosition.get(1);
        FilterPanel.this.m_expressionTable.addCellToSelection(row, column);
      }
    }
  }

  /**
   * Reselects a set of expressions on undo, on redo or both, depending on its flags. The move
   * actions record one before and one after a change so that both directions end with the matching
   * selection.
   */
  private class SelectExpressionsUndoable
      extends AbstractUndoableEdit
  {
    private IBooleanExpression[]m_undoExpressions;
    private boolean m_onUndo;
    private boolean m_onRedo;

    public SelectExpressionsUndoable(IBooleanExpression expression,
                                     boolean onUndo,
                                     boolean onRedo
                                     )
    {
      this(new IBooleanExpression[]{expression}, onUndo, onRedo);
    }

    public SelectExpressionsUndoable(IBooleanExpression[] expressions,
                                     boolean onUndo,
                                     boolean onRedo)
    {
      m_undoExpressions = expressions;
      m_onUndo = onUndo;
      m_onRedo = onRedo;
    }

    public void undo()
    {
      super.undo();

      if(this.m_onUndo)
        selectExpressions(m_undoExpressions);
    }

    public void redo()
    {
      super.redo();

      if(this.m_onRedo)
        selectExpressions(m_undoExpressions);
    }

    /**
     * Releasing the edit drops the expression references and refreshes the cached list from the
     * container.
     */
    public void die()
    {
      super.die();
      Arrays.fill(m_undoExpressions, null);
      FilterPanel.this.m_expressions = FilterPanel.this.m_expressionModel.getBooleanExpressionsList();
    }
  }

  //cell renderer
  protected class OperandCellRenderer
      extends WsDefaultTableCellRenderer
  {
    /**
     * Both fonts are derived once from the renderer's initial font.
     */
    private Font m_plainFont = getFont();
    private Font m_italicFont = new Font(m_plainFont.getName(), Font.ITALIC, m_plainFont.getSize());

    public OperandCellRenderer()
    {
    }

    public Component getTableCellRendererComponent(javax.swing.JTable table,
          Object value, boolean isSelected, boolean isFocused, int row, int column)
    {
      Component component =  super.getTableCellRendererComponent(table, value, isSelected, isFocused, row, column);
      IBooleanExpression expression = FilterPanel.this.getExpression(row);
      IExpression operand=null;

      if(column == LeftOperandColumn)
        operand = expression.getLeftOperand();
      else if(column == RightOperandColumn)
        operand = expression.getRightOperand();
      else
      {
        component.setFont(m_plainFont);
        return component;
      }

      if(operand==null)
      {
        component.setFont(m_plainFont);
        return component;
      }

      // Case and subquery operands, whose cells show placeholder text, are drawn in italic; text
      // operands and empty operands use the plain font.
      if( (operand != null) && ((operand instanceof ICaseStatement) || (operand instanceof ISubquery)) )
      {
        component.setFont(m_italicFont);
      }
      else
      {
        component.setFont(m_plainFont);
      }

      return component;
    }
  }

  protected class cTablePopupMenuRequestListener implements WsPopupMenuRequestListener
  {

    public cTablePopupMenuRequestListener()
    {
    }

    public void popupMenuRequested(MouseEvent e)
    {
      // Logs the request at debug level, then shows a new menu at the mouse position.
      Workspace.getDefaultLogger().debug("table popup");
      JPopupMenu mnuPopup = FilterPanel.this.createTablePopupMenu();
      mnuPopup.show( (Component) e.getSource(), e.getX(), e.getY());
    }

  }

  protected class cViewportPopupMenuRequestListener implements WsPopupMenuRequestListener
  {
    public cViewportPopupMenuRequestListener()
    {
    }

    public void popupMenuRequested(MouseEvent e)
    {
      // Clicks in the empty viewport offer only New.
      JPopupMenu mnuPopup = new JPopupMenu();
      mnuPopup.add(FilterPanel.this.m_newAction);
      mnuPopup.show((Component) e.getSource(), e.getX(), e.getY());
    }
  }

  public String showExpressionBuilder(IClause clause, String initialText)
  {
    return showExpressionBuilder(clause, initialText, null);
  }

  /**
   * The dialog shows the mapping's source columns when a mapping is given, plus every source and
   * target table. The clause name is "having" for a Having object and "where" otherwise. Non-null
   * initial text is loaded, and the edited expression is returned only when the dialog's return
   * value is 1, otherwise null.
   */
  public String showExpressionBuilder(IClause clause, String initialText, IMapping map)
  {
    IColumn[] aMapCols = new IColumn[0];

    if (map != null)
    {
      aMapCols = map.getSources();
    }

    ITable[] aSourceTables = getSourceTables();
    ITable[] targetTables = getAllTargetTables();

    ITable[] allTables = new ITable[aSourceTables.length+targetTables.length];

    for(int i=0; i<aSourceTables.length; i++)
    {
      allTables[i] = aSourceTables[i];
    }

    int cnt = aSourceTables.length;

    for(int i=0; i<targetTables.length; i++)
    {
      allTables[cnt + i] = targetTables[i];
    }

    ExpressionBuilderTab expressionBuilderTab = new ExpressionBuilderTab(aMapCols, allTables, true);
    expressionBuilderTab.setClause(clause instanceof Having ? HAVING : WHERE);
    WAStandardDialog dialog = new WAStandardDialog(Workspace.getWorkspace(),
                                                   bundle.getString("ExpressionBuilder.Title.txt"), true);//NON-NLS-1$

    dialog.setMainPanel(expressionBuilderTab);
    dialog.setResizable(true);

    if (initialText != null)
    {
      expressionBuilderTab.setExpression(initialText);
    }

    dialog.show();

    if (dialog.getReturnValue() == 1)
    {
      return expressionBuilderTab.getExpression();

    }

    return null;
  }
}
