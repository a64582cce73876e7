package com.ralnoro.etl.models.other;

/**
 * A server is not defined well enough to be used (no connection, no host ...).
 */
public class BadServerDefinitionException extends Exception
{
    public BadServerDefinitionException(String sMessage)
    {
        super(sMessage);
    }

    public BadServerDefinitionException(String sMessage, Throwable cause)
    {
        super(sMessage, cause);
    }
}
