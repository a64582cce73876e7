package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.impl.BaseQuery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.wadmin.transforms.sql.editor.JoinEditorIcons;
import com.ralnoro.wadmin.transforms.sql.editor.SQLExpressionActions;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAUndoManager;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractPopulateOnDemandTableColumn;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsCompoundIcon;
import com.ralnoro.workspace.WsDefaultCellEditor;
import com.ralnoro.workspace.WsDefaultTableCellRenderer;
import com.ralnoro.workspace.WsDropMenuTableCellEditor;
import com.ralnoro.workspace.WsLimitedPlainDocument;
import com.ralnoro.workspace.WsObjectTableColumn;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.WsUniqueNameTableColumn;
import com.ralnoro.workspace.models.SimpleObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * JoinsPanel is used to view and change the Join expressions found in the from clause of a query.
 * 
 */
public class JoinsPanel extends WAPropertyTab 
{
  /**
	 * Constants
	 */
  private static final int SCROLL_PANE_WIDTH = 640;
  private static final int SCROLL_PANE_HEIGHT = 150;

  /**
   * Table Columns
   */
  private static final int JoinNameColumn = 0;
  private static final int LeftParenthesisColumn = 1;
  private static final int LeftOperandColumn = 2;
  private static final int JoinTypeColumn = 3;
  private static final int RightOperandColumn = 4;
  private static final int RightParenthesisColumn = 5;
  private static final int NameColumn = 6;
  private static final int DescriptionColumn = 7;
  private static final int ExpressionObjectColumn = 8;

  /**
   * Resource bundle.
   */
  private static WAdminResource bundle = WAdminResource.getBundle(JoinsPanel.class);

  private String innString = bundle.getString("JoinsPanel.Type.Inner.txt");
  private String leftString =  bundle.getString("JoinsPanel.Type.Left.txt");
  private String rightString =  bundle.getString("JoinsPanel.Type.Right.txt");
  private String fullsString = bundle.getString("JoinsPanel.Type.Full.txt");
  
  private WsTable m_expressionTable;

  /**
   * The model for the table of join expressions.
   */
  private ExpressionTableModel m_expressionTableModel;

  /**
   * The join being edited.
   */
  private IJoin m_ijoin;

  /** 
   * Listens for selection change in the expression table so context sensitive 
   * updates can be done (like updating the actions states and showing
   * the conditions panel).
   */
  private TableSelectionListener m_expressionTableSelectionListener;

  /**
   * Listens for when the model is changed.
   */
  private IModelListener m_joinModelChangeListener;

  /** 
   * Used to swap left and right operands.
   */
  private WsAbstractAction m_swapAction;
  private WsAbstractAction m_swapPopupAction;
  
  /**
   * Used to create a new expression.
   */
  private WsAbstractAction m_newAction;

  /**
   * Used to delete expressions from the table.
   */
  private WsAbstractAction m_deleteAction; 
  private WsAbstractAction m_deletePopupAction; 
  
  /**
   * Used to group an expression.
   */
  private WsAbstractAction m_groupAction; 
  private WsAbstractAction m_groupPopupAction; 

  /**
   * Used to ungroup an expression.
   */
  private WsAbstractAction m_ungroupAction; 
  private WsAbstractAction m_ungroupPopupAction; 

  /**
   * Used to ungroup all expressions.
   */
  private WsAbstractAction m_ungroupAllAction; 
  private WsAbstractAction m_ungroupAllPopupAction; 

  /**
   * Used to choose the table of an operand
   */
  private WsAbstractAction m_chooseTableAction;

  /**
   * Used to define a subquery operand
   */
  private WsAbstractAction m_subqueryAction;

  private WsAbstractAction m_advancedAction;

  /**
   * keeps track of if the main layout of the panel is 
   * done.  This occurs in the first doLayout action.
   */
  private boolean m_layoutComplete;

  /**
   * boolean for disabling subquery action.
   */
  private boolean m_bShowSubqueryAction = true;
  
  /**
   * expressions list
   */
  private List expressionsList;

  private boolean m_bDeleteInProgress;

  /**
   * Property prefix for this panel used for setting preferences.
   */
  private String m_settingsPrefix;

  private JPanel conditionsPanel;

  private ConditionsPanel conditionsWherePanel;

  private JCheckBox conditionsCheckBox;

  JSplitPane m_spliter;

  /**
   * JoinsPanel constructor
   */
  public JoinsPanel(IJoin join, boolean bShowSubqueryAction)
  {
	  super();
	  m_ijoin = join;
	  m_bShowSubqueryAction = bShowSubqueryAction;
	  m_layoutComplete = false;
    m_bDeleteInProgress = false;
	  m_settingsPrefix = "SQL.JoinsPanel";

	  setHelpProduct("wdb");
	  setHelpTopic("sql_expression");

	  // initialize runs while expressionsList is still null, and the table model tolerates that.
	  // refreshList(false) then normalizes the links, which can group joins and fill aliases in
	  // the model.
	  initialize();

	  expressionsList = this.getJoinsList();
	  
	  refreshList(false);

	  updateComponents();
  }

  /** 
   * Initialize the UI.
   */
  protected void initialize() {
    setName(bundle.getString("JoinsPanel.Title.txt"));
    m_expressionTableModel = new ExpressionTableModel();
    m_expressionTable = new ExpressionTable(m_expressionTableModel);

    JPanel centerPanel = new JPanel(new BorderLayout());

    JScrollPane expressionTablePane = new JScrollPane(m_expressionTable);
    expressionTablePane.setPreferredSize(
        new Dimension(getDefaultWidth(), getDefaultHeight()));  
    expressionTablePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    expressionTablePane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    centerPanel.add(expressionTablePane, BorderLayout.CENTER);

    m_expressionTable.setColumnHidingEnabled(false);
    m_expressionTable.setColumnHoldingEnabled(false);
    m_expressionTable.setColumnsReorderable(false);
    m_expressionTable.setSortingEnabled(false);
    m_expressionTable.setColumnHeaderVisible(true);
    m_expressionTable.setRowHeaderVisible(false);
    m_expressionTable.setRowHoldingEnabled(false);
    m_expressionTable.setViewportPopupMenuEnabled(false);
    m_expressionTable.setOriginPopupMenuEnabled(false);
    m_expressionTable.setCellSelectionEnabled(true);
    m_expressionTable.setColumnSelectionAllowed(false);
    m_expressionTable.setTablePopupMenuEnabled(true);
    m_expressionTable.setTablePopupMenuRequestListener(new cTablePopupMenuRequestListener());
    m_expressionTable.setViewportPopupMenuEnabled(true);
    m_expressionTable.setViewportPopupMenuRequestListener(new cViewportPopupMenuRequestListener());
    m_expressionTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    m_expressionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    m_expressionTable.setEditable(true);
    m_expressionTable.setToolTipText(bundle.getString("FilterPanel.ExpressionTable.ToolTip.txt"));
    m_expressionTable.setTablePopupMenuEnabled(true);
    m_expressionTable.setNonEditableCellBackground(UIManager.getColor("TextField.inactiveBackground"));
    m_expressionTable.setUndoManager(waum);
    
    // hide columns
    m_expressionTable.hideColumn(NameColumn);
    m_expressionTable.hideColumn(DescriptionColumn);
    m_expressionTable.hideColumn(ExpressionObjectColumn);

    m_expressionTableSelectionListener = new TableSelectionListener();

    // Cell selection is enabled, so the listener goes on both the row model and the cell selection
    // model. Both are removed in saveSettingsAndCleanUp.
    m_expressionTable.getRowModel().getSelectionModel().addListSelectionListener(m_expressionTableSelectionListener);
    m_expressionTable.getSelectionModel().addListSelectionListener(m_expressionTableSelectionListener);
    m_expressionTable.getColumnModel().getColumn(JoinNameColumn).setMinWidth(50);

    // Set the limiting document to get braces in expression table
    WsDefaultCellEditor cellEditor =
      (WsDefaultCellEditor)m_expressionTable.getColumnModel().getColumn(LeftParenthesisColumn).getCellEditor();
    JTextComponent cellEditorComponent = (JTextComponent)cellEditor.getComponent();
    // Each parenthesis column editor accepts only its own character.
    cellEditorComponent.setDocument(new CharacterDocument('('));

    cellEditor =
      (WsDefaultCellEditor)m_expressionTable.getColumnModel().getColumn(RightParenthesisColumn).getCellEditor();
    cellEditorComponent = (JTextComponent)cellEditor.getComponent();
    cellEditorComponent.setDocument(new CharacterDocument(')'));
    
    m_chooseTableAction = new ChooseTableAction();
    if (m_bShowSubqueryAction)
    	m_subqueryAction = new SubqueryAction();
    m_advancedAction = new AdvancedAction();
    
    /*--------------------------------------------------------
     * Create LeftOperand cell editor
     *--------------------------------------------------------*/
    WsDropMenuTableCellEditor leftOperandMenuCellEditor = new WsDropMenuTableCellEditor();
    leftOperandMenuCellEditor.setMultiLineEdit(true);
    leftOperandMenuCellEditor.setDropMenu(createOperandMenu());
    // set the left operand cell editor for the LeftOperand column
    m_expressionTable.getColumnModel().getColumn(LeftOperandColumn).setCellEditor(leftOperandMenuCellEditor);

    /*--------------------------------------------------------
     * Create RightOperand cell editor
     *--------------------------------------------------------*/
    WsDropMenuTableCellEditor rightOperandMenuCellEditor = new WsDropMenuTableCellEditor();
    rightOperandMenuCellEditor.setMultiLineEdit(true);
    rightOperandMenuCellEditor.setDropMenu(createOperandMenu());
    // set the right operand cell editor for the RightOperand column
    m_expressionTable.getColumnModel().getColumn(RightOperandColumn).setCellEditor(rightOperandMenuCellEditor);    

    //restore Table Column widths from preferences     
    if(getSettingsPrefix()!=null)
      m_expressionTable.restoreSettings(getSettingsPrefix());

    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout(10, 10));

    //
    //Group Action
    //
    m_groupAction = new GroupAction();
    // Popup actions are separate instances from the toolbar actions (built with the boolean
    // constructor). updateActions must enable each pair together.
    m_groupPopupAction = new GroupAction(true);
    JButton groupButton = WsUIUtilities.createToolButton(m_groupAction);

