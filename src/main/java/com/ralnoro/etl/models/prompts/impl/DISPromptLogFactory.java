/*
 * Provides one shared factory that makes loggers for the prompt framework on top of
 * java.util.logging. Each getLogger call wraps the named Java logger in a JavaLogger, which turns
 * the LoggerInterface calls into Java log levels, and then wraps that in an adapter. Java keeps
 * one Logger per name, so adapters made for the same name share its level and handlers.
 */
package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.util.log.CommonLoggerFactoryInterface;
import com.ralnoro.util.log.CommonLoggerInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the prompt framework its loggers: each one a DISPromptLogAdapter over the Java logger
 * of the requested name.
 */
public class DISPromptLogFactory implements CommonLoggerFactoryInterface
{
    /**
     * Created when the class loads, so getInstance never returns null and every caller gets this
     * same factory.
     */
    private static final DISPromptLogFactory s_instance = new DISPromptLogFactory();

    public static DISPromptLogFactory getInstance()
    {
        return s_instance;
    }

    public CommonLoggerInterface getLogger(String name)
    {
        // A new adapter is built on each call, so callers should keep the one they get rather than
        // ask again for every message.
        return new DISPromptLogAdapter(new JavaLogger(Logger.getLogger(name)));
    }

    /** The Java logger, with the levels of LoggerInterface (fatal is logged as severe). */
    private static class JavaLogger implements LoggerInterface
    {
        private final Logger m_logger;

        JavaLogger(Logger logger)
        {
            m_logger = logger;
        }

        /**
         * The checks run from most to least severe, so a level at or above ERROR maps to SEVERE
         * and anything below INFO, debug included, maps to FINE.
         */
        private static Level toLevel(int level)
        {
            if (level >= ERROR)
                return Level.SEVERE;
            if (level >= WARN)
                return Level.WARNING;
            if (level >= INFO)
                return Level.INFO;
            return Level.FINE;
        }

        public void debug(String message) { m_logger.log(Level.FINE, message); }

        public void debug(String message, Throwable throwable) { m_logger.log(Level.FINE, message, throwable); }

        public void info(String message) { m_logger.log(Level.INFO, message); }

        public void info(String message, Throwable throwable) { m_logger.log(Level.INFO, message, throwable); }

        public void warn(String message) { m_logger.log(Level.WARNING, message); }

        public void warn(String message, Throwable throwable) { m_logger.log(Level.WARNING, message, throwable); }

        public void error(String message) { m_logger.log(Level.SEVERE, message); }

        public void error(String message, Throwable throwable) { m_logger.log(Level.SEVERE, message, throwable); }

        public void fatal(String message) { m_logger.log(Level.SEVERE, message); }

        public void fatal(String message, Throwable throwable) { m_logger.log(Level.SEVERE, message, throwable); }

        public boolean isDebugEnabled() { return m_logger.isLoggable(Level.FINE); }

        public boolean isInfoEnabled() { return m_logger.isLoggable(Level.INFO); }

        /**
         * Goes through toLevel, so checking the fatal level tests SEVERE, just as the error level
         * does.
         */
        public boolean isLevelEnabled(int level) { return m_logger.isLoggable(toLevel(level)); }
    }
}
