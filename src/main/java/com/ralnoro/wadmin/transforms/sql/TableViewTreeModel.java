package com.ralnoro.wadmin.transforms.sql;

import com.ralnoro.wadmin.transforms.sql.model.AbstractTable;
import com.ralnoro.wadmin.transforms.sql.model.ClauseInterface;
import com.ralnoro.wadmin.transforms.sql.model.Query;
import com.ralnoro.wadmin.transforms.sql.model.TableColumn;
import com.ralnoro.workspace.WsTreeNode;
import com.ralnoro.workspace.tree.WsDefaultTreeModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

/**
 * The tables of a clause's query and their columns, to choose columns from: under a hidden root
 * a node per source table (named "table (alias or name)"), then the target table when asked for,
 * each with a node per column, in the table's order or, with sorting on, in name order.
 * moveDataToModel reads the query again; a tree given to addListenersToTree keeps the tables
 * the user opened open when the model is read again or sorted.
 */
public class TableViewTreeModel extends WsDefaultTreeModel
{
    private final ClauseInterface m_clause;
    private final boolean m_bShowTarget;
    private boolean m_bSortColumns;
    private final List m_lTrees = new ArrayList();
    /** The names of the table nodes open in the trees. */
    private final Set m_setOpenTables = new HashSet();

    /**
     * @param clause a clause of the query whose tables are shown
     * @param bShowTarget whether the query's target table is shown after the source tables
     */
    public TableViewTreeModel(ClauseInterface clause, boolean bShowTarget)
    {
        // The root is set by moveDataToModel.
        super(new WsTreeNode(""));
        m_clause = clause;
        m_bShowTarget = bShowTarget;
    }

    /** Reads the tables and columns of the clause's query. */
    public void moveDataToModel()
    {
        WsTreeNode root = new WsTreeNode("");
        root.setSorted(false);
        Query query = m_clause.getParentQuery();
        if (query != null)
        {
            List tables = new ArrayList(query.getSourceTables());
            if (m_bShowTarget && query.getTargetTable() != null)
                tables.add(query.getTargetTable());
            for (int i = 0; i < tables.size(); i++)
                root.addChild(new TableNode((AbstractTable) tables.get(i)));
        }
        setRoot(root);
        reopenTables();
    }

    /** Whether the columns are shown in name order (else in the table's order). */
    public void setSortColumns(boolean bSort)
    {
        if (bSort == m_bSortColumns)
            return;
        m_bSortColumns = bSort;
        WsTreeNode root = (WsTreeNode) getRoot();
        for (int i = 0; i < root.getChildCount(); i++)
        {
            TableNode table = (TableNode) root.getChildAt(i);
            table.setSorted(bSort);
            table.refreshChildren();
        }
        nodeStructureChanged(root);
        reopenTables();
    }

    /** Lets the tree keep the tables open that the user opened, when the model is read again or sorted. */
    public void addListenersToTree(final JTree tree)
    {
        m_lTrees.add(tree);
        tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent e)
            {
                if (e.getPath().getLastPathComponent() instanceof TableNode)
                    m_setOpenTables.add(e.getPath().getLastPathComponent().toString());
            }

            public void treeCollapsed(TreeExpansionEvent e)
            {
                if (e.getPath().getLastPathComponent() instanceof TableNode)
                    m_setOpenTables.remove(e.getPath().getLastPathComponent().toString());
            }
        });
    }

    private void reopenTables()
    {
        WsTreeNode root = (WsTreeNode) getRoot();
        for (int i = 0; i < root.getChildCount(); i++)
        {
            WsTreeNode table = (WsTreeNode) root.getChildAt(i);
            if (!m_setOpenTables.contains(table.toString()))
                continue;
            for (int j = 0; j < m_lTrees.size(); j++)
                ((JTree) m_lTrees.get(j)).expandPath(new TreePath(new Object[] { root, table }));
        }
    }

    /** A table of the query; its children are its columns. */
    protected class TableNode extends WsTreeNode
    {
        private final AbstractTable m_table;

        public TableNode(AbstractTable table)
        {
            super(table.getDisplayTableName());
            m_table = table;
            setRenameable(false);
            setSorted(m_bSortColumns);
        }

        public void addChildren()
        {
            List columns = m_table.getTableColumns();
            for (int i = 0; i < columns.size(); i++)
                addChild(new ColumnNode((TableColumn) columns.get(i)));
        }
    }

    /** A column of a table. */
    public static class ColumnNode extends WsTreeNode
    {
        private final TableColumn m_column;

        public ColumnNode(TableColumn column)
        {
            super(column.getName());
            m_column = column;
            setAllowsChildren(false);
            setRenameable(false);
        }

        public TableColumn getTableColumn()
        {
            return m_column;
        }
    }
}
