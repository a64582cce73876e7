package com.ralnoro.workspace;

import java.text.MessageFormat;

import javax.swing.table.TableCellEditor;

/**
 * A text column of names that must differ from row to row: a new row gets the format string
 * ("Name {0}") filled with the lowest number whose name no row of the model has yet.
 */
public class WsUniqueNameTableColumn extends WsStringTableColumn
{
    private final WsAbstractTableModel m_model;
    private String m_sFormat = "{0}";
    private int m_iMaxLength = -1;

    public WsUniqueNameTableColumn(WsAbstractTableModel model, int iIndex, String sHeader, int iWidth)
    {
        super(iIndex, sHeader, iWidth);
        m_model = model;
        m_bEditable = true;
    }

    /** As the four-argument form; names typed in the column are at most iMaxLength characters. */
    public WsUniqueNameTableColumn(WsAbstractTableModel model, int iIndex, String sHeader, int iWidth, int iMaxLength)
    {
        this(model, iIndex, sHeader, iWidth);
        m_iMaxLength = iMaxLength;
    }

    public TableCellEditor createCellEditor()
    {
        WATextField txt = new WATextField();
        txt.setMaxCharacters(m_iMaxLength);
        return new WsDefaultCellEditor(txt);
    }

    public void setFormatString(String sFormat)
    {
        m_sFormat = sFormat;
    }

    public Object createDefaultValue()
    {
        for (int n = 1;; n++)
        {
            String sName = MessageFormat.format(m_sFormat, new Object[] { Integer.valueOf(n) });
            if (!isNameUsed(sName))
                return sName;
        }
    }

    /** Whether a row of the model has the name (case ignored). */
    public boolean isNameUsed(String sName)
    {
        int iColumn = getModelIndex();
        for (int iRow = 0; iRow < m_model.getRowCount(); iRow++)
        {
            Object value = m_model.getValueAt(iRow, iColumn);
            if (value != null && sName.equalsIgnoreCase(value.toString()))
                return true;
        }
        return false;
    }
}
