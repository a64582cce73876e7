package com.ralnoro.workspace;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** The designer's cell renderer: the value's text, greyed where the table is not enabled. */
public class WsDefaultTableCellRenderer extends DefaultTableCellRenderer
{
    public WsDefaultTableCellRenderer()
    {
    }

    public Component getTableCellRendererComponent(JTable tbl, Object value, boolean bSelected, boolean bFocused,
                                                   int iRow, int iColumn)
    {
        super.getTableCellRendererComponent(tbl, value, bSelected, bFocused, iRow, iColumn);
        setEnabled(tbl == null || tbl.isEnabled());
        return this;
    }
}
