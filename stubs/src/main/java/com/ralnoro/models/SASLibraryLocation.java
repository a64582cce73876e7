/* Stand-in for the platform's library reference value: location and libref of a SAS library. */
package com.ralnoro.models;

public class SASLibraryLocation implements SASLibraryLocationInterface {

    private final String location;
    private final String libref;

    public SASLibraryLocation(String location, String libref) {
        this.location = location;
        this.libref = libref;
    }

    public String getLibraryLocation() {
        return location;
    }

    public String getLibref() {
        return libref;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SASLibraryLocationInterface))
            return false;
        String other = ((SASLibraryLocationInterface) o).getLibraryLocation();
        return location == null ? other == null : location.equals(other);
    }

    public int hashCode() {
        return location == null ? 0 : location.hashCode();
    }

    public String toString() {
        return libref != null ? libref : location;
    }
}
