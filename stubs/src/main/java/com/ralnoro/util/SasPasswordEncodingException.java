/* Stand-in for the platform's password-encoding exception: the password could not be encoded with the asked method. */
package com.ralnoro.util;

public class SasPasswordEncodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public SasPasswordEncodingException(String message) {
        super(message);
    }
}
