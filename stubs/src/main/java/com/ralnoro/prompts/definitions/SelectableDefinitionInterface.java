/* Stand-in for the platform's definition that takes a number of values (a list when the maximum is not 1). */
package com.ralnoro.prompts.definitions;

public interface SelectableDefinitionInterface extends PromptDefinitionInterface {

    int getMinimumValueCount();

    /** 0 means any number. */
    int getMaximumValueCount();
}
