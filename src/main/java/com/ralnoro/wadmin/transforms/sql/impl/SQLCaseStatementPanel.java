package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IReflectiveObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.ICaseExpression;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.transforms.sql.editor.CaseStatementPanel;
import com.ralnoro.wadmin.transforms.sql.editor.ChooseValuesPanel;
import com.ralnoro.wadmin.transforms.sql.editor.ColumnSelectorDialog;
import com.ralnoro.wadmin.transforms.sql.editor.SQLExpressionActions;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAUndoManager;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsButtonsLayout;
import com.ralnoro.workspace.WsDefaultCellEditor;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsDropMenuTableCellEditor;
import com.ralnoro.workspace.WsObjectTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.WsTable;
import com.ralnoro.workspace.WsTableRowModelEvent;
import com.ralnoro.workspace.WsTableRowModelListener;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * Class: SQLCaseStatementPanel
 * The panel provides the ability to build case statements (CASE (WHEN x THEN y)* ELSE z)
 *
 * @see WAPropertyTab
 */

public class SQLCaseStatementPanel extends WAPropertyTab
{
    /** The resource bundle */
    private static WAdminResource bundle =
        WAdminResource.getBundle(CaseStatementPanel.class);

    /** default window size */
    private static final int SCROLL_PANE_WIDTH = 400;
    private static final int SCROLL_PANE_HEIGHT = 150;

    /** Case table columns and order */
    private static final int WhenColumn = 0;
    private static final int ThenColumn = 1;
    /**
     * ObjectColumn holds the ICaseExpression of each row and is never displayed. It must stay
     * after the visible columns.
     */
    private static final int ObjectColumn = 2;

    /** The case table UI */
    private WsTable          m_caseTable;

    /** The model backing the case table */
    private CaseTableModel   m_caseTableModel;

    /** Operand text field */
    private WATextField      m_operandField;

    /** Else text field */
    private WATextField      m_elseField;

    /** Name of the settings prefix */
    private String           m_settingsPrefix;

    /** ICaseStatement object reference */
    protected ICaseStatement m_caseStatement;

    /** Parent query of the ICaseStatement */
    private IClause m_clause;

    /** Action to pop-up a select data column dialog */
    private WsAbstractAction m_chooseColumnAction;

    /** The new action */
    private WsAbstractAction m_newAction;

    /** The delete action */
    private WsAbstractAction m_deleteAction;

    /** The Move Up action */
    private WsAbstractAction m_moveUpAction;

    /** The Move Down action */
    private WsAbstractAction m_moveDownAction;

    /** The advanced expression action */
    private WsAbstractAction m_advancedExpressionAction;

    /** The advanced else action */
    private WsAbstractAction m_advancedElseAction;

    /** The choose values action  */
    private WsAbstractAction m_chooseValuesAction;

    /** The table selection listener to update the actions state */
    private TableSelectionListener m_caseTableSelectionListener;

    /** ActionListener and FocusListener for the operand and else field */
    private OperandFieldListener m_operandFieldListener;

    /** A listener to handle events from the case table row model */
    private RowModelListener m_caseTableRowModelListener;

    /** Model listener */
    private IModelListener m_lsnrModel;

    private boolean m_ignoreCellEditing;

    /**
     * Case Table Model
     *
     */
    private class CaseTableModel extends WsAbstractTableModel
    {
        /** The number of table columns */
        protected static final int TOTAL_COLUMNS = 3;

        /** The number of hidden table columns */
        protected static final int HIDDEN_COLUMNS = 1;

        /** Create a new Case statement model */
        public CaseTableModel()
        {
            // Create the columns and text field factories.
            m_aColumns = new WsAbstractTableColumn[TOTAL_COLUMNS];
            DefaultTableCellRenderer renderer1 = new DefaultTableCellRenderer();
            renderer1.setHorizontalAlignment(SwingConstants.CENTER);
            m_aColumns[WhenColumn] = new WsStringTableColumn(WhenColumn,
                    bundle.getString("CaseStatementPanel.CaseTable.WhenColumn.txt"),
                    300);
            m_aColumns[ThenColumn] = new WsStringTableColumn(ThenColumn,
                    bundle.getString("CaseStatementPanel.CaseTable.ThenColumn.txt"),
                    300);
            m_aColumns[ObjectColumn] = new WsObjectTableColumn();
        }

        /** @see WsAbstractTableModel#populateStore */
        public void populateStore() throws MdException, RemoteException
        {
        }

        /** @see WsAbstractTableModel#moveDataToModel */
        public void moveDataToModel() throws MdException, RemoteException
        {
            List expressions = m_caseStatement.getExpressionsAsList();
            // With no expression list, the table stays empty and no populated event is fired.
            if (expressions == null)
            {
                return;
            }
            else
            {
                for (int i=0; i < expressions.size(); i++)
                {
                    m_lData.add(createRowValues((ICaseExpression) expressions.get(i)));
                }
                fireTableModelPopulated();
            }
        }

        /** @see WsAbstractTableModel#moveDataToStore */
        public void moveDataToStore() throws MdException, RemoteException
        {
            // DO NOTHING.  This model does not work like traditional models.  All
            // changes are immediately made to the model.
            return;
        }

        /** @see javax.swing.table.TableModel#getColumnCount */
        public int getColumnCount()
        {
            // The object column is not visible in the table so subtract 1
            return m_aColumns.length - HIDDEN_COLUMNS;
        }

        /**
         * Returns a new list of data to represent a new row, with empty when and then values.
         * @return  A new list of data to represent a new row.
         */
        public List createDefaultRowValues()
        {
            List lValues = super.createDefaultRowValues();

            // Positions 0 and 1 are the when and then columns, so a new row starts with empty text
            // in both.
            lValues.set(WhenColumn, "");
            lValues.set(ThenColumn, "");

            return lValues;
        }

        /**
         * Hide the internal ICaseExpression
         *
         * @see javax.swing.table.TableModel#getValueAt
         */
        public Object getValueAt(int iRow, int iColumn)
        {
            Object oValue;
            // The when and then text is read from the case statement itself, so the table shows
            // the current model even when the cached row data is older. Only the object column
            // comes from the cached row data.
            List expressions = m_caseStatement.getExpressionsAsList();
            ICaseExpression expression = (ICaseExpression) expressions.get(iRow);

            switch(iColumn)
            {
            case WhenColumn:
                oValue = expression.getWhenOperand();
                if (oValue == null)
                {
                    oValue = "";
                }
                else if (oValue instanceof ICaseStatement)
                {
                    // A nested case statement or subquery is shown as a fixed label, because it
                    // has no single line of text to edit.
                    oValue = bundle.getString("ExpressionPanel.Case.txt");
                }
                else if (oValue instanceof ISubquery)
                {
                    oValue = bundle.getString("ExpressionPanel.Subquery.txt");
                }
                else if(oValue instanceof ITextOperand)
                {
                    oValue = getTextFromOperand((IExpression) oValue);
                }
                else
                {
                    oValue = oValue.toString();
                }

                return oValue;

            case ThenColumn:
                oValue = expression.getThenOperand();
                if (oValue == null)
                {
                    oValue = "";
                }
                else if (oValue instanceof ICaseStatement)
                {
                    oValue = bundle.getString("ExpressionPanel.Case.txt");
                }
                else if (oValue instanceof ISubquery)
                {
                    oValue = bundle.getString("ExpressionPanel.Subquery.txt");
                }
                else if(oValue instanceof ITextOperand)
                {
                    oValue = getTextFromOperand((IExpression) oValue);
                }
                else
                {
                    oValue = oValue.toString();
                }

                return oValue;

            default:
                return super.getValueAt(iRow, iColumn);
            }
        }

