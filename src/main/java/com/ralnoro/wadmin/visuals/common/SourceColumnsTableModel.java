/*
 * Lists the source columns of a mappings container and writes edits back to them. moveDataToModel
 * fills two parallel lists in the same order: m_lColumns with the column objects and m_lData with
 * their row values. getSourceColumn, getRowIndex and setValueAt find a row's column through that
 * order. The lists are filled at construction and again whenever setSelectedTable changes the
 * table shown. setValueAt updates the column first and only then the row's cell, so an unparsable
 * length leaves both unchanged.
 */
package com.ralnoro.wadmin.visuals.common;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsIntegerTableColumn;
import com.ralnoro.workspace.WsStringTableColumn;

/**
 * The columns of a mappings container's source tables (one table when one is selected, else
 * all), one row each: position, name, table, description, length, type, informat and format.
 * Names, descriptions, lengths, informats and formats edited here are written to the columns.
 */
public class SourceColumnsTableModel extends WsAbstractTableModel
{
    private static final WAdminResource bundle = WAdminResource.getBundle(SourceColumnsTableModel.class);

    /**
     * Column indexes, which are also the order of the values in each row built by createRow.
     */
    public static final int POSITION_COLUMN = 0;
    public static final int NAME_COLUMN = 1;
    public static final int TABLE_COLUMN = 2;
    public static final int DESCRIPTION_COLUMN = 3;
    public static final int LENGTH_COLUMN = 4;
    public static final int TYPE_COLUMN = 5;
    public static final int INFORMAT_COLUMN = 6;
    public static final int FORMAT_COLUMN = 7;

    protected IMappingsContainer m_container;
    /** The table whose columns are shown; null shows the columns of every source table. */
    protected ITable m_tblSelected;
    /**
     * The column object of each row, index for index with m_lData.
     */
    private final List m_lColumns = new ArrayList();

    public SourceColumnsTableModel(IMappingsContainer container)
    {
        m_container = container;
        m_aColumns = new WsAbstractTableColumn[] {
            new WsIntegerTableColumn(POSITION_COLUMN, bundle.getString("SourceColumnsTableModel.Position.txt"), 30),
            new WsStringTableColumn(NAME_COLUMN, bundle.getString("SourceColumnsTableModel.Name.txt"), 120),
            new WsStringTableColumn(TABLE_COLUMN, bundle.getString("SourceColumnsTableModel.Table.txt"), 100),
            new WsStringTableColumn(DESCRIPTION_COLUMN, bundle.getString("SourceColumnsTableModel.Description.txt"), 150),
            new WsIntegerTableColumn(LENGTH_COLUMN, bundle.getString("SourceColumnsTableModel.Length.txt"), 50),
            new WsStringTableColumn(TYPE_COLUMN, bundle.getString("SourceColumnsTableModel.Type.txt"), 70),
            new WsStringTableColumn(INFORMAT_COLUMN, bundle.getString("SourceColumnsTableModel.Informat.txt"), 80),
            new WsStringTableColumn(FORMAT_COLUMN, bundle.getString("SourceColumnsTableModel.Format.txt"), 80) };
        // Only name, description, length, informat and format are editable; position, table and
        // type are fixed.
        for (int i = 0; i < m_aColumns.length; i++)
            m_aColumns[i].setEditable(i == NAME_COLUMN || i == DESCRIPTION_COLUMN || i == LENGTH_COLUMN
                                      || i == INFORMAT_COLUMN || i == FORMAT_COLUMN);
        moveDataToModel();
    }

    /** The tables whose columns are listed when no table is selected. */
    protected ITable[] getSourceTables()
    {
        // Protected, so a subclass can list other tables.
        return m_container.getSourceTables();
    }

    public void setSelectedTable(ITable tbl)
    {
        m_tblSelected = tbl;
        moveDataToModel();
    }

    /** Reads the columns of the selected table (or of every source table) into the rows. */
    public void moveDataToModel()
    {
        m_lColumns.clear();
        m_lData.clear();
        // A selected table is listed alone; otherwise all source tables are listed, and a null
        // array gives an empty table.
        ITable[] aTables = m_tblSelected != null ? new ITable[] { m_tblSelected } : getSourceTables();
        for (int iTable = 0; aTables != null && iTable < aTables.length; iTable++)
        {
            IColumn[] aCols = aTables[iTable].getColumns();
            for (int i = 0; i < aCols.length; i++)
            {
                m_lColumns.add(aCols[i]);
                // Positions count from 1 within each table and restart for the next, so tables of
                // 3 and 2 columns give 1, 2, 3, 1, 2.
                m_lData.add(createRow(aCols[i], i + 1));
            }
        }
        // A single full-data event is fired, since the whole set of rows may have changed.
        fireTableDataChanged();
    }

    private List createRow(IColumn column, int iPosition)
    {
        List row = new ArrayList();
        row.add(Integer.valueOf(iPosition));
        row.add(column.getName());
        // The table cell uses the table's view name, or empty text when the column has no table.
        row.add(column.getTable() != null ? TableUIUtilities.getViewName(column.getTable()) : "");
        // Only persistable columns have a description; other columns show empty text.
        row.add(column instanceof IPersistableObject ? ((IPersistableObject) column).getDescription() : "");
        row.add(Integer.valueOf(column.getLength()));
        // Any type other than numeric is shown as character.
        row.add(column.getType() == IColumn.TYPE_NUMERIC ? bundle.getString("SourceColumnsTableModel.Numeric.txt")
                                                          : bundle.getString("SourceColumnsTableModel.Character.txt"));
        row.add(column.getInformat() != null ? column.getInformat() : "");
        row.add(column.getFormat() != null ? column.getFormat() : "");
        return row;
    }

    /** Writes an edited value to the row's column. */
    public void setValueAt(Object value, int iRow, int iColumn)
    {
        IColumn column = getSourceColumn(iRow);
        // A null value is written as empty text.
        String sValue = value == null ? "" : value.toString();
        switch (iColumn)
        {
            case NAME_COLUMN:
                column.setName(sValue);
                break;
            case DESCRIPTION_COLUMN:
                if (column instanceof IPersistableObject)
                    ((IPersistableObject) column).setDescription(sValue);
                break;
            case LENGTH_COLUMN:
                try
                {
                    // Surrounding spaces are allowed, so " 12 " sets length 12, while "12a" fails
                    // to parse and returns before the cell is updated, keeping the old length.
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
            // Position, table and type cells are not written, and their rows stay as they were.
            default:
                return;
        }
        // Reached for the five editable columns once the value has been handled; a failed length
        // parse never gets here.
        super.setValueAt(value, iRow, iColumn);
    }

    public IColumn getSourceColumn(int iRow)
    {
        // ArrayList.get throws for a row outside the list.
        return (IColumn) m_lColumns.get(iRow);
    }

    /** The row of the column, or -1. */
    public int getRowIndex(IColumn column)
    {
        return m_lColumns.indexOf(column);
    }

    public void dispose()
    {
        // Both lists are emptied together so they stay aligned, and no table event is fired.
        m_lColumns.clear();
        m_lData.clear();
    }
}
