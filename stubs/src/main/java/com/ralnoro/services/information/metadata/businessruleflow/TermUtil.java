/* Stand-in for the platform's term helpers: classifies a business rule term's data type name. */
package com.ralnoro.services.information.metadata.businessruleflow;

public class TermUtil
{
    private TermUtil()
    {
    }

    private static boolean is( String sType, String[] names)
    {
        if (sType == null)
            return false;
        for (int i = 0; i < names.length; i++)
            if (names[i].equalsIgnoreCase( sType.trim()))
                return true;
        return false;
    }

    public static boolean isBooleanDataType( String sType)
    {
        return is( sType, new String[] { "boolean", "bool" });
    }

    public static boolean isDateDataType( String sType)
    {
        return is( sType, new String[] { "date" });
    }

    public static boolean isDatetimeDataType( String sType)
    {
        return is( sType, new String[] { "datetime", "timestamp" });
    }

    public static boolean isIntegerDataType( String sType)
    {
        return is( sType, new String[] { "integer", "int", "long", "short" });
    }

    public static boolean isRealDataType( String sType)
    {
        return is( sType, new String[] { "decimal", "real", "double", "float", "number", "numeric" });
    }
}
