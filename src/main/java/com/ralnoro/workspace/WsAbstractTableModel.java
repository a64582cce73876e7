package com.ralnoro.workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.ralnoro.metadata.remote.MdException;

/**
 * A table model made of columns (m_aColumns, WsAbstractTableColumn) and rows (m_lData, each a
 * List of the row's values by column). Like a WAPanel it moves data: populateStore reads it,
 * moveDataToModel fills the rows, moveDataToStore writes them back.
 */
public abstract class WsAbstractTableModel extends AbstractTableModel
{
    protected WsAbstractTableColumn[] m_aColumns;
    protected List m_lData = new ArrayList();

    public WsAbstractTableModel()
    {
    }

    public void populateStore() throws MdException, RemoteException
    {
    }

    public void moveDataToModel() throws MdException, RemoteException
    {
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
    }

    public boolean validateData()
    {
        return true;
    }

    public int getRowCount()
    {
        return m_lData.size();
    }

    public int getColumnCount()
    {
        return m_aColumns == null ? 0 : m_aColumns.length;
    }

    /** How many columns past getColumnCount hold row data the table does not show. */
    public int getHiddenColumnCount()
    {
        return 0;
    }

    /** The columns of the model, shown and hidden. */
    public WsAbstractTableColumn[] getColumns()
    {
        return m_aColumns;
    }

    public WsAbstractTableColumn getColumn(int iColumn)
    {
        return m_aColumns[iColumn];
    }

    public String getColumnName(int iColumn)
    {
        Object header = m_aColumns != null && iColumn < m_aColumns.length && m_aColumns[iColumn] != null
                        ? m_aColumns[iColumn].getHeaderValue() : null;
        return header != null ? header.toString() : super.getColumnName(iColumn);
    }

    public Class getColumnClass(int iColumn)
    {
        return m_aColumns != null && iColumn < m_aColumns.length && m_aColumns[iColumn] != null
               ? m_aColumns[iColumn].getColumnClass() : Object.class;
    }

    public boolean isCellEditable(int iRow, int iColumn)
    {
        return m_aColumns != null && iColumn < m_aColumns.length && m_aColumns[iColumn] != null
               && m_aColumns[iColumn].isEditable();
    }

    public Object getValueAt(int iRow, int iColumn)
    {
        List row = (List) m_lData.get(iRow);
        return iColumn < row.size() ? row.get(iColumn) : null;
    }

    public void setValueAt(Object value, int iRow, int iColumn)
    {
        List row = (List) m_lData.get(iRow);
        while (row.size() <= iColumn)
            row.add(null);
        row.set(iColumn, value);
        fireTableCellUpdated(iRow, iColumn);
    }

    /** The values of a new row: each column's default value. */
    public List createDefaultRowValues()
    {
        List values = new ArrayList();
        for (int i = 0; i < m_aColumns.length; i++)
            values.add(m_aColumns[i] != null ? m_aColumns[i].createDefaultValue() : null);
        return values;
    }

    /** Inserts the row after the row iRow (-1: as the first row), as the callers pass it. */
    public void insertRow(int iRow, List values)
    {
        m_lData.add(iRow + 1, values);
        fireTableRowsInserted(iRow + 1, iRow + 1);
    }

    public void deleteRow(int iRow)
    {
        m_lData.remove(iRow);
        fireTableRowsDeleted(iRow, iRow);
    }

    public void moveRow(int iFrom, int iTo)
    {
        m_lData.add(iTo, m_lData.remove(iFrom));
        fireTableRowsUpdated(Math.min(iFrom, iTo), Math.max(iFrom, iTo));
    }

    /** Removes every row. */
    public void clear()
    {
        m_lData.clear();
        fireTableDataChanged();
    }

    /** Tells the table that moveDataToModel has filled the rows anew. */
    public void fireTableModelPopulated()
    {
        fireTableDataChanged();
    }

    /** How many rows the model has added, for the names of new rows. */
    protected int m_nRowInstances;

    /** The column a new or chosen row is edited in first. */
    public int getDefaultEditColumnIndex()
    {
        return 0;
    }

    /** Replaces the values of the row. */
    public void setRowValues(int iRow, List values)
    {
        m_lData.set(iRow, values);
        fireTableRowsUpdated(iRow, iRow);
    }
}
