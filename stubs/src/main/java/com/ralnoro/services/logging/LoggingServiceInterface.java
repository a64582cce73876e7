/* Stand-in for the platform's logging service: hands out the logger of a logging context. */
package com.ralnoro.services.logging;

import java.rmi.RemoteException;

public interface LoggingServiceInterface
{
    /** The logger of the context (a dotted name, e.g. "com.ralnoro.etl.migration"). */
    LoggerInterface getLogger( String sContext) throws RemoteException;
}
