/* Stand-in for the platform's metadata helpers: text made safe for metadata XML. */
package com.ralnoro.metadata;

public class MetadataUtil
{
    private MetadataUtil()
    {
    }

    /** The text with the characters XML reserves written as entities ("" for null). */
    public static String cleanStringForXML( String s)
    {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer( s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt( i);
            switch (c)
            {
                case '&': sb.append( "&amp;"); break;
                case '<': sb.append( "&lt;"); break;
                case '>': sb.append( "&gt;"); break;
                case '"': sb.append( "&quot;"); break;
                case '\'': sb.append( "&apos;"); break;
                default: sb.append( c);
            }
        }
        return sb.toString();
    }
}
