package com.ralnoro.workspace;

import javax.swing.table.TableCellEditor;

/** A column of text, edited in a text field (editable unless set otherwise); new rows get "". */
public class WsStringTableColumn extends WsAbstractTableColumn
{
    public WsStringTableColumn(int iIndex, String sHeader, int iWidth)
    {
        super(iIndex, sHeader, iWidth);
        m_defaultValue = "";
        m_bEditable = true;
    }

    /**
     * Shows, before each cell's text, the icon held in the model column iIconColumn of the
     * same row.
     */
    public void setIconColumn(final int iIconColumn)
    {
        setCellRenderer(new WsDefaultTableCellRenderer()
        {
            public java.awt.Component getTableCellRendererComponent(javax.swing.JTable tbl, Object value, boolean bSelected,
                                                                    boolean bFocused, int iRow, int iColumn)
            {
                super.getTableCellRendererComponent(tbl, value, bSelected, bFocused, iRow, iColumn);
                Object icon = tbl.getModel().getValueAt(tbl.convertRowIndexToModel(iRow), iIconColumn);
                setIcon(icon instanceof javax.swing.Icon ? (javax.swing.Icon) icon : null);
                return this;
            }
        });
    }

    public Class getColumnClass()
    {
        return String.class;
    }

    public TableCellEditor createCellEditor()
    {
        return new WsDefaultCellEditor(new WATextField());
    }
}
