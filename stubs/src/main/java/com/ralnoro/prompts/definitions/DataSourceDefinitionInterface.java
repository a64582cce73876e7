/* Stand-in for the platform's data source (table, cube, information map) prompt definition. */
package com.ralnoro.prompts.definitions;

public interface DataSourceDefinitionInterface extends PromptDefinitionInterface {

    boolean isDataSourceTypeAllowed(long type);
}
