package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * An expression of a model (text, operand, case statement ...).
 */
public interface IExpression extends IPersistableObject
{
}
