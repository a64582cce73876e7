package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;

/**
 * An action of a condition/action set a job or step holds (e.g. DIS_SEND_EMAIL), as the object
 * factory creates it.
 */
public class BaseConditionActionInstance extends AbstractConditionAction
{
    public BaseConditionActionInstance(String sID, IModel model, String sType)
    {
        super(sID, model, sType);
    }
}
