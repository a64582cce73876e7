package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Runs a lengthy request (load, save ...) while telling the user: a small window with the title
 * and message stays up, with a busy bar and wait cursor, until the work is done. The work runs
 * on the calling thread; execute returns when it has finished.
 */
public class OpRequestUI
{
    private String m_sTitle = "";
    private String m_sMessage = "";

    public void setTitle(String sTitle)
    {
        m_sTitle = sTitle;
    }

    public void setMessage(String sMessage)
    {
        m_sMessage = sMessage;
    }

    public void execute(Runnable work)
    {
        if (GraphicsEnvironment.isHeadless() || !SwingUtilities.isEventDispatchThread())
        {
            work.run();
            return;
        }
        JDialog dlg = new JDialog((Window) null, m_sTitle);
        JLabel lbl = new JLabel(m_sMessage);
        lbl.setBorder(new EmptyBorder(10, 10, 5, 10));
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        dlg.getContentPane().add(lbl, BorderLayout.CENTER);
        dlg.getContentPane().add(bar, BorderLayout.SOUTH);
        dlg.pack();
        dlg.setLocationRelativeTo(null);
        dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dlg.setVisible(true);
        lbl.paintImmediately(lbl.getBounds());
        try
        {
            work.run();
        }
        finally
        {
            dlg.dispose();
        }
    }
}
