/*
 * Describes a query nested in another query, which is at once a query, a source for its parent
 * clause and an expression. It is reached through an alias table and an alias name.
 */
package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import java.util.List;
import com.ralnoro.etl.models.job.IExpression;

/**
 * A query used within another query.
 */
public interface ISubquery extends IQuery, ISQLSource, IExpression
{
    /**
     * The boolean containers read this table's columns to find the expression columns that belong
     * to the subquery.
     */
    IAliasTable getAliasTable();

    String getAliasName();

    void setRole(String sRole);

    IClause getParent();

    /**
     * Callers that clear a subquery remove its source tables back to front and re-read
     * getQuerySourceTables on each pass, so the indexes stay valid.
     */
    void removeQuerySourceTable(ISourceTable source);

    IQuery getParentQuery();

    void setParent(IClause clause);

    void setParentQuery(IQuery query);

    boolean isAliased();

    IClause[] getClauses();

    void setUseImplicit(boolean bUseImplicit);

    ISourceTable[] findInAllQuerySourceTables(ITable table);

    boolean containedInQuerySourceTables(IPhysicalTable table);

    /** The source tables of the query (ISourceTable). */
    List getQuerySourceTableList();

    /** The subqueries of the query (ISubquery). */
    List getSubqueryList();

    void setSourceOfFrom(ISQLSource source);

    void setAliasName(String sAliasName);
}
