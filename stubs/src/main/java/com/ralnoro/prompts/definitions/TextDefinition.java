/* Stand-in for the platform's text prompt definition: free text or a choice from a value provider, one value or a list. */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.PromptDataType;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.macrovar.MutableMacroVariableListOptionInterface;

public class TextDefinition extends PromptDefinition
        implements TextDefinitionInterface, MutableMacroVariableListOptionInterface {

    private ValueProviderInterface valueProvider;
    private boolean allowUserValues = true;
    private int minimumLength = -1;
    private int maximumLength = -1;

    public TextDefinition(String name) {
        super(name);
    }

    public DataTypeInterface getPromptDataType() {
        return PromptDataType.STRING;
    }

    public void setDefaultValue(String value) {
        super.setDefaultValue(value);
    }

    public ValueProviderInterface getValueProvider() {
        return valueProvider;
    }

    public void setValueProvider(ValueProviderInterface valueProvider) {
        this.valueProvider = valueProvider;
    }

    public boolean isAllowUserValues() {
        return allowUserValues;
    }

    /** False: only the value provider's values are accepted. */
    public void setAllowUserValues(boolean allow) {
        this.allowUserValues = allow;
    }

    public void setMinimumLength(int length) {
        this.minimumLength = length;
    }

    public void setMaximumLength(int length) {
        this.maximumLength = length;
    }

    protected boolean isSingleValueValid(Object value) {
        if (!(value instanceof String))
            return false;
        String s = (String) value;
        if (minimumLength >= 0 && s.length() > 0 && s.length() < minimumLength)
            return false;
        if (maximumLength >= 0 && s.length() > maximumLength)
            return false;
        if (!allowUserValues && valueProvider != null)
            return valueProvider.getValues().contains(s);
        return true;
    }
}
