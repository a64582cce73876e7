/*
 * A whole-number column: rows built from column defaults start at a boxed 0, and cells are edited
 * in an integer text field tied to the cell editor through a delegate.
 */
package com.ralnoro.workspace;

import javax.swing.table.TableCellEditor;

/** A column of whole numbers, edited in a number field; new rows get 0. */
public class WsIntegerTableColumn extends WsAbstractTableColumn
{
    public WsIntegerTableColumn(int iIndex, String sHeader, int iWidth)
    {
        super(iIndex, sHeader, iWidth);
        m_defaultValue = Integer.valueOf(0);
    }

    public Class getColumnClass()
    {
        return Integer.class;
    }

    public TableCellEditor createCellEditor()
    {
        WAIntTextField txt = new WAIntTextField(true);
        WsDefaultCellEditor editor = new WsDefaultCellEditor();
        // The delegate takes the editor in its constructor, so the editor is made empty first and
        // only then given the field and delegate.
        editor.initialize(txt, new WsDefaultCellEditor.cIntTextFieldDelegate(editor, txt));
        return editor;
    }
}
