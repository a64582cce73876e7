/* Stand-in for the platform's value item: one choice of a value list, a shown label and the stored value. */
package com.ralnoro.util;

public class ValueItem {

    private final String label;
    private final Object value;

    public ValueItem(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return label != null ? label : String.valueOf(value);
    }
}
