package com.ralnoro.wadmin.app;

import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.TransformationVisualsFactoryPluginInterface;
import com.ralnoro.wadmin.plugins.TransformHiddenInterface;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.WsTree;
import com.ralnoro.workspace.WsTreeNode;
import com.ralnoro.workspace.tree.WsDefaultTreeModel;

/**
 * The palette beside a job's diagram: the palette transformations (not the hidden ones, nor a
 * visuals plug-in, whose own types stand for it) and the transformation types of the visuals
 * plug-ins in a folder per category; a transformation dragged
 * from it carries it as a designer object (DNDObject), which the diagram's drop target turns into
 * a step of the job.
 */
public class TransformPalette extends WsTree
{
    public TransformPalette(List lTransforms, TransformationType[] aTypes)
    {
        super(new WsDefaultTreeModel(new WsTreeNode("")));
        for (Iterator it = lTransforms.iterator(); it.hasNext();)
        {
            TransformInterface transform = (TransformInterface) it.next();
            if (!(transform instanceof TransformHiddenInterface) && !(transform instanceof TransformationVisualsFactoryPluginInterface))
                add(transform.getCategory(), new TransformNode(transform, transform.getName(), transform.getIcon()));
        }
        for (int i = 0; i < aTypes.length; i++)
            add(aTypes[i].getCategory(), new TransformNode(aTypes[i], aTypes[i].getName(), aTypes[i].getIcon(16)));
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
                Object transform = getSelectedTransform();
                return transform != null ? new DNDObject(Collections.singletonList(transform)) : null;
            }
        });
        expand();
    }

    /** Adds the node to the category's folder, unless the folder has one of its name. */
    private void add(String sCategory, TransformNode node)
    {
        WsTreeNode root = (WsTreeNode) getModel().getRoot();
        WsTreeNode folder = child(root, sCategory);
        if (folder == null)
            root.addChild(folder = new WsTreeNode(sCategory));
        if (child(folder, node.getName()) == null)
            folder.addChild(node);
    }

    /** The parent's child of the name, or null. */
    private static WsTreeNode child(WsTreeNode parent, String sName)
    {
        for (Iterator it = parent.getChildren().iterator(); it.hasNext();)
        {
            WsTreeNode child = (WsTreeNode) it.next();
            if (child.getName().equals(sName))
                return child;
        }
        return null;
    }

    /** The selected palette transformation (a TransformInterface or a TransformationType), or null. */
    public Object getSelectedTransform()
    {
        return getSelectedNode() instanceof TransformNode ? ((TransformNode) getSelectedNode()).m_transform : null;
    }

    public String getToolTipText(java.awt.event.MouseEvent e)
    {
        javax.swing.tree.TreePath path = getPathForLocation(e.getX(), e.getY());
        Object node = path != null ? path.getLastPathComponent() : null;
        if (!(node instanceof TransformNode))
            return null;
        Object transform = ((TransformNode) node).m_transform;
        return transform instanceof TransformInterface ? ((TransformInterface) transform).getToolTip()
                                                       : ((TransformationType) transform).getDescription();
    }

    /** A palette transformation's node: its name and icon. */
    private static class TransformNode extends WsTreeNode
    {
        private final Object m_transform;

        TransformNode(Object transform, String sName, javax.swing.Icon icon)
        {
            super(sName, icon);
            m_transform = transform;
            setAllowsChildren(false);
            setRenameable(false);
        }
    }
}
