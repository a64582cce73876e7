/* Stand-in for the platform's old query model unparsed expression: SQL text kept as the user wrote it. */
package com.ralnoro.query.models;

public class UnparsedExpression extends Expression
{
    private final String m_sText;

    public UnparsedExpression(String sText)
    {
        m_sText = sText;
    }

    public String generateSQL(SqlLogic logic, int iIndent)
    {
        return m_sText;
    }

    public String getDisplayString()
    {
        return m_sText;
    }
}
