package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;

/**
 * An action of a condition/action set template, as the object factory creates it.
 */
public class BaseConditionActionTemplate extends AbstractConditionAction
{
    public BaseConditionActionTemplate(String sID, IModel model, String sType)
    {
        super(sID, model, sType);
    }
}
