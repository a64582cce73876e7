package com.ralnoro.etl.models.job;

/**
 * An object that holds condition/action sets.
 */
public interface IConditionActionSetContainer
{
}
