/*
 * Shows a tree model with per-node icons and turns mouse gestures into requests. A double click on
 * a row runs the default action, when that action is set, allowed here and itself enabled. A popup
 * trigger first makes sure the clicked row is selected, then hands the event to the request
 * listener. Selection changes reach WsSelectionChangedListeners through an adapter on the standard
 * tree selection events.
 */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The designer's tree: shows WsTreeNodes with their icons, runs its default action on a double
 * click (when enabled), posts popup menus through a request listener (when enabled), and tells
 * selection listeners when the selection changes.
 */
public class WsTree extends JTree
{
    private boolean m_bDefaultActionEnabled = true;
    private boolean m_bPopupMenuEnabled = true;
    private Action m_actDefault;
    private WsPopupMenuRequestListener m_lsnrPopup;

    public WsTree(TreeModel model)
    {
        super(model);
        setCellRenderer(new DefaultTreeCellRenderer()
        {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean bSelected, boolean bExpanded,
                                                          boolean bLeaf, int iRow, boolean bFocus)
            {
                super.getTreeCellRendererComponent(tree, value, bSelected, bExpanded, bLeaf, iRow, bFocus);
                // A node's own icon replaces the renderer's default leaf, open or closed icon.
                // Nodes without an icon keep the default.
                if (value instanceof WsTreeNode && ((WsTreeNode) value).getIcon() != null)
                    setIcon(((WsTreeNode) value).getIcon());
                return this;
            }
        });
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A double click on empty space below the rows finds no path and is ignored.
                if (e.getClickCount() == 2 && m_bDefaultActionEnabled && m_actDefault != null && m_actDefault.isEnabled()
                    && getPathForLocation(e.getX(), e.getY()) != null)
                    m_actDefault.actionPerformed(new ActionEvent(WsTree.this, ActionEvent.ACTION_PERFORMED, "default"));
            }

            public void mousePressed(MouseEvent e)
            {
                // Checked on both press and release, because which of the two is the popup trigger
                // depends on the platform.
                popup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                popup(e);
            }

            private void popup(MouseEvent e)
            {
                if (!e.isPopupTrigger() || !m_bPopupMenuEnabled || m_lsnrPopup == null)
                    return;
                TreePath path = getPathForLocation(e.getX(), e.getY());
                // A right click on an unselected row selects only that row, so the menu acts on
                // it. A click on an already selected row keeps a multi-row selection intact.
                if (path != null && !isPathSelected(path))
                    setSelectionPath(path);
                m_lsnrPopup.popupMenuRequested(e);
            }
        });
    }

    /** The selected node when it is a WsTreeNode, else null. */
    public WsTreeNode getSelectedNode()
    {
        TreePath path = getSelectionPath();
        Object o = path != null ? path.getLastPathComponent() : null;
        return o instanceof WsTreeNode ? (WsTreeNode) o : null;
    }

    public void setDefaultActionEnabled(boolean bEnabled)
    {
        m_bDefaultActionEnabled = bEnabled;
    }

    public void setDefaultAction(Action actDefault)
    {
        m_actDefault = actDefault;
    }

    public Action getDefaultAction()
    {
        return m_actDefault;
    }

    public void setPopupMenuEnabled(boolean bEnabled)
    {
        m_bPopupMenuEnabled = bEnabled;
    }

    public void setPopupMenuRequestListener(WsPopupMenuRequestListener lsnr)
    {
        m_lsnrPopup = lsnr;
    }

    /** Tells the listener when the tree's selection changes. */
    public void addTreeSelectionListener(final WsSelectionChangedListener lsnr)
    {
        // Each standard selection event becomes a WsSelectionChangedEvent whose source is this
        // tree and which carries no details of what changed, so listeners must ask the tree.
        addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                lsnr.selectionChanged(new WsSelectionChangedEvent(WsTree.this));
            }
        });
    }

    /** Expands every node of the tree. */
    public void expand()
    {
        // getRowCount grows as rows are expanded, and new child rows appear right after their
        // parent, so one forward pass also reaches and expands every descendant.
        for (int i = 0; i < getRowCount(); i++)
            expandRow(i);
    }
}
