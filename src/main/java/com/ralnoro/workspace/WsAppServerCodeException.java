package com.ralnoro.workspace;

/**
 * Code submitted to the application server ended in errors; the message holds the error lines
 * of the log, and getLog the whole log.
 */
public class WsAppServerCodeException extends Exception
{
    private final String m_sLog;

    public WsAppServerCodeException( String message, String sLog)
    {
        super( message);
        m_sLog = sLog;
    }

    public String getLog()
    {
        return m_sLog;
    }
}
