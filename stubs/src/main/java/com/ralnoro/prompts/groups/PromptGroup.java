/* Stand-in for the platform's prompt group: holds definitions and nested groups in visual order. */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PromptGroup implements PromptGroupInterface {

    private String name;
    private final Map<String, String> labels = new HashMap<String, String>();
    private final Map<String, String> descriptions = new HashMap<String, String>();
    private boolean hidden;
    private final List definitions = new ArrayList();
    private final List subgroups = new ArrayList();

    public PromptGroup() {
        this("");
    }

    public PromptGroup(String name) {
        this.name = name;
    }

    public String getPromptGroupName() {
        return name;
    }

    public void setPromptGroupName(String name) {
        this.name = name;
    }

    public String getPromptGroupLabel(Locale locale) {
        String s = localized(labels, locale);
        return s != null ? s : name;
    }

    public void setPromptGroupLabel(String label, Locale locale) {
        labels.put(locale == null ? "" : locale.toString(), label);
    }

    public String getPromptGroupDescription(Locale locale) {
        String s = localized(descriptions, locale);
        return s != null ? s : "";
    }

    public void setPromptGroupDescription(String description, Locale locale) {
        descriptions.put(locale == null ? "" : locale.toString(), description);
    }

    private static String localized(Map<String, String> texts, Locale locale) {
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

    public boolean isPromptGroupHidden() {
        return hidden;
    }

    public void setPromptGroupHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public PromptDefinitionInterface getPromptDefinition(String name, boolean recursive) {
        List defs = getPromptDefinitions(recursive);
        for (int i = 0; i < defs.size(); i++) {
            PromptDefinitionInterface d = (PromptDefinitionInterface) defs.get(i);
            if (d.getPromptName() != null && d.getPromptName().equals(name))
                return d;
        }
        return null;
    }

    public List getPromptDefinitions(boolean recursive) {
        List all = new ArrayList(definitions);
        if (recursive) {
            for (int i = 0; i < subgroups.size(); i++)
                all.addAll(((PromptGroupInterface) subgroups.get(i)).getPromptDefinitions(true));
        }
        return all;
    }

    public void addPromptDefinition(PromptDefinitionInterface definition) {
        addPromptDefinition(definition, definitions.size());
    }

    public void addPromptDefinition(PromptDefinitionInterface definition, int index) {
        if (definition == null || definitions.contains(definition))
            return;
        definitions.add(Math.max(0, Math.min(index, definitions.size())), definition);
    }

    public void addPromptDefinitions(List defs) {
        if (defs == null)
            return;
        for (int i = 0; i < defs.size(); i++)
            addPromptDefinition((PromptDefinitionInterface) defs.get(i));
    }

    public void removePromptDefinition(PromptDefinitionInterface definition) {
        definitions.remove(definition);
    }

    public PromptGroupInterface findPromptSubgroup(PromptDefinitionInterface definition) {
        if (definitions.contains(definition))
            return this;
        for (int i = 0; i < subgroups.size(); i++) {
            PromptGroupInterface g = ((PromptGroupInterface) subgroups.get(i)).findPromptSubgroup(definition);
            if (g != null)
                return g;
        }
        return null;
    }

    public List getPromptSubgroups(boolean recursive) {
        List all = new ArrayList();
        for (int i = 0; i < subgroups.size(); i++) {
            PromptGroupInterface g = (PromptGroupInterface) subgroups.get(i);
            all.add(g);
            if (recursive)
                all.addAll(g.getPromptSubgroups(true));
        }
        return all;
    }

    public void addPromptSubgroup(PromptGroupInterface group, int index) {
        if (group == null || group == this || subgroups.contains(group))
            return;
        subgroups.add(Math.max(0, Math.min(index, subgroups.size())), group);
    }

    public void addPromptSubgroup(PromptGroupInterface group) {
        addPromptSubgroup(group, subgroups.size());
    }

    public void removePromptSubgroup(PromptGroupInterface group) {
        subgroups.remove(group);
    }

    public String toString() {
        return getPromptGroupLabel(Locale.getDefault());
    }
}
