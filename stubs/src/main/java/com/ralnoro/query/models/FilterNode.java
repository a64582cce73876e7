/* Stand-in for the platform's old query model filter node: a condition of a WHERE or HAVING filter, or a group of nodes, with the logical operator joining it to the node before. */
package com.ralnoro.query.models;

import java.util.ArrayList;
import java.util.List;

public class FilterNode
{
    private final Expression m_data;
    private final String m_sOperator;
    private final List m_lChildren = new ArrayList();

    /** @param data the condition (null for a group); sOperator AND or OR, joining it to the node before */
    public FilterNode(Expression data, String sOperator)
    {
        m_data = data;
        m_sOperator = sOperator;
    }

    public Expression getNodeData()
    {
        return m_data;
    }

    public String getOperator()
    {
        return m_sOperator;
    }

    public List getChildren()
    {
        return m_lChildren;
    }
}
