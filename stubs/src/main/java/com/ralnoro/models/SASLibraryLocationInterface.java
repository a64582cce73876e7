/* Stand-in for the platform's library reference used as a prompt value: where a SAS library is defined and its libref. */
package com.ralnoro.models;

public interface SASLibraryLocationInterface {

    /** Where the library is defined (a metadata id or URL). */
    String getLibraryLocation();

    String getLibref();
}
