package com.ralnoro.workspace;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextPane;

/** The designer's styled text pane; it can select all its text when it gains the focus. */
public class WATextPane extends JTextPane
{
    private boolean m_bAutoSelect = true;

    public WATextPane()
    {
        addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                if (m_bAutoSelect && !e.isTemporary())
                    selectAll();
            }
        });
    }

    public void setAutoSelect(boolean bAutoSelect)
    {
        m_bAutoSelect = bAutoSelect;
    }
}
