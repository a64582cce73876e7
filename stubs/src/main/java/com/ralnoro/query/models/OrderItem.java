/* Stand-in for the platform's old query model order item: an expression of a query's ORDER BY and its direction. */
package com.ralnoro.query.models;

public class OrderItem
{
    /** Sorting directions. */
    public static final int ASCENDING = 1;
    public static final int DESCENDING = 2;

    private final Expression m_expression;
    private final int m_iDirection;

    public OrderItem(Expression expression, int iDirection)
    {
        m_expression = expression;
        m_iDirection = iDirection;
    }

    public Expression getExpression()
    {
        return m_expression;
    }

    public int getSortingDirection()
    {
        return m_iDirection;
    }
}
