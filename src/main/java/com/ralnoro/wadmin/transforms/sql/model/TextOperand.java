package com.ralnoro.wadmin.transforms.sql.model;

/** An operand of an expression given as SQL text. */
public class TextOperand
{
    private final Expression m_parent;
    private String m_sText;

    public TextOperand(Expression parent, String sText)
    {
        m_parent = parent;
        m_sText = sText == null ? "" : sText;
    }

    public String getText()
    {
        return m_sText;
    }

    public String toString()
    {
        return m_sText;
    }
}
