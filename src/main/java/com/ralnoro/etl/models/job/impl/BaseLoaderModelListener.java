package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;

/**
 * Pushes the changes of a loader transform into its option prompts: besides the data transform
 * options, the load-time column.
 */
public class BaseLoaderModelListener extends BaseDataTransformModelListener
{
    public BaseLoaderModelListener(ILoaderTransform transform, IPromptModel model)
    {
        super(transform, model);
    }

    public void modelChanged(ModelEvent ev)
    {
        if (ev.getModelObject() != getModelObject())
        {
            return;
        }
        super.modelChanged(ev);
        if ("AbstractLoaderTransform:LoadTimeColumnChanged".equals(ev.getType()))
        {
            // Listening is off while the value goes into the prompt, so it is not written back.
            getPromptModel().setListeningForChanges(false);
            try
            {
                getPromptModel().setOptionValue("LoadTime", ((ILoaderTransform) ev.getModelObject()).getLoadTimeColumn());
            }
            catch (Exception ex)
            {
                ModelLogger.getDefaultLogger().error("The load time column could not be shown", ex);
            }
            finally
            {
                getPromptModel().setListeningForChanges(true);
            }
        }
    }
}
