package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.BaseTextOperand;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;

/**
 * A text operand of an SQL query (in a WHERE, HAVING or ON condition): its text expressions are
 * SQL text expressions of the query, written in SQL syntax.
 */
public class SQLTextOperand extends BaseTextOperand
{
    private IQuery m_query;

    public SQLTextOperand(String sID, IModel model, IQuery query)
    {
        super(sID, model);
        m_query = query;
        setUseSQLSyntax(true);
    }

    public IQuery getQuery()
    {
        return m_query;
    }

    /** The expression of the repository id, an SQL text expression of the query. */
    public ITextExpression createTextExpression(String sFQID)
    {
        return new SQLTextExpression(sFQID, getModel(), m_query);
    }

    protected ITextExpression createNewTextExpression()
    {
        ITextExpression expression = new SQLTextExpression(createIDForNewObject(), getModel(), m_query);
        expression.setUseSQLSyntax(true);
        return expression;
    }
}