   //
    //Ungroup Action
    //
    m_ungroupAction = new UngroupAction();
    m_ungroupPopupAction = new UngroupAction(true);
    JButton ungroupButton = WsUIUtilities.createToolButton(m_ungroupAction);

    //
    //Ungroup all Action
    //
    m_ungroupAllAction = new UngroupAllAction();
    m_ungroupAllPopupAction = new UngroupAllAction(true);
    JButton ungroupAllButton = WsUIUtilities.createToolButton(m_ungroupAllAction);

    //
    //New Action
    //
    m_newAction = new NewAction();
    JButton newFilterButton = WsUIUtilities.createFlatTextIconButton(m_newAction);
    
    //
    //Delete Action
    //
    m_deleteAction = new DeleteAction();
    m_deletePopupAction = new DeleteAction(true);
    JButton deleteButton = WsUIUtilities.createToolButton(m_deleteAction);
    // The Delete key runs the same toolbar action.
    m_expressionTable.setDeleteKeyAction(m_deleteAction);

    //
    //Swap Action
    //
    m_swapAction = new SwapAction();
    m_swapPopupAction = new SwapAction(true);
    JButton swapButton = WsUIUtilities.createToolButton(m_swapAction);

    //
    //Create and configure the WAToolBar
    //
    JToolBar m_toolbar = WsUIUtilities.createToolBar();

    m_toolbar.add(newFilterButton);

    // Swap Action
    m_toolbar.addSeparator();
    m_toolbar.add(swapButton);
    
    // Group, Ungroup actions
    m_toolbar.addSeparator();
    m_toolbar.add(groupButton);
    m_toolbar.add(ungroupButton);
    m_toolbar.add(ungroupAllButton);

    // Delete Action
    m_toolbar.addSeparator();
    m_toolbar.add(deleteButton);
    
    // Toolbar will live in the north
    centerPanel.add(m_toolbar, BorderLayout.NORTH);
    
    // border for the centerPanel
    Border border = BorderFactory.createCompoundBorder(
      BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
      BorderFactory.createEmptyBorder(1,1,1,1));

    centerPanel.setBorder(border);

    //creating label title
    JLabel tableDescLabel = getDefaultTableDescribeLabel();

    conditionsPanel = new JPanel(new BorderLayout());
    
    JPanel panel1 = new JPanel(new BorderLayout());
    panel1.add(tableDescLabel, BorderLayout.NORTH);
    panel1.add(centerPanel, BorderLayout.CENTER);

    JPanel panel2 = new JPanel(new BorderLayout());
    panel2.add(conditionsPanel, BorderLayout.CENTER);
    
