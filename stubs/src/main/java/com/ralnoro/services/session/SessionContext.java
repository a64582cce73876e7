/* Stand-in for the platform's session context implementation: the user, server and metadata factory of one session. */
package com.ralnoro.services.session;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.user.UserContextInterface;

public class SessionContext implements SessionContextInterface
{
    private final UserContextInterface m_user;
    private final ServerInterface m_server;
    private final MdFactory m_factory;

    public SessionContext( String sUserName, ServerInterface server, MdFactory factory)
    {
        m_server = server;
        m_factory = factory;
        m_user = new UserContext( sUserName, server);
    }

    public UserContextInterface getUserContext()
    {
        return m_user;
    }

    public ServerInterface getServer()
    {
        return m_server;
    }

    public MdFactory getMdFactory()
    {
        return m_factory;
    }
}
