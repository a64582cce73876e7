package com.ralnoro.etl.models.impl;

/**
 * The object factory could not create a model object (no class or plug-in for its type).
 */
public class ObjectFactoryException extends RuntimeException
{
    public ObjectFactoryException(String sMessage)
    {
        super(sMessage);
    }

    public ObjectFactoryException(String sMessage, Throwable cause)
    {
        super(sMessage, cause);
    }
}
