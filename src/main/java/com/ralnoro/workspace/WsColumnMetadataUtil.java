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

    /** The value of a format or informat cell that names none. */
    public static final String NONE = "";

    /** The type code of character columns ("C"). */
    public static String getDataCharacterType()
    {
        return "C";
    }

    /** The type code of numeric columns ("N"). */
    public static String getDataNumericType()
    {
        return "N";
    }

    /** Whether the name is a valid format for a column of the type: as makeValidFmtName would leave it. */
    public static boolean isFormatNameValid( String name, String type)
    {
        return isValidFmtName( name, true, type);
    }

    /** Whether the name is a valid informat for a column of the type. */
    public static boolean isInformatNameValid( String name, String type)
    {
        return isValidFmtName( name, false, type);
    }

    /**
     * A format name is a $ for character columns, a name part of letters, digits and underscores
     * not starting with a digit (or none), a width, a period and decimals: "$CHAR8.", "8.2", "DATE9.".
     */
    private static boolean isValidFmtName( String name, boolean isFormat, String type)
    {
        if (name == null || !name.equals( makeValidFmtName( name, isFormat, type)))
            return false;
        return name.matches( ("C".equals( type) ? "\\$" : "") + "([A-Za-z_][A-Za-z_0-9]*?)?[0-9]*\\.[0-9]*");
    }
}
