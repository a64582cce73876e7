package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.job.transforms.sql.impl.ClauseType;

/**
 * A clause of a query (select, from, where, group by, having, order by).
 */
public interface IClause extends IPersistableObject
{
    IQuery getParentQuery();

    ClauseType getClauseType();

    void setParentQuery(IQuery query);

    /** A table, join or subquery the clause refers to was added to the query. */
    void addSQLSource(ISQLSource source);

    void removeSQLSource(ISQLSource source);
}
