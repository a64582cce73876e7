/*
 * Wraps a TablesPaletteTree over the given model in a scroll pane and turns its selection into
 * columns or expression text. The tree starts in single selection, and allowMultipleSelection
 * widens it. Each read goes through the tree's getSelectedObjects, and the name methods build on
 * getSelectedColumns, so table nodes in a selection are dropped.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeSelectionModel;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WsSelectionChangedListener;

/**
 * A panel showing tables and their columns to pick columns from, by object or as the
 * "table.column" text of an expression (the table's alias when it has one).
 */
public class TablesPaletteTreePanel extends WAPanel
{
    protected TablesPaletteTreeModel m_mdlTree;
    protected TablesPaletteTree m_treeTables;
    protected JScrollPane m_scrTablesTree;

    /**
     * The constructor runs initialize before layoutWidgets, which adds the scroll pane that
     * initialize makes.
     */
    public TablesPaletteTreePanel(TablesPaletteTreeModel mdlTree)
    {
        m_mdlTree = mdlTree;
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_treeTables = new TablesPaletteTree(m_mdlTree);
        // With single selection, getSelectedColumn and getSelectedTableColumnName see at most one
        // column.
        m_treeTables.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        m_scrTablesTree = new JScrollPane(m_treeTables);
    }

    protected void layoutWidgets()
    {
        setLayout(new BorderLayout());
        add(m_scrTablesTree, BorderLayout.CENTER);
    }

    public void setDefaultAction(Action actDefault)
    {
        super.setDefaultAction(actDefault);
        // The tree turns its default action off when the action is null.
        m_treeTables.setUserDefaultAction(actDefault);
    }

    public void addTreeSelectionListener(WsSelectionChangedListener lsnr)
    {
        m_treeTables.addTreeSelectionListener(lsnr);
    }

    public void allowMultipleSelection()
    {
        m_treeTables.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    public void setUseLongName(boolean bUseLongName)
    {
        // The model fires a structure change on its root, so table labels are redrawn with the new
        // naming.
        m_mdlTree.setUseLongName(bUseLongName);
    }

    /** Whether the node selected is a column (what the panel picks). */
    public boolean isValidNode()
    {
        Object[] aSelected = m_treeTables.getSelectedObjects();
        // Only the first selected object is checked, so with multiple selection a table followed
        // by a column does not count.
        return aSelected.length > 0 && aSelected[0] instanceof IColumn;
    }

    public IColumn getSelectedColumn()
    {
        IColumn[] aColumns = getSelectedColumns();
        return aColumns.length > 0 ? aColumns[0] : null;
    }

    public IColumn[] getSelectedColumns()
    {
        Object[] aSelected = m_treeTables.getSelectedObjects();
        // Keeps selection order and skips table nodes, so the result can be shorter than the
        // selection.
        List lColumns = new ArrayList();
        for (int i = 0; i < aSelected.length; i++)
            if (aSelected[i] instanceof IColumn)
                lColumns.add(aSelected[i]);
        return (IColumn[]) lColumns.toArray(new IColumn[lColumns.size()]);
    }

    public String getSelectedTableColumnName()
    {
        String[] aNames = getSelectedTableColumnNames();
        return aNames.length > 0 ? aNames[0] : null;
    }

    /** The selected columns as "table.column" (alias.column for an aliased source table). */
    public String[] getSelectedTableColumnNames()
    {
        IColumn[] aColumns = getSelectedColumns();
        String[] aNames = new String[aColumns.length];
        for (int i = 0; i < aColumns.length; i++)
        {
            ITable table = aColumns[i].getTable();
            // The alias is used only for an ISourceTable with a non-empty alias; otherwise the
            // table's name, and no prefix when the column has no table. Column ID of a source
            // table aliased t gives t.ID.
            String sTable = table instanceof ISourceTable && ((ISourceTable) table).getAliasName() != null
                            && ((ISourceTable) table).getAliasName().length() > 0
                            ? ((ISourceTable) table).getAliasName() : (table != null ? table.getName() : null);
            aNames[i] = sTable != null ? sTable + "." + aColumns[i].getName() : aColumns[i].getName();
        }
        return aNames;
    }
}
