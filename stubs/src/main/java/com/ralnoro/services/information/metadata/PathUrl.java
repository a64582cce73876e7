/* Stand-in for the platform's path URL: the folder path of a metadata object, with the object's type. */
package com.ralnoro.services.information.metadata;

public class PathUrl implements Cloneable
{
    private final String m_sPath;
    private String m_sType;

    /** A path such as "/Shared Data/Sales/CUSTOMERS" and the type of the object at its end. */
    public PathUrl( String sPath, String sType)
    {
        m_sPath = sPath;
        m_sType = sType == null ? "" : sType;
    }

    public void setType( String sType)
    {
        m_sType = sType == null ? "" : sType;
    }

    /** The path, followed by "(type)" when a type is set. */
    public String getAbsolutePath()
    {
        return m_sType.length() == 0 ? m_sPath : m_sPath + "(" + m_sType + ")";
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new InternalError( ex.toString());
        }
    }

    public String toString()
    {
        return getAbsolutePath();
    }
}
