/* Stand-in for the platform's SAS server (IOM) definitions: the error a server call reports. */
package com.ralnoro.iom;

public final class SASIOMDefs {

    private SASIOMDefs() {
    }

    /** An error reported by the SAS server for a call (unchecked, as server calls may raise it anywhere). */
    public static class GenericError extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public GenericError(String message) {
            super(message);
        }

        public GenericError(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
