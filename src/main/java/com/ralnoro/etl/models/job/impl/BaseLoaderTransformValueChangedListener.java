/*
 * Copies a changed option prompt back into a loader transform. promptValueChanged does nothing
 * while listening is off. Otherwise it runs the data transform handling and, for the LoadTime
 * prompt, the load-time column update inside one compound undoable on the owner's model, so a
 * single undo reverts both.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.prompts.PromptValueChangeEventInterface;

/**
 * Copies the option prompts of a loader transform into the transform: besides the data transform
 * options, the load-time column.
 */
public class BaseLoaderTransformValueChangedListener extends BaseDataTransformValueChangedListener
{
    /**
     * Same object as the owner given to super, kept typed as ILoaderTransform so setLoadTimeColumn
     * needs no cast.
     */
    private ILoaderTransform m_loader;

    public BaseLoaderTransformValueChangedListener(ILoaderTransform owner, IPromptModel model)
    {
        super(owner, model);
        m_loader = owner;
    }

    public void promptValueChanged(PromptValueChangeEventInterface event)
    {
        if (!isListeningForChanges())
        {
            return;
        }
        getOwner().getModel().startCompoundUndoable();
        try
        {
            super.promptValueChanged(event);
            if ("LoadTime".equals(event.getPromptDefinition().getPromptName()))
            {
                Object value = m_model.getOptionValue("LoadTime");
                // Any value that is not an IColumn, null included, clears the load-time column.
                m_loader.setLoadTimeColumn(value instanceof IColumn ? (IColumn) value : null);
            }
        }
        finally
        {
            // Runs even if the superclass or the setter throws, so every start is matched by an
            // end.
            getOwner().getModel().endCompoundUndoable();
        }
    }
}
