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

    /** The possible values set last (by populate), shown by the editor. */
    protected String[] m_saValues;
    /** The value of a new cell: the first possible value set. */
    protected String m_sDefault;
    /** The column's cell editor, once created. */
    protected TableCellEditor m_edtCell;

    public void setPossibleValues(String[] saValues)
    {
        m_saValues = saValues;
        if (m_sDefault == null && saValues != null && saValues.length > 0)
            m_sDefault = saValues[0];
        super.setPossibleValues(saValues);
    }

    public Object createDefaultValue()
    {
        return m_sDefault != null ? m_sDefault : super.createDefaultValue();
    }

    public TableCellEditor createCellEditor()
    {
        m_cmbEditor = new WAComboBox(getPossibleValues());
        m_cmbEditor.setEditable(isEditorEditable());
        m_edtCell = new PopulateOnDemandEditor(m_cmbEditor);
        return m_edtCell;
    }

    /** The combo box editor that asks populate for the choices before each edit. */
    protected class PopulateOnDemandEditor extends WsDefaultCellEditor
    {
        public PopulateOnDemandEditor(WAComboBox cmb)
        {
            super(cmb);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean bSelected, int iRow, int iColumn)
        {
            notify(table, iRow, iColumn);
            populate(table, iRow, iColumn);
            return super.getTableCellEditorComponent(table, value, bSelected, iRow, iColumn);
        }
    }
}
