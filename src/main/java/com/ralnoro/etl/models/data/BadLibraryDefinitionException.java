package com.ralnoro.etl.models.data;

/**
 * A library is not defined well enough to reach its tables (no server, a server it cannot be
 * assigned on ...).
 */
public class BadLibraryDefinitionException extends Exception
{
    public BadLibraryDefinitionException(String sMessage)
    {
        super(sMessage);
    }

    public BadLibraryDefinitionException(String sMessage, Throwable cause)
    {
        super(sMessage, cause);
    }
}
