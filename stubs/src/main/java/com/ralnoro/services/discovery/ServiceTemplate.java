/* Stand-in for the platform's service template: what a service looked up must implement (its interfaces). */
package com.ralnoro.services.discovery;

public class ServiceTemplate
{
    private final Class[] m_types;
    private final Object[] m_attributes;

    /**
     * @param types the interfaces the service must implement
     * @param attributes further attributes the service must have (null: none)
     */
    public ServiceTemplate( Class[] types, Object[] attributes)
    {
        m_types = types != null ? types : new Class[0];
        m_attributes = attributes;
    }

    /** Whether the service implements every type of the template. */
    public boolean matches( Object service)
    {
        for (int i = 0; i < m_types.length; i++)
            if (!m_types[i].isInstance( service))
                return false;
        return true;
    }
}
