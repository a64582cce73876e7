/*
 * Lets the default renderer set the node's text, colours and state icon, then swaps in the node's
 * own icon where a WsTreeNode has one.
 */
package com.ralnoro.workspace;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/** The designer's tree cell renderer: a WsTreeNode shows its own icon. */
public class WsDefaultTreeCellRenderer extends DefaultTreeCellRenderer
{
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean bSelected, boolean bExpanded,
                                                  boolean bLeaf, int iRow, boolean bFocus)
    {
        super.getTreeCellRendererComponent(tree, value, bSelected, bExpanded, bLeaf, iRow, bFocus);
        // Nodes without an icon of their own keep the leaf, open or closed icon chosen above.
        if (value instanceof WsTreeNode && ((WsTreeNode) value).getIcon() != null)
            setIcon(((WsTreeNode) value).getIcon());
        return this;
    }
}
