/* Stand-in for the platform's batch tool logging: sends a log context's messages to the tool's log file. */
package com.ralnoro.metadata.promotion;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Log
{
    private Log()
    {
    }

    /**
     * Adds the log file to the logger of the context (java.util.logging), unless that logger
     * already writes to a file; its messages then go to the file only, at the level the logger is
     * configured for (debug messages when the tool runs with -debug). A file that cannot be
     * opened leaves the logger as it is.
     */
    public static synchronized void initAlreadyConfiguredLogger( String sContext, String sLogFile)
    {
        if (sLogFile == null)
            return;
        Logger logger = Logger.getLogger( sContext);
        Handler[] handlers = logger.getHandlers();
        for (int i = 0; i < handlers.length; i++)
            if (handlers[i] instanceof FileHandler)
                return;
        try
        {
            FileHandler file = new FileHandler( sLogFile, true);
            file.setFormatter( new SimpleFormatter());
            file.setLevel( Level.ALL);
            logger.addHandler( file);
            logger.setUseParentHandlers( false);
        }
        catch (IOException ex)
        {
            logger.warning( "Cannot open log file " + sLogFile + ": " + ex.getMessage());
        }
    }
}
