package com.ralnoro.wadmin.prompts.model;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.visuals.swing.designtime.PromptTypeInfoInterface;

/**
 * The prompt types the designer's prompt dialogs offer; a prompt's type is kept in its user info
 * ("Prompt Type") so that its dialog opens with the type's panel again.
 */
public class PromptTypesProvider
{
    /** The user info key of a prompt's type. */
    public static final String PROMPT_TYPE_KEY = "Prompt Type";

    private static final PromptTypeInfoInterface BOOLEAN_TRUE_FALSE = new Type("BooleanTrueFalse");
    private static final PromptTypeInfoInterface BOOLEAN_YES_NO = new Type("BooleanYesNo");

    public PromptTypeInfoInterface getBooleanTrueFalsePromptType()
    {
        return BOOLEAN_TRUE_FALSE;
    }

    public PromptTypeInfoInterface getBooleanYesNoPromptType()
    {
        return BOOLEAN_YES_NO;
    }

    /** Marks the prompt as one of the type. */
    public void setPromptType(PromptDefinitionInterface definition, PromptTypeInfoInterface type)
    {
        definition.getUserInfo().put(PROMPT_TYPE_KEY, type.getTypeName());
    }

    private static class Type implements PromptTypeInfoInterface
    {
        private final String m_sName;

        Type(String sName)
        {
            m_sName = sName;
        }

        public String getTypeName()
        {
            return m_sName;
        }
    }
}
