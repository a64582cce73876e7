/*
 * Restricts a WATextField to integer text with a document that rejects any insertion whose
 * resulting text is not all digits. A minus sign is allowed only as the first character, and only
 * when negatives are permitted. getValue parses that filtered text back into an int.
 */
package com.ralnoro.workspace;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field that takes only a whole number (with a leading minus when negatives are allowed). */
public class WAIntTextField extends WATextField
{
    private final boolean m_bAllowNegative;

    public WAIntTextField(boolean bAllowNegative)
    {
        m_bAllowNegative = bAllowNegative;
        setDocument(new IntDocument());
    }

    /** The number in the field; 0 when it is empty. */
    public int getValue()
    {
        String s = getText().trim();
        if (s.length() == 0 || s.equals("-"))
            return 0;
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException ex)
        {
            // With the text filtered to digits and a leading minus, a parse failure here means the
            // number does not fit in an int, for example "99999999999" gives MAX_VALUE and
            // "-99999999999" gives MIN_VALUE.
            return s.startsWith("-") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
    }

    public void setValue(int iValue)
    {
        setText(Integer.toString(iValue));
    }

    private class IntDocument extends PlainDocument
    {
        public void insertString(int iOffset, String s, AttributeSet attrs) throws BadLocationException
        {
            if (s == null)
                return;
            // Checks the text as it would read after the insertion, so the minus rule applies to
            // its final position: typing "-" at offset 0 of "5" gives "-5" and is kept, while at
            // offset 1 it gives "5-" and is dropped.
            String sNew = getText(0, iOffset) + s + getText(iOffset, getLength() - iOffset);
            for (int i = 0; i < sNew.length(); i++)
            {
                char c = sNew.charAt(i);
                // One bad character drops the whole insertion without any notice, so a pasted
                // "12a" inserts nothing.
                if (!Character.isDigit(c) && !(c == '-' && i == 0 && m_bAllowNegative))
                    return;
            }
            super.insertString(iOffset, s, attrs);
        }
    }
}
