package com.ralnoro.workspace;

import javax.swing.JTextPane;

/** The designer's styled text pane. */
public class WATextPane extends JTextPane
{
    public WATextPane()
    {
    }
}
