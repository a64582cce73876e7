/* Stand-in for the platform's filter component: one attribute condition of a search filter. */
package com.ralnoro.services.information;

public class FilterComponent
{
    /** The attribute equals the value. */
    public static final int EQUALS = 0;

    private final String m_sAttribute;
    private final String m_sValue;

    public FilterComponent( String sAttribute, int iOperator, String sValue)
    {
        if (iOperator != EQUALS)
            throw new IllegalArgumentException( "Only the equals condition (0) is supported: " + iOperator);
        m_sAttribute = sAttribute;
        m_sValue = sValue;
    }

    public String getAttribute()
    {
        return m_sAttribute;
    }

    public String getValue()
    {
        return m_sValue;
    }

    public String toString()
    {
        return m_sAttribute + "='" + m_sValue + "'";
    }
}
