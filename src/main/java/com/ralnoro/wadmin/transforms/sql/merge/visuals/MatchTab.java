/*
 * Builds the match tab of the SQL merge editor. It has a source-type combo with a subquery editor,
 * a tree-to-table selector that pairs source columns with target columns for the "on" clause, and
 * a filter checkbox that switches between matching all rows and a where-expression panel. User
 * actions write straight into the SQLMergeTransformModel, and the model's change events come back
 * through ModelListener, which refreshes the widgets. While widgets are refreshed from the model,
 * the tab's listening flag is turned off, so those updates are not written back as user edits. The
 * constructor runs initialize before layoutWidgets. The listeners registered in initialize stay
 * attached until saveSettingsAndCleanUp removes them.
 */
package com.ralnoro.wadmin.transforms.sql.merge.visuals;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.scd.ColumnSelectorPanel;
import com.ralnoro.wadmin.transforms.sql.impl.QueryBuilderHelper;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsDialogTableCellEditor;
import com.ralnoro.workspace.WsDialogTableCellEditorInterface;
import com.ralnoro.workspace.WsTree;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTable;
import com.ralnoro.workspace.visuals.dualselector.TreeTableSelector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;

/**
 * Tab for selecting the "on" clause mappings for a SQL merge transformation.  Also includes 
 * support for applying a filter on the source table(s).
 */
public class MatchTab extends WAPropertyTab
{
	/*###################################################################################
	%%  STATIC VARIABLES
	###################################################################################*/
	private static final WAdminResource bundle = WAdminResource.getBundle(MatchTab.class);

	/**
	 * These strings are both the combo items and the values SourceTypeListener compares the
	 * selection against, so the items added in initialize must be these same constants.
	 */
	private static final String SOURCE_SINGLE_TABLE = bundle.getString("MatchTab.Source.SingleTable.txt");
	private static final String SOURCE_SUBQUERY = bundle.getString("MatchTab.Source.Subquery.txt");
		
	/*###################################################################################
	%%  INSTANCE VARIABLES
	###################################################################################*/
	private SQLMergeTransformModel m_merge; 

	/**
	 * The same instance is registered in initialize and removed in saveSettingsAndCleanUp; a
	 * different instance would not be removed.
	 */
	private IModelListener m_lsrModel;

	// data source 
	private JLabel m_lblSource;
	private WAComboBox m_cmbSource;
	/**
	 * Kept in a field so saveSettingsAndCleanUp can remove exactly the listener that was added.
	 */
	private ActionListener m_lsrSource;
	private WsAbstractAction m_actSubquery;
	private JButton m_btnSubquery;
	private WATextField m_txtSubquery;

	// matches 
	private AvailableColumnsTreeModel m_mdlAvailable;
	private SelectedColumnsTableModel m_mdlSelected;	
	private JTree m_treeAvailable;
	private DefaultSelectorTable m_tblSelected;
	private JLabel m_lblOn;
	private TreeTableSelector m_selOn;
	
	// filter panel 
	private WsAbstractToggleAction m_actFilter;
	private JCheckBox m_ckbFilter;
	private MergeWhereExpressionPanel m_pnlWhere;
	private JPanel m_pnlBlank;

	/*###################################################################################
	%%  CONSTRUCTORS
	###################################################################################*/
	/**
	 * Creates the match tab.
	 *
	 * @param transform the SQL merge transformation model
	 */
	public MatchTab(SQLMergeTransformModel transform)
	{
		setName(bundle.getString("MatchTab.Match.txt"));
		m_merge = transform;
		setHelpProduct("wdb");
		setHelpTopic("sql_merge_match");
		initialize();
		layoutWidgets();
	}