        /**
         * @see javax.swing.table.TableModel#setValueAt
         */
        public void setValueAt(Object value, int row, int column)
        {
            // The case expression is updated before the cached row data, so getValueAt, which
            // reads the model, already shows the new text. Actions and components are then
            // refreshed for the new state.
            updateCaseExpression(value, row, column);
            super.setValueAt(value, row, column);

            updateActions();
            updateComponents();
        }

        /** @see WsAbstractTableModel#insertRow */
        public void addExpression(ICaseExpression expression)
        {
            // First check if the expression already exists in the table
            if (getIndexForExpression(expression) != -1)
            {
                // An expression that already has a row is not added again, so a repeated added
                // event does not duplicate the row.
                return;
            }
            else
            {
                int iIndex = m_caseStatement.getExpressionsAsList().indexOf(expression);

                // This is a model event, so no undo is necessary
                List lData = createRowValues(expression);
                insertRow(iIndex - 1, lData);
            }
        }

        private List createRowValues(ICaseExpression expression)
        {
            List lData = new ArrayList();
            lData.add(getTextFromOperand(expression.getWhenOperand()));
            lData.add(getTextFromOperand(expression.getThenOperand()));
            lData.add(expression);
            return lData;
        }

        /** @see WsAbstractTableModel#deleteRow */
        public void removeExpression(ICaseExpression expression)
        {
            int i = getIndexForExpression(expression);
            if (i == -1)
            {
                return;
            }
            else
            {
                deleteRow(getIndexForExpression(expression));
            }
        }

        private int getIndexForExpression(ICaseExpression expression)
        {
            for (int i = 0; i < m_lData.size(); i++)
            {
                List lData = (List)m_lData.get(i);

                // Rows are matched by identity, not equals, so only the row holding this exact
                // expression object is found.
                if (lData.get(ObjectColumn) == expression)
                {
                    return i;
                }
            }

            return -1;
        }

        /** @see WsAbstractTableModel#insertRow */
        public void addExpression(int iRow, List lData)
        {
            ICaseExpression expression = m_caseStatement.getModel().getObjectFactory().createNewSQLCaseExpression(
                m_caseStatement.getID(), m_caseStatement);

            expression.setWhenOperand(createTextOperand((String)lData.get(0)));
            expression.setThenOperand(createTextOperand((String)lData.get(1)));

            // The new expression goes one position after iRow in the case statement.
            m_caseStatement.addExpression(iRow+1, expression);

            setDataChanged(true);
        }

        public void updateCaseExpression(Object value, int row, int column)
        {
            List expressions = m_caseStatement.getExpressionsAsList();
            ICaseExpression expression = (ICaseExpression) expressions.get(row);

            switch (column)
            {
            case WhenColumn:
                expression.getModel().startCompoundUndoable();
                try
                {
                    // Creating the operand and setting it form one compound undo step. value must
                    // not be null, because toString is called on it.
                    expression.setWhenOperand(createTextOperand(value.toString()));
                }
                finally
                {
                    expression.getModel().endCompoundUndoable();
                }
                break;
            case ThenColumn:
                expression.getModel().startCompoundUndoable();
                try
                {
                    expression.setThenOperand(createTextOperand(value.toString()));
                }
                finally
                {
                    expression.getModel().endCompoundUndoable();
                }
                break;
            default:
                break;
            }

            setDataChanged(true);
        }

        /**
         * Moves an object and associated row data from oldIndex to newIndex.  Data elsewhere in the list is not disturbed.
         * @param oldIndex The previous location of the object
         * @param newIndex The new location of the object
         */
        public void moveExpression(int oldIndex, int newIndex)
        {
            m_caseStatement.getModel().startCompoundUndoable();
            try
            {
                List caseExpressions = m_caseStatement.getExpressionsAsList();
                ICaseExpression expression;

                // Removing first shifts the later positions down, so newIndex counts positions in
                // the shortened list. For example, moving 1 to 3 in [A,B,C,D] gives [A,C,D] and
                // then [A,C,D,B].
                expression = (ICaseExpression)caseExpressions.remove(oldIndex);
                caseExpressions.add(newIndex, expression);
            }
            finally
            {
                m_caseStatement.getModel().endCompoundUndoable();
            }
        }

        /** @see WsAbstractTableModel#loadDemoData */        
        public void loadDemoData()
        {
            // First set the Operand
            m_operandField.setText("CUSTOMER.Country");

            String[][] sData = {{"'United States'",  "'North America'"},
                                {"'China'",          "'Asia'"},
                                {"'Brazil'",         "'South America'"},
                                {"'Germany'",        "'Europe'"},
                                {"'Australia'",      "'Australia'"}};

            for (int i=0; i < sData.length; i++)
            {
                List lData = new ArrayList();

                for (int j=0; j < sData[i].length; j++)
                {
                    if (sData[i][j] != null)
                    {
                        lData.add(sData[i][j]);
                    }
                    else
                    {
                        lData.add("");
                    }
                }

                m_lData.add(lData);
            }
        }
    }

	/** Listener for case table selection changes */
    private class TableSelectionListener implements ListSelectionListener
    {
        /** Keep track of how many times this listener is executed */
	    private int m_runs;

        /** Create a the selection listener */
	    public TableSelectionListener()
	    {
	        m_runs = 0;
	    }

        /**
         * @see javax.swing.event.ListSelectionListener#valueChanged
         */
        public void valueChanged(ListSelectionEvent event)
        {
            // Force the initial table selection for the first two selection events.
            if(m_runs++ < 2)
            {
                setInitialSelection();
            }

    	    updateActions();
        }
    }

