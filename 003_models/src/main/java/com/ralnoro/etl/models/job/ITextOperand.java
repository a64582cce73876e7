package com.ralnoro.etl.models.job;

/**
 * An operand of a boolean expression given as text.
 */
public interface ITextOperand extends IExpression
{
}
