/* Stand-in for the platform's prompt definition base class: holds name, labels, default, flags, value counts and dependencies. */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.util.UserInfo;
import com.ralnoro.util.UserInfoInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class PromptDefinition implements PromptDefinitionInterface, Cloneable {

    private String name;
    private Map<String, String> labels = new HashMap<String, String>();
    private Map<String, String> descriptions = new HashMap<String, String>();
    private UserInfoInterface userInfo = new UserInfo();
    private String macroBaseName;
    private Object defaultValue;
    private boolean defaultValueSet;
    private boolean required;
    private boolean fixed;
    private boolean hidden;
    private int minimumValueCount;
    private int maximumValueCount = 1;
    private List dependencies = new ArrayList();

    protected PromptDefinition(String name) {
        this.name = name;
    }

    public String getPromptName() {
        return name;
    }

    public String getPromptLabel(Locale locale) {
        String s = localized(labels, locale);
        return s != null ? s : name;
    }

    public void setPromptLabel(String label, Locale locale) {
        labels.put(key(locale), label);
    }

    public String getPromptDescription(Locale locale) {
        String s = localized(descriptions, locale);
        return s != null ? s : "";
    }

    public void setPromptDescription(String description, Locale locale) {
        descriptions.put(key(locale), description);
    }

    /** Full locale, then its language, then the text set without locale, then any text. */
    static String localized(Map<String, String> texts, Locale locale) {
        if (texts.isEmpty())
            return null;
        if (locale != null) {
            String s = texts.get(locale.toString());
            if (s == null)
                s = texts.get(locale.getLanguage());
            if (s != null)
                return s;
        }
        String s = texts.get("");
        return s != null ? s : texts.values().iterator().next();
    }

    static String key(Locale locale) {
        return locale == null ? "" : locale.toString();
    }

    public UserInfoInterface getUserInfo() {
        return userInfo;
    }

    public String getMacroVariableBaseName() {
        return macroBaseName != null ? macroBaseName : name;
    }

    public void setMacroVariableBaseName(String baseName) {
        this.macroBaseName = baseName;
    }

    public boolean isDefaultValueSet() {
        return defaultValueSet;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /** The default is kept in the data type's form (text given to an integer prompt becomes an Integer). */
    public void setDefaultValue(Object value) {
        this.defaultValue = getPromptDataType().coerceValue(value, Locale.getDefault());
        this.defaultValueSet = true;
    }

    public void clearDefaultValue() {
        this.defaultValue = null;
        this.defaultValueSet = false;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getMinimumValueCount() {
        return minimumValueCount;
    }

    public void setMinimumValueCount(int count) {
        this.minimumValueCount = count;
    }

    /** 0 means any number. */
    public int getMaximumValueCount() {
        return maximumValueCount;
    }

    public void setMaximumValueCount(int count) {
        this.maximumValueCount = count;
    }

    public List getAdditionalCascadeDependencies() {
        return dependencies;
    }

    public void setAdditionalCascadeDependencies(List dependencies) {
        this.dependencies = dependencies != null ? new ArrayList(dependencies) : new ArrayList();
    }

    public boolean isPromptValueValid(Object value) {
        if (value == null)
            return true;
        if (value instanceof Object[])
            value = Arrays.asList((Object[]) value);
        if (value instanceof List) {
            List l = (List) value;
            if (l.isEmpty())
                return true;
            if (maximumValueCount > 0 && l.size() > maximumValueCount)
                return false;
            if (l.size() < minimumValueCount)
                return false;
            for (Iterator it = l.iterator(); it.hasNext();) {
                Object v = it.next();
                if (v == null || !isSingleValueValid(v))
                    return false;
            }
            return true;
        }
        return isSingleValueValid(value);
    }

    /** Whether one (non-null) value fits the definition. */
    protected abstract boolean isSingleValueValid(Object value);

    /**
     * A copy sharing nothing changeable with this definition. Dependencies still point at the original
     * definitions; a group copy points them at the copies.
     */
    public PromptDefinition copy() {
        try {
            PromptDefinition d = (PromptDefinition) super.clone();
            d.labels = new HashMap<String, String>(labels);
            d.descriptions = new HashMap<String, String>(descriptions);
            UserInfo ui = new UserInfo();
            for (Iterator it = userInfo.keySet().iterator(); it.hasNext();) {
                String k = (String) it.next();
                ui.put(k, userInfo.get(k));
            }
            d.userInfo = ui;
            d.dependencies = new ArrayList(dependencies);
            if (defaultValue instanceof List)
                d.defaultValue = new ArrayList((List) defaultValue);
            return d;
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toString() {
        return name;
    }
}
