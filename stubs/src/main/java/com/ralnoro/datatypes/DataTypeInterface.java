/* Stand-in for the platform's prompt data type: SQL type, value coercion, saved text and macro variables of a prompt value. */
package com.ralnoro.datatypes;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.Locale;
import java.util.Map;

public interface DataTypeInterface {

    /** The java.sql.Types code of the values (12 VARCHAR, 4 INTEGER, 8 DOUBLE, 2000 JAVA_OBJECT). */
    int getSQLType();

    /**
     * Turns a value given in another form (text, number, list) into this type's form. A value that cannot be
     * turned is returned as it is, so that validation rejects it.
     */
    Object coerceValue(Object value, Locale locale);

    /** The value as plain text for saving. */
    String getPersistanceString(Object value);

    /**
     * The macro variables (name to text, in order) that stand for the value in generated code. A single value
     * gives BASE=value; a list of n values gives BASE (all values, blank separated) and BASE_count=n, and for
     * n > 1 also BASE1..BASEn. A null value gives no variables.
     */
    Map getMacroVariableValues(PromptDefinitionInterface definition, Object value, Locale locale);
}
