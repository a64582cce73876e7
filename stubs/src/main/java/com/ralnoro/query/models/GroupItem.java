/* Stand-in for the platform's old query model group item: an expression of a query's GROUP BY. */
package com.ralnoro.query.models;

public class GroupItem
{
    private final Expression m_expression;

    public GroupItem(Expression expression)
    {
        m_expression = expression;
    }

    public Expression getExpression()
    {
        return m_expression;
    }
}
