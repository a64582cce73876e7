package com.ralnoro.etl.models.job.transforms.sql;

/**
 * A join of two sources of a query.
 */
public interface IJoin extends ISQLBooleanExpressionContainer, ISQLSource
{
    /** Join types (getJoinType). */
    String INNER = "Inner";
    String LEFT = "Left";
    String RIGHT = "Right";
    String FULL = "Full";

    ISQLSource getLeftSide();

    void setLeftSide(ISQLSource source);

    ISQLSource getRightSide();

    void setRightSide(ISQLSource source);

    /** Swaps the two sides (a left join becomes a right join). */
    void swapLeftAndRightSides();

    String getJoinType();

    void setJoinType(String sJoinType);

    /** True for an implicit join (the tables listed in FROM, the condition in WHERE). */
    boolean useImplicit();

    void setImplicit(boolean bImplicit);

    /** True when the join is written in parentheses. */
    boolean useParentheses();

    void setParentheses(boolean bParentheses);

    void setRole(String sRole);
}