    m_spliter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel1, panel2);
    m_spliter.setOneTouchExpandable(true);
    m_spliter.setDividerSize(10);
    m_spliter.setContinuousLayout(true);
    m_spliter.setBorder(null);
    m_spliter.setResizeWeight(0.5);
    m_spliter.setDividerLocation(0.5d);

    // add the spliter pane
    setLayout(new BorderLayout());
    add(m_spliter, BorderLayout.CENTER);
   
    m_joinModelChangeListener = new JoinModelChangeListener();
    // Paired with removeModelListener in saveSettingsAndCleanUp.
    m_ijoin.getModel().addModelListener(m_joinModelChangeListener);

    updateComponents();
  }
  
  /** 
   * Creates a popup menu suitable to the OriginView displayed on this tab 
   */
  public JPopupMenu createTablePopupMenu() {
    JPopupMenu mnuPopup = new JPopupMenu();
    addTableMenuItems(mnuPopup);
    
    return mnuPopup;
  }

  public void addTableMenuItems(JPopupMenu mnuPopup) {
    mnuPopup.add(m_newAction);

    mnuPopup.addSeparator();
    mnuPopup.add(m_swapPopupAction);

    mnuPopup.addSeparator();
    mnuPopup.add(m_groupPopupAction);
    mnuPopup.add(m_ungroupPopupAction);
    mnuPopup.add(m_ungroupAllPopupAction);

    mnuPopup.addSeparator();
    mnuPopup.add(m_deletePopupAction);
  }

  /**
   * after creation/deletion/swapping of join
   * the list must be refreshed in order to assign
   * the proper lefts and rights ...
   * @param isUndo
   */
  private void refreshList(boolean isUndo)
  {

    // When isUndo is true, the join links are left exactly as the undo restored them and only the
    // view is reloaded. On a normal edit the list is renormalized below so that every row builds
    // on the row before it.
    if(!isUndo)
    {
    	// each join that refers to a join is pointed at the preceding one in the list
	    for(int i=expressionsList.size()-1; i>=1;i--)  //can't use iterator here, as for each joinDef we need to look at the prev one
	    {
	    	// Walks from the last join back to index 1 because each join is linked to the one
	    	// before it. Example with [J1, J2, J3]: J3's join-valued side is pointed at J2, and
	    	// J2's at J1. A join with both sides empty, such as a freshly inserted row, gets the
	    	// preceding join as its left side.
	    	IJoin tempJoin = (IJoin)expressionsList.get(i);
	    	if(tempJoin.getLeftSide()!= null && tempJoin.getLeftSide() instanceof IJoin)
	    	{
	   	        tempJoin.setLeftSide((IJoin)expressionsList.get(i-1));
	    	}
	    	if(tempJoin.getRightSide()!= null && tempJoin.getRightSide() instanceof IJoin)
	    	{
	    		// A preceding join used as the right operand is grouped so that it appears in
	    		// parentheses. Each group call is its own compound undoable edit.
	    		tempJoin.setRightSide((IJoin)expressionsList.get(i-1));
	    		if(!((IJoin)expressionsList.get(i-1)).useParentheses()){
	    			this.group((IJoin)expressionsList.get(i-1));
	        
	    		}
	    		
	    	}
	    	if(tempJoin.getLeftSide()== null && tempJoin.getRightSide()== null)
	    	{
	    		tempJoin.setLeftSide((IJoin)expressionsList.get(i-1));     		
	    	}

	    }
    	
    
    // If the list is empty, then we have deleted the last expression.  need to add one in
    if (expressionsList.size() == 0)
    {
      // The list is never left empty. Deleting the last join adds a new Inner join with no sides,
      // and records it as an undoable add at position 0.
      IJoin tempJoin = m_ijoin.getParentQuery().createAJoin(null, null, "Inner");
      expressionsList.add(tempJoin);
      m_ijoin.getModel().undoableEditHappened(new ExpressionsListUndoable(true, tempJoin, 0)); //add undoable
    }
    
    // Add the reference back to current object.
    if(expressionsList.size()>0)
    {
    	// The last join in the list is the root of the from clause. If it changed (for example
    	// after inserting below the last row or deleting it), it becomes the query's source and
    	// m_ijoin follows it, so later calls work on the new root.
    	IJoin tempJoin = (IJoin)expressionsList.get(expressionsList.size()-1);
    	if (m_ijoin != tempJoin)
    	{
        	m_ijoin.getParentQuery().setSourceOfFrom(tempJoin);
        	m_ijoin = (IJoin)m_ijoin.getParentQuery().getSourceOfFrom();
    	}
    }

    //Make sure the first join def does not refer to another join
    if(expressionsList.size()>=1)
    {
    	// The first join has nothing before it, so any join-valued side is cleared rather than
    	// left pointing at a join that is no longer in the list.
    	IJoin tempJoin = (IJoin)expressionsList.get(0);
	    	if(tempJoin.getLeftSide() != null && tempJoin.getLeftSide() instanceof IJoin)
	    	{
	    		tempJoin.setLeftSide(null);
	    	}
	    	if(tempJoin.getRightSide()!= null && tempJoin.getRightSide() instanceof IJoin)
	    	{
	    		tempJoin.setRightSide(null);
	    	}
    }
    }
    
    // Runs on both paths, so an undo or redo also reloads the table and reselects row 0.
    try {
        moveDataToView();                           // update the ui
      } catch (MdException ex) {
        MessageUtil.displayMetadataExceptionMessage(ex, "Reading");
      } catch (RemoteException re) {
        Workspace.handleRemoteException(re);
      }
  }
  

  protected IQuery getParentQuery() {
	return m_ijoin.getParentQuery();
  }

  
  /**
   * Get if quoting is needed
   */
  protected boolean isQuotingNeeded() {
	  return getParentQuery().getTransformModel().isQuotingNeeded();
  }
  
  /**
   * Get if passthru is turned on
   */
  protected boolean isPassThru() {
	  return getParentQuery().getTransformModel().isPassThru();	   
  }
  
  /**
   * Shows the expression builder dialog for building a filter expression.
   * @param oldExpression The expression that should be used as a starting point for the expression editor.
   */
  protected String showExpressionBuilder(String oldExpression) {
	  // Returns null unless m_ijoin is also an IClause.
	  if (m_ijoin instanceof IClause)
		  return SQLExpressionActions.showExpressionBuilder(m_ijoin, oldExpression);
	  else
		  return null;
  }
  
  /**
   * Creates a new subquery in the query
   * @return
   */
  protected ISubquery createNewSubquery() {
	  IQuery query = m_ijoin.getParentQuery();
	  return query.createNewInlineSubquery();
  }
  
  /** 
   * returns the label that describes the table
   */
  protected JLabel getDefaultTableDescribeLabel() {
	return new JLabel(bundle.getString("JoinsPanel.Title.txt"));
  }
  
  /** 
   * The default height of this property tab when it is normally sized.
   */
  protected int getDefaultHeight() {
	  return SCROLL_PANE_HEIGHT;
  }
  
  /** 
   * The default width of this property tab when it is normally sized.
   */
  protected int getDefaultWidth() {
	  return SCROLL_PANE_WIDTH;
  }
  
  /** 
   * Gets the tables that are being used as sources.
   *
   * @return The source tables for the job.
   */
  protected ITable[] getSourceTables() {
	  return getParentQuery().getSourcesInFrom();
  }
  
  /**
   * Gets the target table associated with the job.
   *
   * @return The target table for the job, or null if no target table is associated.
   */
  protected ITable getTargetTable() {
	// For a subquery, the target is its alias table.
	if (getParentQuery() instanceof ISubquery) {
	  return ((ISubquery)getParentQuery()).getAliasTable();
	}
	return getParentQuery().getTargetTable();
  }
  
  /**
   * Creates the menu shown next to the expression editition cell.
   * 
   * @return DropMenu of a expressionTable cell
   */
  protected JPopupMenu createOperandMenu() {
    JPopupMenu menu = new JPopupMenu();
    menu.add(WsUIUtilities.createMenuItem(m_chooseTableAction));
    if (m_bShowSubqueryAction)
    	menu.add(WsUIUtilities.createMenuItem(m_subqueryAction));
    return menu;
  }

  /** 
   * Lays out the property tab. 
   */
  public void doLayout() {
    // The flag is set on the first layout and stays set.
    if (!m_layoutComplete) {
      // set flag that we're complete
      m_layoutComplete = true;
    }
    super.doLayout();
  }
  
  /**
   * populate store with data from the view
   */ 
  public void populateStore() throws MdException, RemoteException {
	  //The model is the store
  }

  /**
   * push data from the store into the view
   */ 
  public void moveDataToView() throws MdException, RemoteException 
  {
	
	// Change listening is off while the table is repopulated and back on at the end.
	setListeningForChanges(false); 
    updateComponents(); 
    
    m_expressionTableModel.moveDataToModel();
 
    // Reselect table rows when list is repopulated
    if (m_expressionTable.getRowCount() > 0)
      m_expressionTable.selectRow(0);
    
    updateActions();
    
    setListeningForChanges(true);
  }

  private List getJoinsList()
  {
	  // Rebuilds and assigns expressionsList as a side effect, not only returns it. The order is
	  // deepest join first and m_ijoin last: J3(left=J2), J2(left=J1), J1(tables A, B) gives [J1,
	  // J2, J3].
	  expressionsList = new ArrayList();		
      IJoin temp = m_ijoin;
      addJoin(expressionsList, temp);
      expressionsList.add(temp);

      return expressionsList;
  }
  
  private void addJoin(List list, IJoin temp)
  {
	 // Only one join-valued side is followed per level, and the right side wins. A join whose
	 // sides are both joins contributes only its right branch.
	 if(temp.getRightSide() != null && temp.getRightSide() instanceof IJoin)
	 {
		 IJoin tempJoin = (IJoin)temp.getRightSide();
		 addJoin(list, (IJoin)temp.getRightSide());	
		 list.add(tempJoin);
	 }
	 else if(temp.getLeftSide() != null && temp.getLeftSide() instanceof IJoin)
	 {
		 IJoin tempJoin = (IJoin)temp.getLeftSide();
		 addJoin(list, (IJoin)temp.getLeftSide());	 
		 list.add(tempJoin);
	 }
	 
     // An alias that is non-null but empty is filled with the table name, so merely opening the
     // panel can change the model.
     if(temp.getLeftSide() != null  && temp.getLeftSide() instanceof ISourceTable)
     {
     	ISourceTable tempSourceTable = (ISourceTable) temp.getLeftSide();
	     if(tempSourceTable.getAliasName() != null && tempSourceTable.getAliasName().length() == 0) //add alias Names if not available
	     	tempSourceTable.setAliasName(tempSourceTable.getAliasedTable().getTableName(false));
	 }
     if(temp.getRightSide() != null && temp.getRightSide() instanceof ISourceTable)
     {
     	ISourceTable tempSourceTable = (ISourceTable) temp.getRightSide();
	     if(tempSourceTable.getAliasName() != null && tempSourceTable.getAliasName().length() == 0) //add alias Names if not available
	     	tempSourceTable.setAliasName(tempSourceTable.getAliasedTable().getTableName(false));
     }
     
  }

  /**
   * push data from the view into the store.
   */ 
  public void moveDataToStore() throws MdException, RemoteException {
    m_expressionTableModel.moveDataToStore();
  }

  /**
   * Called to validate data in component to optionally show dialog box.
   */ 
  public boolean validateData() {
    if (m_expressionTable != null)
      m_expressionTable.stopCellEditing();
    if(conditionsWherePanel != null && conditionsWherePanel.isVisible())
    	conditionsWherePanel.validateData();
    return true;
  }

  /**
   * Called to easily enable or disable the components on this tab.
   */
  public void setEditable(boolean editable) {
    super.setEditable(editable);
    updateComponents();
    updateActions();
  }
  
  /**
   * Is there different groups selected
   */
  public boolean isGroupSelected() {
	  int[] selectedRows = m_expressionTable.getSelectedRowsFromSelectedCells();
	  selectedRows = checkSelection(selectedRows);
	  // Left parentheses only ever render on row 0. So a group counts as selected when the first
	  // selected row shows "(" or the last selected row shows ")".
	  if (selectedRows == null || selectedRows.length == 0)
	    return false;
	  String leftParens = (String) m_expressionTableModel
	    .getValueAt(selectedRows[0], LeftParenthesisColumn);
	  if (leftParens == null || leftParens.length() == 0) {
	    String rightParens = (String) m_expressionTableModel
	      .getValueAt(selectedRows[selectedRows.length - 1], RightParenthesisColumn);
	    if (rightParens == null || rightParens.length() == 0)
	      return false;
	  }
	  return true;
  }
  
  /**
   * Are there any groups
   */
  public boolean hasGroups() { 
	  for (int index = 0; index < m_expressionTableModel.getRowCount(); index++) {
	    String leftParens = (String) m_expressionTableModel.getValueAt(index, LeftParenthesisColumn);
	    // getValueAt returns "" rather than null for both parenthesis columns, so the length
	    // checks need no null test.
	    if (leftParens.length() > 0)
	      return true;
	    String rightParens = (String) m_expressionTableModel.getValueAt(index, RightParenthesisColumn);
	    if (rightParens.length() > 0)
	      return true;
	  }
	  return false;
  }
  
  /**
   * Returns the ISQLTransform associated with this Join
   * @return
   */
  private ISQLTransform getSQLTransform() {
	  IQuery query = getParentQuery();
	  if (query != null) {
		  ISQLTransform sql = query.getTransformModel();
		  return sql;
	  }
	  return null;
  }
  
  private boolean isSQLTransformUW() {
	  ISQLTransform sql = getSQLTransform();
	  if (sql != null) {
		  return sql.isUsingUserWrittenCode();
	  }
	  return false;
  }

  /**
   * Called to easily enable or disable the actions on this tab based on the selected rows.
   */
  protected void updateActions() {
    int[] selectedRows = m_expressionTable.getSelectedRowsFromSelectedCells();
    boolean firstRowSelected = false;
    boolean lastRowSelected = false;

    m_expressionTable.isRowsReorderable();
    selectedRows = checkSelection(selectedRows);
    
    for (int i = 0; i < selectedRows.length; i++) {
      if (selectedRows[i] == 0) {
        firstRowSelected = true;
      }
      if (selectedRows[i] == m_expressionTable.getRowCount() - 1) {
        lastRowSelected = true;
      }
    }

    // Cannot edit joins if UW is selected
    boolean actionEnabled = isEditable() && !m_ijoin.isUsingUserWrittenCode() && !isSQLTransformUW();
    m_newAction.setEnabled(actionEnabled);
    // Delete stays enabled while a delete is in progress, so refreshing the table in the middle of
    // the delete does not disable the action.
    m_deleteAction.setEnabled((actionEnabled && selectedRows.length > 0) || m_bDeleteInProgress);
    m_deletePopupAction.setEnabled((actionEnabled && selectedRows.length > 0) || m_bDeleteInProgress);
    m_swapAction.setEnabled(actionEnabled && selectedRows.length == 1);
    m_swapPopupAction.setEnabled(actionEnabled && selectedRows.length == 1);
    m_groupAction.setEnabled(actionEnabled && selectedRows.length > 0);
    m_groupPopupAction.setEnabled(actionEnabled && selectedRows.length > 0);
    m_ungroupAction.setEnabled(actionEnabled && isGroupSelected());
    m_ungroupPopupAction.setEnabled(actionEnabled && isGroupSelected());
    m_ungroupAllAction.setEnabled(actionEnabled && hasGroups());
    m_ungroupAllPopupAction.setEnabled(actionEnabled && hasGroups());
    
    // Implicit inner joins cannot be grouped
    int[] rows = m_expressionTable.getSelectedRowsFromSelectedCells();

    // A selected inner join marked implicit has its parentheses cleared at once. All group and
    // ungroup actions stay disabled while such a row is selected.
    for (int i=0; i<rows.length; i++)
    {
    	IJoin currJoin = (IJoin)this.expressionsList.get(rows[i]);
    	if(currJoin.getJoinType().equals("Inner") && currJoin.useImplicit())
    		{
	    		if(currJoin.useParentheses())
	    		{
	    			currJoin.setParentheses(false);
	    			m_expressionTableModel.fireTableDataChanged();
	    		}
    			m_groupAction.setEnabled(false);
                m_groupPopupAction.setEnabled(false);		
                m_ungroupAction.setEnabled(false);
                m_ungroupPopupAction.setEnabled(false);
                m_ungroupAllAction.setEnabled(false);
                m_ungroupAllPopupAction.setEnabled(false);
    		}
    }
    
  }
  
  /**
   * removes invalid selectedRows
   * while expression is deleted, the selection stays the same 
   * till the following call to moveDataToView.  During this time,
   * selection is not consistent with the expressionTableModel.
   * update the selection based on the expressionTableModel
   * 
   * @param aOldSelection indexes of selected rows in expressionTableModel
   * @return aSelection selected rows removing invalid entries
   */
   private int[] checkSelection(int[] aOldSelection) {
     
     // Rows at or past the list size are dropped and the order is kept. With 3 joins, selection
     // {1, 3, 4} becomes {1}. Null or empty input is returned as given.
     if (aOldSelection == null || aOldSelection.length == 0) {
       return aOldSelection;
     }
     
     // get the number of rows in expressionTable
     int iTotalExpressions = expressionsList.size();
     
     // count selected rows that are valid
     int iCount = 0;
     for (int iSelection = 0; iSelection < aOldSelection.length; iSelection++) {
       if (aOldSelection[iSelection] < iTotalExpressions) { // valid
         iCount++;
       }
     }
     
     // get valid selected rows
     int aSelection[] = new int[iCount];
     int iIndex = 0;
     for (int iSelection = 0; iSelection < aOldSelection.length; iSelection++) {
       if (aOldSelection[iSelection] < iTotalExpressions) { // valid
         aSelection[iIndex++] = aOldSelection[iSelection];
       }
     }
     return aSelection; 
   }

  /**
   * Called by setEditable to easily enable or disable the components on this tab.
   */
  protected void updateComponents() 
  {
    boolean enable = isEditable();
    m_expressionTable.setEnabled(enable);
  }
  
  /**
   * Called when all the workspace components need to update their ui state
   */
  public void updateWorkspaceUIComponents(boolean active) 
  {
    super.updateWorkspaceUIComponents(active);
    m_newAction.setActive(active);
    m_deleteAction.setActive(active);
  }
  
  /**
   * Sets the initial row selection for the client
   */
  public void setInitialSelection( )
  {
    if (m_expressionTable.getRowCount() > 0)
      m_expressionTable.selectRow(0);
  }
  
  /**
   * Sets the undo manager for the panel and its table
   * 
   * @see com.ralnoro.workspace.WAPropertyTab#setWAUndoManager(com.ralnoro.workspace.WAUndoManager)
   */
  public void setWAUndoManager(WAUndoManager undoManager) 
  {
    super.setWAUndoManager(undoManager);

    m_expressionTable.setUndoManager(undoManager);  
  }
  
  /** save settings in preferences and clean up the listeners
   */
  public void saveSettingsAndCleanUp()
  {
    super.saveSettingsAndCleanUp();
    
    //Save column position: widths, etc.
    m_expressionTable.saveSettings(getSettingsPrefix());
    
    //Clear the initial layout flag
    WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
    // After settings are saved, the InitialLayout preference is turned off.
    appDefaults.setPropertyBoolean(getSettingsPrefix() + ".InitialLayout", false);
    
    m_expressionTable.getRowModel().getSelectionModel().removeListSelectionListener(m_expressionTableSelectionListener);
    m_expressionTable.getSelectionModel().removeListSelectionListener(m_expressionTableSelectionListener);
    m_ijoin.getModel().removeModelListener(m_joinModelChangeListener);
  }
  

  /**
   * Called on request of a new expression.
   *
   */
  private void createNewExpression() {
	
    // If the current cell edit cannot be committed, no row is added.
    if (!m_expressionTable.stopCellEditing()) {
      return;
    }
	
	m_ijoin.getModel().startCompoundUndoable();
	try 
	{
		// The new join goes right after the last selected row. With no selection (-1) it goes to
		// index 0. Its sides start empty, and refreshList links it to the preceding join, unless
		// it is first.
		int tableRow = m_expressionTable.getLastSelectedRow();
		
		IJoin temp = m_ijoin.getParentQuery().createAJoin(null, null,"Inner"); 
		
		expressionsList.add(tableRow+1, temp);
		this.refreshList(false);
		// The add and a reselect-on-redo edit share one compound edit, so one undo removes the row
		// and redo selects it again.
		m_ijoin.getModel().undoableEditHappened(new ExpressionsListUndoable(true, temp, tableRow+1)); //add undoable
		//select expression undoable
		m_ijoin.getModel().undoableEditHappened(new SelectExpressionsUndoable(temp, false, true));
		
		int editColumn = Math.max(m_expressionTable
		        .convertColumnIndexToView(m_expressionTableModel.getDefaultEditColumnIndex()), 0);
		//edit the newly added row
	    m_expressionTable.editCellAt(tableRow + 1, editColumn);    // edit row
	    m_expressionTable.selectRow(tableRow + 1);
	} finally {
		  // make sure endCompoundUndoable happens, so no stuck in compound
		m_ijoin.getModel().endCompoundUndoable();
	}

  }

  /**
   * Called by the undo/redo for selecting expressions.
   *
   * @param expressions The expressions to be selected.
   */
  private void selectExpressions(IJoin[] expressions) {
    m_expressionTable.clearSelection();
    for (int expressionIndex = 0; expressionIndex < expressions.length; expressionIndex++) {
      int rowIndex = expressionsList.indexOf(expressions[expressionIndex]);
      if (rowIndex != -1) 
      {
        m_expressionTable.addRowToSelection(m_expressionTable.convertRowIndexToView(rowIndex));
      }
    }
  }
  
  protected String getTextFromOperand(IExpression operand) 
  {
	// Returns "" for operands that are not text operands, or when generating the text fails;
	// failures are shown as messages.
	String sExpression = "";
	if (operand instanceof ITextOperand) 
	{
	  ITextExpression exp = ((ITextOperand) operand).getTextExpression();
	  exp.setUseSQLSyntax(true);
	  try 
	  {
	    sExpression = exp.getText(null,isQuotingNeeded(),isPassThru());
	  } 
	  catch (RemoteException e)
	  {
	    Workspace.handleRemoteException(e);
	  }
	  catch (CodegenException e) 
	  {
	    MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
	  } 
	  catch (MdException e) 
	  {
	    MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
	  }
	  catch (BadServerDefinitionException e)
	  {
		MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
	  }
	  catch (BadLibraryDefinitionException e)
	  {
	    MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
	  }
	  catch (ServerException e)
	  {
		MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
	  }
	}
	return sExpression;
  }

  /**
   * Gets the propertyPrefix used for storing draw preferences for this panel.
   * This is a getter to make it easier for this panel to be extended with a form
   * in Workspace Query that does not reference a storedProcess
   */
  public String getSettingsPrefix() {
    return m_settingsPrefix;
  }

  /**
   * Sets the propertyPrefix used for storing draw preferences for this panel
   * This is a setter to make it easier for this panel to be extended with a form
   *
   * @param prefix The prefix used for this panel's preferences
   */
  public void setSettingsPrefix (String prefix) 
  {
    m_settingsPrefix = prefix;
  }
  
  /**
   * make a string of parentheses
   * @param parenthesis the parenthesis to add
   * @param count how many parentheses to add
   * @return string of parentheses
   */
  public static String makeParentheses(String parenthesis,  int count)
  {
	 // A count of 0 or less gives "".
	 StringBuffer parentheses = new StringBuffer("");
	 for(int parenIndex = 0;parenIndex<count;parenIndex++)
	 {
	   parentheses.append(parenthesis);
	 }
	 return parentheses.toString();
  }
  
  /**
   * Extends WsTable for use by the JoinsPanel
   */
  private class ExpressionTable extends WsTable 
  {
    public ExpressionTable(WsAbstractTableModel model) {
      super(model);
    }  

    /** 
     * Called to insert a row into the table.
     * Updates the model data.
     * 
     * The caller of this function must lock the model.
     * 
     * @param row The row to insert the row.
     * @param rowValues The values for the row. 
     */
    protected void insertRowImpl(int row, List rowValues) {
      m_expressionTableModel.addExpression(row, rowValues);
      // The panel's list is updated before WsTable's own insert runs.
      super.insertRowImpl(row, rowValues);
    }

    /**
     * Called to delete a row from the table model.
     * This is being overridden here because we need to update
     * the components every time a row is deleted.
     */
    protected void deleteRowImpl(int row) {
      // Components are updated before the row is removed from the table.
      JoinsPanel.this.updateComponents();
      super.deleteRowImpl (row);
    }
  }
  
  private class ExpressionTableModel extends WsAbstractTableModel 
  {
    // Final number of columns for the table
    protected static final int TOTAL_COLUMNS = 9;
    /**
     * TOTAL_COLUMNS matches the column indexes 0 to 8. HIDDEN_COLUMNS counts Name, Description and
     * ExpressionObject, the three hidden in initialize.
     */
    protected static final int HIDDEN_COLUMNS = 3;

    
    /**
     * Creates a dataStore with the needed columns in it.
     */
    public ExpressionTableModel() 
    {
      super();
      
      m_aColumns = new WsAbstractTableColumn[TOTAL_COLUMNS];
      
      DefaultTableCellRenderer centeredRenderer = new WsDefaultTableCellRenderer();
      centeredRenderer.setHorizontalAlignment(SwingConstants.CENTER);
      
      OperandCellRenderer operandCellRenderer = new OperandCellRenderer();

      // set up columns for the DataStore
      m_aColumns[JoinNameColumn] =
        new WsStringTableColumn(
          JoinNameColumn, bundle.getString("JoinsPanel.Column.JoinName.txt"), 50);
      m_aColumns[JoinNameColumn].setEditable(false);

      m_aColumns[LeftParenthesisColumn] =
        new WsStringTableColumn(
          LeftParenthesisColumn, bundle.getString("FilterPanel.Column.LeftParen.txt"), 35);
      m_aColumns[LeftParenthesisColumn].setCellRenderer(centeredRenderer);
      m_aColumns[LeftParenthesisColumn].setEditable(false);

      m_aColumns[LeftOperandColumn] =
        new WsStringTableColumn(
          LeftOperandColumn, bundle.getString("JoinsPanel.Column.LeftOperand.txt"), 200);
      m_aColumns[LeftOperandColumn].setCellRenderer(operandCellRenderer);
      
      m_aColumns[JoinTypeColumn] =
        new OperatorTableColumn(
          JoinTypeColumn, bundle.getString("JoinsPanel.Column.Operator.txt"), 100);
      m_aColumns[JoinTypeColumn].setCellRenderer(new cTableCellRenderer());

      m_aColumns[RightOperandColumn] =
        new WsStringTableColumn(
          RightOperandColumn, bundle.getString("JoinsPanel.Column.RightOperand.txt"), 200);
      m_aColumns[RightOperandColumn].setCellRenderer(operandCellRenderer);

      m_aColumns[RightParenthesisColumn] =
        new WsStringTableColumn(
          RightParenthesisColumn, bundle.getString("FilterPanel.Column.RightParen.txt"), 35);
      m_aColumns[RightParenthesisColumn].setCellRenderer(centeredRenderer);
      m_aColumns[RightParenthesisColumn].setEditable(false);

      // hidden columns
      m_aColumns[NameColumn] =
        new WsUniqueNameTableColumn(
          this, NameColumn, bundle.getString("FilterPanel.Column.Name.txt"), 100);
      ((WsUniqueNameTableColumn) m_aColumns[NameColumn]).setFormatString(
          bundle.getString("FilterPanel.Column.Name.fmt"));

      m_aColumns[DescriptionColumn] =
        new WsStringTableColumn(DescriptionColumn, bundle.getString("FilterPanel.Column.Description.txt"), 200);

      m_aColumns[ExpressionObjectColumn] =  new WsObjectTableColumn();
      m_aColumns[ExpressionObjectColumn].setModelIndex(ExpressionObjectColumn);
    }

    /**
     * Operand cells that refer to another join are not editable;
     * otherwise the column's editable setting is used.
     * @see com.ralnoro.workspace.WsAbstractTableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int iRow, int iCol) 
    {
    	IJoin currJoin = (IJoin)expressionsList.get(iRow);
    	
    	if(iCol == JoinsPanel.LeftOperandColumn && currJoin.getLeftSide()!= null && currJoin.getLeftSide() instanceof IJoin)
    		return false;
    	
       	if(iCol == JoinsPanel.RightOperandColumn && currJoin.getRightSide()!= null && currJoin.getRightSide() instanceof IJoin)
    		return false;

    	return m_aColumns[iCol].isEditable();
    }
    
    /** 
     * Will never be called since the Model moves data from the model element directly into this table model.
     *
     */
    public void populateStore() throws MdException, RemoteException {
      throw new UnsupportedOperationException("populateStore not implemented.  Model does not use a store");
    }

    /**
     * Initializes data in the table model.
     */
    public void moveDataToModel() throws MdException, RemoteException {

      clear();

      // A null list leaves the table empty.
      if (expressionsList == null) // set up good behavior
      {
      	return;
      }
        
      for (int index=0; index < expressionsList.size(); index++) {
        
    	IJoin expression = (IJoin)expressionsList.get(index);
  		
        List row = new ArrayList();
        row.add("");                                                                  // Join Name 
        row.add("");										                      // Left Parenthesis (not really used)
        row.add(expression.getLeftSide());          								  // Left Side
        row.add(expression.getJoinType());                              			  // Join Type
        row.add(expression.getRightSide());          								  // Right Side
        row.add("");								                                  // Right Parenthesis (not really used)
        row.add(expression.getName());                                                // Name (hidden)
        row.add(expression.getDescription());                                         // Description (hidden)
        row.add(expression);                                                          // Actual expression object (hidden)
        
        m_lData.add(row);
        m_nRowInstances++;
      }
      
      fireTableModelPopulated();    
    }

    
    /**
     * moveDataToStore - pass back to store here
     */
    public void moveDataToStore() throws MdException, RemoteException 
    {
      // data already set on the metadata element
      if (!hasDataChanged()) { return; }
   }
    
    /**
     * Validates data before it's inserted into the table.
     */
    public boolean validateData() {
      return true;
    }

    public int getColumnCount() {
    	return m_aColumns.length;
    }
    
    /**
     * Creates a unique name for a new expression.
     * @return A unique name for a new filter.
     */
    public String createUniqueNameForNewExpression() {
      return (String)m_aColumns[NameColumn].createDefaultValue();    
    }
    
    /**
     * Returns the value at the cell as an object.
     * @param row Row
     * @param column Column
     * @return Summary string for the object.
     */
    public Object getValueAt(int row, int column) 
    {
    	List expressions = expressionsList;
    	
        IJoin expression = (IJoin)expressions.get(row);
        
        switch (column) 
      {
      	case JoinNameColumn:
      	  // Join names are 1-based, so row 0 shows join 1.
      	  String joinName = bundle.formatString("JoinPanel.JoinName.fmt", Integer.valueOf(row+1));
          return joinName;
        case LeftParenthesisColumn:
          // Attach all left parens to the first expression
          int leftParenCount = 0;
          // Example: three joins with J1 and J2 grouped render "((" on row 0, and ")" on rows 0
          // and 1.
          if (row == 0) {
            for (int i=0;i<expressions.size();i++)
            {
        		if(((IJoin)expressions.get(i)).useParentheses())
        			leftParenCount++;
            }
          }
          return makeParentheses("(", leftParenCount);
        case LeftOperandColumn:
          //root of the tree
          Object object = expression.getLeftSide();
          // An empty operand shows as blank. A join-valued operand is labelled with the 0-based
          // row, which equals the 1-based number of the preceding row's join. This matches the
          // links refreshList sets: row 2 shows the result of join 2.
          if(object == null)
        	return "";
          if (object instanceof ISubquery)
            return bundle.getString("FilterPanel.SubqueryText.txt");
          else if(object instanceof ISourceTable)
            return ((ISourceTable)object).getTableName();
          else if(object instanceof IJoin)
              return bundle.formatString("JoinPanel.JoinName.Result.fmt", new Integer(row));
          else
            return getTextFromOperand((IExpression)object);
        case JoinTypeColumn:
       	  String operator = expression.getJoinType();
          // The model stores the fixed codes "Inner", "Left", "Right" and "Full", shown here with
          // localized labels. Any other code is shown as stored.
          if(operator.equals("Inner"))
    		  return innString;
    	  else if(operator.equals("Left"))
    		  return leftString;
    	  else if(operator.equals("Right"))
    		  return rightString;
    	  else if(operator.equals("Full"))
    		  return fullsString;
    	  else
    		  return operator == null ? innString : operator;
        case RightOperandColumn:
          //leaf of the tree
          object = expression.getRightSide();
          if(object == null)
          	return "";
          if (object instanceof ISubquery)
            return bundle.getString("FilterPanel.SubqueryText.txt");
          else if(object instanceof ISourceTable)
            return ((ISourceTable)object).getTableName();
          else if(object instanceof IJoin)
              return bundle.formatString("JoinPanel.JoinName.Result.fmt", new Integer(row));
          else return getTextFromOperand((IExpression)object);

        case RightParenthesisColumn:
        	int RightParenCount = 0;
        	// Each grouped join closes with exactly one ")" on its own row, while all the opening
        	// parentheses sit on row 0.
        	if(expression.useParentheses())
        		RightParenCount=1;
    		
            return makeParentheses(")", RightParenCount);

        case NameColumn:
          String name = expression.getName();
          return name != null ? name : "";

        case DescriptionColumn:
          String description = expression.getDescription();
          return description != null ? description : "";

        case ExpressionObjectColumn:
          return expression;
        }

      return super.getValueAt(row, column);
    }
    /**
     * Adds an expression to the table.
     * @param row The row of the table at which to add the expression.
     * @param values A list of values for the expression.
     */
    
    public void addExpression(int row, List values) 
    {
    	// The new join is built from the row values using the same column indexes, then inserted
    	// after the given row like createNewExpression, and the links are renormalized.
    	IJoin expression	= m_ijoin.getParentQuery().createAJoin(null, null, "Inner");
    	
    	expression.setName((String)values.get(NameColumn));
    	expression.setLeftSide((ISQLSource)values.get(LeftOperandColumn));
    	expression.setRightSide((ISQLSource)values.get(RightOperandColumn));
    	expression.setJoinType((String)values.get(JoinTypeColumn));
    	
    	expressionsList.add(row+1, expression);
    	JoinsPanel.this.refreshList(false);
    }

    /**
     * Deletes an expression from the table.
     * @param expression The expression to be removed.
     */
    public void deleteExpression(IJoin expression) 
    {
        for (int iRow = 0; iRow < m_lData.size(); iRow++) {
          List lRow = (List) m_lData.get(iRow);
          // Matches by identity, and only the first matching row is deleted.
          if (lRow.get(ExpressionObjectColumn) == expression) {
            deleteRow(iRow);
            break;
          }
        }
    }
	
  }
  
  private class TableSelectionListener implements ListSelectionListener 
  {
    private int m_runs = 0;
     
    public void valueChanged(ListSelectionEvent event) 
    {
      // The first two selection events force row 0 to be selected. This listener is registered on
      // both the row and the cell selection models.
      if (m_runs++ < 2) {
          setInitialSelection();
      }

      // Adjusting events are skipped. After that, pending edits are committed and the conditions
      // panel is rebuilt for the last selected row.
      if (event.getValueIsAdjusting())
        return;
     
      validateData();

      updateWhereConditionPanel(false);
    }   
  }
  
  private void updateWhereConditionPanel(boolean isUndo)
  {
	  
  	  int row = m_expressionTable.getLastSelectedRow();
	  
	  if(row < 0 || row >= expressionsList.size() )
		return;
	  
  	  IJoin join = (IJoin)expressionsList.get(row);
  	  
  	  updateActions();
  	  // A new ConditionsPanel is built on every call for the selected join. It is visible only
  	  // when the join already has conditions.
  	  conditionsWherePanel = new ConditionsPanel(join);
  	  
  	  IBooleanExpression[] expresss= ((IBooleanExpressionContainer)join).getBooleanExpressions();
  	  boolean isSelected = false;
      if(expresss.length>0) //if we do have associated Expressions Panel
      {
      	isSelected = true;
      }

      conditionsWherePanel.setVisible(isSelected);
     
      conditionsWherePanel.getDefaultTableDescribeLabel().setText(bundle.formatString("JoinPanel.Conditions.Title.fmt", 
    		    new Integer(row+1)));
	
  	  // For Inner joins the check box governs the conditions. For other types the panel is always
  	  // shown, and a join without conditions gets an empty one added, except during undo.
  	  if(join.getJoinType().equals("Inner"))
  	  {
  	    conditionsPanel.removeAll();	
		conditionsCheckBox = WsUIUtilities.createCheckBox(new cItemListener());
		conditionsCheckBox.setText(Util.getLabelWithoutMnemonic(bundle.formatString
				("JoinPanel.JoinCondition.fmt.txt", new Integer(row+1))));
		conditionsCheckBox.setSelected(isSelected);
		conditionsPanel.add(conditionsCheckBox, BorderLayout.NORTH);
		conditionsPanel.add(conditionsWherePanel, BorderLayout.CENTER);
		if(null != m_spliter)
		    m_spliter.repaint();
  	  }
  	  else
  	  {
  		conditionsPanel.removeAll();
  		conditionsPanel.add(conditionsWherePanel,BorderLayout.CENTER);
        if (!isSelected && expresss.length <= 0 && !isUndo)
            conditionsWherePanel.createNewExpression();
  		conditionsWherePanel.setVisible(true);
  	  }
  	  validate();
  }

  /**
   * Cell renderer that centers its text.
   */
  protected class CenteredCellRenderer extends DefaultTableCellRenderer
  {
    public CenteredCellRenderer() {
      setHorizontalAlignment(SwingConstants.CENTER);
    }
  }

  /**
   * Document that only accepts text made up of a single repeated character.
   */
  protected static class CharacterDocument extends WsLimitedPlainDocument
  {
    private char m_character;

    public CharacterDocument(char character) {
      m_character = character;
    }

    public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException {
      if (string == null)
        return;
      // Only inserts made entirely of the given character are accepted: "((" passes but "(a" does
      // not. Null and empty strings are dropped. The character is placed inside a regex bracket
      // class.
      String pattern = "^[" + m_character + "]+$";
      if (!string.matches(pattern))
        return;
      super.insertString(offset, string, attributes);
    }
  }

  /**
   * Join type column, offering the available join types.
   */
  protected class OperatorTableColumn extends WsAbstractPopulateOnDemandTableColumn 
  {
  	
    public OperatorTableColumn(int index, String name, int width) {
      super(index, name, width);
      this.setEditorEditable(false);
    }

    
    /**
     * Populates the cell editor with the list of join types.
     */
    public void populate(JTable table, int row, int column) {
   
     	// Order matters: cListCellRenderer picks icons by position 0 to 3 in exactly this order.
     	String[] saValues = {innString, leftString, rightString, fullsString};
     	this.setPossibleValues(saValues);
    }
    
    public void setPossibleValues(String[] saValues)
    {
        m_saValues = saValues;
        // The first populate fixes the default to the first value, the Inner label.
        if (m_sDefault == null)
        	m_sDefault = saValues[0];
            
        	if (m_edtCell != null)
        	{
              PopulateOnDemandEditor editor = (PopulateOnDemandEditor) m_edtCell;
              JComboBox comboBox = (JComboBox) editor.getComponent();
              // Item listeners are removed before the combo is refilled, because removeAllItems
              // and addItem fire item events that would otherwise change the current join's type.
              // A fresh cComboItemListener is added once the items are in place.
              ItemListener[] listeners = comboBox.getItemListeners();
              for ( int i = 0; i < listeners.length; i++)
              {
            	  comboBox.removeItemListener(listeners[i]);
              }
              comboBox.removeAllItems();
              for (int valueIndex = 0; valueIndex < saValues.length; valueIndex++)
              {
                comboBox.addItem(saValues[valueIndex]);
              }
              
              // custom cell renderer that shows the join type icons
              comboBox.setRenderer(new cListCellRenderer());
              comboBox.addItemListener(new cComboItemListener());
        	}
	}
  }
  
  /**
   *  Creates a new Expression Action
   *
   */
  protected class NewAction extends WsAbstractAction 
  {
  	public NewAction() 
  	{
      super(bundle, "JoinsPanel.New", 2);
    }

  	public void actionPerformed(ActionEvent e) 
    {
  		  
        if(conditionsWherePanel != null)
            conditionsWherePanel.validateData();
       createNewExpression();
    }
  }
  
  /**
   *  Deletes an Expression Action
   *
   */
  protected class DeleteAction extends WsAbstractAction 
  {
    public DeleteAction() 
    {
      super(bundle, "FilterPanel.Delete", 18);
    }
    
    public DeleteAction(boolean hasText) 
    {
      super(bundle, "FilterPanel.Delete", 2);
    }

    public void actionPerformed(ActionEvent e) 
    {
      // cancel cell editing
      m_expressionTable.cancelCellEditing();
      
      if(conditionsWherePanel != null)
          conditionsWherePanel.validateData();
      
      int[] aRows = m_expressionTable.getSelectedRowsFromSelectedCells();


    m_ijoin.getModel().startCompoundUndoable();
    try {
        m_bDeleteInProgress = true;
        IJoin[] expressions = new IJoin[aRows.length];
        // Undoables are recorded from the last selected row back, each with its original index, so
        // undo can reinsert at those positions. Removal then goes by object, so shifting indices
        // do not matter.
        for (int iRow = aRows.length - 1; iRow >= 0; iRow--)
        {
          expressions[iRow] = (IJoin)JoinsPanel.this.expressionsList.get(aRows[iRow]);
          m_ijoin.getModel().undoableEditHappened(new ExpressionsListUndoable(false, expressions[iRow], aRows[iRow]));
        }
        for (int i=0;i<expressions.length;i++)
        {
          JoinsPanel.this.expressionsList.remove(expressions[i]);
        }
        if (aRows.length > 0)
      	  JoinsPanel.this.refreshList(false);
    }finally {
    	m_ijoin.getModel().endCompoundUndoable();
        m_bDeleteInProgress = false;
    }

    	
      // Selection lands where the deleted block ended: last selected index minus (count - 1),
      // clamped to the last row. Example: deleting rows {1, 2, 4} of 6 gives 4 - 2 = 2, the last
      // of the 3 remaining rows.
      int row = Math.min(aRows[aRows.length - 1] - (aRows.length - 1), m_expressionTable.getRowCount() - 1);
      if (row >= 0) {
        m_expressionTable.selectRow(row);
      }
      updateActions();
    }
  }
  
  /**
	 * Swap left and right Action
	 */
  protected class SwapAction extends WsAbstractAction 
  {
    public SwapAction() 
    {
      super(bundle, "JoinPanel.Swap", 18);
    }
    
    public SwapAction(boolean hasText) 
    {
      super(bundle, "JoinPanel.Swap", 2);
    }

    public void actionPerformed(ActionEvent e) {
      // cancel cell editing
      m_expressionTable.cancelCellEditing();

      if(conditionsWherePanel != null)
	    conditionsWherePanel.validateData();
            
      int aRows = m_expressionTable.getLastSelectedRow();
      
      m_ijoin.getModel().startCompoundUndoable();
      try {
		    IJoin expression = (IJoin)JoinsPanel.this.expressionsList.get(aRows);
		    expression.swapLeftAndRightSides();
		    
		    JoinsPanel.this.refreshList(false);
		    
		    m_expressionTable.selectRow(aRows);
      } finally {
    	  m_ijoin.getModel().endCompoundUndoable();
      }
  
    }
  }
  
  
  
  /**
	 * Group Action
	 *
	 */
  protected class GroupAction extends WsAbstractAction 
  {
    public GroupAction() 
    {
      super(bundle, "FilterPanel.Group", 18);
    }
    
    public GroupAction(boolean hasText) 
    {
      super(bundle, "FilterPanel.Group", 2);
    }

    public void actionPerformed(ActionEvent e) {

      if(conditionsWherePanel != null)
	    conditionsWherePanel.validateData();
      
      m_expressionTable.getCurrentColumn();
      // Groups only the current cell's row, not the whole selection.
      int currentRow = m_expressionTable.getCurrentRow();
      IJoin currJoin = (IJoin)expressionsList.get(currentRow);
      group(currJoin);
    }
  }

  /**
	 * Ungroup Action
	 *
	 */
  protected class UngroupAction extends WsAbstractAction 
  {
    public UngroupAction() 
    {
      super(bundle, "FilterPanel.Ungroup", 18);
    }
    
    public UngroupAction(boolean hasText) 
    {
      super(bundle, "FilterPanel.Ungroup", 2);
    }

    public void actionPerformed(ActionEvent e) {
      // stop cell editing
      m_expressionTable.stopCellEditing();

      if(conditionsWherePanel != null)
	    conditionsWherePanel.validateData();
      

      int[] rows = m_expressionTable.getSelectedRowsFromSelectedCells();

      for (int i=0; i<rows.length; i++)
      {
    	IJoin currJoin = (IJoin)expressionsList.get(rows[i]);
    	m_ijoin.getModel().startCompoundUndoable();
    	// Each selected row is ungrouped in its own compound edit.
    	try {
    	    currJoin.setParentheses(false);
    	    m_expressionTableModel.fireTableDataChanged();
    	} finally {
    		m_ijoin.getModel().endCompoundUndoable();
    	}
      }
    }
  }


  /**
	 * UngroupAll Action
	 * 
	 *
	 */
  protected class UngroupAllAction extends WsAbstractAction 
  {
    public UngroupAllAction() 
    {
      super(bundle, "FilterPanel.UngroupAll", 18);
    }
    
    public UngroupAllAction(boolean hasText) 
    {
      super(bundle, "FilterPanel.UngroupAll", 2);
    }

    public void actionPerformed(ActionEvent e) {
      if(conditionsWherePanel != null)
	    conditionsWherePanel.validateData();
      ungroupAll();
    }
  }
  
  private void group(IJoin join)
  {
	      m_expressionTable.stopCellEditing();
	      m_ijoin.getModel().startCompoundUndoable();
	      try {
		      // Grouping one join is a single compound edit.
		      join.setParentheses(true);
		      m_expressionTableModel.fireTableDataChanged();
	      } finally {
	    	  m_ijoin.getModel().endCompoundUndoable();
	      }
  }

  private void ungroupAll( )
  {
	      m_expressionTable.stopCellEditing();
	      m_ijoin.getModel().startCompoundUndoable();
	      try {
		      // Ungrouping every join is one compound edit, so a single undo restores all the
		      // groups.
		      for (int i=0;i<expressionsList.size();i++)
		    	  ((IJoin)expressionsList.get(i)).setParentheses(false);
		      m_expressionTableModel.fireTableDataChanged();
	      } finally {
		      m_ijoin.getModel().endCompoundUndoable();
	      }
  }

  
  /**
	 * Choose table Action
	 *
	 */
	protected class ChooseTableAction extends WsAbstractAction  
  {

	public ChooseTableAction() 
    {
	  super(bundle, "JoinPanel.SelectTableAction", 0);
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) 
	{
	  int currentColumn = m_expressionTable.getCurrentColumn();
	  int currentRow = m_expressionTable.getCurrentRow();
	  IJoin currJoin = (IJoin)expressionsList.get(currentRow);
	  String labelString = null;
	  
	  ISourceTable sourceTable = null;
	  // Any column other than the left operand is treated as the right side.
	  if(currentColumn == JoinsPanel.LeftOperandColumn)
	  {
		labelString = bundle.getString("JoinsPanel.LeftTableSelectorTitle.txt");
		if(currJoin.getLeftSide() != null && currJoin.getLeftSide() instanceof ISourceTable)
			sourceTable = (ISourceTable)currJoin.getLeftSide();
	  }
	  else
	  {
		labelString = bundle.getString("JoinsPanel.RightTableSelectorTitle.txt");
		if(currJoin.getRightSide() != null && currJoin.getRightSide() instanceof ISourceTable)
			sourceTable = (ISourceTable)currJoin.getRightSide();
	  }

	  TableSelector pnl = new TableSelector(m_ijoin.getParentQuery().getTransformModel(), 
		  						     Workspace.getWorkspace().getUserContext(), sourceTable,
										  true, labelString);

	  String sTitle = bundle.getString("SourceTab.TableSelector.title.txt");
	  WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(), sTitle, true, pnl);
	  dlg.setResizable(true);
	  dlg.show();
	  ITable oTable = null;
	  // Nothing changes unless the dialog returns 1. The whole change is one compound edit, and
	  // the wait cursor is reset in the finally block.
	  if (dlg.getReturnValue() == 1) {
		IModel jobModel = m_ijoin.getParentQuery().getModel();
		jobModel.startCompoundUndoable();
	    try {
	      QueryBuilderHelper.setWaitCursor(true, JoinsPanel.this);
	      SimpleObject table = pnl.getSelectedObject();
	      OMRAdapter omr = new OMRAdapter(m_ijoin.getParentQuery().getModel(),
                                        Workspace.getMdFactory(),
                                        "SourceTab.loadTable");
	      try 
	      {
	        if (table != null) 
	        {
		      PhysicalTable mdoTable = (PhysicalTable)omr.acquireOMRObject(table.getID(), "PhysicalTable");
		      oTable = (ITable)omr.acquireObjectUsingTemplate(mdoTable);
		    }
	      }
	      finally 
	      {
	        // The OMRAdapter is disposed even if loading the table throws.
	        omr.dispose();
	      }

	      // If we're reusing a table on a SourceTable, reuse the SourceTable
	      if (sourceTable != null && sourceTable.getAliasedTable().equals(oTable)) {
		    sourceTable.setAliasName(pnl.getAliasName());
	      } else {
		  	ISourceTable sTable = ((BaseQuery)currJoin.getParentQuery()).createASourceTableAndAddToJob((IPhysicalTable) oTable);
		  	sTable.setAliasName(pnl.getAliasName());
		  	if(currentColumn == JoinsPanel.LeftOperandColumn)
		  		currJoin.setLeftSide(sTable);
		  	else
		  		currJoin.setRightSide(sTable);
	  	  }

	  	  m_expressionTable.stopCellEditing();
	    
	    } catch (RemoteException ex) {
	    	MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
	    } catch (MdException ex) {
		    MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
	    } finally {
	      jobModel.endCompoundUndoable();
	      QueryBuilderHelper.setWaitCursor(false, JoinsPanel.this);
	    }
	  }
	}
  }

  /** 
   * Subquery Action
   *
   */
  protected class SubqueryAction extends WsAbstractAction 
  {
	public SubqueryAction() 
	{
	  super(bundle, "FilterPanel.Subquery", 0);
	}
	
	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) 
	{
	  int row = m_expressionTable.getCurrentRow();
      int column = m_expressionTable.getCurrentColumn();
      IJoin currJoin = (IJoin)expressionsList.get(row);
      ISubquery subquery = null;
      
      // stop cell editing
      m_expressionTable.stopCellEditing();
      
      // determine if the operand already is a subquery
      Object object = null;
      if(column == JoinsPanel.LeftOperandColumn)
    	 object = currJoin.getLeftSide();
      else if(column == JoinsPanel.RightOperandColumn)
    	 object = currJoin.getRightSide();
      
      if (object != null){
      	if (object instanceof ISubquery) {
      		subquery = (ISubquery)object;
      		// An existing subquery operand is reused, and takes this query's transform model if it
      		// has none.
      		if (subquery.getTransformModel() == null)
      			subquery.setTransformModel(m_ijoin.getParentQuery().getTransformModel());
      	}
      }
      
      if (subquery == null) {
      	subquery = createNewSubquery();
        if (subquery == null)
        	return; // no subquery could be created
       
        // A newly created subquery is explicit and gets m_ijoin as its parent.
        subquery.setUseImplicit(false);
        if (subquery.getParent() == null)
        	subquery.setParent(m_ijoin);
      }
      
	  int rdl = QueryBuilderHelper.showDialog(subquery, true, true, false);

      // The operand is set only when the dialog returns 1, both through the table as an undoable
      // value and on the join itself.
      if (rdl == 1)
      {
      	
    	 if(column == JoinsPanel.LeftOperandColumn)
    	 {
    		JoinsPanel.this.m_expressionTable.undoableSetValueAt(subquery, row, column);
    		currJoin.setLeftSide(subquery);
         }
    	 else if(column == JoinsPanel.RightOperandColumn)
    	 {
    		 JoinsPanel.this.m_expressionTable.undoableSetValueAt(subquery, row, column);
    		 currJoin.setRightSide(subquery);
    	 }
      }
	
	}
  }
  
  protected class AdvancedAction extends WsAbstractAction 
  {
  	public AdvancedAction() 
  	{
      super(bundle, "FilterPanel.Advanced", 0);
    }

  	public void actionPerformed(ActionEvent e) 
    {
	    	
    }
  }

  
  /**
   * Undoable edit that reselects expressions on undo and/or redo.
   */
  private class SelectExpressionsUndoable extends AbstractUndoableEdit {
    private IJoin[] m_undoExpressions;
    private boolean m_onUndo;
    private boolean m_onRedo;

    public SelectExpressionsUndoable(IJoin expression, boolean onUndo, boolean onRedo) {
      this(new IJoin[]{expression}, onUndo, onRedo);
    }

    public SelectExpressionsUndoable(IJoin[] expressions, boolean onUndo, boolean onRedo) {
      m_undoExpressions = expressions;
      m_onUndo = onUndo;
      m_onRedo = onRedo;
    }

    public void undo() {
      super.undo();
      if (m_onUndo) {  
        JoinsPanel.this.selectExpressions(m_undoExpressions);
      }
    }

    public void redo() {
      super.redo();
      if (m_onRedo) {
        JoinsPanel.this.selectExpressions(m_undoExpressions);
      }
    }

    public void die() {
      super.die();
      Arrays.fill(m_undoExpressions, null);
    }
  }
  
  /**
   * Renders the join types in the join type combo box with their icons.
   */
  private class cListCellRenderer extends DefaultListCellRenderer 
  {
    public Component getListCellRendererComponent(JList list, Object value, 
                int index, boolean isSelected, boolean cellHasFocus) 
    {
     
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      
      WsCompoundIcon iconCompound = new WsCompoundIcon();
      iconCompound.setIconGap(1);

      if (value instanceof String) {
    	  Icon icon = null;
        // Icons are matched by list position, which follows the order set in
        // OperatorTableColumn.populate.
        if (value.equals(list.getModel().getElementAt(0)))
			icon = JoinEditorIcons.getIcon("Inner");
        if (value.equals(list.getModel().getElementAt(1)))
    		icon = JoinEditorIcons.getIcon("Left");
        if (value.equals(list.getModel().getElementAt(2)))
    		icon = JoinEditorIcons.getIcon("Right");
        if (value.equals(list.getModel().getElementAt(3)))
    		icon = JoinEditorIcons.getIcon("Full");
        iconCompound.addIcon(icon); 
        setText((String) value);
      }

      if (iconCompound.getIconCount() == 0) {
        setIcon(null);
      } else {
        setIcon ( iconCompound);
      }

      return this;
    }
  }
  

  private class cComboItemListener implements ItemListener  
  {
    public void itemStateChanged(ItemEvent e) 
    {
      // filter the items that we care about
      if (e.getStateChange() != ItemEvent.SELECTED) { return; }
      
      // Set the proper operator as the default
      JComboBox cmBox = (JComboBox) e.getSource();
      Object item = cmBox.getSelectedItem();
      
      if (item == null) { return; }

      m_expressionTable.getCurrentColumn();
      int currentRow = m_expressionTable.getCurrentRow();
      IJoin currJoin = (IJoin)expressionsList.get(currentRow);
      String oldType = currJoin.getJoinType();
      m_ijoin.getModel().startCompoundUndoable();
      try {
    	  // When the old or new type is Inner, the conditions check box is involved. So a
    	  // CheckBoxUndoable holding the inverse of the box's current state is recorded before and
    	  // after the type change, inside the same compound edit.
    	  if((oldType.equals("Inner") || item.equals(innString)) && conditionsCheckBox != null) //before it changes because we initially don't have condition always selected by default
    		  m_ijoin.getModel().undoableEditHappened(new CheckBoxUndoable(!conditionsCheckBox.isSelected(), conditionsCheckBox.getText(), true)); //add undoable
    	    
    	  if(item.equals(innString))
    	  {
    		currJoin.setJoinType("Inner");
    	  }
    	  if(item.equals(leftString))
    	  {
    		currJoin.setJoinType("Left");
    	  }
    	  if(item.equals(rightString))
    	  {
    		    currJoin.setJoinType("Right");
    	  }
    	  if(item.equals(fullsString))
    	  {
    		    currJoin.setJoinType("Full");
    	  }
    	
      	//if type changes, then regenerate the condition panel
        if((oldType.equals("Inner") || currJoin.getJoinType().equals("Inner")) && conditionsCheckBox != null) //means old or current join type is inner			   
  		    m_ijoin.getModel().undoableEditHappened(new CheckBoxUndoable(!conditionsCheckBox.isSelected(), conditionsCheckBox.getText(), true)); //add undoable
    	
  		// The conditions panel is rebuilt only when the type actually changed. Inner shows the
  		// check box, and other types show the conditions directly.
  		if(!currJoin.getJoinType().equals(oldType))
      		updateWhereConditionPanel(false);
    	
      } finally {
    	  m_ijoin.getModel().endCompoundUndoable();
      }
      
      m_expressionTable.stopCellEditing();
      
    }
  }
  
  private class cTableCellRenderer extends DefaultTableCellRenderer 
  {
	    public Component getTableCellRendererComponent(JTable table, Object value, 
	                boolean isSelected, boolean hasFocus, int row, int column) 
	    {
	      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	     
	      WsCompoundIcon iconCompound = new WsCompoundIcon();
	      iconCompound.setIconGap(1);

	      if (value instanceof String) {
	        IJoin currJoin = (IJoin)expressionsList.get(row);
	    	Icon icon = JoinEditorIcons.getIcon(currJoin.getJoinType());
	    	iconCompound.addIcon(icon); 
	        setText((String) value);
	      }

	      if (iconCompound.getIconCount() == 0) {
	        setIcon(null);
	      } else {
	        setIcon (iconCompound);
	      }

	      return this;
	    }
	  }
  /**
   * Toggle action behind the join condition check box.
   */
  private class cItemListener extends WsAbstractToggleAction 
  {

	  cItemListener()
	  {
	  	super(bundle, "JoinPanel.JoinCondition.fmt", 0);
	  }

	  public void actionPerformed(ActionEvent e)
	  {	
		JCheckBox ckBox = (JCheckBox) e.getSource();
		boolean bSelected = ckBox.isSelected();
		m_ijoin.getModel().startCompoundUndoable();
		try {
			m_ijoin.getModel().undoableEditHappened(new CheckBoxUndoable(bSelected, ckBox.getText(), false)); //add undoable
			onCheckBox(bSelected, false, false);
		} finally {
			m_ijoin.getModel().endCompoundUndoable();
		}
	  }
  }
  
  private void onCheckBox(boolean bSelected, boolean isUdo, boolean isUpdateWherePanel)
  {
	 if(isUpdateWherePanel)
	     updateWhereConditionPanel(isUdo);
  	  
	    int row = m_expressionTable.getLastSelectedRow();
		  
		if(row < 0 || row >= expressionsList.size() )
			return;
  	  
	  	IJoin join = (IJoin)expressionsList.get(row);
  	    if(!isUdo)
  	    {
  	    	// A checked box means an explicit condition, so implicit is set to the opposite of the
  	    	// box.
  	    	join.setImplicit(!bSelected);
  	    
  	    	IBooleanExpression[] expresss=((IBooleanExpressionContainer)join).getBooleanExpressions();
  	    	if(bSelected)  //add a condition
  	    	{
  	    		if(expresss.length<=0)
		    		conditionsWherePanel.createNewExpression();
  	    	}
		    if(!bSelected)   //remove the conditions
	        {
		      	if(expresss.length>0)
		      	{
		      		// deleteExpressions is called once per existing condition, removing them all.
		      		for(int i=0; i<expresss.length; i++)
		      			conditionsWherePanel.deleteExpressions();
		      	}
	        }
  	    }
  	    
  	    if(!join.getJoinType().equals("Inner")) //let the user still deal with these condition when join type is not inner
  	    	conditionsWherePanel.setVisible(true);
  	    else
  	    	conditionsWherePanel.setVisible(conditionsCheckBox.isSelected());
  	  	validate();
  	  	updateActions();
  	    
  	
  }
  
  private class ConditionsPanel extends FilterPanel
  {
	  private JLabel label;
	  
	  public ConditionsPanel(IBooleanExpressionContainer expressionModel)
	  {
		super(expressionModel);
		this.setVisible(false);
	  }
	
	  protected JLabel getDefaultTableDescribeLabel()
	  {
		if(label == null)
			label = new JLabel(bundle.formatString("JoinPanel.Conditions.Title.fmt", 
		    		    Integer.valueOf(0)));
		
		return label;	
	  }

	/** 
     * Deletes one or more expressions from the model
     */
    protected void deleteExpressions() {
	   	m_expressionModel.getModel().startCompoundUndoable();
	   	try {
    		super.deleteExpressions();
    		int row = JoinsPanel.this.m_expressionTable.getLastSelectedRow();
    	
    		// Only the joins panel's selected row is checked here, not the conditions table's.
    		if(row < 0 || row >= JoinsPanel.this.expressionsList.size() )
    			return;
    	
    		IJoin join = (IJoin)JoinsPanel.this.expressionsList.get(row);
			
    		if( !(join.getJoinType().equals("Inner")) )
    			return;
		
    		int len = ((IBooleanExpressionContainer)join).getBooleanExpressions().length;
    	
    	
    		// For an Inner join, deleting the last condition also unchecks the box and records
    		// that in the same compound edit, so one undo restores both.
    		if( len <= 0 && JoinsPanel.this.conditionsCheckBox.isSelected())
    		{
    			JoinsPanel.this.m_ijoin.getModel().undoableEditHappened(new CheckBoxUndoable(false, JoinsPanel.this.conditionsCheckBox.getText(), false)); //add undoable
    			JoinsPanel.this.conditionsCheckBox.setSelected(false);
    			JoinsPanel.this.onCheckBox(false, false, false);
    			JoinsPanel.this.m_expressionTable.requestFocusInWindow();
    		}
	   	} finally {
	   		m_expressionModel.getModel().endCompoundUndoable();
	   	}
    	
    }
    
  }
  
	  /* ------------------------------------------------------------
	  * Table popup menu listener
	  * ------------------------------------------------------------*/
	  protected class cTablePopupMenuRequestListener implements WsPopupMenuRequestListener
	  {
	      public void popupMenuRequested(MouseEvent e)
	      {
	          Workspace.getDefaultLogger().debug("table popup");

	          JPopupMenu mnuPopup = createTablePopupMenu();
	          mnuPopup.show((Component) e.getSource(), e.getX(), e.getY());
	      }
	  }

	  /* ------------------------------------------------------------
	  * Viewport popup menu listener
	  * ------------------------------------------------------------*/
	  protected class cViewportPopupMenuRequestListener implements WsPopupMenuRequestListener
	  {
	      public void popupMenuRequested(MouseEvent e)
	      {
	          JPopupMenu mnuPopup = new JPopupMenu();
	          mnuPopup.add(m_newAction);

	          mnuPopup.show((Component)e.getSource(),e.getX(),e.getY());
	      }
	  }
  
 protected class JoinModelChangeListener implements IModelListener
 {
	public void modelChanged(ModelEvent event) 
	{
		// Model changes only repaint the table; the join list is not rebuilt.
		m_expressionTable.repaint();
	}  
 }
 protected class OperandCellRenderer extends WsDefaultTableCellRenderer 
  {
  	private Font m_plainFont;
    private Font m_italicFont;
  	
 	public OperandCellRenderer() {
      m_plainFont = this.getFont();
      m_italicFont = new Font(m_plainFont.getName(), Font.ITALIC, m_plainFont.getSize());

    }

    public Component getTableCellRendererComponent(JTable table, Object value,
             boolean isSelected, boolean isFocused, int row, int column) 
    {
      Component component = super.getTableCellRendererComponent(table, value, isSelected, isFocused, row, column);
	
      IJoin join = (IJoin)JoinsPanel.this.expressionsList.get(row);
      ISQLSource operand = null;
      switch (column) {
      
        case JoinsPanel.LeftOperandColumn:
          operand = join.getLeftSide();
          break;
        case JoinsPanel.RightOperandColumn:
        	operand = join.getRightSide();	
          break;
        default:
          component.setFont(m_plainFont);
          return component;
      }
      
      // see if is subquery, and is so, change the font
      if (operand == null) {
        component.setFont(m_plainFont);
      } else if (operand instanceof ISubquery) {
	    component.setFont(m_italicFont);
      } else {
        component.setFont(m_plainFont);
      }
     
	  
         return component;
    }
  }
 
 protected class ExpressionsListUndoable extends AbstractUndoableEdit
 {
 	private boolean m_isAdd;
    private Object m_obj;
    private int m_position = -1;

    public ExpressionsListUndoable(boolean isadd, Object obj)
    {
    	m_isAdd = isadd;
    	m_obj = obj;
    }
    
    public ExpressionsListUndoable(boolean isadd, Object obj, int position)
    {
    	this(isadd, obj);
    	m_position = position;
    }
    
    public void undo() 
    {
    	m_expressionTable.stopCellEditing();
        super.undo();
        // Undo of an add removes by identity. Undo of a delete reinserts at the recorded position,
        // or appends when no position was given (-1).
        if(m_isAdd)
          expressionsList.remove(m_obj);
        else
          if(m_position>=0)
          	expressionsList.add(m_position, m_obj);
          else
      	    expressionsList.add(m_obj);
        refreshList(true);
    }
    
    
    public void redo() 
    {
    	m_expressionTable.stopCellEditing();
        super.redo();
        if(m_isAdd)
    	  if(m_position>=0)
            	expressionsList.add(m_position, m_obj);
            else
      	      expressionsList.add(m_obj);
        else
          expressionsList.remove(m_obj);
        
        // Redo mirrors undo. refreshList(true) only reloads the view and does not relink the
        // joins.
        refreshList(true);
    }
 }

 protected class CheckBoxUndoable extends AbstractUndoableEdit 
 {
	private boolean m_isSelected;
	private String m_text;
	private boolean m_isUpdateWherePanel;
    
    public CheckBoxUndoable(boolean isSelected, String text, boolean isUpdateWherePanel)
    {
      m_isSelected = isSelected;
      m_text = text;
      m_isUpdateWherePanel = isUpdateWherePanel;
    }
    
    public void undo() 
    {
    	m_expressionTable.stopCellEditing();
        super.undo();
        
        // The action is detached while the box is set, so the change does not run cItemListener
        // and record another undoable. setAction reconfigures the text from the action, so the
        // captured text is put back last.
        Action action = conditionsCheckBox.getAction();
        conditionsCheckBox.setAction(null);
        conditionsCheckBox.setSelected(!m_isSelected);
		// Passing true as isUdo makes onCheckBox leave the implicit flag and the conditions
		// untouched, since those model edits are undone on their own.
		onCheckBox(!m_isSelected, true, m_isUpdateWherePanel);
		conditionsCheckBox.setAction(action);
		conditionsCheckBox.setText(m_text);
    }
    
    public void redo() 
    {
    	m_expressionTable.stopCellEditing();
        super.redo();
        
	    Action action = conditionsCheckBox.getAction();
        conditionsCheckBox.setAction(null);
        conditionsCheckBox.setSelected(m_isSelected);
    	// Same as undo but applies the recorded state rather than its inverse.
    	onCheckBox(m_isSelected, true, m_isUpdateWherePanel);
    	conditionsCheckBox.setAction(action);
    	conditionsCheckBox.setText(m_text);
    }
 }
}
