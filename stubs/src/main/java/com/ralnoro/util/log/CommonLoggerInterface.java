/* Stand-in for the platform's common logger interface that library code (the prompt framework) logs through. */
package com.ralnoro.util.log;

public interface CommonLoggerInterface {

    void debug(String message1, String message2);

    void debug(String message, Throwable throwable);

    void debug(String message);

    void error(String pattern, String message, Throwable throwable);

    void error(String pattern, String message);

    void error(String message, Throwable throwable);

    void error(String message);

    void fatal(String message, Throwable throwable);

    void fatal(String message);

    void info(String pattern, String message);

    void info(String message, Throwable throwable);

    void info(String message);

    boolean isDebugEnabled();

    boolean isErrorEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    void warn(String pattern, String message, Throwable throwable);

    void warn(String pattern, String message);

    void warn(String message, Throwable throwable);

    void warn(String message);
}
