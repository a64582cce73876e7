/*
 * Stand-in for the platform's discovery service: finds a deployed service by the interfaces it
 * implements. This process deploys its services here; the default instance starts with the
 * logging service (com.ralnoro.services.logging.LoggingService).
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.logging.LoggingService;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryService
{
    private static DiscoveryService s_default;

    private final List m_services = new ArrayList();

    public DiscoveryService()
    {
    }

    /** The process's discovery service. */
    public static synchronized DiscoveryService defaultInstance()
    {
        if (s_default == null)
        {
            s_default = new DiscoveryService();
            s_default.addService( new LoggingService());
        }
        return s_default;
    }

    /** Deploys a service, to be found by findService. */
    public synchronized void addService( Object service)
    {
        m_services.add( service);
    }

    /** The first deployed service matching the template; ServiceException when there is none. */
    public synchronized Object findService( ServiceTemplate template) throws ServiceException
    {
        for (int i = 0; i < m_services.size(); i++)
            if (template.matches( m_services.get( i)))
                return m_services.get( i);
        throw new ServiceException( "No service is deployed for the template");
    }
}
