/* Stand-in for the platform's prompt definition of columns chosen from data sources. */
package com.ralnoro.prompts.definitions;

import java.util.List;

public interface DataSourceColumnDefinitionInterface extends PromptDefinitionInterface {

    /** The data sources the columns come from, or null. */
    List getDataSources();
}
