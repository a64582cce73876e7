/*
 * Wraps a WsTree around a TableViewTreeModel with a hidden root and one selection, and answers
 * what is picked. Every selection getter goes through getSelectedColumnNodes. That method sorts
 * the selected rows so the results follow the tree from top to bottom, and it drops any node that
 * is not a column. The single-value getters return the first of these or null. The constructor
 * builds the tree before laying it out, and moveDataToView reads the model before expanding the
 * tree.
 */
package com.ralnoro.wadmin.transforms.sql;

import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WsDefaultTreeCellRenderer;
import com.ralnoro.workspace.WsTree;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tables of a query and their columns (a TableViewTreeModel) to pick a column from, or
 * several after allowMultipleSelection: as metadata columns, or as their "alias.column" (or
 * "table.column") names in code. A double click runs the panel's default action.
 */
public class TableViewerPanel extends WAPanel
{
    private final TableViewTreeModel m_mdlTree;
    private WsTree m_tree;

    public TableViewerPanel(TableViewTreeModel mdlTree)
    {
        m_mdlTree = mdlTree;
        // layoutWidgets puts m_tree into a scroll pane, so initialize must create the tree first.
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_tree = new WsTree(m_mdlTree);
        m_tree.setRootVisible(false);
        m_tree.setShowsRootHandles(true);
        m_tree.setEditable(false);
        m_tree.setPopupMenuEnabled(false);
        m_tree.setCellRenderer(new WsDefaultTreeCellRenderer());
        // Selection stays single until allowMultipleSelection switches it to discontiguous.
        m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Registering the tree lets the model reopen the tables the user had open when it rebuilds
        // its root on a reread or a sort change.
        m_mdlTree.addListenersToTree(m_tree);
    }

    protected void layoutWidgets()
    {
        setLayout(new BorderLayout());
        add(new JScrollPane(m_tree), BorderLayout.CENTER);
    }

    /** Reads the query's tables and shows them open. */
    public void moveDataToView() throws MdException, RemoteException
    {
        m_mdlTree.moveDataToModel();
        // The model is read first so that the expansion applies to the new root and its table
        // nodes.
        m_tree.expand();
    }

    public void setDefaultAction(Action actDefault)
    {
        super.setDefaultAction(actDefault);
        m_tree.setDefaultAction(actDefault);
    }

    public void allowMultipleSelection()
    {
        m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    /** Whether the node selected is a column (what the panel picks). */
    public boolean isValidNode()
    {
        // A selection of table nodes only gives false, because getSelectedColumnNodes leaves them
        // out.
        return getSelectedColumnNodes().length > 0;
    }

    public Column getSelectedColumn()
    {
        Column[] columns = getSelectedColumns();
        // With several columns selected, this is the one highest in the tree.
        return columns.length > 0 ? columns[0] : null;
    }

    public Column[] getSelectedColumns()
    {
        TableViewTreeModel.ColumnNode[] nodes = getSelectedColumnNodes();
        Column[] columns = new Column[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            columns[i] = nodes[i].getTableColumn().getColumn();
        return columns;
    }

    public String getSelectedTableColumnName()
    {
        String[] names = getSelectedTableColumnNames();
        return names.length > 0 ? names[0] : null;
    }

    public String[] getSelectedTableColumnNames()
    {
        TableViewTreeModel.ColumnNode[] nodes = getSelectedColumnNodes();
        String[] names = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++)
            names[i] = nodes[i].getTableColumn().getQualifiedName();
        return names;
    }

    /** The selected column nodes in the tree's order (tables selected are left out). */
    private TableViewTreeModel.ColumnNode[] getSelectedColumnNodes()
    {
        List nodes = new ArrayList();
        int[] rows = m_tree.getSelectionRows();
        // getSelectionRows is null when nothing is selected, which yields an empty array.
        if (rows != null)
        {
            // Rows arrive in selection order, not display order. Sorting them, for example {7, 2}
            // to {2, 7}, makes the columns come out top to bottom.
            Arrays.sort(rows);
            for (int i = 0; i < rows.length; i++)
            {
                TreePath path = m_tree.getPathForRow(rows[i]);
                // A row with no path, or a table node, is skipped, so the result can be shorter
                // than the selection.
                if (path != null && path.getLastPathComponent() instanceof TableViewTreeModel.ColumnNode)
                    nodes.add(path.getLastPathComponent());
            }
        }
        return (TableViewTreeModel.ColumnNode[]) nodes.toArray(new TableViewTreeModel.ColumnNode[nodes.size()]);
    }
}
