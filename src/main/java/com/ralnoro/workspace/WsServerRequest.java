package com.ralnoro.workspace;

/**
 * A request to an application server: the server given, or (when none is given) the default
 * application server, opened at first use.
 */
public class WsServerRequest
{
    private WsAppServer m_server;

    public WsServerRequest( WsAppServer server)
    {
        m_server = server;
    }

    /** Sets the server the request goes to (null: the default server). */
    public void setWsAppServer( WsAppServer server)
    {
        m_server = server;
    }

    public WsAppServer getAppServer() throws WsAppServerFailException
    {
        if (m_server == null)
            m_server = WsAppServer.createDefaultAppServer();
        return m_server;
    }
}
