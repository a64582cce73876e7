/* Stand-in for the platform's text editor: the document of a code editor, with the name of the file it holds and an optional editable region (the text outside it refuses changes; the region follows the lines edited in it). */
package com.ralnoro.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

public class CodeEditorDocument extends DefaultStyledDocument
{
    private String m_sFilename = "";
    private EditableRegion m_region;
    private int m_iLinesAfter;

    public String getFilename()
    {
        return m_sFilename;
    }

    public void setFilename(String sFilename)
    {
        m_sFilename = sFilename != null ? sFilename : "";
    }

    public EditableRegion getEditableRegion()
    {
        return m_region;
    }

    /**
     * Limits changes to the region's lines (null: the whole text is editable); the region grows
     * and shrinks with the lines added and removed in it, the lines after it stay read-only.
     */
    public void setEditableRegion(EditableRegion region)
    {
        m_region = region;
        m_iLinesAfter = region == null ? 0 : getDefaultRootElement().getElementCount() - 1 - region.getLastLine();
    }

    /** Whether the offsets lie within the editable lines. */
    public boolean isEditable(int iStart, int iEnd)
    {
        if (m_region == null)
            return true;
        Element root = getDefaultRootElement();
        int iFirst = root.getElementIndex(iStart);
        int iLast = root.getElementIndex(Math.max(iStart, iEnd));
        return iFirst >= m_region.getFirstLine() && iLast <= root.getElementCount() - 1 - m_iLinesAfter;
    }

    public void insertString(int iOffset, String s, AttributeSet attrs) throws BadLocationException
    {
        if (isEditable(iOffset, iOffset))
            super.insertString(iOffset, s, attrs);
    }

    public void remove(int iOffset, int iLength) throws BadLocationException
    {
        if (isEditable(iOffset, iOffset + iLength))
            super.remove(iOffset, iLength);
    }

    /** Replaces the whole text, whatever the editable region. */
    public void setText(String sText)
    {
        EditableRegion region = m_region;
        m_region = null;
        try
        {
            super.remove(0, getLength());
            super.insertString(0, sText != null ? sText : "", null);
        }
        catch (BadLocationException ex)
        {
            throw new IllegalStateException(ex);
        }
        finally
        {
            m_region = region;
        }
    }
}
