package com.ralnoro.workspace;

import javax.swing.JTextArea;

/** The designer's text area: with a look-and-use behaviour, and rows that can follow the text. */
public class WATextArea extends JTextArea
{
    public WATextArea()
    {
    }

    /** As WATextField.setBehavior: BEHAVIOR_EDITABLE, BEHAVIOR_LABEL (wrapped read-only text) or BEHAVIOR_READ_ONLY. */
    public void setBehavior(int eBehavior)
    {
        setEditable(eBehavior == WATextField.BEHAVIOR_EDITABLE);
        if (eBehavior == WATextField.BEHAVIOR_LABEL)
        {
            setOpaque(false);
            setBorder(null);
            setLineWrap(true);
            setWrapStyleWord(true);
        }
    }

    /** Whether the area takes as many rows as its text has lines. */
    public void setAutosize(boolean bAutosize)
    {
        if (bAutosize)
            setRows(0);
    }
}
