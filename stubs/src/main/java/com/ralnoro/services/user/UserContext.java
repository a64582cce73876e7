/* Stand-in for the platform's user context implementation: a user name and the server it authenticated with. */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;

public class UserContext implements UserContextInterface {

    private final String userName;
    private final ServerInterface authServer;

    public UserContext(String userName, ServerInterface authServer) {
        this.userName = userName;
        this.authServer = authServer;
    }

    public String getUserName() {
        return userName;
    }

    public ServerInterface getAuthServer() throws ServiceException {
        if (authServer == null)
            throw new ServiceException("User " + userName + " is not signed in to a server");
        return authServer;
    }
}
