package com.ralnoro.etl.models.job.transforms.sql;

import java.util.List;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;

/**
 * A list of boolean expressions of a query (WHERE, HAVING).
 */
public interface ISQLBooleanExpressionContainer extends IBooleanExpressionContainer, IClause
{
    IQuery getParentQuery();

    ISubquery[] getSubqueries();

    boolean isQuotingNeeded();

    boolean isPassThru();

    ISubquery createNewSubquery();

    /** The subqueries used in the expressions (ISubquery). */
    List getSubqueryList();

    void removeSubqueryFromExpression(ISubquery subquery);
}
