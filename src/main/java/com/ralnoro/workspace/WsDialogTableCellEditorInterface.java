package com.ralnoro.workspace;

import javax.swing.JTable;

/** The dialog of a WsDialogTableCellEditor: shown for the cell, it returns the cell's new text. */
public interface WsDialogTableCellEditorInterface
{
    String showDialog(JTable tbl, int iRow, int iColumn, String sValue);
}
