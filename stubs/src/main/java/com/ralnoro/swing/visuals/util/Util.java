/* Stand-in for the platform's Swing helpers: label texts with a mnemonic marker. */
package com.ralnoro.swing.visuals.util;

public class Util
{
    private Util()
    {
    }

    /** The label text without its mnemonic marker ("&" before the mnemonic letter; "&&" is a literal "&"). */
    public static String getLabelWithoutMnemonic(String sLabel)
    {
        if (sLabel == null)
            return null;
        StringBuilder sb = new StringBuilder(sLabel.length());
        for (int i = 0; i < sLabel.length(); i++)
        {
            char c = sLabel.charAt(i);
            if (c == '&' && i + 1 < sLabel.length())
            {
                i++;
                c = sLabel.charAt(i);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
