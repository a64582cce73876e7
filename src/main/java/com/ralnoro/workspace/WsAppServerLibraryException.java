package com.ralnoro.workspace;

/** A library could not be assigned on the application server. */
public class WsAppServerLibraryException extends Exception
{
    public WsAppServerLibraryException( String message)
    {
        super( message);
    }
}
