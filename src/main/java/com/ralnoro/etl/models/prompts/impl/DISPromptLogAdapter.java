package com.ralnoro.etl.models.prompts.impl;

import com.ralnoro.services.logging.LoggerInterface;
import com.ralnoro.util.log.CommonLoggerInterface;

import java.text.MessageFormat;

/**
 * Maps CommonLoggerInterface calls onto a LoggerInterface. The pattern variants first format the
 * message into the pattern.
 */
public class DISPromptLogAdapter implements CommonLoggerInterface
{     
    /**
     * Must be non-null. Every method dereferences it without a check.
     */
    LoggerInterface m_log = null;
    /**
     * C'tor.  Logger (must be non-null)
     * @param log
     */
    public DISPromptLogAdapter( LoggerInterface log )
    {
        m_log = log;
    }
    
    /**
    * Implementation of Common Logger Debug Interface
    */
    public void debug(String message1, String message2)
    {
        // The two parts are joined with one space, for example "load" and "done" give "load done".
        debug(message1 + " " + message2);
    }

    /**
     * Implementation of Common Logger Debug Interface
     */
    public void debug(String message, Throwable throwable){
        m_log.debug(message, throwable);
    }

    /**
     * Implementation of Common Logger Debug Interface
     */
    public void debug(String message){
        m_log.debug(message);
    }


    /**
    * Implementation of Common Logger Error Interface
    */
    public void error(String pattern, String message, Throwable throwable)
    {
        // A null pattern makes format return null, so null is logged as the message.
        m_log.error(format(pattern, message),throwable);
    }
    
    /**
    * Implementation of Common Logger Error Interface
    */
    public void error(String pattern, String message)
    {
        m_log.error( format(pattern, message));
    }

    /**
    * Implementation of Common Logger Error Interface
    */
    public void error(String message, Throwable throwable)
    {
        m_log.error(message, throwable);
    }
    

    /**
    * Implementation of Common Logger Error Interface
    */
    public void error(String message){
        m_log.error(message);
    }
    

    /**
     * Implementation of Common Logger Fatal Interface
     */
     public void fatal(String message, Throwable throwable){
        m_log.fatal(message, throwable);
    }


    /**
    * Implementation of Common Logger Fatal Interface
    */
    public void fatal(String message)
    {m_log.fatal(message);}

    /**
    * Implementation of Common Logger Info Interface
    */
    public void info(String pattern, String message)
    {
        m_log.info(format(pattern, message));
    }


    /**
     * Implementation of Common Logger Info Interface
     */
    public void info(String message, Throwable throwable)
    {
        m_log.info(message, throwable);
    }
    

    /**
     * Implementation of Common Logger Info Interface
     */
    public void info(String message){
        m_log.info(message);
    }
    
    public boolean isDebugEnabled()
    {return m_log.isDebugEnabled();}
    
    // 40000 is the error level
    public boolean isErrorEnabled()
    {return m_log.isLevelEnabled(40000);}
    
    public boolean isInfoEnabled()
    {return m_log.isInfoEnabled();}
    
    // 30000 is the warn level
    public boolean isWarnEnabled()
    {return m_log.isLevelEnabled(30000);}
    
    public void warn(String pattern, String message, Throwable throwable)
    {
        m_log.warn(format(pattern, message),throwable);
    }
    
    public void warn(String pattern, String message)
    {
        m_log.warn(format(pattern, message));
    }
    
    public void warn(String message, Throwable throwable)
    {
        m_log.warn(message, throwable);
    }
    
    public void warn(String message)
    {
        m_log.warn(message);
    }
    
    /**
     * Format a string w/ the passed-in MessageFormat parameter.
     *
     * @param pattern The string format
     * @param message The message to load into formatted string
     *
     * @return The formatted string, or null if the pattern is null
     */
    private String format(String pattern, String message)
    {
            String msg = null;

            if (pattern != null)
       {
       	  // The message fills placeholder {0}, for example "Loaded {0}" with "x" gives "Loaded x".
       	  // MessageFormat treats a single quote in the pattern as an escape, so literal quotes
       	  // must be doubled.
       	  msg = MessageFormat.format(pattern, new String[]
                {message});
       }
       return msg;
    }
}
