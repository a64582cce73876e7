/*
 * Declares an object that holds prompt parameters and exposes them both as one prompt group and as
 * an array of definition values.
 */
package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.etl.models.IPersistableObject;

/**
 * An object that holds parameters (prompts).
 */
public interface IParametersContainer extends IPersistableObject
{
    PromptGroupInterface getPromptGroup();

    IPromptDefinitionValue[] getParameters();

    boolean hasParameters();
}
