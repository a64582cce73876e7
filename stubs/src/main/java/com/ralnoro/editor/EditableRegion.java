/* Stand-in for the platform's text editor: the lines of a text (first to last, counted from 0) the user may edit; the rest is read-only. */
package com.ralnoro.editor;

public class EditableRegion
{
    private final int m_iFirstLine;
    private final int m_iLastLine;

    public EditableRegion(int iFirstLine, int iLastLine)
    {
        m_iFirstLine = iFirstLine;
        m_iLastLine = iLastLine;
    }

    public int getFirstLine()
    {
        return m_iFirstLine;
    }

    public int getLastLine()
    {
        return m_iLastLine;
    }
}
