/* Stand-in for the platform's storage exception thrown when a server connection cannot be made or has closed. */
package com.ralnoro.storage.exception;

public class ServerConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerConnectionException() {
        super();
    }

    public ServerConnectionException(String message) {
        super(message);
    }

    public ServerConnectionException(Throwable cause) {
        super(cause);
    }

    public ServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