	/*###################################################################################
	%%  PROTECTED INSTANCE METHODS
	###################################################################################*/
	/**
	 * Initialize the widgets in the panel.
	 */
	protected void initialize()
	{
		// source 
		m_cmbSource = new WAComboBox();
		m_cmbSource.addItem(SOURCE_SINGLE_TABLE);
		m_cmbSource.addItem(SOURCE_SUBQUERY);
		m_lblSource = WsUIUtilities.createLabelForComponent(m_cmbSource, bundle.getString("MatchTab.Source.txt"));

		// The listener is attached after both items are added, so filling the combo never reaches
		// SourceTypeListener.
		m_lsrSource = new SourceTypeListener();
		m_cmbSource.addActionListener(m_lsrSource);
				
		m_actSubquery = new EditSubqueryAction();
		m_btnSubquery = WsUIUtilities.createTextButton(m_actSubquery);
		m_txtSubquery = new WATextField();
		// Read-only; its text is the subquery alias written by updateAliasField.
		m_txtSubquery.setEditable(false);
		
		// columns selectors 
		m_mdlAvailable = new AvailableColumnsTreeModel(m_merge);
		m_treeAvailable = new WsTree(m_mdlAvailable);
		// The tree model's root is the first source table's node, so hiding the root shows its
		// columns as the top-level entries.
		m_treeAvailable.setRootVisible(false);
		m_treeAvailable.setEditable(false);
		
		m_mdlSelected = new SelectedColumnsTableModel(m_merge);
		m_tblSelected = new DefaultSelectorTable(m_mdlSelected);
		m_tblSelected.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		// set cell editor for target column 
		int iColIndex = m_tblSelected.convertColumnIndexToView(1);
		if (iColIndex > 0)
		{
			m_tblSelected.getColumnModel().getColumn(iColIndex).setCellEditor(new TargetColumnBrowseEditor());
		}
		
		m_lblOn = new JLabel(bundle.getString("MatchTab.OnLabel.txt"));
		m_selOn = new MergeTreeTableSelector(m_treeAvailable, m_tblSelected);
		// Copy mode leaves source columns in the tree. Duplicates are detected through
		// MergeTreeTableSelector.areValuesEqual, which compares the underlying columns rather than
		// tree paths or row lists.
		m_selOn.setTargetControlsVisible(true);
		m_selOn.setCopyModeEnabled(true);
		m_selOn.setCopyModeDuplicatesAllowed(false);

		// filter panel 
		m_actFilter = new FilterAction();
		m_ckbFilter = WsUIUtilities.createCheckBox(m_actFilter); 
		// The where panel edits the merge's match where object directly, and validateData depends
		// on it.
		m_pnlWhere = new MergeWhereExpressionPanel(m_merge, m_merge.getMatchWhereObject());
		m_pnlWhere.setAllOperatorsFirstRow(true);
		m_pnlWhere.setTableDescriptionLabelVisible(false);
		m_pnlBlank = new JPanel();
				
		m_lsrModel = new ModelListener();
		// Two listeners are registered: one refreshes this tab's widgets, the other reloads the
		// available-columns tree when the source changes.
		m_merge.getModel().addModelListener(m_lsrModel);
		m_merge.getModel().addModelListener(m_mdlAvailable.getModelListener());
		
		// enable widgets 
		boolean bListeningForChanges = isListeningForChanges();
		// With listening off, the combo selection set in updateSourceTypeComponents is ignored by
		// SourceTypeListener, which would otherwise set the source type and remove every mapping.
		// The previous flag is restored in the finally block.
		setListeningForChanges(false);
		
		try
		{
			// update the widgets directly while change listening is off 
			updateSourceTypeComponents();
			updateFilterPanel();
		}
		finally 
		{
			setListeningForChanges(bListeningForChanges);
		}
	}

