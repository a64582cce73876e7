/* Stand-in for the platform's plug-in directory error: a plug-in directory that does not exist. */
package com.ralnoro.plugins;

public class InvalidPluginDirectoryException extends Exception
{
    public InvalidPluginDirectoryException(String sMessage)
    {
        super(sMessage);
    }
}
