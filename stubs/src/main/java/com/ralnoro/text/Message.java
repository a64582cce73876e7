/* Stand-in for the platform's message formatter: fills a message pattern's {0}, {1}, ... arguments. */
package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Message
{
    private Message()
    {
    }

    /** The pattern (java.text.MessageFormat syntax) with its arguments filled in. */
    public static String format( String sPattern, Object... args)
    {
        return MessageFormat.format( sPattern, args);
    }

    /** The bundle's pattern of the key with the argument filled in. */
    public static String format( ResourceBundle bundle, String sKey, Object arg)
    {
        return MessageFormat.format( bundle.getString( sKey), new Object[] { arg });
    }
}
