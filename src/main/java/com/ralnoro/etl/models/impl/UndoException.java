package com.ralnoro.etl.models.impl;

import javax.swing.undo.CannotUndoException;

/**
 * An edit could not be undone because what it restores failed (a repository error, say).
 */
public class UndoException extends CannotUndoException
{
    private final Throwable m_cause;

    public UndoException(Throwable cause)
    {
        super();
        m_cause = cause;
        initCause(cause);
    }

    public String getMessage()
    {
        return m_cause == null ? null : m_cause.getMessage();
    }
}
