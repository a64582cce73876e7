/*
 * Stand-in for the platform's logging service, over java.util.logging: the logger of a context is
 * the java.util.logging logger of that name, so its messages go wherever that logger writes (a
 * batch tool's log file, see com.ralnoro.metadata.promotion.Log).
 */
package com.ralnoro.services.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingService implements LoggingServiceInterface
{
    public LoggerInterface getLogger( String sContext)
    {
        return new ContextLogger( Logger.getLogger( sContext));
    }

    private static class ContextLogger implements LoggerInterface
    {
        private final Logger m_logger;

        ContextLogger( Logger logger)
        {
            m_logger = logger;
        }

        /**
         * Both ERROR and FATAL map to SEVERE, the highest standard java.util.logging level, and
         * anything below INFO maps to FINE. So isLevelEnabled gives the same answer for FATAL as
         * for ERROR, and for DEBUG as for any lower number.
         */
        private static Level level( int iLevel)
        {
            return iLevel >= ERROR ? Level.SEVERE : iLevel >= WARN ? Level.WARNING : iLevel >= INFO ? Level.INFO : Level.FINE;
        }

        public void debug( String message)
        {
            m_logger.log( Level.FINE, message);
        }

        public void debug( String message, Throwable throwable)
        {
            m_logger.log( Level.FINE, message, throwable);
        }

        public void info( String message)
        {
            m_logger.log( Level.INFO, message);
        }

        public void info( String message, Throwable throwable)
        {
            m_logger.log( Level.INFO, message, throwable);
        }

        public void warn( String message)
        {
            m_logger.log( Level.WARNING, message);
        }

        public void warn( String message, Throwable throwable)
        {
            m_logger.log( Level.WARNING, message, throwable);
        }

        public void error( String message)
        {
            m_logger.log( Level.SEVERE, message);
        }

        public void error( String message, Throwable throwable)
        {
            m_logger.log( Level.SEVERE, message, throwable);
        }

        public void fatal( String message)
        {
            // Fatal messages go out at SEVERE, like error messages, so the log cannot tell the two
            // apart.
            m_logger.log( Level.SEVERE, message);
        }

        public void fatal( String message, Throwable throwable)
        {
            m_logger.log( Level.SEVERE, message, throwable);
        }

        public boolean isDebugEnabled()
        {
            return m_logger.isLoggable( Level.FINE);
        }

        public boolean isInfoEnabled()
        {
            return m_logger.isLoggable( Level.INFO);
        }

        public boolean isLevelEnabled( int iLevel)
        {
            return m_logger.isLoggable( level( iLevel));
        }
    }
}
