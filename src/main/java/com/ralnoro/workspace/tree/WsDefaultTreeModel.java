package com.ralnoro.workspace.tree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The tree model of a WsTree. A subclass fills it from its data in moveDataToModel (setRoot);
 * an empty model has no root.
 */
public class WsDefaultTreeModel extends DefaultTreeModel
{
    private boolean m_bSorted = true;

    public WsDefaultTreeModel()
    {
        super(null);
    }

    public WsDefaultTreeModel(TreeNode root)
    {
        super(root);
    }

    /** Fills the model from its data; the default keeps what it holds. */
    public void moveDataToModel()
    {
    }

    public boolean isSorted()
    {
        return m_bSorted;
    }

    /** Whether the nodes the model adds are kept in name order. */
    public void setSorted(boolean bSorted)
    {
        m_bSorted = bSorted;
    }
}
