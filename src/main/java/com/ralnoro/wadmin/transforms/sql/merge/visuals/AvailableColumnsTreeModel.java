package com.ralnoro.wadmin.transforms.sql.merge.visuals;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.visuals.common.ColumnUIUtilities;
import com.ralnoro.workspace.WsTreeNode;
import com.ralnoro.workspace.tree.WsDefaultTreeModel;

import java.rmi.RemoteException;

/**
 * Model for the available source columns for the merge "on" mappings.
 */
public class AvailableColumnsTreeModel extends WsDefaultTreeModel
{
	/*###################################################################################
	%%  PRIVATE MEMBER VARIABLES
	###################################################################################*/
	 private SQLMergeTransformModel m_merge;

	private IModelListener m_lsrModel;

	/*###################################################################################
	%%  CONSTRUCTORS
	###################################################################################*/
	/**
	 * Creates a new <code>AvailableColumnsTreeModel</code>.
	 * 
	 * @param transform the merge transformation model
	 */
	public AvailableColumnsTreeModel(SQLMergeTransformModel transform)
	{
		// Placeholder root so the tree has a node before moveDataToModel runs; that method
		// replaces it with a table node or null.
		super(new WsTreeNode(""));
		m_merge = transform;
		m_lsrModel = new ModelListener();
	}

	/*###################################################################################
	%%  PUBLIC METHODS
	###################################################################################*/
	/**
	 * Model listener that reloads the available columns when the merge source changes.
	 * 
	 * @return the model listener
	 */
	public IModelListener getModelListener()
	{
		return m_lsrModel;
	}

	/*###################################################################################
	%%  IWsDataModel METHODS
	###################################################################################*/
	/**
	 * Move the data from the model to the tree model.
	 */
	public void moveDataToModel()
	{
		ITable rootTable = null;
		
		// Only the first source table is offered. With no source tables the root becomes null and
		// the tree shows nothing.
		ITable[] sourceTables = m_merge.getSourceTables();
		if (sourceTables.length > 0)
		{
			rootTable = sourceTables[0];
		}

		if (rootTable != null)
		{
			// A new node is built on every reload, so columns from an earlier load are never kept
			// or duplicated.
			WsTreeNode tableNode = new TableNode(rootTable);
			setRoot(tableNode);
			tableNode.addChildren();
		}
		else
		{
			setRoot(null);
		}
	}

	public void moveDataToStore() throws MdException, RemoteException
	{
		// do nothing
	}

	public void populateStore() throws MdException, RemoteException
	{
		// do nothing
	}

	/*===================================================================================
	$$  INNER CLASSES - implement inner class on separate line.
	===================================================================================*/
	/**
	 * Table node that represents a source table and its columns.
	 */
	private class TableNode extends WsTreeNode
	{
		private ITable m_table;

		public TableNode(ITable table)
		{
			super(table.getName());
			m_table = table;

			setRenameable(false);
			// Unsorted so the columns keep the table's own column order.
			setSorted(false);
		}

		@Override
		public void addChildren()
		{
			IColumn[] columns = m_table.getColumns();
			for (int i = 0; i < columns.length; i++)
			{
				addChild(new ColumnNode(columns[i]));
			}
		}
	}

	/**
	 * Model listener that reloads the tree when the merge switches its source type or 
	 * when the subquery target table changes.
	 */
	private class ModelListener implements IModelListener
	{
		public void modelChanged(ModelEvent ev)
		{
			String type = ev.getType();
			// Of the events on the merge itself, only a switch of the source type reloads the
			// tree; all other merge events are ignored.
			if (ev.getModelObject() == m_merge && "SQLMergeTransformModel:IsUsingSourceTableChanged".equals(type))
			{
				moveDataToModel();
			}
			else if (ev.getModelObject() == m_merge.getSubqueryTargetTable())
			{
				moveDataToModel();
			}
		}
	}

	/**
	 * A container object that represents a source column.
	 */
	protected class ColumnNode extends WsTreeNode
	{
		private IColumn m_column;

		public ColumnNode(IColumn column)
		{
			super(column.getName(), ColumnUIUtilities.getTypeIcon(column));

			m_column = column;

			// Columns are leaves.
			setAllowsChildren(false);
			setRenameable(false);
		}

		public IColumn getColumn()
		{
			return m_column;
		}
	}
}

/* ########################################################################################
   ## End of file
   ######################################################################################## */
