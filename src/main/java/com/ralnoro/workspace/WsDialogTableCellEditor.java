package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * A cell editor of text with a "..." button that shows a dialog for the cell; the dialog's
 * answer becomes the cell's text (and may end the edit).
 */
public class WsDialogTableCellEditor extends WsDefaultCellEditor
{
    private final WATextField m_txt = new WATextField();
    private final JButton m_btn = new JButton("...");
    private final JPanel m_pnl = new JPanel(new BorderLayout());
    private WsDialogTableCellEditorInterface m_dialog;
    private boolean m_bStopOnClose;

    public WsDialogTableCellEditor()
    {
        m_btn.setMargin(new Insets(0, 2, 0, 2));
        m_btn.setFocusable(false);
        m_pnl.add(m_txt, BorderLayout.CENTER);
        m_pnl.add(m_btn, BorderLayout.EAST);
        initialize(m_pnl, new cTextFieldDelegate(this, m_txt));
        m_btn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (m_dialog == null)
                    return;
                String sValue = m_dialog.showDialog(m_table, m_iRow, m_iColumn, m_txt.getText());
                if (sValue != null)
                    m_txt.setText(sValue);
                if (m_bStopOnClose)
                    stopCellEditing();
            }
        });
    }

    public void setDialog(WsDialogTableCellEditorInterface dialog)
    {
        m_dialog = dialog;
    }

    /** Whether closing the dialog ends the edit. */
    public void setStopEditingOnDialogClose(boolean bStop)
    {
        m_bStopOnClose = bStop;
    }

    /** Whether the user may type the text, or only choose it in the dialog. */
    public void setTextEditable(boolean bEditable)
    {
        m_txt.setEditable(bEditable);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean bSelected, int iRow, int iColumn)
    {
        return super.getTableCellEditorComponent(table, value, bSelected, iRow, iColumn);
    }
}
