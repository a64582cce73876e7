package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;

/**
 * The condition of a condition/action set a job or step holds (e.g. DIS_CERRORS: the return code
 * shows errors), as the object factory creates it.
 */
public class BaseConditionInstance extends AbstractCondition
{
    public BaseConditionInstance(String sID, IModel model, String sUniqueIdentifier)
    {
        super(sID, model, sUniqueIdentifier);
    }
}
