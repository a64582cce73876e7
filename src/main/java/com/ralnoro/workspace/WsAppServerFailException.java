package com.ralnoro.workspace;

/**
 * The application server could not be reached or could not do what was asked of it.
 */
public class WsAppServerFailException extends Exception
{
    public WsAppServerFailException( String message)
    {
        super( message);
    }

    public WsAppServerFailException( String message, Throwable cause)
    {
        super( message, cause);
    }
}
