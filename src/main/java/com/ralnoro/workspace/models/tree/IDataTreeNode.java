package com.ralnoro.workspace.models.tree;

/** A tree node that stands for a data object (getData). */
public interface IDataTreeNode extends ITreeNode
{
    Object getData();
}
