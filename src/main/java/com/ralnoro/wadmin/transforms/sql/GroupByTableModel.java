package com.ralnoro.wadmin.transforms.sql;

import com.ralnoro.wadmin.transforms.sql.model.GroupBy;
import com.ralnoro.wadmin.transforms.sql.model.GroupByColumn;
import com.ralnoro.wadmin.transforms.sql.model.TableColumn;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsObjectTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;
import com.ralnoro.workspace.visuals.dualselector.DefaultSelectorTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a GROUP BY clause, in order: a row shows the column as it is named in code and
 * holds its GroupByColumn. A column chosen from a TableViewTreeModel becomes a new row;
 * moveDataToStore makes the rows the clause's columns.
 */
public class GroupByTableModel extends DefaultSelectorTableModel
{
    private static final WAdminResource bundle = WAdminResource.getBundle(GroupByTableModel.class);

    public static final int NAME_COL = 0;
    public static final int COLUMN_COL = 1;

    private final GroupBy m_groupBy;

    public GroupByTableModel(GroupBy groupBy)
    {
        m_groupBy = groupBy;
        m_aColumns = new WsAbstractTableColumn[2];
        m_aColumns[NAME_COL] = new WsStringTableColumn(NAME_COL, bundle.getString("GroupByTableModel.Column.txt"), 200);
        m_aColumns[NAME_COL].setEditable(false);
        m_aColumns[COLUMN_COL] = new WsObjectTableColumn();
    }

    /** Reads the clause's columns. */
    public void moveDataToModel()
    {
        m_lData.clear();
        List columns = m_groupBy.getGroupByColumns();
        for (int i = 0; i < columns.size(); i++)
            m_lData.add(createRowValues((GroupByColumn) columns.get(i)));
        fireTableModelPopulated();
    }

    /** Makes the rows, in their order, the clause's columns. */
    public void moveDataToStore()
    {
        List old = new ArrayList(m_groupBy.getGroupByColumns());
        for (int i = 0; i < old.size(); i++)
            m_groupBy.removeGroupByColumn((GroupByColumn) old.get(i));
        for (int i = 0; i < getRowCount(); i++)
            m_groupBy.addGroupByColumn((GroupByColumn) getValueAt(i, COLUMN_COL));
    }

    /** A row for a column node of the tree (a new GROUP BY column named in code), or null. */
    protected List createRowValues(Object obj)
    {
        if (!(obj instanceof TableViewTreeModel.ColumnNode))
            return null;
        TableColumn column = ((TableViewTreeModel.ColumnNode) obj).getTableColumn();
        return createRowValues(new GroupByColumn(column, column.getParent(), false, m_groupBy));
    }

    private List createRowValues(GroupByColumn column)
    {
        List values = new ArrayList();
        values.add(column.getText());
        values.add(column);
        return values;
    }
}
