/* Stand-in for the platform's old query model expression: a piece of a query's SQL (column, condition, ...). */
package com.ralnoro.query.models;

public abstract class Expression
{
    /** The expression's SQL text in the query's SQL logic, at the indentation level given. */
    public abstract String generateSQL(SqlLogic logic, int iIndent);

    /** The text shown to the user. */
    public abstract String getDisplayString();

    public String toString()
    {
        return getDisplayString();
    }
}
