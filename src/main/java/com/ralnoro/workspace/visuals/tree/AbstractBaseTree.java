/*
 * Base tree for the selectors, which turns the selected tree paths into the user objects of their
 * nodes.
 */
package com.ralnoro.workspace.visuals.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.ralnoro.workspace.WsTree;

/** The base of the object selectors' trees: a WsTree whose nodes hold SimpleObjects. */
public abstract class AbstractBaseTree extends WsTree implements IBaseTree
{
    protected AbstractBaseTree(TreeModel model)
    {
        super(model);
    }

    public Object[] getSelectedObjects()
    {
        List l = new ArrayList();
        TreePath[] aPaths = getSelectionPaths();
        for (int i = 0; aPaths != null && i < aPaths.length; i++)
        {
            Object node = aPaths[i].getLastPathComponent();
            Object o = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
            // String user objects are label nodes, such as the inventory root and its type nodes,
            // so they are left out along with empty nodes. The result keeps the order of
            // getSelectionPaths and is an empty array, not null, when nothing is selected.
            if (o != null && !(o instanceof String))
                l.add(o);
        }
        return l.toArray();
    }
}
