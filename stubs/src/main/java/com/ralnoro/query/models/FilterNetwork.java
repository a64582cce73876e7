/* Stand-in for the platform's old query model filter network: lays a filter tree out as a clause (conditions, logical operators, and parentheses around the groups that need them). */
package com.ralnoro.query.models;

import java.util.List;

public class FilterNetwork
{
    /**
     * The filter's clause: the root's nodes in order, the operator of each node before it, and a
     * group in parentheses unless it holds one node or its nodes are joined as the root's are.
     */
    public FilterNetworkAtomExpression generateOptimizedFilterClause(Object query, FilterTree tree, Object options)
    {
        FilterNetworkAtomExpression clause = new FilterNetworkAtomExpression();
        if (tree != null && tree.getRoot() != null)
            addNodes(clause, tree.getRoot().getChildren(), null);
        return clause;
    }

    private void addNodes(FilterNetworkAtomExpression clause, List nodes, String sParentOp)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            FilterNode node = (FilterNode) nodes.get(i);
            if (i > 0)
                clause.add(" " + node.getOperator() + " ");
            if (node.getNodeData() != null)
            {
                clause.add(node);
                continue;
            }
            List children = node.getChildren();
            boolean bParens = children.size() > 1 && !sameOperator(children, sParentOp);
            if (bParens)
                clause.add("(");
            addNodes(clause, children, children.size() > 1 ? ((FilterNode) children.get(1)).getOperator() : sParentOp);
            if (bParens)
                clause.add(")");
        }
    }

    private boolean sameOperator(List nodes, String sOp)
    {
        for (int i = 1; i < nodes.size(); i++)
            if (!((FilterNode) nodes.get(i)).getOperator().equals(sOp))
                return false;
        return sOp != null;
    }
}
