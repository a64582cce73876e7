/* Stand-in for the platform's OLAP member name prompt definition. */
package com.ralnoro.prompts.definitions;

public interface OLAPMemberNameDefinitionInterface extends PromptDefinitionInterface {
}
