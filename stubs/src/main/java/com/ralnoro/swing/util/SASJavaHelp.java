/* Stand-in for the platform's help viewer: the help a dialog's Help button opens (the stand-in has no help pages). */
package com.ralnoro.swing.util;

public class SASJavaHelp
{
    public SASJavaHelp()
    {
    }
}
