/*
 * Builds the editor as a panel with the text component in the centre and a drop button at the
 * east. The button shows the drop menu under itself; setMultiLineEdit swaps the text component and
 * reinstalls the panel with a new delegate that reads and writes whichever text component is
 * current.
 */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A cell editor of text with a drop button at its right that shows a menu (the menu's actions
 * read the cell through getTable/getRow/getColumn). With multi-line edit the text is a wrapped
 * text area, else a text field.
 */
public class WsDropMenuTableCellEditor extends WsDefaultCellEditor
{
    private final JPanel m_pnl = new JPanel(new BorderLayout());
    private final JButton m_btnDrop = new JButton("\u25BE");
    private JTextComponent m_txt;
    private JPopupMenu m_mnuDrop;

    public WsDropMenuTableCellEditor()
    {
        m_btnDrop.setMargin(new Insets(0, 2, 0, 2));
        // Not focusable, so clicking it leaves keyboard focus in the text.
        m_btnDrop.setFocusable(false);
        m_btnDrop.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (m_mnuDrop != null)
                    m_mnuDrop.show(m_btnDrop, 0, m_btnDrop.getHeight());
            }
        });
        m_pnl.add(m_btnDrop, BorderLayout.EAST);
        setMultiLineEdit(false);
    }

    public void setMultiLineEdit(boolean bMultiLine)
    {
        // Only one text component may sit in the centre; on the constructor's call there is none
        // yet.
        if (m_txt != null)
            m_pnl.remove(m_txt);
        if (bMultiLine)
        {
            JTextArea txa = new JTextArea();
            txa.setLineWrap(true);
            txa.setWrapStyleWord(true);
            m_txt = txa;
        }
        else
        {
            JTextField txf = new JTextField();
            // Enter commits only in the single-line field; the text area keeps Enter for new
            // lines.
            txf.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    stopCellEditing();
                }
            });
            m_txt = txf;
        }
        m_pnl.add(m_txt, BorderLayout.CENTER);
        // This delegate's install does nothing, so the Enter listener above is the only commit
        // hook; editing still starts on a double click.
        initialize(m_pnl, new cEditorDelegate(this)
        {
            public void setValue(Object value)
            {
                super.setValue(value);
                m_txt.setText(value == null ? "" : value.toString());
            }

            public Object getCellEditorValue()
            {
                return m_txt.getText();
            }
        });
    }

    public void setDropMenu(JPopupMenu mnuDrop)
    {
        m_mnuDrop = mnuDrop;
    }

    public JPopupMenu getDropMenu()
    {
        return m_mnuDrop;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean bSelected, int iRow, int iColumn)
    {
        Component cmp = super.getTableCellEditorComponent(table, value, bSelected, iRow, iColumn);
        // Focus goes to the text so typing starts there, while the table is given the whole panel.
        m_txt.requestFocusInWindow();
        return cmp;
    }
}
