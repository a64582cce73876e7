package com.ralnoro.etl.models.job;

/**
 * An object whose generated code can be validated.
 */
public interface IValidateCode
{
}
