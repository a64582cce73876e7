/* Stand-in for the platform's text editor: the editor component (the pane in a scroll pane); it colours the read-only lines outside an editable region and says whether the selection may be cut. */
package com.ralnoro.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TextEditorComponent extends JPanel
{
    private final TextEditorPane m_pane;

    public TextEditorComponent(TextEditorPane pane)
    {
        super(new BorderLayout());
        m_pane = pane;
        JScrollPane scroll = new JScrollPane(pane);
        // a screenful of code at most, whatever the length of the text (it scrolls)
        scroll.setPreferredSize(new Dimension(640, 400));
        add(scroll, BorderLayout.CENTER);
    }

    public TextEditorPane getEditorPane()
    {
        return m_pane;
    }

    /**
     * Makes only the region's lines editable and shows the other lines in the colours (a null
     * region makes the whole text editable again, in the normal colours).
     */
    public void setEditableRegion(EditableRegion region, Color clrText, Color clrBackground)
    {
        CodeEditorDocument doc = m_pane.getCodeEditorDocument();
        doc.setEditableRegion(null);
        SimpleAttributeSet plain = new SimpleAttributeSet();
        StyleConstants.setForeground(plain, m_pane.getForeground());
        StyleConstants.setBackground(plain, m_pane.getBackground());
        doc.setCharacterAttributes(0, doc.getLength(), plain, true);
        if (region != null)
        {
            SimpleAttributeSet readOnly = new SimpleAttributeSet();
            if (clrText != null)
                StyleConstants.setForeground(readOnly, clrText);
            if (clrBackground != null)
                StyleConstants.setBackground(readOnly, clrBackground);
            Element root = doc.getDefaultRootElement();
            for (int i = 0; i < root.getElementCount(); i++)
                if (i < region.getFirstLine() || i > region.getLastLine())
                {
                    Element line = root.getElement(i);
                    doc.setCharacterAttributes(line.getStartOffset(), line.getEndOffset() - line.getStartOffset(), readOnly, false);
                }
        }
        doc.setEditableRegion(region);
    }

    /** Whether there is a selection the user may remove. */
    public boolean canCut()
    {
        int iStart = m_pane.getSelectionStart();
        int iEnd = m_pane.getSelectionEnd();
        return m_pane.isEditable() && iEnd > iStart && m_pane.getCodeEditorDocument().isEditable(iStart, iEnd);
    }
}
