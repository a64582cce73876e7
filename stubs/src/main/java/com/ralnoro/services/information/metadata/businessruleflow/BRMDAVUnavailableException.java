/* Stand-in for the platform's exception telling that the business rules data access service is not available. */
package com.ralnoro.services.information.metadata.businessruleflow;

import com.ralnoro.services.ServiceException;

public class BRMDAVUnavailableException extends ServiceException
{
    public BRMDAVUnavailableException( String message)
    {
        super( message);
    }
}
