package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;
import java.util.List;

/**
 * A condition with the actions taken when it holds (return code and status handling of a step or job).
 */
public interface IConditionActionSet extends IPersistableObject
{
    String getUniqueIdentifier();

    ICondition getCondition();

    void setCondition(ICondition condition);

    /** @return the actions of this set, in order */
    IConditionAction[] getActions();

    /** @return the list that holds the actions of this set */
    List getActionList();

    List getConditionActionSetInstanceList();

    IConditionActionSet getOwningConditionActionSet();

    void setOwningConditionActionSet(IConditionActionSet set);
}
