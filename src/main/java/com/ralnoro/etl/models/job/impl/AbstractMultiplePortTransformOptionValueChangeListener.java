/*
 * Copies edits of the option prompts back into the transform: the data transform options through
 * the superclass, then the update-table-metadata option. Each edit runs inside one compound
 * undoable of the transform's model.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.job.IMultiplePortTransformModel;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.prompts.PromptValueChangeEventInterface;

/**
 * Copies the option prompts of a transform with ports into the transform: besides the data
 * transform options, whether the metadata of the target tables is updated.
 */
public class AbstractMultiplePortTransformOptionValueChangeListener extends BaseDataTransformValueChangedListener
{
    private IMultiplePortTransformModel m_transform;

    public AbstractMultiplePortTransformOptionValueChangeListener(IMultiplePortTransformModel owner, IPromptModel model)
    {
        super(owner, model);
        m_transform = owner;
    }

    public void promptValueChanged(PromptValueChangeEventInterface event)
    {
        // When not listening, the event is dropped before any compound undoable is started.
        if (!isListeningForChanges())
        {
            return;
        }
        // The superclass's changes and the metadata flag form one undo step; finally closes the
        // compound even if the superclass throws.
        m_transform.getModel().startCompoundUndoable();
        try
        {
            super.promptValueChanged(event);
            if (IMultiplePortTransformModel.UPDATE_TABLE_METADATA_PROMPT_NAME.equals(event.getPromptDefinition().getPromptName()))
            {
                Object value = m_model.getOptionValue(IMultiplePortTransformModel.UPDATE_TABLE_METADATA_PROMPT_NAME);
                // A null value counts as YES; otherwise the flag is true only for YES in any
                // letter case, so "yes" gives true and NO or a blank gives false.
                m_transform.setUpdateTableMetadata(value == null || "YES".equalsIgnoreCase(value.toString()));
            }
        }
        finally
        {
            m_transform.getModel().endCompoundUndoable();
        }
    }
}
