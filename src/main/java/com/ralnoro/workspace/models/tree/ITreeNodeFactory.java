package com.ralnoro.workspace.models.tree;

/** Makes the tree nodes of objects. */
public interface ITreeNodeFactory
{
    ITreeNode createNode(Object userObject);
}
