package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A set operator (UNION, EXCEPT ...) between two queries.
 */
public interface ISetOperator extends IPersistableObject
{
    IQuery getFirstQuery();

    IQuery getSecondQuery();

    void setFirstQuery(IQuery query);

    void setSecondQuery(IQuery query);

    ISourceTable getFirstQueryTable();

    ISourceTable getSecondQueryTable();

    void setOwner(ISQLSetOperatorsTransform owner);

    boolean hasParenthesis();
}
