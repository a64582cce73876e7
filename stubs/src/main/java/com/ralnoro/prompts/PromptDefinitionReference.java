/* Stand-in for the platform's prompt definition reference: a prompt (by definition or name) with one value, as saved to metadata. */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public class PromptDefinitionReference {

    private final PromptDefinitionInterface definition;
    private final String promptName;
    private final Object value;

    public PromptDefinitionReference(PromptDefinitionInterface definition, Object value) {
        this.definition = definition;
        this.promptName = definition != null ? definition.getPromptName() : null;
        this.value = value;
    }

    /** A reference read back from its saved form, which names the prompt but holds no definition. */
    public PromptDefinitionReference(String promptName, Object value) {
        this.definition = null;
        this.promptName = promptName;
        this.value = value;
    }

    /** The definition, or null for a reference read back from its saved form. */
    public PromptDefinitionInterface getPromptDefinition() {
        return definition;
    }

    public String getPromptName() {
        return promptName;
    }

    public Object getValue() {
        return value;
    }
}
