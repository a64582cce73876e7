/*
 * A plain text document that caps its length: an insert that would pass the limit is cut down to
 * the room left, and a negative limit turns the cap off.
 */
package com.ralnoro.workspace;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text document that holds at most a given number of characters (negative: no limit). */
public class WsLimitedPlainDocument extends PlainDocument
{
    /**
     * Changing the limit affects only later inserts; text already held is never trimmed.
     */
    private int m_iMaxLength;

    public WsLimitedPlainDocument()
    {
        this(-1);
    }

    public WsLimitedPlainDocument(int iMaxLength)
    {
        m_iMaxLength = iMaxLength;
    }

    public int getMaxLength()
    {
        return m_iMaxLength;
    }

    public void setMaxLength(int iMaxLength)
    {
        m_iMaxLength = iMaxLength;
    }

    public void insertString(int iOffset, String s, AttributeSet attrs) throws BadLocationException
    {
        // Example: limit 10, length 8, inserting "abcd" keeps "ab". If a lowered limit leaves the
        // text already too long, Math.max makes the insert empty.
        if (s != null && m_iMaxLength >= 0 && getLength() + s.length() > m_iMaxLength)
            s = s.substring(0, Math.max(0, m_iMaxLength - getLength()));
        super.insertString(iOffset, s, attrs);
    }
}
