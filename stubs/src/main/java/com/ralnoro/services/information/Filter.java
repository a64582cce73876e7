/* Stand-in for the platform's search filter: the metadata type to search and an optional attribute condition. */
package com.ralnoro.services.information;

public class Filter
{
    private int m_iOMRFlags;
    private String m_sTemplate;
    private String m_sType;
    private FilterComponent m_component;

    public void setOMRFlags( int iFlags)
    {
        m_iOMRFlags = iFlags;
    }

    public int getOMRFlags()
    {
        return m_iOMRFlags;
    }

    public void setOMRTemplate( String sTemplate)
    {
        m_sTemplate = sTemplate;
    }

    public String getOMRTemplate()
    {
        return m_sTemplate;
    }

    public void setType( String sType)
    {
        m_sType = sType;
    }

    public String getType()
    {
        return m_sType;
    }

    public void setFilterComponent( FilterComponent component)
    {
        m_component = component;
    }

    public FilterComponent getFilterComponent()
    {
        return m_component;
    }

    public String toString()
    {
        return "Filter[type=" + m_sType + ", flags=" + m_iOMRFlags
            + (m_component != null ? ", " + m_component : "") + "]";
    }
}
