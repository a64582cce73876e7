/* Stand-in for the platform's password encoder: turns a clear password into a tagged, encoded string for generated code. */
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class SasPasswordString {

    private SasPasswordString() {
    }

    /**
     * Encodes the password with the named method, giving "{method}" followed by the encoded text.
     * A password already carrying a method tag is returned as it is.
     */
    public static String encode(String method, String password) throws SasPasswordEncodingException {
        if (method == null || method.length() == 0)
            throw new SasPasswordEncodingException("No password encoding method given");
        if (password == null)
            throw new SasPasswordEncodingException("No password given");
        if (password.startsWith("{") && password.indexOf('}') > 1)
            return password;
        // This stand-in's own reversible encoding: Base64 of the UTF-8 bytes.
        return "{" + method + "}" + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }
}
