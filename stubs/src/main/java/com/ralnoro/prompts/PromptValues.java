/* Stand-in for the platform's prompt values: holds the set values per definition and fires value-change events. */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.SelectableDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.util.log.CommonLoggerFactoryInterface;
import com.ralnoro.util.log.CommonLoggerInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PromptValues implements PromptValuesInterface {

    private final PromptGroupInterface group;
    private final Map<PromptDefinitionInterface, Object> values = new IdentityHashMap<PromptDefinitionInterface, Object>();
    private final List<PromptValueChangeListener> listeners = new ArrayList<PromptValueChangeListener>();
    private CommonLoggerInterface logger;

    public PromptValues() {
        this(new PromptGroup());
    }

    public PromptValues(PromptGroupInterface group) {
        this.group = group != null ? group : new PromptGroup();
    }

    public PromptGroupInterface getPromptGroup() {
        return group;
    }

    /** The factory gives the logger the value changes are written to (debug level). */
    public void setLoggerFactory(CommonLoggerFactoryInterface factory) {
        this.logger = factory != null ? factory.getLogger(PromptValues.class.getName()) : null;
    }

    public Object getPromptValue(PromptDefinitionInterface definition) throws PromptValueNotFoundException {
        if (values.containsKey(definition))
            return values.get(definition);
        if (definition.isDefaultValueSet())
            return definition.getDefaultValue();
        throw new PromptValueNotFoundException("No value for prompt " + definition.getPromptName());
    }

    private Object valueInForce(PromptDefinitionInterface definition) {
        if (values.containsKey(definition))
            return values.get(definition);
        return definition.isDefaultValueSet() ? definition.getDefaultValue() : null;
    }

    public void setPromptValue(PromptDefinitionInterface definition, Object value) throws InvalidPromptValueException {
        Object v = normalize(definition, definition.getPromptDataType().coerceValue(value, Locale.getDefault()));
        if (!definition.isPromptValueValid(v))
            throw new InvalidPromptValueException("Value " + value + " is not valid for prompt " + definition.getPromptName());
        boolean wasSet = values.containsKey(definition);
        Object old = valueInForce(definition);
        values.put(definition, v);
        if (!wasSet || !same(old, v))
            fire(definition, old, v);
    }

    /** A one-value definition keeps one value, not a list of one; an empty list is no value. */
    private static Object normalize(PromptDefinitionInterface definition, Object value) {
        if (value instanceof Object[])
            value = new ArrayList(Arrays.asList((Object[]) value));
        if (value instanceof List) {
            List l = (List) value;
            boolean single = !(definition instanceof SelectableDefinitionInterface)
                    || ((SelectableDefinitionInterface) definition).getMaximumValueCount() == 1;
            if (single && l.size() <= 1)
                return l.isEmpty() ? null : l.get(0);
        }
        return value;
    }

    public void clearPromptValue(PromptDefinitionInterface definition) {
        if (!values.containsKey(definition))
            return;
        Object old = values.remove(definition);
        fire(definition, old, valueInForce(definition));
    }

    public boolean isPromptValueSet(PromptDefinitionInterface definition) {
        return values.containsKey(definition);
    }

    public boolean isPromptValueAvailable(PromptDefinitionInterface definition) {
        Object v = valueInForce(definition);
        if (v == null)
            return false;
        if (v instanceof String)
            return ((String) v).trim().length() > 0;
        if (v instanceof List)
            return !((List) v).isEmpty();
        return true;
    }

    public boolean isPromptValueValid(PromptDefinitionInterface definition) {
        return definition.isPromptValueValid(valueInForce(definition));
    }

    public boolean isPromptEnabled(PromptDefinitionInterface definition) {
        List deps = definition.getAdditionalCascadeDependencies();
        if (deps != null) {
            for (int i = 0; i < deps.size(); i++) {
                if (!isPromptValueAvailable((PromptDefinitionInterface) deps.get(i)))
                    return false;
            }
        }
        return true;
    }

    public void addPromptValueChangeListener(PromptValueChangeListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void removePromptValueChangeListener(PromptValueChangeListener listener) {
        listeners.remove(listener);
    }

    private void fire(PromptDefinitionInterface definition, Object oldValue, Object newValue) {
        if (logger != null && logger.isDebugEnabled())
            logger.debug("Prompt " + definition.getPromptName() + " changed from " + oldValue + " to " + newValue);
        PromptValueChangeEvent event = new PromptValueChangeEvent(definition, oldValue, newValue);
        // A copy, so listeners may add or remove listeners while being told.
        PromptValueChangeListener[] ls = listeners.toArray(new PromptValueChangeListener[listeners.size()]);
        for (int i = 0; i < ls.length; i++)
            ls[i].promptValueChanged(event);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
