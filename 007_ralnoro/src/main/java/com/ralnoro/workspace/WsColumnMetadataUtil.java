package com.ralnoro.workspace;

/**
 * Column metadata helpers.
 */
public class WsColumnMetadataUtil
{
    /**
     * Makes a format or informat name valid for a column of the given type ("C" character,
     * "N" numeric): a character column's format starts with $, a numeric one's does not, and the
     * name ends its name part with a period (e.g. "8" gives "8." and, for "C", "$8.").
     * Null or blank gives "".
     */
    public static String makeValidFmtName( String name, boolean isFormat, String type)
    {
        if (name == null || name.trim().length() == 0)
            return "";
        String valid = name.trim();
        if ("C".equals( type))
        {
            if (!valid.startsWith( "$"))
                valid = "$" + valid;
        }
        else
        {
            while (valid.startsWith( "$"))
                valid = valid.substring( 1);
        }
        if (valid.indexOf( '.') < 0)
            valid = valid + ".";
        return valid;
    }
}
