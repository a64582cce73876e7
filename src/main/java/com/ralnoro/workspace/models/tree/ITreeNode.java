package com.ralnoro.workspace.models.tree;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;

/** A node of a workspace tree model: named, typed, with an icon, perhaps renamed or deleted by the user. */
public interface ITreeNode extends MutableTreeNode
{
    String getName();

    String getID();

    String getType();

    Icon getIcon();

    boolean isFolder();

    /** Adds the node's children (when first expanded). */
    void expand();

    /** Reads the node's object again. */
    void update();

    boolean isDeleteAllowed();

    /** Deletes the node's object; false when it was not deleted. */
    boolean delete();

    boolean isRenameAllowed();

    boolean isValidName(String sNewName);

    void rename(String sNewName);

    boolean isEditable();

    void setEditable(boolean bEditable);
}
