/*
 * Describes a CASE statement as an optional case operand, an ordered list of WHEN ... THEN
 * branches and an else operand, with validation that can report the positions of invalid branches.
 */
package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.job.IExpression;
import java.util.List;

/**
 * A CASE statement of a query.
 */
public interface ICaseStatement extends IExpression
{
    List getExpressionsAsList();

    IExpression getCaseOperand();

    IExpression getElseOperand();

    void addExpression(int index, ICaseExpression expression);

    void removeExpression(ICaseExpression expression);

    boolean validateExpression();

    ICaseExpression[] getExpressions();

    void setCaseOperand(IExpression operand);

    void setElseOperand(IExpression operand);

    IQuery getQuery();

    List getInvalidExpressionPositions();
}
