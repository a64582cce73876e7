/*
 * Builds one row per column of the shown target tables, keeping each row's IColumn in m_lColumns
 * at the same index as its data row in m_lData. moveDataToModel rebuilds both lists from scratch
 * on construction, on a filter or selected-table change, and from the model listener when columns
 * are added, removed or moved. The expression cell comes from the first mapping that targets the
 * column and passes the filter. setValueAt sends expression edits to setExpressionText, which can
 * create that mapping and then stores the rendered text in the row. dispose removes the listener
 * that the constructor registers on the container's model.
 */
package com.ralnoro.wadmin.visuals.common;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.etl.models.IFilter;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.impl.BaseMapping;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsDropMenuTableCellEditor;
import com.ralnoro.workspace.WsIntegerTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;

/**
 * The columns of a mappings container's target tables (one table when one is selected, else
 * all), one row each, with the mapping (the filter passes) that sets the column and its
 * expression. Editing the expression cell sets the mapping's expression, making a mapping when
 * the column has none.
 */
public class TargetColumnsTableModel extends WsAbstractTableModel
{
    private static final WAdminResource bundle = WAdminResource.getBundle(TargetColumnsTableModel.class);

    /**
     * Model indexes of the cells in a row; createRow adds its values in this order and m_aColumns
     * is built in the same order.
     */
    public static final int POSITION_COLUMN = 0;
    public static final int NAME_COLUMN = 1;
    public static final int EXPRESSION_COLUMN = 2;
    public static final int DESCRIPTION_COLUMN = 3;
    public static final int TABLE_COLUMN = 4;
    public static final int SORT_ORDER_COLUMN = 5;
    public static final int SUMMARY_ROLE_COLUMN = 6;
    public static final int LENGTH_COLUMN = 7;
    public static final int TYPE_COLUMN = 8;
    public static final int INFORMAT_COLUMN = 9;
    public static final int FORMAT_COLUMN = 10;

    protected IMappingsContainer m_container;
    protected ITable m_tblSelected;
    private IFilter m_filter;
    private boolean m_bUseSQLSyntax;
    /**
     * The IColumn of each row, filled together with m_lData; getTargetColumn and getRowIndex
     * depend on the two lists matching.
     */
    private final List m_lColumns = new ArrayList();
    /** Rows follow the tables' columns as they are added, removed and moved. */
    private final IModelListener m_lsnrColumns = new IModelListener()
    {
        public void modelChanged(ModelEvent ev)
        {
            String sType = ev.getType();
            // The listener is on the container's whole model, so these column events rebuild the
            // rows whatever table they come from; other event types change nothing.
            if (ITable.COLUMN_ADDED.equals(sType) || ITable.COLUMN_REMOVED.equals(sType) || ITable.COLUMN_MOVED.equals(sType))
                moveDataToModel();
        }
    };

    public TargetColumnsTableModel(IMappingsContainer container)
    {
        m_container = container;
        m_aColumns = new WsAbstractTableColumn[] {
            new WsIntegerTableColumn(POSITION_COLUMN, bundle.getString("TargetColumnsTableModel.Position.txt"), 30),
            new WsStringTableColumn(NAME_COLUMN, bundle.getString("TargetColumnsTableModel.Name.txt"), 120),
            new WsStringTableColumn(EXPRESSION_COLUMN, bundle.getString("TargetColumnsTableModel.Expression.txt"), 150),
            new WsStringTableColumn(DESCRIPTION_COLUMN, bundle.getString("TargetColumnsTableModel.Description.txt"), 150),
            new WsStringTableColumn(TABLE_COLUMN, bundle.getString("TargetColumnsTableModel.Table.txt"), 100),
            new WsStringTableColumn(SORT_ORDER_COLUMN, bundle.getString("TargetColumnsTableModel.SortOrder.txt"), 70),
            new WsStringTableColumn(SUMMARY_ROLE_COLUMN, bundle.getString("TargetColumnsTableModel.SummaryRole.txt"), 70),
            new WsIntegerTableColumn(LENGTH_COLUMN, bundle.getString("TargetColumnsTableModel.Length.txt"), 50),
            new WsStringTableColumn(TYPE_COLUMN, bundle.getString("TargetColumnsTableModel.Type.txt"), 70),
            new WsStringTableColumn(INFORMAT_COLUMN, bundle.getString("TargetColumnsTableModel.Informat.txt"), 80),
            new WsStringTableColumn(FORMAT_COLUMN, bundle.getString("TargetColumnsTableModel.Format.txt"), 80) };
        // Position, table, sort order, summary role and type are read-only; the other cells are
        // written back to the column through setValueAt.
        for (int i = 0; i < m_aColumns.length; i++)
            m_aColumns[i].setEditable(i == NAME_COLUMN || i == EXPRESSION_COLUMN || i == DESCRIPTION_COLUMN
                                      || i == LENGTH_COLUMN || i == INFORMAT_COLUMN || i == FORMAT_COLUMN);
        moveDataToModel();
        // The listener stays registered until dispose is called.
        m_container.getModel().addModelListener(m_lsnrColumns);
    }

