/* Stand-in for the platform's old query model join: a join type and its relationships (conditions). */
package com.ralnoro.query.models;

public class Join
{
    private final int m_iType;
    private final JoinRelationshipList m_relationships = new JoinRelationshipList();

    /** @param iType 0 inner, 1 left, 2 right, 3 full, 4 cross, 5 union */
    public Join(int iType)
    {
        m_iType = iType;
    }

    public int getJoinType()
    {
        return m_iType;
    }

    public JoinRelationshipList getRelationships()
    {
        return m_relationships;
    }
}
