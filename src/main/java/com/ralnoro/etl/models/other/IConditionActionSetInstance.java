package com.ralnoro.etl.models.other;

/**
 * A condition-action set as a transform uses it: an instance made from a set template, whose
 * conditions and actions it carries.
 */
public interface IConditionActionSetInstance extends IConditionActionSet
{
}
