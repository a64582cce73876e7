package com.ralnoro.etl.models.job.transforms.sql;

/**
 * A query used within another query.
 */
public interface ISubquery extends IQuery, ISQLSource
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
