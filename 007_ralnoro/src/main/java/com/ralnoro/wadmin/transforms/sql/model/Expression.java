package com.ralnoro.wadmin.transforms.sql.model;

/**
 * A condition of a WHERE, HAVING or join ON clause: left operand, operator, right operand, the
 * logical operator joining it to the condition before (AND, OR or none) and the parentheses opened
 * before and closed after it.
 */
public class Expression
{
    private final String m_sLogicalOp;
    private Object m_left;
    private final String m_sOperator;
    private Object m_right;
    private final int m_iOpen;
    private final int m_iClose;

    public Expression(String sLogicalOp, Object left, String sOperator, Object right, int iOpen, int iClose,
                      AbstractExpression parent)
    {
        m_sLogicalOp = sLogicalOp == null ? "" : sLogicalOp;
        m_left = left;
        m_sOperator = sOperator == null ? "" : sOperator;
        m_right = right;
        m_iOpen = iOpen;
        m_iClose = iClose;
    }

    public void setLeftOperand(Object left)
    {
        m_left = left;
    }

    public void setRightOperand(Object right)
    {
        m_right = right;
    }

    /** The condition's SQL: "[AND|OR ]((left op right))" with its parentheses. */
    public String getText()
    {
        StringBuffer buf = new StringBuffer();
        if (m_sLogicalOp.length() > 0)
            buf.append(m_sLogicalOp).append(' ');
        for (int i = 0; i < m_iOpen; i++)
            buf.append('(');
        String sLeft = m_left == null ? "" : m_left.toString();
        String sRight = m_right == null ? "" : m_right.toString();
        buf.append(sLeft);
        if (m_sOperator.length() > 0)
            buf.append(sLeft.length() > 0 ? " " : "").append(m_sOperator);
        if (sRight.length() > 0)
            buf.append(' ').append(sRight);
        for (int i = 0; i < m_iClose; i++)
            buf.append(')');
        return buf.toString();
    }

    public String toString()
    {
        return getText();
    }
}
