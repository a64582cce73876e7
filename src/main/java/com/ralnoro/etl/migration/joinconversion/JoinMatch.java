package com.ralnoro.etl.migration.joinconversion;

import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.JoinRelationshipList;
import com.ralnoro.query.wa.WAQuery;
import com.ralnoro.wadmin.transforms.sql.model.Join;

/**
 * A join of the new SQL model with the old join it was made from. Once all the joins are made
 * and chained, buildExpressions gives the new join the old join's conditions.
 */
public class JoinMatch
{
    private final Join m_newJoin;
    private final com.ralnoro.query.models.Join m_oldJoin;
    private final WAQuery m_oldQuery;

    public JoinMatch(Join newJoin, com.ralnoro.query.models.Join oldJoin, WAQuery oldQuery)
    {
        m_newJoin = newJoin;
        m_oldJoin = oldJoin;
        m_oldQuery = oldQuery;
    }

    public Join getNewJoin()
    {
        return m_newJoin;
    }

    /** Adds a condition to the new join for each relationship of the old join, joined by AND. */
    public void buildExpressions()
    {
        JoinRelationshipList relationships = m_oldJoin.getRelationships();
        int iAdded = 0;
        for (int i = 0; i < relationships.size(); i++)
        {
            JoinRelationship relationship = (JoinRelationship) relationships.elementAt(i);
            if (relationship.getExpression() == null)
                continue;
            ConversionUtils.addExpression(m_newJoin, relationship.getExpression(), m_oldQuery, 0, 0, iAdded == 0 ? "" : "AND");
            iAdded++;
        }
    }
}
