package com.ralnoro.workspace;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** The designer's text field: with a look-and-use behaviour and an optional length limit. */
public class WATextField extends JTextField
{
    /** setBehavior: an ordinary editable field. */
    public static final int BEHAVIOR_EDITABLE = 0;
    /** setBehavior: read-only text shown like a label (no border, panel background). */
    public static final int BEHAVIOR_LABEL = 1;
    /** setBehavior: read-only text in a field the user can still select and copy from. */
    public static final int BEHAVIOR_READ_ONLY = 2;

    private int m_iMaxCharacters = -1;

    public WATextField()
    {
        setDocument(new LimitedDocument());
    }

    public WATextField(int iColumns)
    {
        this();
        setColumns(iColumns);
    }

    public void setBehavior(int eBehavior)
    {
        setEditable(eBehavior == BEHAVIOR_EDITABLE);
        if (eBehavior == BEHAVIOR_LABEL)
        {
            setBorder(null);
            setOpaque(false);
        }
        else if (eBehavior == BEHAVIOR_READ_ONLY)
        {
            Color bg = UIManager.getColor("TextField.inactiveBackground");
            if (bg != null)
                setBackground(bg);
        }
    }

    /** Keeps the text at most iMax characters long (negative: no limit). */
    public void setMaxCharacters(int iMax)
    {
        m_iMaxCharacters = iMax;
    }

    private class LimitedDocument extends PlainDocument
    {
        public void insertString(int iOffset, String s, AttributeSet attrs) throws BadLocationException
        {
            if (s != null && m_iMaxCharacters >= 0 && getLength() + s.length() > m_iMaxCharacters)
                s = s.substring(0, Math.max(0, m_iMaxCharacters - getLength()));
            super.insertString(iOffset, s, attrs);
        }
    }
}
