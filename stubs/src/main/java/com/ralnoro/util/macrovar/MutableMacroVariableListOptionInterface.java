/* Stand-in for the platform's marker of an option whose macro variables form a list that grows with its values (NAME, NAME_count, NAME1..n). */
package com.ralnoro.util.macrovar;

public interface MutableMacroVariableListOptionInterface {
}
