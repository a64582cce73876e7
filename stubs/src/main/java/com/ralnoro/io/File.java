/* Stand-in for the platform's file name class: a path on this machine, split as java.io.File splits it. */
package com.ralnoro.io;

public class File
{
    private final java.io.File m_file;

    public File( String sPath)
    {
        m_file = new java.io.File( sPath);
    }

    /** The folder holding the file, or null when the path names none. */
    public String getParent()
    {
        return m_file.getParent();
    }
}
