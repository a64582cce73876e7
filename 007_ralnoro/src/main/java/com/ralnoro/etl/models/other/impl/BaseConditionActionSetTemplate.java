package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;

/**
 * A condition/action set template (e.g. DIS_SETERROR), which the sets of jobs and steps are made
 * from, as the object factory creates it.
 */
public class BaseConditionActionSetTemplate extends AbstractConditionActionSet
{
    public BaseConditionActionSetTemplate(String sID, IModel model, String sUniqueIdentifier)
    {
        super(sID, model, sUniqueIdentifier);
    }

    protected String getDefaultName()
    {
        return "ConditionActionSetTemplate";
    }
}
