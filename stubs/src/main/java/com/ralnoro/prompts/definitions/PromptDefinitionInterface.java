/* Stand-in for the platform's prompt definition: one named option with label, data type, default, rules and user info. */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.util.UserInfoInterface;

import java.util.List;
import java.util.Locale;

public interface PromptDefinitionInterface {

    String getPromptName();

    String getPromptLabel(Locale locale);

    String getPromptDescription(Locale locale);

    UserInfoInterface getUserInfo();

    DataTypeInterface getPromptDataType();

    /** The base name of the macro variables that stand for the value (the prompt name unless set). */
    String getMacroVariableBaseName();

    boolean isDefaultValueSet();

    Object getDefaultValue();

    void clearDefaultValue();

    /** True when the value (null, one value or a List) fits the definition's type, count and choice rules. */
    boolean isPromptValueValid(Object value);

    boolean isRequired();

    boolean isFixed();

    boolean isHidden();

    /** Definitions that must all have a value for this one to be enabled. */
    List getAdditionalCascadeDependencies();
}
