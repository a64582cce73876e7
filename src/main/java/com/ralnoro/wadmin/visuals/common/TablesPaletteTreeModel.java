package com.ralnoro.wadmin.visuals.common;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.workspace.models.tree.ITreeNode;

/**
 * The tree of tables the user picks tables and columns from: under the root, one node per table
 * (sources first, then targets), each with a node per column.
 */
public class TablesPaletteTreeModel extends DefaultTreeModel
{
    private boolean m_bUseLongName;

    public TablesPaletteTreeModel(ITable[] aTables)
    {
        this(aTables, new ITable[0]);
    }

    public TablesPaletteTreeModel(ITable[] aSourceTables, ITable[] aTargetTables)
    {
        super(new cRootNode());
        addTables(aSourceTables);
        addTables(aTargetTables);
    }

    public void addTables(ITable[] aTables)
    {
        for (int i = 0; aTables != null && i < aTables.length; i++)
            addTable(aTables[i]);
    }

    /** Adds a node for the table with its columns; other data objects are skipped. */
    public void addTable(IDataObject oTable)
    {
        if (oTable instanceof ITable)
            addChild(new cTableNode(this, (ITable) oTable), (ITreeNode) getRoot());
    }

    public void addChild(ITreeNode node, ITreeNode parent)
    {
        insertNodeInto(node, parent, parent.getChildCount());
    }

    /** Whether table nodes show the library-qualified name. */
    public void setUseLongName(boolean bUseLongName)
    {
        m_bUseLongName = bUseLongName;
        nodeStructureChanged((ITreeNode) getRoot());
    }

    public boolean isUseLongName()
    {
        return m_bUseLongName;
    }

    /**
     * A node of the palette: it shows its object (a model object's id and name); the palette
     * neither renames nor deletes what it shows.
     */
    protected abstract static class cNode extends DefaultMutableTreeNode implements ITreeNode
    {
        private boolean m_bEditable;

        protected cNode(Object userObject, boolean bAllowsChildren)
        {
            super(userObject, bAllowsChildren);
        }

        public String getName()
        {
            return toString();
        }

        public String getID()
        {
            return getUserObject() instanceof IObject ? ((IObject) getUserObject()).getID() : "";
        }

        public Icon getIcon()
        {
            return null;
        }

        public boolean isFolder()
        {
            return getAllowsChildren();
        }

        /** The children are made with the node. */
        public void expand()
        {
        }

        /** The node shows its object as it is now. */
        public void update()
        {
        }

        public boolean isDeleteAllowed()
        {
            return false;
        }

        public boolean delete()
        {
            return false;
        }

        public boolean isRenameAllowed()
        {
            return false;
        }

        public boolean isValidName(String sNewName)
        {
            return false;
        }

        public void rename(String sNewName)
        {
        }

        public boolean isEditable()
        {
            return m_bEditable;
        }

        public void setEditable(boolean bEditable)
        {
            m_bEditable = bEditable;
        }
    }

    /** The root above the tables. */
    protected static class cRootNode extends cNode
    {
        public String getType()
        {
            return "Root";
        }

        public cRootNode()
        {
            super("", true);
        }
    }

    /** A table; its children are its columns. */
    protected static class cTableNode extends cNode
    {
        private final TablesPaletteTreeModel m_model;

        public cTableNode(TablesPaletteTreeModel model, ITable table)
        {
            super(table, true);
            m_model = model;
            IColumn[] aColumns = table.getColumns();
            for (int i = 0; aColumns != null && i < aColumns.length; i++)
                add(new cColumnNode(aColumns[i]));
        }

        public String getType()
        {
            return "Table";
        }

        public ITable getTable()
        {
            return (ITable) getUserObject();
        }

        public String toString()
        {
            ITable table = getTable();
            return m_model.isUseLongName() ? table.getTableName(true) : table.getName();
        }
    }

    /** A column of a table. */
    protected static class cColumnNode extends cNode
    {
        public cColumnNode(IColumn column)
        {
            super(column, false);
        }

        public String getType()
        {
            return "Column";
        }

        public Icon getIcon()
        {
            return ColumnUIUtilities.getTypeIcon(getColumn());
        }

        public IColumn getColumn()
        {
            return (IColumn) getUserObject();
        }

        public String toString()
        {
            return getColumn().getName();
        }
    }
}
