/* Stand-in for the platform's prompt utilities: definition orders and the required-value check over prompt values. */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class PromptUtil {

    private PromptUtil() {
    }

    /**
     * All definitions of the group, each after the definitions it depends on (cascade dependencies inside the
     * group), otherwise in visual order; values are set in this order so that dependencies are there first.
     */
    public static List getOrderToSetPromptValues(PromptGroupInterface group) {
        List visual = group.getPromptDefinitions(true);
        Map<Object, Boolean> inGroup = new IdentityHashMap<Object, Boolean>();
        for (Object d : visual)
            inGroup.put(d, Boolean.TRUE);
        List ordered = new ArrayList(visual.size());
        Map<Object, Boolean> placed = new IdentityHashMap<Object, Boolean>();
        Map<Object, Boolean> visiting = new IdentityHashMap<Object, Boolean>();
        for (Object d : visual)
            place((PromptDefinitionInterface) d, inGroup, placed, visiting, ordered);
        return ordered;
    }

    private static void place(PromptDefinitionInterface d, Map<Object, Boolean> inGroup, Map<Object, Boolean> placed,
            Map<Object, Boolean> visiting, List ordered) {
        if (placed.containsKey(d) || visiting.containsKey(d))
            return; // already placed, or a dependency cycle (kept in visual order)
        visiting.put(d, Boolean.TRUE);
        List deps = d.getAdditionalCascadeDependencies();
        if (deps != null) {
            for (Object dep : deps) {
                if (inGroup.containsKey(dep))
                    place((PromptDefinitionInterface) dep, inGroup, placed, visiting, ordered);
            }
        }
        visiting.remove(d);
        placed.put(d, Boolean.TRUE);
        ordered.add(d);
    }

    /** Required definitions that are enabled and shown but have no value (set or default), in visual order. */
    public static List getRequiredPromptsWithoutValues(PromptValuesInterface values) {
        List missing = new ArrayList();
        List defs = getVisualOrderOfDefinitions(values, true);
        for (int i = 0; i < defs.size(); i++) {
            PromptDefinitionInterface d = (PromptDefinitionInterface) defs.get(i);
            if (d.isRequired() && values.isPromptEnabled(d) && !values.isPromptValueAvailable(d))
                missing.add(d);
        }
        return missing;
    }

    /**
     * The definitions of the values' group in visual order (a group's own definitions, then its subgroups').
     * With visibleOnly, hidden definitions and those in hidden groups are left out.
     */
    public static List getVisualOrderOfDefinitions(PromptValuesInterface values, boolean visibleOnly) {
        List defs = new ArrayList();
        collect(values.getPromptGroup(), visibleOnly, defs);
        return defs;
    }

    private static void collect(PromptGroupInterface group, boolean visibleOnly, List defs) {
        if (visibleOnly && group.isPromptGroupHidden())
            return;
        List own = group.getPromptDefinitions(false);
        for (int i = 0; i < own.size(); i++) {
            PromptDefinitionInterface d = (PromptDefinitionInterface) own.get(i);
            if (!visibleOnly || !d.isHidden())
                defs.add(d);
        }
        List subs = group.getPromptSubgroups(false);
        for (int i = 0; i < subs.size(); i++)
            collect((PromptGroupInterface) subs.get(i), visibleOnly, defs);
    }
}
