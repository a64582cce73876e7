/* Stand-in for the platform's prompt group: named, ordered prompt definitions and subgroups (tabs). */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.List;
import java.util.Locale;

public interface PromptGroupInterface {

    String getPromptGroupName();

    String getPromptGroupLabel(Locale locale);

    String getPromptGroupDescription(Locale locale);

    boolean isPromptGroupHidden();

    void setPromptGroupHidden(boolean hidden);

    /** The definition with the name, in this group only or (recursive) in subgroups too; null if none. */
    PromptDefinitionInterface getPromptDefinition(String name, boolean recursive);

    /** This group's definitions, or (recursive) all definitions in visual order. */
    List getPromptDefinitions(boolean recursive);

    /** Appends the definition to this group. */
    void addPromptDefinition(PromptDefinitionInterface definition);

    /** Inserts the definition at the index of this group's own definitions. */
    void addPromptDefinition(PromptDefinitionInterface definition, int index);

    void addPromptDefinitions(List definitions);

    /** Removes the definition from this group's own definitions. */
    void removePromptDefinition(PromptDefinitionInterface definition);

    /** The group (this one or a subgroup at any depth) that directly holds the definition; null if none. */
    PromptGroupInterface findPromptSubgroup(PromptDefinitionInterface definition);

    /** This group's subgroups, or (recursive) all subgroups at any depth. */
    List getPromptSubgroups(boolean recursive);

    void addPromptSubgroup(PromptGroupInterface group, int index);

    void addPromptSubgroup(PromptGroupInterface group);

    void removePromptSubgroup(PromptGroupInterface group);
}
