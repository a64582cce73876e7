package com.ralnoro.workspace.models.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/** The base of a workspace tree node: its name, the model it belongs to and whether it may be edited. */
public abstract class AbstractTreeNode extends DefaultMutableTreeNode implements ITreeNode
{
    private AbstractTreeModel m_model;
    private boolean m_bEditable = true;

    protected AbstractTreeNode(String sName)
    {
        super(sName);
    }

    public String getName()
    {
        return String.valueOf(getUserObject());
    }

    public AbstractTreeModel getTreeModel()
    {
        return m_model;
    }

    public void setTreeModel(AbstractTreeModel model)
    {
        m_model = model;
    }

    public boolean isEditable()
    {
        return m_bEditable;
    }

    public void setEditable(boolean bEditable)
    {
        m_bEditable = bEditable;
    }

    public String toString()
    {
        return getName();
    }
}