    public void setUseSQLSyntax(boolean bUseSQLSyntax)
    {
        // The flag is read only when setExpressionText makes a new expression.
        m_bUseSQLSyntax = bUseSQLSyntax;
    }

    /** Which mappings count (those the filter passes; all without one). */
    public void setMappingsFilter(IFilter filter)
    {
        m_filter = filter;
        moveDataToModel();
    }

    /** The editor of the expression cells (a text with a drop menu of expression actions). */
    public void setExpressionCellEditor(WsDropMenuTableCellEditor editor)
    {
        m_aColumns[EXPRESSION_COLUMN].setCellEditor(editor);
    }

    public int getDefaultEditColumnIndex()
    {
        return EXPRESSION_COLUMN;
    }

    public void setSelectedTable(ITable tbl)
    {
        // Null shows all target tables of the container again.
        m_tblSelected = tbl;
        moveDataToModel();
    }

    public void moveDataToModel()
    {
        m_lColumns.clear();
        m_lData.clear();
        // A selected table replaces the container's target tables; a null array from
        // getTargetTables gives no rows.
        ITable[] aTables = m_tblSelected != null ? new ITable[] { m_tblSelected } : m_container.getTargetTables();
        for (int iTable = 0; aTables != null && iTable < aTables.length; iTable++)
        {
            IColumn[] aCols = aTables[iTable].getColumns();
            // Positions restart at 1 for each table, so two tables of three columns each read 1,
            // 2, 3, 1, 2, 3.
            for (int i = 0; i < aCols.length; i++)
            {
                m_lColumns.add(aCols[i]);
                m_lData.add(createRow(aCols[i], i + 1));
            }
        }
        // A full data change is fired because rows can be added, removed or reordered.
        fireTableDataChanged();
    }

    private List createRow(IColumn column, int iPosition)
    {
        List row = new ArrayList();
        row.add(Integer.valueOf(iPosition));
        row.add(column.getName());
        row.add(getExpressionText(findMapping(column)));
        // Columns that are not IPersistableObject show an empty description, and setValueAt
        // ignores edits to it.
        row.add(column instanceof IPersistableObject ? ((IPersistableObject) column).getDescription() : "");
        row.add(column.getTable() != null ? TableUIUtilities.getViewName(column.getTable()) : "");
        row.add(column.getSortOrder() != null ? column.getSortOrder() : "");
        row.add(column.getSummaryRole() != null ? column.getSummaryRole() : "");
        row.add(Integer.valueOf(column.getLength()));
        // Any type other than TYPE_NUMERIC is shown as character.
        row.add(column.getType() == IColumn.TYPE_NUMERIC ? bundle.getString("TargetColumnsTableModel.Numeric.txt")
                                                          : bundle.getString("TargetColumnsTableModel.Character.txt"));
        row.add(column.getInformat() != null ? column.getInformat() : "");
        row.add(column.getFormat() != null ? column.getFormat() : "");
        return row;
    }

    private IMapping findMapping(IColumn column)
    {
        IMapping[] aMappings = m_container.getMappings();
        // When several mappings target the same column and pass the filter, the first in the
        // container's order wins.
        for (int i = 0; i < aMappings.length; i++)
            if (aMappings[i].containsInTargets(column) && (m_filter == null || m_filter.pass(aMappings[i])))
                return aMappings[i];
        return null;
    }

