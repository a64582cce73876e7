package com.ralnoro.workspace;

/**
 * The workspace's logger: debug, warning and error messages of the designer and its models.
 */
public interface ILogger
{
    void debug( String message);

    void info( String message);

    void warn( String message);

    void error( String message);

    /** An error with the exception that caused it. */
    void error( String message, Throwable ex);

    /** Whether debug messages are written. */
    boolean isDebugEnabled();
}
