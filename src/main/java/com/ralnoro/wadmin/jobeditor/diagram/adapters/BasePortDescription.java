/*
 * Holds a port's type, text, name, link limit and connection types, all set once by the
 * constructor and returned unchanged by the getters.
 */
package com.ralnoro.wadmin.jobeditor.diagram.adapters;

/** A port description of given values. */
public class BasePortDescription implements IPortDescription
{
    private final int m_eType;
    private final String m_sText;
    private final String m_sName;
    private final int m_nMaximumConnections;
    private final String[] m_aConnectionTypes;

    public BasePortDescription(int eType, String sText, String sName, int nMaximumConnections, String[] aConnectionTypes)
    {
        m_eType = eType;
        m_sText = sText;
        m_sName = sName;
        m_nMaximumConnections = nMaximumConnections;
        // The array is kept as passed, not copied, so the caller and every getConnectionTypes
        // caller share the same array.
        m_aConnectionTypes = aConnectionTypes;
    }

    public int getType()
    {
        return m_eType;
    }

    public String getText()
    {
        return m_sText;
    }

    public String getName()
    {
        return m_sName;
    }

    public int getMaximumConnections()
    {
        return m_nMaximumConnections;
    }

    public String[] getConnectionTypes()
    {
        return m_aConnectionTypes;
    }
}
