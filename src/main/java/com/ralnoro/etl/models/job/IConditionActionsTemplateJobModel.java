package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.other.IConditionActionSet;

/**
 * A job model that caches the condition/action set templates, so the transforms and mappings
 * of the job share one template object for each unique id.
 */
public interface IConditionActionsTemplateJobModel
{
    /** The template of the unique id; null when the model holds none yet. */
    IConditionActionSet getTemplateConditionActionSet(String sUniqueId);

    void addTemplateConditionActionSet(IConditionActionSet set);
}
