/* Stand-in for the platform's user context: the signed-in user and the metadata server it authenticated with. */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;

public interface UserContextInterface {

    String getUserName();

    /** The server the user authenticated with (the metadata server). */
    ServerInterface getAuthServer() throws ServiceException;
}
