/* Stand-in for the platform's old query model join relationship: the two tables a join condition relates and the condition. */
package com.ralnoro.query.models;

public class JoinRelationship
{
    private final Table m_left;
    private final Table m_right;
    private final Expression m_condition;

    public JoinRelationship(Table left, Table right, Expression condition)
    {
        m_left = left;
        m_right = right;
        m_condition = condition;
    }

    public Table getLeftTable()
    {
        return m_left;
    }

    public Table getRightTable()
    {
        return m_right;
    }

    /** The join condition (e.g. o.CUST_ID = c.CUST_ID). */
    public Expression getExpression()
    {
        return m_condition;
    }
}
