package com.ralnoro.workspace.models.tree;

import java.util.Comparator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.SimpleBrowseObject;

/**
 * The base of a workspace tree model of the user's objects: how nodes are made (factory),
 * filtered and ordered, and how they are added, found and removed.
 */
public abstract class AbstractTreeModel extends DefaultTreeModel
{
    private final UserContextInterface m_userContext;

    protected AbstractTreeModel(UserContextInterface userContext, TreeNode root)
    {
        super(root);
        m_userContext = userContext;
    }

    public UserContextInterface getUserContext()
    {
        return m_userContext;
    }

    /** Lets go of what the model holds. */
    public void dispose()
    {
        setRoot(null);
    }

    /** Takes the nodes of the deleted objects out. */
    protected abstract void removeDeletedObjects(String[] aFQIDs);

    public abstract void addChild(IDataTreeNode newNode);

    public abstract void addChild(ITreeNode newNode, ITreeNode newParentNode);

    public abstract void addChildren(ITreeNode parentNode);

    public abstract ITreeNode createNode(Object userObject);

    public abstract List findNodes(String sFQID);

    public abstract List findParentNodes(SimpleBrowseObject object);

    public abstract boolean isValidObject(SimpleBrowseObject simpleObj);

    public abstract boolean isValidParent(ITreeNode parentNode, ITreeNode childNode);

    public abstract void removeAllChildren(ITreeNode node);

    public abstract void removeChild(ITreeNode node);

    public abstract Comparator getNodeComparator();

    public abstract void setNodeComparator(Comparator comparator);

    public abstract ITreeNodeFactory getNodeFactory();

    public abstract void setNodeFactory(ITreeNodeFactory nodeFactory);

    public abstract ISimpleObjectFilter getNodeFilter();

    public abstract void setNodeFilter(ISimpleObjectFilter nodeFilter);
}
