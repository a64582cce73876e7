/* Stand-in for the platform's old query model filter tree: a WHERE or HAVING filter (a root group of condition nodes and groups). */
package com.ralnoro.query.models;

public class FilterTree
{
    private FilterNode m_root;

    /** The root group, or null for an empty filter. */
    public FilterNode getRoot()
    {
        return m_root;
    }

    /** Adds a condition, joined to the one before by the operator (AND or OR). */
    public void addCondition(Expression condition, String sOperator)
    {
        if (m_root == null)
            m_root = new FilterNode(null, "AND");
        m_root.getChildren().add(new FilterNode(condition, sOperator));
    }
}
