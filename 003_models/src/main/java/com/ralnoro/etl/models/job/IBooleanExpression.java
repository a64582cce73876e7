package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A boolean expression: left operand, operator, right operand.
 */
public interface IBooleanExpression extends IPersistableObject
{
}
