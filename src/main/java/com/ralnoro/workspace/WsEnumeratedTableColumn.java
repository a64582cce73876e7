package com.ralnoro.workspace;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

/** A column whose values are chosen from a list, in a combo box (editable when set so). */
public class WsEnumeratedTableColumn extends WsAbstractTableColumn
{
    private String[] m_aPossibleValues = new String[0];
    private boolean m_bEditorEditable;
    protected WAComboBox m_cmbEditor;

    public WsEnumeratedTableColumn(int iIndex, String sHeader, int iWidth)
    {
        super(iIndex, sHeader, iWidth);
        m_bEditable = true;
    }

    public String[] getPossibleValues()
    {
        return m_aPossibleValues;
    }

    public void setPossibleValues(String[] aValues)
    {
        m_aPossibleValues = aValues != null ? aValues : new String[0];
        // the combo box of the column's editor, made by createCellEditor here or in a subclass
        JComponent cmp = cellEditor instanceof WsDefaultCellEditor ? ((WsDefaultCellEditor) cellEditor).getComponent() : m_cmbEditor;
        if (cmp instanceof JComboBox)
            ((JComboBox) cmp).setModel(new DefaultComboBoxModel(m_aPossibleValues));
        if (m_defaultValue == null && m_aPossibleValues.length > 0)
            m_defaultValue = m_aPossibleValues[0];
    }

    /** Whether the user may type a value that is not in the list. */
    public void setEditorEditable(boolean bEditable)
    {
        m_bEditorEditable = bEditable;
        if (m_cmbEditor != null)
            m_cmbEditor.setEditable(bEditable);
    }

    public boolean isEditorEditable()
    {
        return m_bEditorEditable;
    }

    public TableCellEditor createCellEditor()
    {
        m_cmbEditor = new WAComboBox(m_aPossibleValues);
        m_cmbEditor.setEditable(m_bEditorEditable);
        return new WsDefaultCellEditor(m_cmbEditor);
    }
}
