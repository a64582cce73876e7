package com.ralnoro.wadmin.transforms.sql;

import com.ralnoro.wadmin.transforms.sql.model.GroupByColumn;
import com.ralnoro.workspace.visuals.dualselector.TreeTableSelector;

import java.util.List;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Chooses the GROUP BY columns (a GroupByTableModel) from the query's tables (a
 * TableViewTreeModel). A tree column and a row stand for the same thing when they are the same
 * column of the same table, so that a column is not grouped by twice.
 */
public class GroupByTreeTableSelector extends TreeTableSelector
{
    public GroupByTreeTableSelector(JTree sourceJTree, JTable targetJTable)
    {
        super(sourceJTree, targetJTable);
    }

    protected boolean areValuesEqual(Object leftSide, Object rightSide)
    {
        return super.areValuesEqual(getColumn(leftSide), getColumn(rightSide));
    }

    /** The column of a row (its GroupByColumn's) or of a tree path (its column node's); else the object. */
    private Object getColumn(Object o)
    {
        if (o instanceof List && ((List) o).size() > GroupByTableModel.COLUMN_COL)
            o = ((List) o).get(GroupByTableModel.COLUMN_COL);
        else if (o instanceof TreePath)
            o = ((TreePath) o).getLastPathComponent();
        if (o instanceof GroupByColumn)
            return ((GroupByColumn) o).getTableColumn();
        if (o instanceof TableViewTreeModel.ColumnNode)
            return ((TableViewTreeModel.ColumnNode) o).getTableColumn();
        return o;
    }
}
