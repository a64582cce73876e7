package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IObject;

/**
 * Code could not be generated for a model object: the message tells why, and the object is the
 * one whose code failed (a table, a transform ...).
 */
public class CodegenException extends Exception
{
    private final IObject m_object;

    public CodegenException(String sMessage)
    {
        this(sMessage, (IObject) null);
    }

    public CodegenException(String sMessage, IObject object)
    {
        super(sMessage);
        m_object = object;
    }

    /** The cause's message becomes the message. */
    public CodegenException(Throwable cause, IObject object)
    {
        super(cause == null ? null : cause.getLocalizedMessage(), cause);
        m_object = object;
    }

    /** The object whose code could not be generated; null when none is known. */
    public IObject getObject()
    {
        return m_object;
    }
}
