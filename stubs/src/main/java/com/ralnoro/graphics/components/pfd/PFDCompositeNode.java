/* Stand-in for the platform's process-flow diagram component: a node of a table (icon, title, and optionally its columns). */
package com.ralnoro.graphics.components.pfd;

public class PFDCompositeNode extends PFDIconNode
{
    private javax.swing.JTable m_table;

    public PFDCompositeNode()
    {
        setSize(120, 50);
    }

    /** The table of the node's rows (a table's columns), shown when the table is visible. */
    public javax.swing.JTable getTable()
    {
        return m_table;
    }

    public void setTable(javax.swing.JTable table)
    {
        m_table = table;
    }

    public void paint(java.awt.Graphics2D g)
    {
        super.paint(g);
        if (m_table == null || !isTableVisible() || isCollapsed())
            return;
        java.awt.Rectangle r = getBounds();
        int y = r.y + 30;
        g.setColor(java.awt.Color.DARK_GRAY);
        for (int i = 0; i < m_table.getRowCount() && y < r.y + r.height - 4; i++, y += 14)
            g.drawString(String.valueOf(m_table.getValueAt(i, 0)), r.x + 6, y);
    }
}
