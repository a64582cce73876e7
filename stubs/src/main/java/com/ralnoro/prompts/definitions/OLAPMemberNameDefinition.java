/* Stand-in for the platform's OLAP member name prompt definition: member names given as text. */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.PromptDataType;

public class OLAPMemberNameDefinition extends PromptDefinition implements OLAPMemberNameDefinitionInterface {

    public OLAPMemberNameDefinition(String name) {
        super(name);
    }

    public DataTypeInterface getPromptDataType() {
        return PromptDataType.STRING;
    }

    protected boolean isSingleValueValid(Object value) {
        return value instanceof String;
    }
}
