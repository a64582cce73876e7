package com.ralnoro.etl.models.job;

/**
 * An expression given as text, which may name columns of tables.
 */
public interface ITextExpression extends IExpression
{
}
