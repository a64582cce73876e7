/* Stand-in for the platform's logging-service logger: leveled messages with optional throwables. */
package com.ralnoro.services.logging;

public interface LoggerInterface {

    /** Level numbers: 10000 debug, 20000 info, 30000 warn, 40000 error, 50000 fatal. */
    int DEBUG = 10000;
    int INFO = 20000;
    int WARN = 30000;
    int ERROR = 40000;
    int FATAL = 50000;

    void debug(String message);

    void debug(String message, Throwable throwable);

    void info(String message);

    void info(String message, Throwable throwable);

    void warn(String message);

    void warn(String message, Throwable throwable);

    void error(String message);

    void error(String message, Throwable throwable);

    void fatal(String message);

    void fatal(String message, Throwable throwable);

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isLevelEnabled(int level);
}
