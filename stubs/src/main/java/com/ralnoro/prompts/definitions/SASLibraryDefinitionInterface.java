/* Stand-in for the platform's SAS library prompt definition. */
package com.ralnoro.prompts.definitions;

public interface SASLibraryDefinitionInterface extends PromptDefinitionInterface {
}
