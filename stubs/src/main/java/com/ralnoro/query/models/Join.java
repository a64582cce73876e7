/* Stand-in for the platform's old query model join: a join type and its relationships (conditions). */
package com.ralnoro.query.models;

public class Join
{
    /** Join types: inner, left, right, full, cross and union. */
    public static final int INNER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int FULL = 3;
    public static final int CROSS = 4;
    public static final int UNION = 5;

    private final int m_iType;
    private final JoinRelationshipList m_relationships = new JoinRelationshipList();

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