    /**
     * Centers table cell values.
     */
    protected class CenteredCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Creates a new instance of this class.
         */
        public CenteredCellRenderer()
        {
            super();
            setHorizontalAlignment(JLabel.CENTER);
        }
    }

    /**
     * Cell editor for enumerated table cells
     */
    protected class EnumeratedTableCellEditor extends WsDefaultCellEditor
    {
        protected WAComboBox m_comboBox = new WAComboBox();
        protected cEditorDelegate m_textFieldDelegate = null;
        protected cEditorDelegate m_comboBoxDelegate = null;

        public EnumeratedTableCellEditor()
        {
            // The combo box is editable, so a typed value is accepted as well as a listed one.
            m_comboBox.setEditable(true);

            m_comboBoxDelegate = new cComboBoxDelegate(this, m_comboBox);
            initialize(m_comboBox, m_comboBoxDelegate);

            //Note that the component returned by getCellEditorComponent() is always used, so the next line sets up the delegate correctly.
            m_cmpEditor = m_comboBox;
            m_delegate = m_comboBoxDelegate;
        }

        /**
         * Sets the initial <code>value</code> for the editor and returns the
         * combo box used for editing.
         *
         * @param   table       the <code>JTable</code> that is asking the
         *                      editor to edit
         * @param   value       the value of the cell to be edited
         * @param   isSelected  true if the cell is to be rendered with highlighting
         * @param   row     the row of the cell being edited
         * @param   column  the column of the cell being edited
         * @return  the component for editing
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // The same combo box is returned for every cell. Only its value changes.
            m_delegate.setValue(value);
            return m_cmpEditor;
        }
    }

    /**
     * Chooses a column for the column selector text field.
     */
    protected class ChooseColumnAction extends WsAbstractAction
    {
        /**
         * Creates a new instance of this class.
         */
        public ChooseColumnAction()
        {
            super(bundle, "CaseStatementPanel.ChooseColumn", KeyEvent.VK_UNDEFINED);
        }

		public void actionPerformed(ActionEvent event)
		{
            // A pending cell edit is committed before the modal dialog opens.
            m_caseTable.stopCellEditing();
            onSelectColumn();
		}
    }

    /**
     * Shows a column selector dialog over the source and target tables of the parent query and
     * sets the case operand to the name of the selected column.
     */
    protected void onSelectColumn()
    {
        // Create a new TablesPaletteTreeModel, it collects available tables from the parent query of this panel's clause
        TablesPaletteTreeModel mdlTableView = new TablesPaletteTreeModel(m_clause.getParentQuery().getSourcesInFrom(),
                                                                         new ITable[]{getTargetTable()});

        // Create a dialog for user to select column from the dialog.
        ColumnSelectorDialog csDialog = new ColumnSelectorDialog(mdlTableView);

        csDialog.setResizable(true);
        //The dialog will show modally and return upon selection made by user
        csDialog.show();

        //After user's column selection, the return value of this dialog will equal to OK.
        if (csDialog.getReturnValue() == 1)
        {
            // Use the selected table column name rather than the column object.
            String name = csDialog.getSelectedTableColumnName();

            setOperand(name);
        }
    }

    /** Move Up action */
    protected class MoveUpAction extends WsAbstractAction
    {
        public MoveUpAction()
        {
            super(bundle, "CaseStatementPanel.MoveUp", 16);
            setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveUp"));
        }

        /** Moves the selected rows up one row in the data table */
        public void actionPerformed(ActionEvent e)
        {
            m_caseTable.undoableMoveSelectedRows(-1);
        }
    }

    /** Move Down action */
    protected class MoveDownAction extends WsAbstractAction
    {
        public MoveDownAction()
        {
            super(bundle, "CaseStatementPanel.MoveDown", 16);
            setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveDown"));
        }

        /**
         * Moves the selected rows down one row in the data table
         */
        public void actionPerformed(ActionEvent e)
        {
            m_caseTable.undoableMoveSelectedRows(1);
        }
    }

    /** The new filter action */
    protected class NewAction extends WsAbstractAction
    {
        public NewAction()
        {
            super(bundle, "CaseStatementPanel.New", KeyEvent.VK_UNDEFINED);
        }

        public void actionPerformed(ActionEvent e)
        {
            createNewExpression();
        }
    }

    /** The delete action */
    protected class DeleteAction extends WsAbstractAction
    {
        public DeleteAction()
        {
            super(bundle, "CaseStatementPanel.Delete", KeyEvent.VK_UNDEFINED);
        }

        public void actionPerformed(ActionEvent ae)
        {
            deleteSelectedExpressions();
        }
    }

    /**
     * Listener for the operand field and the else field
     */
    protected class OperandFieldListener implements ActionListener, FocusListener
    {
      public void actionPerformed(ActionEvent event)
      {
          // Enter sets the operand directly. The equality check in focusLost then keeps leaving
          // the field from making a second change.
          Object source = event.getSource();
          // Update store
          if (source == m_operandField)
              m_caseStatement.setCaseOperand(createTextOperand(m_operandField.getText()));
          else if (source == m_elseField)
              m_caseStatement.setElseOperand(createTextOperand(m_elseField.getText()));
      }

      public void focusGained(FocusEvent event)
      {
      }

      public void focusLost(FocusEvent event)
      {
          Component component = event.getComponent();

          // Update store
          if(component == m_operandField)
          {
              setOperandInModel(m_operandField.getText());
          }
          else if(component == m_elseField)
          {
              setElseInModel(m_elseField.getText());
          }
      }
    }

    /**
     * Handles events from row model dragging
     */
    private class RowModelListener implements WsTableRowModelListener
    {
    	/**
    	 * @see com.ralnoro.workspace.WsTableRowModelListener#rowDragged(com.ralnoro.swing.visuals.tableview.TableRowModelEvent)
    	 */
    	public void rowDragged(TableRowModelEvent ev)
    	{
            // Clear the row moves; the move is applied to the case statement instead.
            WsDefaultTableRowModel mdlRows = (WsDefaultTableRowModel)m_caseTable.getRowModel();
            // The row moves are cleared before the editing check. A drag that is refused because
            // the editor cannot stop still leaves the rows in their original places. View rows and
            // statement positions stay equal, which deleteRowImpl and the object-column lookups
            // rely on.
            mdlRows.clearRowMoves();
            int oldIndex = ev.getFromIndex();
            int newIndex = ev.getToIndex();

            // If the open cell editor refuses to stop, the drag is dropped and the statement is
            // not changed.
            if (!m_caseTable.stopCellEditing())
            {
                return;
            }

            m_caseStatement.getModel().startCompoundUndoable();

            try
            {
                m_caseTable.clearSelection();

                // Remove the dragged expression from the case statement and add it back at its new position
                ICaseExpression expression = (ICaseExpression) m_caseTableModel.getValueAt(oldIndex, ObjectColumn);
                // Removal and re-insertion happen inside one compound edit, so undo restores the
                // expression to oldIndex in one step.
                m_caseStatement.removeExpression(expression);
                m_caseStatement.addExpression(newIndex, expression);

                m_caseTable.selectRow(newIndex);
            }
            finally
            {
                m_caseStatement.getModel().endCompoundUndoable();
            }
    	}

    	/**
    	 * @see com.ralnoro.workspace.WsTableRowModelListener#rowsRemapped(javax.swing.event.ChangeEvent)
    	 */
    	public void rowsRemapped(ChangeEvent ev)
    	{
    		updateActions();
    	}

    	/**
    	 * @see com.ralnoro.workspace.WsTableRowModelListener#rowsHidden(com.ralnoro.workspace.WsTableRowModelEvent)
    	 */
    	public void rowsHidden(WsTableRowModelEvent ev)
    	{
    	}

    	/**
    	 * @see com.ralnoro.workspace.WsTableRowModelListener#rowsShown(com.ralnoro.workspace.WsTableRowModelEvent)
    	 */
    	public void rowsShown(WsTableRowModelEvent ev)
    	{
    	}

    }

    /** The Advanced Else Button action */
    protected class AdvancedElseAction extends WsAbstractAction
    {
    	public AdvancedElseAction()
        {
            super(bundle,
                  "CaseStatementPanel.Advanced",
                  KeyEvent.VK_UNDEFINED);
        }
        
        public void actionPerformed(ActionEvent e)
        {
			String text = getElse();
			String newExpression = showExpressionBuilder(m_clause, text);
			
			// A null result means the builder returned nothing, and the else value is left
			// unchanged.
			if (newExpression != null)
			{
				setElse(newExpression);
			}        	
        }
    }

    /** The Advanced Expression Button action */
    protected class AdvancedExpressionAction extends WsAbstractAction
    {
    	public AdvancedExpressionAction()
        {
            super(bundle,
                  "CaseStatementPanel.AdvancedMenu",
                  KeyEvent.VK_UNDEFINED);
        }
    	
        public void actionPerformed(ActionEvent e)
        {
			int row = m_caseTable.getCurrentRow();
			int column = m_caseTable.getCurrentColumn();
			// The row and column are read before editing stops. Stopping first commits the cell's
			// pending text, so the builder starts from it.
			m_caseTable.stopCellEditing();
			String text = (String) m_caseTable.getValueAt(row, column);
			String newExpression = showExpressionBuilder(m_clause, text);
			
			if (newExpression != null)
			{
				// This goes through the table model's setValueAt, so the case expression is
				// updated and undo is recorded there.
				m_caseTable.setValueAt(newExpression, row, column);
			}
        }    	
    }

    /**
     * Chooses values for the Import Values action.
     */
    protected class ChooseValuesAction extends WsAbstractAction
    {
        /**
         * Creates a new instance of this class.
         */
        public ChooseValuesAction()
        {
            super(bundle, "CaseStatementPanel.ChooseValues.Import", KeyEvent.VK_UNDEFINED);
        }

        /**
         * Shows the choose values dialog for the case operand column and creates
         * a new expression for each selected value.
         *
         * @param event  The <code>ActionEvent</code> that invoked this method
         */
        public void actionPerformed(ActionEvent event)
        {
            IColumn col = null;

            IExpression op = m_caseStatement.getCaseOperand();

            if (op != null && op instanceof ITextOperand)
            {
                ITextOperand textOp = (ITextOperand) op;
                IObject[] aObject = textOp.getSources();

                // Only the first source is used. An operand with no sources leaves col null, and
                // the error below is shown.
                for (int i = 0, size = aObject.length; i < size; i++)
                {
                    // We assume here that there will be only one column
                    col = (IColumn) aObject[0];
                }
            }

            if (col == null)
            {
                MessageUtil.displayMessage(bundle.getString("CaseStatementPanel.ColumnNotDetermined.Error.txt"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Use the metadata object behind a reflective column.
            if (col instanceof IReflectiveObject)
            {
                // A reflective column is replaced by its metadata object before the values dialog
                // is shown.
                col = (IColumn) ((IReflectiveObject) col).getOMRObject();
            }

            WsAppServer appServer;
            try
            {
                appServer = WsAppServer.createDefaultAppServer(true);
            }
            catch (WsAppServerFailException ex)
            {
                // The server the values come from cannot be opened.
                MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (col != null && appServer != null)
            {
                List selValues = ChooseValuesPanel.showChooseValuesDialog(appServer, col, "sql_import_values");

                if (selValues != null)
                {
                    QueryBuilderHelper.setWaitCursor(true, SQLCaseStatementPanel.this);
                    createNewExpressionsFromValues(selValues);
                    QueryBuilderHelper.setWaitCursor(false, SQLCaseStatementPanel.this);
                }
            }
        }
    }

    /**
     * Model listener for value changed model events.
     */
    protected class CaseModelListener implements IModelListener
    {
        /** @see com.ralnoro.etl.models.IModelListener#modelChanged */
        public void modelChanged(ModelEvent event)
        {
            String sType = event.getType();

            if(sType.equalsIgnoreCase("CaseStatement:CaseOperandChanged"))
            {
                // This re-enters setOperand. It stops early when the change came from this panel,
                // because the field text already matches.
                setOperand(getTextFromOperand(m_caseStatement.getCaseOperand()));
                setDataChanged(true);
                m_caseTable.repaint();
            }
            else if(sType.equalsIgnoreCase("CaseStatement:ElseOperandChanged"))
            {
                setElse(getTextFromOperand(m_caseStatement.getElseOperand()));
                setDataChanged(true);
                m_caseTable.repaint();
            }
            else if(sType.equalsIgnoreCase("CaseExpression:WhenOperandChanged"))
            {
                // Mark Dirty
                setDataChanged(true);
                m_caseTable.repaint();
            }
            else if(sType.equalsIgnoreCase("CaseExpression:ThenOperandChanged"))
            {
                // Mark Dirty
                setDataChanged(true);
                m_caseTable.repaint();
            }
            else if(sType.equalsIgnoreCase("Object:CaseExpressionAdded"))
            {
                m_caseTableModel.addExpression((ICaseExpression)event.getData());
                m_caseTable.repaint();
            }
            else if(sType.equalsIgnoreCase("Object:CaseExpressionRemoved"))
            {
                m_caseTableModel.removeExpression((ICaseExpression)event.getData());
                m_caseTable.repaint();
            }
        }
    }

    /**
     * An undoable edit that selects one or more expressions in the table after an undo
     * and/or a redo.
     */
    private class SelectExpressionsUndoable extends AbstractUndoableEdit
    {
        private ICaseExpression[] m_undoExpressions;
        private boolean m_onUndo;
        private boolean m_onRedo;
        
        public SelectExpressionsUndoable(ICaseExpression expression, boolean onUndo, boolean onRedo)
        {
            this(new ICaseExpression[]{expression}, onUndo, onRedo);
        }

        public SelectExpressionsUndoable(ICaseExpression[] expressions, boolean onUndo, boolean onRedo)
        {
            m_undoExpressions = expressions;
            m_onUndo = onUndo;
            m_onRedo = onRedo;
        }

        /**
         * Stops editing in the table before undoing, then selects the expressions if requested.
         */
        public void undo()
        {
            // Editing is stopped before undoing, so an open editor cannot write its old value back
            // over the restored one.
            SQLCaseStatementPanel.this.m_caseTable.stopCellEditing();
            super.undo();

            if (m_onUndo)
            {
                selectExpressions(m_undoExpressions);
            }
        }

        /**
         * Redoes, then selects the expressions if requested.
         */
        public void redo()
        {
            super.redo();

            if (m_onRedo)
            {
                selectExpressions(m_undoExpressions);
            }
        }

        /**
         * Clears the references to the expressions.
         */
        public void die()
        {
            super.die();

            // The expression references are cleared so that a discarded edit no longer holds the
            // expressions.
            Arrays.fill(m_undoExpressions, null);
        }
    }

    /**
     * Constructor for building a Case Statement.
     *
     * @param caseStatement The Case Statement object to edit.
     * @param clause The clause containing the Case Statement.
     */
    public SQLCaseStatementPanel(ICaseStatement caseStatement, IClause clause)
    {
        // The statement and clause must be set before initialize, which registers a model listener
        // on the statement and builds the table model.
        m_caseStatement = caseStatement;
        m_clause = clause;
        m_ignoreCellEditing = false;
        m_settingsPrefix = "SQL.CaseStatementPanel";

        setHelpProduct("wdb");
        setHelpTopic("sql_case");

        initialize();
    }

    /**
     * Opens the Expression Builder dialog 
     * @param text the initial expression text
     * @return the new expression text, or null if none was returned
     */
    protected String showExpressionBuilder(IClause clause, String text)
    {
        return SQLExpressionActions.showExpressionBuilder(m_clause, text);
    }

    
    /** Initialize layout of this tab */
    protected void initialize()
    {
        // Set up the layout components
        m_operandField = new WATextField();
        m_operandField.setToolTipText(bundle.getString("CaseStatementPanel.Operand.tip"));
        JLabel operandLabel =
            WsUIUtilities.createLabelForComponent(m_operandField, bundle.getString("CaseStatementPanel.Operand.txt"));

        // Listen for actions and focus changes on the operand field
        m_operandFieldListener = new OperandFieldListener();

        m_operandField.addActionListener(m_operandFieldListener);
        m_operandField.addFocusListener(m_operandFieldListener);

        m_chooseColumnAction = new ChooseColumnAction();
        JButton columnButton = WsUIUtilities.createTextButton(m_chooseColumnAction);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(10,10));

        topPanel.add(operandLabel, BorderLayout.WEST);
        topPanel.add(m_operandField, BorderLayout.CENTER);
        topPanel.add(columnButton, BorderLayout.EAST);

        m_caseTableModel = new CaseTableModel();
        m_caseTable = new CaseTable(m_caseTableModel);

        JScrollPane caseTablePane = new JScrollPane(m_caseTable);
        caseTablePane.setPreferredSize(new Dimension(SCROLL_PANE_WIDTH, SCROLL_PANE_HEIGHT));
        caseTablePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Setting table properties
        m_caseTable.setColumnHidingEnabled(false);
        m_caseTable.setColumnHoldingEnabled(false);
        m_caseTable.setColumnsReorderable(false);
        m_caseTable.setSortingEnabled(false);
        m_caseTable.setColumnHeaderVisible(true);
        m_caseTable.setRowHeaderVisible(true);
        m_caseTable.setRowHoldingEnabled(false);
        m_caseTable.setViewportPopupMenuEnabled(false);
        m_caseTable.setOriginPopupMenuEnabled(false);
        m_caseTable.setCellSelectionEnabled(true);
        m_caseTable.setColumnSelectionAllowed(false);
        // Only single cells are selected, never whole rows or columns. This is why actions derive
        // their rows from the selected cells.
        m_caseTable.setRowSelectionAllowed(false);

        m_caseTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        // Multiple intervals of cells can be selected.
        m_caseTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        m_caseTable.setEditable(true);
        m_caseTable.setToolTipText(bundle.getString("CaseStatementPanel.CaseTable.ToolTip.txt"));
        m_caseTable.setUndoManager(waum);

        // Listen for row drag and remap events
        m_caseTableRowModelListener = new RowModelListener();
        ((WsDefaultTableRowModel)m_caseTable.getRowModel()).addRowModelListener(m_caseTableRowModelListener);

        // Listen for selection events to change the state of the move, delete buttons.
        m_caseTableSelectionListener = new TableSelectionListener();
        m_caseTable.getSelectionModel().addListSelectionListener(m_caseTableSelectionListener);

        // Set up and set in table a drop menu cell editor offering the advanced expression editor
        WsDropMenuTableCellEditor expressionMenuCellEditor = new WsDropMenuTableCellEditor();
        expressionMenuCellEditor.setDropMenu(createExpressionMenu());
        // One drop-menu editor is shared by the when and then columns.
        m_caseTable.getColumnModel().getColumn(WhenColumn).setCellEditor(expressionMenuCellEditor);
        m_caseTable.getColumnModel().getColumn(ThenColumn).setCellEditor(expressionMenuCellEditor);

        // Restore visual setting
        m_caseTable.restoreSettings(getSettingsPrefix());

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout(10,10));

        m_moveUpAction = new MoveUpAction();
        JButton upButton = new JButton(m_moveUpAction);
        upButton.setPreferredSize(new Dimension(25, 25));
        
        m_moveDownAction = new MoveDownAction();
        JButton downButton = new JButton(m_moveDownAction);
        downButton.setPreferredSize(new Dimension(25, 25));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout(10,0));

        JPanel leftButtonPanel = new JPanel();
        leftButtonPanel.setLayout(new WsButtonsLayout());

        JPanel middleButtonPanel = new JPanel();
        middleButtonPanel.setLayout(new WsButtonsLayout());

        JPanel rightButtonPanel = new JPanel();
        rightButtonPanel.setLayout(new WsButtonsLayout());

        leftButtonPanel.add(upButton);
        leftButtonPanel.add(downButton);

        m_chooseValuesAction = new ChooseValuesAction();
        JButton chooseValuesButton = WsUIUtilities.createTextButton(m_chooseValuesAction);
        chooseValuesButton.setVisible(true);

        m_newAction = new NewAction();
        JButton newFilterButton = WsUIUtilities.createTextButton(m_newAction);

        m_deleteAction = new DeleteAction();
        JButton deleteButton = WsUIUtilities.createTextButton(m_deleteAction);

        // Map the delete key to the delete global action.
        m_caseTable.getActionMap().put(m_deleteAction, m_deleteAction);
        m_caseTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), m_deleteAction);

        rightButtonPanel.add(chooseValuesButton);
        rightButtonPanel.add(newFilterButton);
        rightButtonPanel.add(deleteButton);

        buttonPanel.add(leftButtonPanel, BorderLayout.WEST);
        buttonPanel.add(middleButtonPanel, BorderLayout.CENTER);
        buttonPanel.add(rightButtonPanel, BorderLayout.EAST);

        setLayout(new BorderLayout(10,10));

        JPanel bottomPanel = new JPanel(new BorderLayout(10,10));
        bottomPanel.add(buttonPanel,BorderLayout.NORTH);
        tablePanel.add(caseTablePane, BorderLayout.CENTER);
        tablePanel.add(bottomPanel, BorderLayout.SOUTH);

        JPanel elsePanel = new JPanel(new BorderLayout(10,10));

        // Else entry panel
        m_elseField = new WATextField();
        m_elseField.setToolTipText(bundle.getString("CaseStatementPanel.Else.tip"));
        JLabel elseLabel =
            WsUIUtilities.createLabelForComponent(m_elseField, bundle.getString("CaseStatementPanel.Else.txt"));

        elsePanel.add(elseLabel, BorderLayout.WEST);
        elsePanel.add(m_elseField, BorderLayout.CENTER);

        m_elseField.addActionListener(m_operandFieldListener);
        m_elseField.addFocusListener(m_operandFieldListener);

        m_advancedElseAction = new AdvancedElseAction();
        JButton advancedButton = WsUIUtilities.createTextButton(m_advancedElseAction);
        elsePanel.add(advancedButton, BorderLayout.EAST);

        // Register to listen for changes to model.
        m_lsnrModel = new CaseModelListener();
        // This listener keeps the table in step with model add and remove events. It is removed in
        // saveSettingsAndCleanUp.
        m_caseStatement.getModel().addModelListener(m_lsnrModel);

        this.add(topPanel, BorderLayout.NORTH);
        this.add(tablePanel, BorderLayout.CENTER);
        this.add(elsePanel, BorderLayout.SOUTH);
    }

    /**
     * Creates the drop menu for the when and then cell editors.
     */
    protected JPopupMenu createExpressionMenu()
    {
        JPopupMenu menu = new JPopupMenu();
        m_advancedExpressionAction = new AdvancedExpressionAction();
        menu.add(new JMenuItem(m_advancedExpressionAction));
        return menu;
    }

    /**
     * Case table that keeps the case statement in sync when rows are inserted or deleted.
     */
    protected class CaseTable extends WsTable
    {
        public CaseTable(WsAbstractTableModel model)
        {
            super(model);
        }

        /**
         * Inserts a java List of values into the specified row.
         */
        protected void insertRowImpl(int a_iRow, List a_lValues)
        {
            // The statement gets its new expression before the table row is inserted.
            m_caseTableModel.addExpression(a_iRow, a_lValues);

            super.insertRowImpl(a_iRow, a_lValues);
            updateComponents();
        }

        /**
         * Deletes the specified row from the table.
         */
        protected void deleteRowImpl(int a_iRow)
        {
            // Delete the expression
            m_caseStatement.getExpressionsAsList().remove(a_iRow);

            super.deleteRowImpl(a_iRow);
            updateComponents();
        }
    }

    /**
     * Populate the entries in the data collector store.
     *
     * @see WAPropertyTab#populateStore
     */
    public void populateStore() throws MdException, RemoteException
    {
        m_caseTableModel.populateStore();
    }

    /**
     * @see WAPropertyTab#moveDataToView
     */
    public void moveDataToView() throws MdException, RemoteException
    {
        // Change tracking is off while the fields and table are filled, so loading does not mark
        // the tab dirty. It is switched back on at the end.
        setListeningForChanges(false);

        IExpression caseOperand = m_caseStatement.getCaseOperand();
        if(caseOperand != null)
        {
            if(caseOperand instanceof ICaseStatement)
            {
                m_operandField.setText(bundle.getString("ExpressionPanel.CaseText.txt"));
            }
            else if(caseOperand instanceof ISubquery)
            {
                m_operandField.setText(bundle.getString("ExpressionPanel.SubqueryText.txt"));
            }
            else if (caseOperand instanceof ITextOperand)
            {
                m_operandField.setText(getTextFromOperand(caseOperand));
            }
            else
            {
                m_operandField.setText(caseOperand.toString());
            }
        }

        // Populate the table.
        m_caseTableModel.moveDataToModel();

        IExpression elseOperand = m_caseStatement.getElseOperand();
        if(elseOperand != null)
        {
            if(elseOperand instanceof ICaseStatement)
            {
                m_elseField.setText(bundle.getString("ExpressionPanel.CaseText.txt"));
            }
            else if(elseOperand instanceof ISubquery)
            {
                m_elseField.setText(bundle.getString("ExpressionPanel.SubqueryText.txt"));
            }
            else if (elseOperand instanceof ITextOperand)
            {
                m_elseField.setText(getTextFromOperand(elseOperand));
            }
            else
            {
                m_elseField.setText(elseOperand.toString());
            }
        }

        // Select the first row in the table initially
        if (m_caseTable.getRowCount() > 0)
        {
            m_caseTable.selectRow(0);
        }

        updateActions();
        updateComponents();

        setListeningForChanges(true);
    }

    /**
     * @see WAPropertyTab#moveDataToStore()
     */
    public void moveDataToStore() throws MdException, RemoteException
    {
        // All edits are already applied to the case statement as they happen, so saving only
        // clears the dirty flag.
        setDataChanged(false);
    }

    /**
     * Checks whether an operand is complete.  A missing operand is valid.
     */
    private boolean validateOperand(IExpression operand)
    {
        // A missing case or else operand is valid. Operands that are neither text nor case
        // statements are accepted without a check.
        if (operand == null)
        {
            return true;
        }
        if (operand instanceof ITextOperand)
        {
            return ((ITextOperand) operand).isComplete();
        }
        if (operand instanceof ICaseStatement)
        {
            return ((ICaseStatement) operand).validateExpression();
        }
        return true;
    }

    /**
     * Returns the SQL text of a text operand, or an empty string for any other operand.
     */
    protected String getTextFromOperand(IExpression operand)
    {
        // A null operand and any operand that is not a text operand both give the empty string,
        // never null.
        String sExpression = "";
        if (operand instanceof ITextOperand)
        {
            ITextExpression exp = ((ITextOperand) operand).getTextExpression();
            // SQL syntax is switched on before the text is generated, so the table and fields show
            // SQL text.
            exp.setUseSQLSyntax(true);
            ISQLTransform transform = m_clause.getParentQuery().getTransformModel();
            try
            {
                // Quoting and pass-through come from the owning transform, so the displayed text
                // matches what that transform generates. On any listed error the message is shown
                // and the empty string is returned.
                sExpression = exp.getText(null, transform.isQuotingNeeded(), transform.isPassThru());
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
     * Adds a new empty expression after the last selected row, or at the end if no row is
     * selected, and starts editing it.
     */
    private void createNewExpression()
    {
        if (!m_caseTable.stopCellEditing())
        {
            return;
        }

        m_caseStatement.getModel().startCompoundUndoable();
        try
        {
            int iRow = m_caseTable.getLastSelectedRow();
            // With no selected row, iIndex is the last position, so iIndex + 1 appends. For
            // example, 3 expressions give iIndex 2 and an insert at position 3. Otherwise the new
            // expression goes right after the selected row's expression.
            int iIndex = (iRow == -1)
                ? m_caseStatement.getExpressions().length - 1
                : m_caseStatement.getExpressionsAsList().indexOf(m_caseTableModel.getValueAt(iRow, ObjectColumn));
            m_caseTable.clearSelection();

            ICaseExpression expNew = m_caseStatement.getModel().getObjectFactory().createNewSQLCaseExpression(
                m_caseStatement.getID(), m_caseStatement);
            m_caseStatement.addExpression(iIndex + 1, expNew);
            m_caseTable.selectRow(iIndex + 1);
            // On redo this selects the re-created expression. On undo nothing is selected, because
            // the expression no longer exists.
            m_caseStatement.getModel().undoableEditHappened(new SelectExpressionsUndoable(expNew, false, true));

            // convertColumnIndexToView returns -1 for a column not in the view. Clamping to 0
            // keeps editCellAt on a real column.
            int iEditColumn = Math.max(m_caseTable.convertColumnIndexToView(m_caseTableModel.getDefaultEditColumnIndex()), 0);
            m_caseTable.editCellAt(iIndex + 1, iEditColumn);
        }
        finally
        {
            m_caseStatement.getModel().endCompoundUndoable();
        }
    }

    /**
     * Adds a new expression for each of the given values as when operand, after the last
     * selected row, or at the end if no row is selected.
     */
    protected void createNewExpressionsFromValues(List lValues)
    {
        if (!m_caseTable.stopCellEditing())
        {
            return;
        }

        m_caseStatement.getModel().startCompoundUndoable();
        try
        {
            int iRow = m_caseTable.getLastSelectedRow();
            int iIndex = (iRow == -1)
                ? m_caseStatement.getExpressions().length - 1
                : m_caseStatement.getExpressionsAsList().indexOf(m_caseTableModel.getValueAt(iRow, ObjectColumn));
            m_caseTable.clearSelection();

            int iTotal = lValues.size();
            for (int iExp = 0; iExp < iTotal; iExp++)
            {
                ICaseExpression expNew = m_caseStatement.getModel().getObjectFactory().createNewSQLCaseExpression(
                    m_caseStatement.getID(), m_caseStatement);
                // Values enclosed in double quotes are turned into single-quoted SQL literals
                // before they become when operands.
                String sValue = doubleQuoteToSingle((String) lValues.get(iExp));
                expNew.setWhenOperand(createTextOperand(sValue));
                // The offset iExp keeps the chosen values in their list order. For example, three
                // values inserted after position 2 land at positions 3, 4 and 5.
                m_caseStatement.addExpression(iIndex + 1 + iExp, expNew);
            }

            // The selection covers exactly the inserted rows. For example, iIndex 1 with 3 values
            // selects rows 2 through 4.
            m_caseTable.selectRows(iIndex + 1, iIndex + iTotal);
        }
        finally
        {
            m_caseStatement.getModel().endCompoundUndoable();
        }
    }

    /**
     * Replaces enclosing double quotes of a value with single quotes.
     */
    private String doubleQuoteToSingle(String src)
    {
        // A length above 1 is required so that a lone double-quote character is not treated as
        // both the opening and the closing quote. For example, "abc" in double quotes becomes
        // 'abc', while a null value is returned as is.
        if (src != null && src.length() > 1 && src.charAt(0) == '"' && src.charAt(src.length() - 1) == '"')
        {
            return "'" + src.substring(1, src.length() - 1) + "'";
        }
        return src;
    }

    /**
     * Removes the expressions of the selected rows and selects the row at the position of
     * the last deleted row.
     */
    private void deleteSelectedExpressions()
    {
        if (!m_caseTable.stopCellEditing())
        {
            return;
        }

        int[] aRows = m_caseTable.getSelectedRowsFromSelectedCells();
        ICaseExpression[] aExps = new ICaseExpression[aRows.length];
        // All expressions are looked up before any is removed. Each removal shifts the later rows,
        // so the selected row indexes would no longer point at the right expressions.
        for (int iRow = aRows.length - 1; iRow >= 0; iRow--)
        {
            int iModelRow = m_caseTable.convertRowIndexToModel(aRows[iRow]);
            aExps[iRow] = (ICaseExpression) m_caseTableModel.getValueAt(iModelRow, ObjectColumn);
        }

        // The whole multi-row delete is one compound edit, so a single undo restores every deleted
        // row.
        m_caseStatement.getModel().startCompoundUndoable();
        try
        {
            for (int iExp = 0; iExp < aExps.length; iExp++)
            {
                m_caseStatement.removeExpression(aExps[iExp]);
            }
        }
        finally
        {
            m_caseStatement.getModel().endCompoundUndoable();
        }

        // This selects the row that now sits where the last deleted row was, clamped to the last
        // remaining row. For example, with 6 rows, deleting rows 2, 3 and 4 gives min(4 - 2, 3 -
        // 1) = 2, which is the row that used to be row 5.
        int iRow = Math.min(aRows[aRows.length - 1] - (aRows.length - 1), m_caseTable.getRowCount() - 1);
        if (iRow >= 0)
        {
            m_caseTable.selectRow(iRow);
        }
    }

    /**
     * Validate that the expression contains all the necessary data.  If it is invalid, means the underlying
     * clause is invalid, because this clause component is used to build the clause text it self.
     *
     * @see WAPropertyTab#validateData
     */
    public boolean validateData()
    {
        // Editing is stopped first so that a cell still being edited is included in the checks.
        int runs = 0;

        m_caseTable.stopCellEditing();

        // Validate non empty table
        if (m_caseTableModel.getRowCount() > 0)
        {
            runs = 0;
            while(runs < m_caseTableModel.getRowCount())
            {
                String whenOperand = (String)m_caseTableModel.getValueAt(runs, WhenColumn);
                String thenOperand = (String)m_caseTableModel.getValueAt(runs, ThenColumn);

                // The checks run in this order: a non-empty table, then non-empty when and then
                // cells row by row, then the case operand, then the else operand, then each
                // expression. The first failure is reported and focused.
                if (whenOperand == null || whenOperand.length() == 0)
                {
                    MessageUtil.displayMessage(bundle.getString("CaseStatementPanel.Error.EmptyWhenOperand.txt"), JOptionPane.ERROR_MESSAGE);
                    m_caseTable.selectCell(runs, WhenColumn);
                    return false;
                }
                else if (thenOperand == null || thenOperand.length() == 0)
                {
                    MessageUtil.displayMessage(bundle.getString("CaseStatementPanel.Error.EmptyThenOperand.txt"), JOptionPane.ERROR_MESSAGE);
                    m_caseTable.selectCell(runs, ThenColumn);
                    return false;
                }
                runs++;
            }
        }
        else
        {
            MessageUtil.displayMessage(bundle.getString("CaseStatementPanel.Error.NoExpressions.txt"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Validate the case operand.
        IExpression caseOperand = m_caseStatement.getCaseOperand();
        if (!validateOperand(caseOperand))
        {
            MessageUtil.displayMessage(bundle.formatString("CaseStatementPanel.Error.InvalidCaseOperand.txt",
                                                           Integer.toString(255)), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        IExpression elseOperand = m_caseStatement.getElseOperand();
        if (!validateOperand(elseOperand))
        {
            MessageUtil.displayMessage(bundle.formatString("CaseStatementPanel.Error.InvalidElseOperand.txt", 
                                                           Integer.toString(255)), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Validate the when and then operands, reporting and selecting the invalid rows.
        if (!m_caseStatement.validateExpression())
        {
            List badExpressions = m_caseStatement.getInvalidExpressionPositions();
            int[] badRows = new int[badExpressions.size()];
            StringBuffer rowList = new StringBuffer();
            for (int i=0; i < badExpressions.size(); i++)
            {
                // For example, invalid positions [0, 2] are shown as "1, 3".
                Integer bad = (Integer)badExpressions.get(i);
                // Positions are zero based, displayed row numbers are one based
                rowList.append(bad.intValue() + 1);
                if (i < badExpressions.size() - 1)
                {
                    rowList.append(", ");
                }
                badRows[i] = bad.intValue();
            }
            
            MessageUtil.displayMessage(bundle.formatString("CaseStatementPanel.Error.InvalidOperand.txt",
                                                           rowList.toString(),
                                                           Integer.toString(255)), JOptionPane.ERROR_MESSAGE);
            // The zero-based positions are used directly as table rows.
            m_caseTable.selectRows(badRows);
            return false;
        }

        return true;
    }

    /**
     * Set the enabled state of the UI according to the editable input parameter.
     *
     * @param editable a boolean indicating whether or not the UI component should be editable.
     *
     * @see WAPropertyTab#setEditable
     */
    public void setEditable(boolean editable)
    {
        super.setEditable(editable);
        updateComponents();
    }

    /**
     * Update the state of the UI actions depending on the selected rows.
     */
    protected void updateActions()
    {
        boolean top = false;
        boolean bottom = false;
        // Selection is cell-based, so rows are derived from the selected cells. For example, with
        // 4 rows, selecting rows 1 and 3 sets bottom and disables Move Down.
        int[] rows = m_caseTable.getSelectedRowsFromSelectedCells();
        boolean bRowsReorderable = m_caseTable.isRowsReorderable();

        for(int i = 0; i < rows.length; i++)
        {
            if(rows[i] == 0)
            {
                top = true;
            }
            if(rows[i] == m_caseTable.getRowCount()-1)
            {
                bottom = true;
            }
        }

        m_newAction.setEnabled(isEditable());
        m_deleteAction.setEnabled(isEditable() && (rows.length > 0));
        
        // Moving needs an editable panel, at least one selected row, no selected row at that edge,
        // and row reordering enabled on the table.
        m_moveUpAction.setEnabled(isEditable() && (rows.length > 0) && !top && bRowsReorderable);
        m_moveDownAction.setEnabled(isEditable() && (rows.length > 0) && !bottom && bRowsReorderable);
        m_chooseValuesAction.setEnabled(isEditable());
    }

    /**
     * Enables the case table according to the editable state.
     */
    private void updateComponents()
    {
        m_caseTable.setEnabled(isEditable());
    }

    /**
     * @see WAPropertyTab#updateWorkspaceUIComponents(boolean)
     */
    public void updateWorkspaceUIComponents(boolean bActive)
    {
        super.updateWorkspaceUIComponents(bActive);
        m_newAction.setActive(bActive);
        m_deleteAction.setActive(bActive);
    }

    public void setInitialSelection()
    {
        if(m_caseTable.getRowCount() > 0)
        {
            m_caseTable.selectRow(0);
        }
    }

    /**
     * @see WAPropertyTab#setWAUndoManager(com.ralnoro.workspace.WAUndoManager)
     */
    public void setWAUndoManager(WAUndoManager undoManager)
    {
        super.setWAUndoManager(undoManager);
        // The table uses the same undo manager as the tab, so its edits share one history.
        m_caseTable.setUndoManager(undoManager);
    }

    public boolean ignoreCellEditing()
    {
        return m_ignoreCellEditing;
    }

    /**
     * Sets the case operand for the case statement, storing the overall IExpression.
     * @param sValue
     */
    public void setOperand(String sValue)
    {
        // Only set model if new value is different from old value.
        if(sValue.equals(m_operandField.getText()))
        {
            return;
        }

        // Set operand of the Case Statement.
        m_caseStatement.getModel().startCompoundUndoable();
        try
        {
        	// The typed text is parsed against the query's columns and then read back. The field
        	// therefore shows the generated SQL form of the operand, not the raw input.
        	ITextOperand textOp = createTextOperandContainColumns(sValue);
        	sValue = getTextFromOperand(textOp); 
            m_operandField.setText(sValue);

            // The field already holds this text when the model fires CaseOperandChanged. The
            // listener's call back into setOperand therefore stops at the equality check instead
            // of creating a second operand.
            m_caseStatement.setCaseOperand(textOp);
        }
        finally
        {
            m_caseStatement.getModel().endCompoundUndoable();
        }
    }

    /** Updates the case operand in the model if its text differs from the given value. */
    private void setOperandInModel(String sValue)
    {
        // The comparison is against the model text, not the field, because on focus lost the field
        // already holds the typed text. A null case operand compares as the empty string.
        if(getTextFromOperand(m_caseStatement.getCaseOperand()).equals(sValue))
        {
            return;
        }

        // Set operand of the Case Statement.
        m_caseStatement.getModel().startCompoundUndoable();
        try
        {
            m_caseStatement.setCaseOperand(createTextOperand(sValue));
        }
        finally
        {
            m_caseStatement.getModel().endCompoundUndoable();
        }
    }

    /** Updates the else operand in the model if its text differs from the given value. */
    private void setElseInModel(String sValue)
    {
        if(getTextFromOperand(m_caseStatement.getElseOperand()).equals(sValue))
        {
            return;
        }

        // Set else of the Case Statement.
        m_caseStatement.getModel().startCompoundUndoable();
        try
        {
            m_caseStatement.setElseOperand(createTextOperand(sValue));
        }
        finally
        {
            m_caseStatement.getModel().endCompoundUndoable();
        }
    }
    
    /**
     * retrieves the target table of the query if it's available
     */
    protected ITable getTargetTable()
    {
        // For a subquery, its alias table stands in as the target. Otherwise the parent query's
        // target is used, which may be null.
        if(m_clause.getParentQuery() instanceof ISubquery)
        {
            return ((ISubquery)m_clause.getParentQuery()).getAliasTable();
        }

        return m_clause.getParentQuery().getTargetTable();
    }
    
    /**
     * Create a new text operand whose text may refer to columns of the source and target tables.
     *
     * @param sText A java String.
     * @return A newly constructed ITextOperand with the specified sText
     */
    protected ITextOperand createTextOperandContainColumns(String sText)
    {
        ITextOperand textOperand = null;

        // This is opened as a compound edit, so creating the operand and its expression adds one
        // undo step. Nested in a caller's compound edit, it joins that one.
        m_caseStatement.getModel().startCompoundUndoable();

        try
        {
            textOperand = m_caseStatement.getModel().getObjectFactory().createNewSQLTextOperand(m_caseStatement.getID(), m_clause.getParentQuery());
            ITextExpression operandExpression = 
                m_caseStatement.getModel().getObjectFactory().createNewSQLTextExpression(textOperand.getID(), m_clause.getParentQuery());
            operandExpression.setUseSQLSyntax(true);

            // Columns of every FROM source and of the target table, when there is one, are offered
            // so the text can resolve column references to either side.
            ITable[] aSourceTables = m_clause.getParentQuery().getSourcesInFrom();
            ArrayList alCols = new ArrayList();
            for (int i = 0; i < aSourceTables.length; i++)
            {
                alCols.addAll(Arrays.asList(aSourceTables[i].getColumns()));
            }
            ITable target = getTargetTable();
            if (target != null)
            {
            	alCols.addAll(Arrays.asList(target.getColumns()));
            }
            operandExpression.setText(sText, (IObject[])((IColumn[])alCols.toArray(new IColumn[0])));
            textOperand.setTextExpression(operandExpression);
        }
        finally
        {            
            m_caseStatement.getModel().endCompoundUndoable();
        }

        return textOperand;
    }

    protected ITextOperand createTextOperand(String sText)
    {
    	return createTextOperandContainColumns(sText);
    }

    public String getElse()
    {
    	return m_elseField.getText();
    }
    
    public void setElse(String sValue)
    {
        // Only set model if new value is different from old value.
        if(sValue.equals(m_elseField.getText()))
        {
            return;
        }

        m_caseStatement.getModel().startCompoundUndoable();
        try
        {
            // The field is set before the model for the same reason as in setOperand. The
            // ElseOperandChanged event calls setElse with the same text, which returns at the
            // equality check.
            m_elseField.setText(sValue);
            m_caseStatement.setElseOperand(createTextOperand(sValue));
        }
        finally
        {
            m_caseStatement.getModel().endCompoundUndoable();
        }        
    }
    
    /**
     * @see WAPropertyTab#saveSettingsAndCleanUp
     */
    public void saveSettingsAndCleanUp()
    {
        super.saveSettingsAndCleanUp();

        m_caseTable.saveSettings(getSettingsPrefix());

        // Every listener added in initialize is removed here, so a closed tab no longer reacts to
        // field, table or model events.
        m_operandField.removeActionListener(m_operandFieldListener);
        m_operandField.removeFocusListener(m_operandFieldListener);
        // Stop listening for row model events.
        ((WsDefaultTableRowModel)m_caseTable.getRowModel()).removeRowModelListener(m_caseTableRowModelListener);
        // Stop listening for table selection events.
        m_caseTable.getSelectionModel().removeListSelectionListener(m_caseTableSelectionListener);

        m_elseField.removeActionListener(m_operandFieldListener);
        m_elseField.removeFocusListener(m_operandFieldListener);

        // Stop listening for model events.
        m_caseStatement.getModel().removeModelListener(m_lsnrModel);
    }

    /** Returns the tab persistence name */
    public String getSettingsPrefix()
    {
        return m_settingsPrefix;
    }

    /**
     * Set the tab persistence name.
     */
    public void setSettingsPrefix(String prefix)
    {
        m_settingsPrefix = prefix;
    }

    /**
     * Helper method to print out the current contents of the Case statement model
     */
    public void displayCaseStatement()
    {
        System.out.println("Saving:");
        IExpression operand = m_caseStatement.getCaseOperand();
        System.out.println("CASE "+((operand != null)? operand.toString() : ""));
        List expressions = m_caseStatement.getExpressionsAsList();

        for (int i=0; expressions != null && i < expressions.size(); i++)
        {
            ICaseExpression expression = (ICaseExpression)expressions.get(i);
            System.out.println("WHEN "+expression.getWhenOperand().toString()+" THEN "+expression.getThenOperand().toString());
        }

        IExpression elseOperand = m_caseStatement.getElseOperand();
        if (elseOperand != null && elseOperand.toString().length() > 0)
        {
            System.out.println("ELSE "+elseOperand.toString());
        }
    }

    /** Clears the table selection and selects the rows containing the specified expressions. */
    private void selectExpressions(ICaseExpression[] expressions)
    {
        // Expressions that no longer have a row are skipped. Model rows are converted to view rows
        // before they are selected.
        m_caseTable.stopCellEditing();
        m_caseTable.clearSelection();

        for (int expressionIndex = 0; expressionIndex < expressions.length; expressionIndex++)
        {
            int rowIndex = m_caseTableModel.getIndexForExpression(expressions[expressionIndex]);

            if (rowIndex != -1)
            {
                m_caseTable.addRowToSelection(m_caseTable.convertRowIndexToView(rowIndex));
            }
        }
    }
}
