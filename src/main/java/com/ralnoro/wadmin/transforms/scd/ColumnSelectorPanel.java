/*
 * Shows a table's column names in a JList under a description label, allowing one or several
 * picks, and maps a selected list row back to a column: row i holds the name of the i-th entry of
 * the table's getColumns() when the panel was built.
 */
package com.ralnoro.wadmin.transforms.scd;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.workspace.WAPanel;

/** A panel to pick one (or several) of a table's columns, below a description. */
public class ColumnSelectorPanel extends WAPanel
{
    private final ITable m_table;
    private final JList m_lstColumns;

    public ColumnSelectorPanel(ITable table, String sDescription, boolean bMultipleSelection)
    {
        m_table = table;
        IColumn[] aColumns = table.getColumns();
        String[] aNames = new String[aColumns.length];
        for (int i = 0; i < aColumns.length; i++)
            aNames[i] = aColumns[i].getName();
        m_lstColumns = new JList(aNames);
        m_lstColumns.setSelectionMode(bMultipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                                                         : ListSelectionModel.SINGLE_SELECTION);
        setLayout(new BorderLayout(4, 4));
        add(new JLabel(sDescription), BorderLayout.NORTH);
        add(new JScrollPane(m_lstColumns), BorderLayout.CENTER);
    }

    /** OK needs a column. */
    public boolean validateData()
    {
        // getSelectedIndex is -1 when nothing is picked, so OK needs at least one row selected.
        return m_lstColumns.getSelectedIndex() >= 0;
    }

    /** The column picked, or null. */
    public IColumn getSelectedColumn()
    {
        int iSelected = m_lstColumns.getSelectedIndex();
        // getColumns() is read again here, so a row index finds the right column only while the
        // table's column order matches construction time. With several rows picked,
        // getSelectedIndex is the lowest one, so only that first column comes back.
        return iSelected >= 0 ? m_table.getColumns()[iSelected] : null;
    }
}
