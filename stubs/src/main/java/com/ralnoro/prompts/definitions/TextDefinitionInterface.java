/* Stand-in for the platform's text prompt definition. */
package com.ralnoro.prompts.definitions;

public interface TextDefinitionInterface extends SelectableDefinitionInterface {

    boolean isAllowUserValues();
}
