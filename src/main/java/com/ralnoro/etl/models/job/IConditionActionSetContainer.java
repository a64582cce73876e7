package com.ralnoro.etl.models.job;

import java.util.List;
/**
 * An object that holds condition/action sets.
 */
public interface IConditionActionSetContainer
{
    /** The condition/action sets of the object (IConditionActionSet). */
    List getConditionActionSetsList();
}
