/*
 * Handles change events of one transform by refreshing its option prompts through the superclass,
 * and, for the update-table-metadata event, by writing YES or NO into that prompt when the option
 * group defines it.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.IMultiplePortTransformModel;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;

/**
 * Pushes the changes of a transform with ports into its option prompts: besides the data
 * transform options, whether the metadata of the target tables is updated.
 */
public class AbstractMultiplePortTransformOptionModelListener extends BaseDataTransformModelListener
{
    public AbstractMultiplePortTransformOptionModelListener(IMultiplePortTransformModel transform, IPromptModel model)
    {
        super(transform, model);
    }

    public void modelChanged(ModelEvent ev)
    {
        // Events from other objects are ignored before the superclass sees them.
        if (ev.getModelObject() != getModelObject())
        {
            return;
        }
        super.modelChanged(ev);
        if (IMultiplePortTransformModel.UPDATE_TABLE_METADATA_CHANGED.equals(ev.getType())
            && getPromptModel().getPromptDefinitionValue(IMultiplePortTransformModel.UPDATE_TABLE_METADATA_PROMPT_NAME) != null)
        {
            // Listening is switched off while the value is written, so this write is not taken as
            // a user edit; finally switches it back on even after a failure.
            getPromptModel().setListeningForChanges(false);
            try
            {
                getPromptModel().setOptionValue(IMultiplePortTransformModel.UPDATE_TABLE_METADATA_PROMPT_NAME,
                    ((IMultiplePortTransformModel) ev.getModelObject()).isUpdateTableMetadata() ? "YES" : "NO");
            }
            catch (Exception ex)
            {
                // A failure is logged and not rethrown, so handling of the event ends normally.
                ModelLogger.getDefaultLogger().error("The update of table metadata could not be shown", ex);
            }
            finally
            {
                getPromptModel().setListeningForChanges(true);
            }
        }
    }
}
