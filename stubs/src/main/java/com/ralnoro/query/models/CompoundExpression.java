/* Stand-in for the platform's old query model compound expression: expressions joined by a logical operator, each in parentheses. */
package com.ralnoro.query.models;

import java.util.ArrayList;
import java.util.List;

public class CompoundExpression extends Expression
{
    private final String m_sOperator;
    private final List m_lParts = new ArrayList();

    /** @param sOperator AND or OR */
    public CompoundExpression(String sOperator, List parts)
    {
        m_sOperator = sOperator;
        m_lParts.addAll(parts);
    }

    public String generateSQL(SqlLogic logic, int iIndent)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < m_lParts.size(); i++)
        {
            if (i > 0)
                buf.append(' ').append(m_sOperator).append(' ');
            buf.append('(').append(((Expression) m_lParts.get(i)).generateSQL(logic, iIndent)).append(')');
        }
        return buf.toString();
    }

    public String getDisplayString()
    {
        return generateSQL(null, 0);
    }
}
