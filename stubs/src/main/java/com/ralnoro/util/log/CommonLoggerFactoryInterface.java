/* Stand-in for the platform's logger factory that the prompt framework asks for its loggers. */
package com.ralnoro.util.log;

public interface CommonLoggerFactoryInterface {

    /** A logger for the named component. */
    CommonLoggerInterface getLogger(String name);
}
