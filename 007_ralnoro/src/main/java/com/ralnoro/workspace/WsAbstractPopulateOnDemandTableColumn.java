package com.ralnoro.workspace;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A column of choices that depend on the row: populate sets the possible values each time a
 * cell of the column is about to be edited.
 */
public abstract class WsAbstractPopulateOnDemandTableColumn extends WsEnumeratedTableColumn
{
    public WsAbstractPopulateOnDemandTableColumn(int iIndex, String sHeader, int iWidth)
    {
        super(iIndex, sHeader, iWidth);
    }

    /** Sets the choices for the cell at the row and column of the table. */
    public abstract void populate(JTable table, int iRow, int iColumn);

    public TableCellEditor createCellEditor()
    {
        m_cmbEditor = new WAComboBox(getPossibleValues());
        m_cmbEditor.setEditable(isEditorEditable());
        return new WsDefaultCellEditor(m_cmbEditor)
        {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean bSelected, int iRow, int iColumn)
            {
                notify(table, iRow, iColumn);
                populate(table, iRow, iColumn);
                return super.getTableCellEditorComponent(table, value, bSelected, iRow, iColumn);
            }
        };
    }
}
