package com.ralnoro.workspace.visuals.tree;

import javax.swing.tree.TreeModel;

/** A tree of the workspace's object selectors. */
public interface IBaseTree
{
    TreeModel getModel();

    /** The selected objects (the SimpleObjects of the selected nodes). */
    Object[] getSelectedObjects();
}
