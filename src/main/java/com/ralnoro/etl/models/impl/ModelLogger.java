/*
 * Shares one wrapper around the java.util.logging logger and maps its four levels onto the
 * standard ones: debug to FINE, info to INFO, warn to WARNING and error to SEVERE. Each message is
 * turned into text with String.valueOf, so a null message is logged as the text null instead of
 * failing.
 */
package com.ralnoro.etl.models.impl;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger of the model layer: messages go to the java.util.logging logger
 * "com.ralnoro.etl.models".
 */
public class ModelLogger
{
    private static final ModelLogger s_defaultLogger = new ModelLogger(Logger.getLogger("com.ralnoro.etl.models"));

    private final Logger m_logger;

    private ModelLogger(Logger logger)
    {
        m_logger = logger;
    }

    public static ModelLogger getDefaultLogger()
    {
        return s_defaultLogger;
    }

    public void debug(Object message)
    {
        m_logger.log(Level.FINE, String.valueOf(message));
    }

    public void debug(Object message, Throwable t)
    {
        m_logger.log(Level.FINE, String.valueOf(message), t);
    }

    public void info(Object message)
    {
        m_logger.log(Level.INFO, String.valueOf(message));
    }

    public void info(Object message, Throwable t)
    {
        m_logger.log(Level.INFO, String.valueOf(message), t);
    }

    public void warn(Object message)
    {
        m_logger.log(Level.WARNING, String.valueOf(message));
    }

    public void warn(Object message, Throwable t)
    {
        m_logger.log(Level.WARNING, String.valueOf(message), t);
    }

    public void error(Object message)
    {
        m_logger.log(Level.SEVERE, String.valueOf(message));
    }

    public void error(Object message, Throwable t)
    {
        m_logger.log(Level.SEVERE, String.valueOf(message), t);
    }

    public boolean isDebugEnabled()
    {
        // Tests FINE, the level debug writes at, so a caller can skip building an expensive debug
        // message that would be dropped anyway.
        return m_logger.isLoggable(Level.FINE);
    }
}
