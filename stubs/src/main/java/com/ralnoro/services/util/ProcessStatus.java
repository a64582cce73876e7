/*
 * Stand-in for the platform's process status: the outcome of one phase of a batch process, its
 * errors (each also written to the phase's logger) and the statuses of its sub-phases. The
 * process registers its top status as the global one.
 */
package com.ralnoro.services.util;

import com.ralnoro.services.logging.LoggerInterface;

import java.util.ArrayList;
import java.util.List;

public class ProcessStatus
{
    private static ProcessStatus s_global;

    private final LoggerInterface m_logger;
    private final String m_sName;
    private final List m_errors = new ArrayList();
    private final List m_children = new ArrayList();

    public ProcessStatus( LoggerInterface logger, String sName)
    {
        m_logger = logger;
        m_sName = sName;
    }

    /** Makes the status the process's global status. */
    public static void setGlobalStatus( ProcessStatus status)
    {
        s_global = status;
    }

    public static ProcessStatus getGlobalStatus()
    {
        return s_global;
    }

    /** Adds a sub-phase's status; its errors count as this status's errors. */
    public void addStatus( ProcessStatus status)
    {
        if (status != null)
            m_children.add( status);
    }

    /** Records an error of the phase and writes it to the log. */
    public void addError( String sMessage)
    {
        m_errors.add( sMessage);
        if (m_logger != null)
            m_logger.error( m_sName + ": " + sMessage);
    }

    /** Whether the phase or one of its sub-phases had an error. */
    public boolean hasErrors()
    {
        if (!m_errors.isEmpty())
            return true;
        for (int i = 0; i < m_children.size(); i++)
            if (((ProcessStatus) m_children.get( i)).hasErrors())
                return true;
        return false;
    }

    public String toString()
    {
        return m_sName + (hasErrors() ? " (errors)" : "");
    }
}
