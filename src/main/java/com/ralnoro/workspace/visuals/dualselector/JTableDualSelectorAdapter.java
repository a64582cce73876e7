package com.ralnoro.workspace.visuals.dualselector;

import javax.swing.JTable;

import com.ralnoro.swing.visuals.dualselector.DualSelectorUpDownInterface;

/** The table on the target side of a dual selector: its selected rows, which move up and down. */
public class JTableDualSelectorAdapter implements DualSelectorUpDownInterface
{
    private final JTable m_table;

    public JTableDualSelectorAdapter(JTable table)
    {
        m_table = table;
    }

    public int[] getSelectedIndices()
    {
        return m_table.getSelectedRows();
    }

    public void setSelectedIndices(int[] aIndices)
    {
        m_table.clearSelection();
        for (int i = 0; i < aIndices.length; i++)
            if (aIndices[i] >= 0 && aIndices[i] < m_table.getRowCount())
                m_table.addRowSelectionInterval(aIndices[i], aIndices[i]);
    }
}
