/* Stand-in for the platform's logical type exception: a failure setting up the logical metadata layer of a tool. */
package com.ralnoro.metadata.logical;

public class LogicalTypeException extends Exception
{
    public LogicalTypeException( String message)
    {
        super( message);
    }

    public LogicalTypeException( String message, Throwable cause)
    {
        super( message, cause);
    }
}
