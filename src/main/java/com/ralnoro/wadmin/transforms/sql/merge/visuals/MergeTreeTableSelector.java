package com.ralnoro.wadmin.transforms.sql.merge.visuals;

import com.ralnoro.swing.visuals.dualselector.DualSelectorUpDownInterface;
import com.ralnoro.workspace.visuals.dualselector.JTableDualSelectorAdapter;
import com.ralnoro.workspace.visuals.dualselector.TreeTableSelector;

import java.util.List;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * A TreeTableSelector for the match columns of the merge transformation.
 */
public class MergeTreeTableSelector extends TreeTableSelector
{
	/*###################################################################################
	%%  CONSTRUCTOR
	###################################################################################*/
	/**
	 * Create a new MergeTreeTableSelector
	 * 
	 * @param sourceJTree - the tree with the source columns
	 * @param targetJTable - the table with the target columns and that contains the
	 * 		corresponding source column
	 */
	public MergeTreeTableSelector(JTree sourceJTree, JTable targetJTable)
	{
		super(sourceJTree, targetJTable);
	}

	/*###################################################################################
	%%  PROTECTED METHODS
	###################################################################################*/
	/**
	 * Compares the columns represented by the two values.
	 */
	@Override
	protected boolean areValuesEqual(final Object leftSide, final Object rightSide)
	{
		// Both sides are reduced to a column first. With copy mode duplicates disallowed, this
		// stops a column from being added to the selected table twice.
		return super.areValuesEqual(getColumnFromCompareObject(leftSide), getColumnFromCompareObject(rightSide));
	}

	/*###################################################################################
	%%  PRIVATE METHODS
	###################################################################################*/
	/**
	 * If the object is a List then return the third item (which is the source column)
	 */
	private Object getColumnFromCompareObject(Object o)
	{
		// Objects other than a List or a TreePath are compared as they are.
		if (o instanceof List)
		{
			return getColumnFromList((List)o);
		}
		else if (o instanceof TreePath)
		{
			return getColumnFromTreePath((TreePath)o);
		}
		return o;
	}

	/**
	 * Return the source column from the list
	 */
	private Object getColumnFromList(List o)
	{
		// The source column is the third item, so the list must hold at least three items.
		return o.get(2);
	}

	/**
	 * Return the source column from the tree path
	 */
	private Object getColumnFromTreePath(TreePath o)
	{
		Object node = o.getLastPathComponent();
		if (node instanceof AvailableColumnsTreeModel.ColumnNode)
		{
			return ((AvailableColumnsTreeModel.ColumnNode)node).getColumn();
		}
		// A path ending at a table node gives null, so it never matches a column.
		return null;
	}

	/**
	 * Move the selected items in the target table up or down.
	 * 
	 * @param up True for up arrow button; false for down arrow button 
	 * 
	 * @see TreeTableSelector#moveTargetItem(boolean)
	 */
	protected synchronized void moveTargetItem(boolean up)
	{
		// The table model moves the mappings; the selection is then shifted to follow them.
		int[] selectedRows = ((DualSelectorUpDownInterface)targetAdapter).getSelectedIndices();
		((SelectedColumnsTableModel)targetJTable.getModel()).moveMergeMappings(selectedRows, up);

		// shift the selection along with the moved rows 
		int dir = up ? -1 : 1;
		// Each selected index moves one step, e.g. rows {2, 3} moved up become {1, 2}.
		for (int i = 0; i < selectedRows.length; i++)
		{
			selectedRows[i] += dir;
		}
		// The selection is only restored when the adapter can set indices.
		if (targetAdapter instanceof JTableDualSelectorAdapter)
			((JTableDualSelectorAdapter)targetAdapter).setSelectedIndices(selectedRows);
	}
}

/* ########################################################################################
   ## End of file
   ######################################################################################## */
