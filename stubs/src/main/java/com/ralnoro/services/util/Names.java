/* Stand-in for the platform's SAS name rules: checks SAS variable names and maps other names onto valid, unused ones. */
package com.ralnoro.services.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class Names {

    /** Longest SAS variable name. */
    public static final int MAX_LENGTH = 32;

    private Names() {
    }

    /**
     * True when the name is a valid SAS variable name: 1 to 32 characters, a letter or underscore first, then
     * letters, digits or underscores. With allowNameLiteral, a name literal 'any text'n (text of 1 to 32
     * characters, quotes inside doubled) is valid too.
     */
    public static boolean validateSASVariableName(String name, boolean allowNameLiteral) {
        if (name == null || name.length() == 0)
            return false;
        if (allowNameLiteral && isNameLiteral(name))
            return true;
        if (name.length() > MAX_LENGTH)
            return false;
        char c = name.charAt(0);
        if (!(isAsciiLetter(c) || c == '_'))
            return false;
        for (int i = 1; i < name.length(); i++) {
            c = name.charAt(i);
            if (!(isAsciiLetter(c) || c == '_' || (c >= '0' && c <= '9')))
                return false;
        }
        return true;
    }

    private static boolean isNameLiteral(String name) {
        if (name.length() < 4)
            return false;
        char q = name.charAt(0);
        if ((q != '\'' && q != '"') || Character.toLowerCase(name.charAt(name.length() - 1)) != 'n'
                || name.charAt(name.length() - 2) != q)
            return false;
        String inner = name.substring(1, name.length() - 2);
        String doubled = String.valueOf(q) + q;
        String text = inner.replace(doubled, String.valueOf(q));
        if (text.indexOf(q) >= 0 && inner.replace(doubled, "").indexOf(q) >= 0)
            return false;
        return text.trim().length() > 0 && text.length() <= MAX_LENGTH;
    }

    private static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * A valid SAS variable name made from the name (other characters become underscores, a leading digit gets an
     * underscore before it, at most 32 characters) that is not among the existing names (compared ignoring case);
     * a clash is solved by a number at the end, shortening the name to fit.
     */
    public static String mapNameToSASVariableName(String name, Collection existingNames) {
        StringBuffer sb = new StringBuffer();
        String n = name == null ? "" : name.trim();
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            sb.append(isAsciiLetter(c) || c == '_' || (c >= '0' && c <= '9') ? c : '_');
        }
        if (sb.length() == 0 || (sb.charAt(0) >= '0' && sb.charAt(0) <= '9'))
            sb.insert(0, '_');
        String base = sb.length() > MAX_LENGTH ? sb.substring(0, MAX_LENGTH) : sb.toString();

        Set<String> taken = new HashSet<String>();
        if (existingNames != null) {
            for (Iterator it = existingNames.iterator(); it.hasNext();) {
                Object o = it.next();
                if (o != null)
                    taken.add(o.toString().trim().toUpperCase());
            }
        }
        if (!taken.contains(base.toUpperCase()))
            return base;
        for (int k = 1;; k++) {
            String suffix = String.valueOf(k);
            String stem = base.length() + suffix.length() > MAX_LENGTH ? base.substring(0, MAX_LENGTH - suffix.length()) : base;
            String candidate = stem + suffix;
            if (!taken.contains(candidate.toUpperCase()))
                return candidate;
        }
    }
}
