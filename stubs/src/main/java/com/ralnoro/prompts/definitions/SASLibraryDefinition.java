/* Stand-in for the platform's SAS library prompt definition. */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.PromptDataType;
import com.ralnoro.models.SASLibraryLocationInterface;

public class SASLibraryDefinition extends PromptDefinition implements SASLibraryDefinitionInterface {

    public SASLibraryDefinition(String name) {
        super(name);
    }

    public DataTypeInterface getPromptDataType() {
        return PromptDataType.LIBRARY;
    }

    protected boolean isSingleValueValid(Object value) {
        return value instanceof SASLibraryLocationInterface;
    }
}
