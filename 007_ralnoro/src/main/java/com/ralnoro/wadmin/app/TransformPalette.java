package com.ralnoro.wadmin.app;

import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import com.ralnoro.wadmin.plugins.TransformHiddenInterface;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.WsTree;
import com.ralnoro.workspace.WsTreeNode;
import com.ralnoro.workspace.tree.WsDefaultTreeModel;

/**
 * The palette beside a job's diagram: the palette transformations (not the hidden ones) in a
 * folder per category; a transformation dragged from it carries it as a designer object
 * (DNDObject), which the diagram's drop target turns into a step of the job.
 */
public class TransformPalette extends WsTree
{
    public TransformPalette(List lTransforms)
    {
        super(new WsDefaultTreeModel(new WsTreeNode("")));
        WsTreeNode root = (WsTreeNode) getModel().getRoot();
        for (Iterator it = lTransforms.iterator(); it.hasNext();)
        {
            TransformInterface transform = (TransformInterface) it.next();
            if (transform instanceof TransformHiddenInterface)
                continue;
            WsTreeNode folder = null;
            for (Iterator itFolder = root.getChildren().iterator(); itFolder.hasNext() && folder == null;)
            {
                WsTreeNode node = (WsTreeNode) itFolder.next();
                if (node.getName().equals(transform.getCategory()))
                    folder = node;
            }
            if (folder == null)
                root.addChild(folder = new WsTreeNode(transform.getCategory()));
            folder.addChild(new TransformNode(transform));
        }
        ((WsDefaultTreeModel) getModel()).reload();
        setRootVisible(false);
        setShowsRootHandles(true);
        setToolTipText("");
        setDragEnabled(true);
        setTransferHandler(new TransferHandler()
        {
            public int getSourceActions(JComponent c)
            {
                return COPY;
            }

            protected Transferable createTransferable(JComponent c)
            {
                TransformInterface transform = getSelectedTransform();
                return transform != null ? new DNDObject(Collections.singletonList(transform)) : null;
            }
        });
        expand();
    }

    /** The selected palette transformation, or null. */
    public TransformInterface getSelectedTransform()
    {
        return getSelectedNode() instanceof TransformNode ? ((TransformNode) getSelectedNode()).m_transform : null;
    }

    public String getToolTipText(java.awt.event.MouseEvent e)
    {
        javax.swing.tree.TreePath path = getPathForLocation(e.getX(), e.getY());
        Object node = path != null ? path.getLastPathComponent() : null;
        return node instanceof TransformNode ? ((TransformNode) node).m_transform.getToolTip() : null;
    }

    /** A palette transformation's node: its name and icon. */
    private static class TransformNode extends WsTreeNode
    {
        private final TransformInterface m_transform;

        TransformNode(TransformInterface transform)
        {
            super(transform.getName(), transform.getIcon());
            m_transform = transform;
            setAllowsChildren(false);
            setRenameable(false);
        }
    }
}