    private static String getExpressionText(IMapping mapping)
    {
        IExpression expression = mapping != null ? mapping.getExpression() : null;
        if (expression == null)
            return "";
        try
        {
            // Any exception from getText gives an empty cell text.
            return expression.getText(null, false);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public void setValueAt(Object value, int iRow, int iColumn)
    {
        IColumn column = getTargetColumn(iRow);
        // A null value is treated as an empty string for every editable cell.
        String sValue = value == null ? "" : value.toString();
        switch (iColumn)
        {
            case NAME_COLUMN:
                column.setName(sValue);
                break;
            case EXPRESSION_COLUMN:
                // Returns without the super call, because setExpressionText stores the rendered
                // text in the row itself.
                setExpressionText(iRow, sValue);
                return;
            case DESCRIPTION_COLUMN:
                if (column instanceof IPersistableObject)
                    ((IPersistableObject) column).setDescription(sValue);
                break;
            case LENGTH_COLUMN:
                try
                {
                    // Spaces are trimmed, so " 12 " sets 12; text such as "12a" leaves both the
                    // length and the cell unchanged.
                    column.setLength(Integer.parseInt(sValue.trim()));
                }
                catch (NumberFormatException ex)
                {
                    return;
                }
                break;
            case INFORMAT_COLUMN:
                column.setInformat(sValue);
                break;
            case FORMAT_COLUMN:
                column.setFormat(sValue);
                break;
            default:
                // Read-only cells are never written, even when this is called directly.
                return;
        }
        // Stores the typed value in the row so the cell shows it without a rebuild.
        super.setValueAt(value, iRow, iColumn);
    }

    public IColumn getTargetColumn(int iRow)
    {
        // The row index goes straight to List.get, so an index outside the rows throws.
        return (IColumn) m_lColumns.get(iRow);
    }

    /** The mapping setting the row's column, or null. */
    public IMapping getMapping(int iRow)
    {
        return findMapping(getTargetColumn(iRow));
    }

    public int getRowIndex(IColumn column)
    {
        // Gives -1 when the column is not one of the shown rows.
        return m_lColumns.indexOf(column);
    }

    public String getExpressionText(int iRow)
    {
        return getExpressionText(getMapping(iRow));
    }

    /**
     * Sets the expression of the row's column: an empty text removes the expression; a column
     * without a mapping gets one (without sources) for it.
     */
    public void setExpressionText(int iRow, String sText)
    {
        IColumn column = getTargetColumn(iRow);
        IMapping mapping = getMapping(iRow);
        // Text of only spaces counts as empty.
        boolean bEmpty = sText == null || sText.trim().length() == 0;
        if (mapping == null)
        {
            // Clearing a column that has no mapping does nothing, so no empty mapping is made.
            if (bEmpty)
                return;
            // The new mapping gets an empty array of sources and this column as its only target.
            mapping = m_container.addMapping(new IColumn[0], new IColumn[] { column });
        }
        // the mapping takes its type from the expression (DERIVED while it has one), as the query's
        // mappings loaded from the repository do
        if (mapping instanceof BaseMapping && mapping.isOrdinary())
            ((BaseMapping) mapping).setAutoType(true);
        if (bEmpty)
        {
            mapping.setExpression(null);
        }
        else
        {
            // A container that is an ISelectResultsContainer gets an SQL text expression tied to
            // its parent query; any other gets a plain text expression. Both are made with the
            // container's ID.
            ITextExpression expression = m_container instanceof ISelectResultsContainer
                ? m_container.getModel().getObjectFactory().createNewSQLTextExpression(m_container.getID(),
                                                                                       ((ISelectResultsContainer) m_container).getParentQuery())
                : m_container.getModel().getObjectFactory().createNewTextExpression(m_container.getID());
            expression.setUseSQLSyntax(m_bUseSQLSyntax);
            // The text is set together with the mapping's current sources.
            expression.setText(sText, (IObject[]) mapping.getSources());
            mapping.setExpression(expression);
        }
        // Stores the expression's rendered text, not the typed text, so the cell matches what a
        // rebuild would show; an emptied expression leaves an empty cell.
        super.setValueAt(getExpressionText(mapping), iRow, EXPRESSION_COLUMN);
    }

    /** A column name no target table of the container has yet ("Column", "Column1" ...). */
    public String createUniqueNameForNewColumn()
    {
        // The loop has no upper bound and ends at the first name that no target table has: with
        // the base name and base1 taken, it returns base2.
        String sBase = bundle.getString("TargetColumnsTableModel.NewColumn.txt");
        ITable[] aTables = m_container.getTargetTables();
        for (int i = 0;; i++)
        {
            String sName = i == 0 ? sBase : sBase + i;
            boolean bUsed = false;
            for (int iTable = 0; iTable < aTables.length && !bUsed; iTable++)
                bUsed = aTables[iTable].getColumnWithMatchingName(sName) != null;
            if (!bUsed)
                return sName;
        }
    }

    public void dispose()
    {
        // Without this, the model keeps the listener and it goes on rebuilding these rows on every
        // column event.
        m_container.getModel().removeModelListener(m_lsnrColumns);
        m_lColumns.clear();
        m_lData.clear();
    }
}
