package com.ralnoro.workspace;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * A column of a WsAbstractTableModel: its header, width, whether its cells are editable, the
 * value a new row gets, and the editor it makes for its cells. Hidden columns hold data the
 * table does not show.
 */
public abstract class WsAbstractTableColumn extends TableColumn
{
    protected Object m_defaultValue;
    protected boolean m_bEditable;
    private boolean m_bEditorCreated;

    protected WsAbstractTableColumn()
    {
    }

    protected WsAbstractTableColumn(int iIndex, String sHeader, int iWidth)
    {
        super(iIndex, iWidth);
        setHeaderValue(sHeader);
        setIdentifier(sHeader);
    }

    /** The value this column gets in a new row. */
    public Object createDefaultValue()
    {
        return m_defaultValue;
    }

    public void setDefaultValue(Object value)
    {
        m_defaultValue = value;
    }

    public boolean isEditable()
    {
        return m_bEditable;
    }

    public void setEditable(boolean bEditable)
    {
        m_bEditable = bEditable;
    }

    /** Whether the table leaves the column out of its view. */
    public boolean isHidden()
    {
        return false;
    }

    public Class getColumnClass()
    {
        return Object.class;
    }

    /** The editor for the column's cells; null leaves the table's default editor. */
    public TableCellEditor createCellEditor()
    {
        return null;
    }

    public TableCellEditor getCellEditor()
    {
        if (!m_bEditorCreated && super.getCellEditor() == null)
        {
            m_bEditorCreated = true;
            setCellEditor(createCellEditor());
        }
        return super.getCellEditor();
    }
}
