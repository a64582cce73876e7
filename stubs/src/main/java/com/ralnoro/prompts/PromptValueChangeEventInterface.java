/* Stand-in for the platform's prompt value change event: which definition changed, from what to what. */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public interface PromptValueChangeEventInterface {

    PromptDefinitionInterface getPromptDefinition();

    Object getOldValue();

    Object getNewValue();
}
