package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.job.IExpression;

/**
 * A query used within another query.
 */
public interface ISubquery extends IQuery, ISQLSource, IExpression
{
    IAliasTable getAliasTable();

    String getAliasName();

    void setRole(String sRole);

    IClause getParent();

    void removeQuerySourceTable(ISourceTable source);

    IQuery getParentQuery();

    void setParent(IClause clause);

    void setParentQuery(IQuery query);

    boolean isAliased();
}
