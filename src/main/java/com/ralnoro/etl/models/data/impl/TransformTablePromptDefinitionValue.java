package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.BasePromptDefinitionValue;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * An option of a table as a transform sees it. A table-only option belongs to the table itself:
 * a value set through the transform is the table's value, not one for this transform alone.
 */
public class TransformTablePromptDefinitionValue extends BasePromptDefinitionValue
{
    private final boolean m_bTableOnly;

    public TransformTablePromptDefinitionValue(IPromptModel model, PromptDefinitionInterface def,
        PromptValuesInterface promptValues, boolean bTableOnly)
    {
        super(model, def, promptValues);
        m_bTableOnly = bTableOnly;
    }

    /** True when the option belongs to the table alone. */
    public boolean isTableOnlyDefinition()
    {
        return m_bTableOnly;
    }
}
