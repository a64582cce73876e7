/* Stand-in for the platform's numeric prompt definition: an integer or decimal value within an optional range. */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.PromptDataType;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.macrovar.MutableMacroVariableListOptionInterface;

public class NumericDefinition extends PromptDefinition
        implements SelectableDefinitionInterface, MutableMacroVariableListOptionInterface {

    private final boolean integer;
    private Double minimumValue;
    private Double maximumValue;
    private ValueProviderInterface valueProvider;
    private boolean allowUserValues = true;

    public NumericDefinition(String name, boolean integer) {
        super(name);
        this.integer = integer;
    }

    public DataTypeInterface getPromptDataType() {
        return integer ? PromptDataType.INTEGER : PromptDataType.DOUBLE;
    }

    public boolean isInteger() {
        return integer;
    }

    public void setMinimumValue(Double value) {
        this.minimumValue = value;
    }

    public Double getMinimumValue() {
        return minimumValue;
    }

    public void setMaximumValue(Double value) {
        this.maximumValue = value;
    }

    public Double getMaximumValue() {
        return maximumValue;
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

    public void setAllowUserValues(boolean allow) {
        this.allowUserValues = allow;
    }

    protected boolean isSingleValueValid(Object value) {
        if (!(value instanceof Number))
            return false;
        double d = ((Number) value).doubleValue();
        if (integer && !(value instanceof Integer || value instanceof Long || d == Math.rint(d)))
            return false;
        if (minimumValue != null && d < minimumValue.doubleValue())
            return false;
        if (maximumValue != null && d > maximumValue.doubleValue())
            return false;
        if (!allowUserValues && valueProvider != null) {
            Object coerced;
            for (Object v : valueProvider.getValues()) {
                coerced = getPromptDataType().coerceValue(v, null);
                if (coerced instanceof Number && ((Number) coerced).doubleValue() == d)
                    return true;
            }
            return false;
        }
        return true;
    }
}