	/**
	 * Layout the data.
	 */
	protected void layoutWidgets()
	{
		setLayout(new GridBagLayout());

		// data sources 
		add(m_lblSource, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(0, 0, 0, 5), 0, 0));
		add(m_cmbSource, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(0, 0, 0, 10), 0, 0));
		add(m_btnSubquery, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(0, 0, 0, 5), 0, 0));
		add(m_txtSubquery, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 0, 0, 0), 0, 0));
		
		// match columns 
		add(m_lblOn, new GridBagConstraints(0, 1, 4, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
				new Insets(10, 0, 0, 0), 0, 0));
		add(m_selOn, new GridBagConstraints(0, 2, 4, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 0, 0), 0, 0));

		// filter condition 
		add(m_ckbFilter, new GridBagConstraints(0, 3, 4, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
				new Insets(10, 0, 0, 0), 0, 0));
		add(m_pnlWhere, new GridBagConstraints(0, 4, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
				new Insets(5, 0, 0, 0), 0, 0));
		add(m_pnlBlank, new GridBagConstraints(0, 5, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/*###################################################################################
	%%  WAPropertyTab METHODS
	###################################################################################*/
	/**
	 * Moves the transformation data into the panel.
	 * 
	 * @see WAPropertyTab#moveDataToView()
	 */
	public void moveDataToView() throws RemoteException, MdException
	{
		try 
		{
			// Turned off so the combo and checkbox updates below are not treated as user edits.
			// Afterwards listening is switched on regardless of its earlier value.
			setListeningForChanges(false);

			updateSourceTypeComponents();
			updateFilterPanel();
			// The alias is refreshed before the column models are reloaded. Both column models
			// reread the merge, so they show the current source and mappings.
			updateAliasField();
			m_mdlAvailable.moveDataToModel();
			m_mdlSelected.moveDataToModel();			
		}
		finally 
		{
			setListeningForChanges(true);
		}
	}
		
	/**
	 * Validate the filter condition.
	 * 
	 * @see WAPropertyTab#validateData()
	 */
	@Override
	public boolean validateData()
	{
		// Short-circuit order: the where panel is validated only if the base validation passes,
		// and both must pass.
		return super.validateData() && m_pnlWhere.validateData();
	}

	/**
	 * Cleans up the listeners on the models.
	 * 
	 * @see WAPropertyTab#saveSettingsAndCleanUp()
	 */
	@Override
	public void saveSettingsAndCleanUp()
	{
		super.saveSettingsAndCleanUp();
		// Undoes each registration made in initialize, so the merge model stops notifying a tab
		// that is being closed.
		m_cmbSource.removeActionListener(m_lsrSource);
		m_merge.getModel().removeModelListener(m_lsrModel);
		m_merge.getModel().removeModelListener(m_mdlAvailable.getModelListener());
		m_mdlSelected.dispose();
		m_pnlWhere.saveSettingsAndCleanUp();
	}

	/**
	 * Sets whether the tab is editable and enables or disables its components accordingly.
	 * 
	 * @see JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEditable(boolean bEditable)
	{
		super.setEditable(bEditable);
		// Editability drives enablement, so a non-editable tab also gets its components disabled.
		setEnabled(bEditable);
	}
	
	/**
	 * Enable or disable the property tab.  The components are only enabled when the tab 
	 * is editable.
	 * 
	 * @param bEnabled true for enabled; false for disabled 
	 */
	@Override
	public void setEnabled(boolean bEnabled)
	{
		super.setEnabled(bEnabled);
		// Disabling always reaches the child components, but enabling does so only when the tab is
		// editable. For example, a non-editable tab given setEnabled(true) leaves the children
		// disabled, while setEnabled(false) disables them in every case.
		if (isEditable() || !bEnabled)
		{
			m_cmbSource.setEnabled(bEnabled);
			m_btnSubquery.setEnabled(bEnabled);
			m_selOn.setEnabled(bEnabled);
			m_ckbFilter.setEnabled(bEnabled);
			m_pnlWhere.setEnabled(bEnabled);
		}
	}

	/*###################################################################################
	%%  PRIVATE METHODS
	###################################################################################*/
	/**
	 * Update the source type combo box and the visibility of the subquery widgets.
	 */
	private void updateSourceTypeComponents()
	{
		// The combo mirrors the model flag, and the subquery button and alias field are hidden
		// when a single source table is used.
		boolean bUsingSource = m_merge.isUsingSourceTable();
		if (bUsingSource) 
		{
			m_cmbSource.setSelectedItem(SOURCE_SINGLE_TABLE);
		}
		else 
		{
			m_cmbSource.setSelectedItem(SOURCE_SUBQUERY);
		}

		// subquery widgets are only shown when a subquery is the source 
		m_btnSubquery.setVisible(!bUsingSource);
		m_txtSubquery.setVisible(!bUsingSource);
	}

	/**
	 * Update the filter panel.  The where panel is shown only when a filter is applied 
	 * instead of matching all rows.
	 */
	private void updateFilterPanel()
	{
		// The checkbox is the inverse of match-all-rows. In the layout the blank panel takes the
		// vertical space (weighty 1) when the where panel is hidden, so exactly one of the two is
		// visible.
		boolean bAllRows = m_merge.isMatchAllRows();
		
		m_ckbFilter.setSelected(!bAllRows);
		m_pnlWhere.setVisible(!bAllRows);
		m_pnlBlank.setVisible(bAllRows);
	}

	/**
	 * Update the alias name field.
	 */
	private void updateAliasField()
	{
		// The merge query is cast to ISubquery. When it is null the alias field keeps its current
		// text.
		ISubquery query = (ISubquery)m_merge.getMergeQuery();
		if (query != null)
		{
			m_txtSubquery.setText(query.getAliasName());
		}
	}

	/*===================================================================================
	$$  INNER CLASSES - implement inner class on separate line.
	===================================================================================*/
	/**
	 * Target column cell editor.
	 */
	private class TargetColumnBrowseEditor extends WsDialogTableCellEditor
	{
		public TargetColumnBrowseEditor()
		{
			setDialog(new TargetColumnBrowseDialog());
			setStopEditingOnDialogClose(true);
			setTextEditable(false);
		}
	}

	/**
	 * Browse dialog for the target column.
	 */
	private class TargetColumnBrowseDialog implements WsDialogTableCellEditorInterface
	{
		public String showDialog(JTable tbl, int row, int col, String value)
		{
			ITable[] targetTables = m_merge.getTargetTables();
			// With no target table the user is told why, and the cell receives an empty string.
			if (targetTables.length == 0)
			{
				MessageUtil.displayMessage(
						bundle.getString("MatchTab.TargetColumnBrowseDialog.NoTargetTable.txt"), 
						bundle.getString("MatchTab.TargetColumnBrowseDialog.NoTargetTable.title.txt"));
				return "";
			}

			// The table row is used directly as an index into getMappings, so the table's row
			// order must match the mapping array.
			IMapping mapping = m_merge.getMappings()[row];
			// Only the first target table is offered for selection.
			ColumnSelectorPanel selectorPanel = new ColumnSelectorPanel(targetTables[0],
					bundle.getString("MatchTab.TargetColumnBrowseDialog.Description.txt"), false);
			WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(), 
					bundle.getString("MatchTab.ChooseTargetColumn.txt"), true, selectorPanel);
			dlg.setResizable(true);
			dlg.show();
			// Any other dialog result returns the cell's previous value unchanged.
			if (dlg.getReturnValue() == 1)
			{
				IColumn column = selectorPanel.getSelectedColumn();
				// The model is changed only when the chosen column is not already a target.
				// Clearing and re-adding happen inside one compound undoable, so a single undo
				// restores the previous target, and a null selection simply clears the targets.
				if (!mapping.containsInTargets(column))
				{
					try 
					{
						m_merge.getModel().startCompoundUndoable();
						
						mapping.clearTargets();
						if (column != null)
						{
							mapping.addTarget(column);
						}
					}
					finally 
					{
						m_merge.getModel().endCompoundUndoable();	
					}
				}
				// The cell shows the column name, or an empty string when no column was chosen.
				return (column != null ? column.getName() : "");
			}
			else
			{
				return value;
			}
		}
	}
	
	/**
	 * Listener for the combo box that dictates the source type.
	 */
	private class SourceTypeListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Programmatic selections made while listening is off are ignored here.
			if (!isListeningForChanges()) 
			{
				return;
			}
			
			String sType = (String)m_cmbSource.getSelectedItem();
						
			// group the changes into a single undoable edit 
			m_merge.getModel().startCompoundUndoable();
			try 
			{
				if (SOURCE_SINGLE_TABLE.equals(sType))
				{
					// A single source table is allowed only with exactly one connected source.
					// Otherwise the user is told, the combo is set back to subquery, and the model
					// flag is not changed in this branch.
					if (m_merge.getConnectedSourcesCount() != 1)
					{
						MessageUtil.displayMessage(
								bundle.getString("MatchTab.SourceType.SingleTableNotAllowed.txt"), 
								bundle.getString("MatchTab.SourceType.SingleTableNotAllowed.title.txt"));
						m_cmbSource.setSelectedItem(SOURCE_SUBQUERY);
						return;
					}
					m_merge.setUsingSourceTable(true);				
				}
				else if (SOURCE_SUBQUERY.equals(sType))
				{
					m_merge.setUsingSourceTable(false);								
				}
				else 
				{
					throw new IllegalArgumentException("invalid source type - " + sType);	
				}
				
				// all mappings are removed whenever the source type changes 
				IMapping[] mappings = m_merge.getMappings();
				for (int i = 0; i < mappings.length; i++)
				{
					m_merge.removeMapping(mappings[i]);
				}
			}
			finally 
			{
				m_merge.getModel().endCompoundUndoable();
			}
		}
	}
	
	/**
	 * Opens the query builder to edit the subquery and reloads the columns when it is accepted.
	 */
	private class EditSubqueryAction extends WsAbstractAction 
	{
		public EditSubqueryAction()
		{
			super(bundle, "MatchTab.EditSubquery", 0); //$NON-NLS-1$
		}
		
		public void actionPerformed(ActionEvent e) 
		{
			IQuery query = m_merge.getMergeQuery();
			// The building flag is set only while the query builder dialog is open, and the
			// finally block clears it even if the dialog throws.
			m_merge.setBuildingQuery(true);
			try 
			{
				int value = QueryBuilderHelper.showDialog(query, true, true);
				// On the accepted result both column models are reloaded, because the subquery's
				// columns may have changed.
				if (value == 1) 
				{
					m_mdlAvailable.moveDataToModel();
					m_mdlSelected.moveDataToModel();
				}
			}
			finally 
			{
				m_merge.setBuildingQuery(false);
			}
		}
	}
	
	/**
	 * Updates the flag used when generating code to apply a filter for the source table(s) or use all rows 
	 * when matching against the target table.
	 */
	private class FilterAction extends WsAbstractToggleAction
	{
		public FilterAction()
		{
			super(bundle, "MatchTab.Filter", 0);
		}

		public void actionPerformed(ActionEvent e)
		{
			// A selected checkbox means a filter is applied, so match-all-rows is set to its
			// inverse. The resulting model event then toggles the where panel through
			// updateFilterPanel.
			m_merge.setMatchAllRows(!m_ckbFilter.isSelected());
		}
	}

	/**
	 * Model listener for the transform.
	 */
	private class ModelListener implements IModelListener
	{
		public void modelChanged(ModelEvent ev)
		{
			String type = ev.getType();
			boolean bWasListeningForChanges = isListeningForChanges();
			// Listening is off while widgets follow the model, so SourceTypeListener ignores the
			// combo change caused by updateSourceTypeComponents. The earlier flag is restored in
			// the finally block, which keeps nested refreshes correct.
			setListeningForChanges(false);
			
			try 
			{
				if (ev.getModelObject() == m_merge)
				{
					// Any in-progress cell edit is ended before the tab reacts to a change on the
					// merge itself.
					m_tblSelected.stopCellEditing();
					
					if ("SQLMergeTransformModel:IsMatchAllRowsChanged".equals(type))
					{
						updateFilterPanel();
					}
					else if ("SQLMergeTransformModel:IsUsingSourceTableChanged".equals(type))
					{
						updateSourceTypeComponents();
					}
				}
				else if (ev.getModelObject() == m_merge.getAliasTable())
				{
					updateAliasField();
				}
			}
			finally 
			{
				setListeningForChanges(bWasListeningForChanges);
			}
		}
	}
}

/* ########################################################################################
   ## End of file 
   ######################################################################################## */
