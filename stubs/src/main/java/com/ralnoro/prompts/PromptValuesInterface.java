/* Stand-in for the platform's prompt values: the values chosen for the definitions of one prompt group. */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;

public interface PromptValuesInterface {

    PromptGroupInterface getPromptGroup();

    /** The value set for the definition, else its default; throws when there is neither. */
    Object getPromptValue(PromptDefinitionInterface definition) throws PromptValueNotFoundException;

    /** Sets the value (coerced to the definition's type); throws when the definition does not accept it. */
    void setPromptValue(PromptDefinitionInterface definition, Object value) throws InvalidPromptValueException;

    /** Drops the set value, so the default applies again. */
    void clearPromptValue(PromptDefinitionInterface definition);

    /** True when a value was set (the default does not count). */
    boolean isPromptValueSet(PromptDefinitionInterface definition);

    /** True when the set value or else the default is a non-empty value. */
    boolean isPromptValueAvailable(PromptDefinitionInterface definition);

    /** True when the value in force is accepted by the definition (no value is valid). */
    boolean isPromptValueValid(PromptDefinitionInterface definition);

    /** True when every cascade dependency of the definition has a value. */
    boolean isPromptEnabled(PromptDefinitionInterface definition);

    void addPromptValueChangeListener(PromptValueChangeListener listener);

    void removePromptValueChangeListener(PromptValueChangeListener listener);
}
