package com.ralnoro.workspace.visuals.dualselector;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.workspace.WsAbstractTableModel;

/**
 * The model of the target table of a dual selector: a row is added for each object chosen on
 * the source side (createRowValues turns the object into the row's values).
 */
public abstract class DefaultSelectorTableModel extends WsAbstractTableModel
{
    /** The values of the row for the chosen object (a List is taken as the values), or null to add none. */
    protected List createRowValues(Object obj)
    {
        if (obj instanceof List)
            return (List) obj;
        List l = new ArrayList();
        l.add(obj);
        return l;
    }

    /** Adds a row for the chosen object. */
    public void addRow(Object obj)
    {
        List values = createRowValues(obj);
        if (values == null)
            return;
        m_lData.add(values);
        fireTableRowsInserted(m_lData.size() - 1, m_lData.size() - 1);
    }

    /** The row's values. */
    public Object getRow(int iRow)
    {
        return m_lData.get(iRow);
    }

    /** The row's values, by column. */
    public List getRowValues(int iRow)
    {
        return (List) m_lData.get(iRow);
    }
}
