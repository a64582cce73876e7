package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;

/**
 * A job model that holds condition/action set templates.
 */
public interface IConditionActionsTemplateJobModel extends IObject
{
}
