package com.ralnoro.workspace;

import javax.swing.JTextArea;

/** The designer's text area. */
public class WATextArea extends JTextArea
{
    public WATextArea()
    {
    }
}
