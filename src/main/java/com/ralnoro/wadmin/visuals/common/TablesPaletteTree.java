package com.ralnoro.wadmin.visuals.common;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.ralnoro.workspace.WsTree;
import com.ralnoro.workspace.visuals.tree.IBaseTree;

/** The tree of a TablesPaletteTreeModel: its selection is of tables and columns. */
public class TablesPaletteTree extends WsTree implements IBaseTree
{
    public TablesPaletteTree(TablesPaletteTreeModel model)
    {
        super(model);
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    /** The tables (ITable) and columns (IColumn) selected. */
    public Object[] getSelectedObjects()
    {
        TreePath[] aPaths = getSelectionPaths();
        if (aPaths == null)
            return new Object[0];
        Object[] aObjects = new Object[aPaths.length];
        for (int i = 0; i < aPaths.length; i++)
            aObjects[i] = ((DefaultMutableTreeNode) aPaths[i].getLastPathComponent()).getUserObject();
        return aObjects;
    }

    /** The action a double click or Enter on a node runs. */
    public void setUserDefaultAction(Action actDefault)
    {
        setDefaultAction(actDefault);
        setDefaultActionEnabled(actDefault != null);
    }
}
