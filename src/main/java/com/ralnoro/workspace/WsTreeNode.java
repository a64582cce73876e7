package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a WsTree: a name and an icon, children added on demand (addChildren runs when the
 * children are first asked for), kept in name order unless sorting is off, and renameable
 * unless set otherwise.
 */
public class WsTreeNode extends DefaultMutableTreeNode
{
    private Icon m_icon;
    private boolean m_bRenameable = true;
    private boolean m_bSorted = true;
    private boolean m_bChildrenAdded;

    public WsTreeNode(String sName)
    {
        super(sName);
    }

    public WsTreeNode(String sName, Icon icon)
    {
        super(sName);
        m_icon = icon;
    }

    public String getName()
    {
        return String.valueOf(getUserObject());
    }

    public void setName(String sName)
    {
        setUserObject(sName);
    }

    public Icon getIcon()
    {
        return m_icon;
    }

    public void setIcon(Icon icon)
    {
        m_icon = icon;
    }

    public boolean isRenameable()
    {
        return m_bRenameable;
    }

    public void setRenameable(boolean bRenameable)
    {
        m_bRenameable = bRenameable;
    }

    public boolean isSorted()
    {
        return m_bSorted;
    }

    public void setSorted(boolean bSorted)
    {
        m_bSorted = bSorted;
    }

    /** Adds the node's children; called once, when they are first asked for. */
    public void addChildren()
    {
    }

    /** Adds the child in its place (name order when sorted, else at the end). */
    public void addChild(WsTreeNode child)
    {
        if (!m_bSorted)
        {
            add(child);
            return;
        }
        int i = 0;
        while (i < super.getChildCount()
               && String.valueOf(((DefaultMutableTreeNode) super.getChildAt(i)).getUserObject())
                        .compareToIgnoreCase(child.getName()) <= 0)
            i++;
        insert(child, i);
    }

    private void ensureChildren()
    {
        if (!m_bChildrenAdded && getAllowsChildren())
        {
            m_bChildrenAdded = true;
            addChildren();
        }
    }

    public int getChildCount()
    {
        ensureChildren();
        return super.getChildCount();
    }

    public javax.swing.tree.TreeNode getChildAt(int i)
    {
        ensureChildren();
        return super.getChildAt(i);
    }

    public boolean isLeaf()
    {
        return !getAllowsChildren();
    }

    /** Drops the children so that addChildren runs again when they are next asked for. */
    public void refreshChildren()
    {
        removeAllChildren();
        m_bChildrenAdded = false;
    }

    /** The child nodes, in order. */
    public List getChildren()
    {
        List l = new ArrayList();
        for (int i = 0; i < getChildCount(); i++)
            l.add(getChildAt(i));
        return l;
    }

    public String toString()
    {
        return getName();
    }

    private com.ralnoro.metadata.remote.CMetadata m_mdo;

    /** The metadata object the node stands for, or null. */
    public com.ralnoro.metadata.remote.CMetadata getMetadata()
    {
        return m_mdo;
    }

    public void setMetadata(com.ralnoro.metadata.remote.CMetadata mdo)
    {
        m_mdo = mdo;
    }
}
