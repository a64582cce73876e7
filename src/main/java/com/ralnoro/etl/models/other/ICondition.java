package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * The condition of a condition-action set.
 */
public interface ICondition extends IPersistableObject
{
    String getUniqueIdentifier();

    /** @return the opening "%if (...) %then" of the condition on the given macro variable */
    String getConditionMacroCall(String sMacroVar);

    void setConditionActionSet(IConditionActionSet set);
}
