/* Stand-in for the platform's file location value of file prompts: a path, the server it is on and whether it is a directory. */
package com.ralnoro.models;

public class FileLocation {

    private final String server;
    private final String location;
    private final boolean directory;

    public FileLocation(String location) {
        this(null, location, false);
    }

    public FileLocation(String server, String location, boolean directory) {
        this.server = server;
        this.location = location;
        this.directory = directory;
    }

    /** The file or directory path. */
    public String getFileLocation() {
        return location;
    }

    /** The server name, or null for the default server. */
    public String getServer() {
        return server;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean equals(Object o) {
        if (!(o instanceof FileLocation))
            return false;
        FileLocation f = (FileLocation) o;
        return (location == null ? f.location == null : location.equals(f.location))
                && (server == null ? f.server == null : server.equals(f.server)) && directory == f.directory;
    }

    public int hashCode() {
        return location == null ? 0 : location.hashCode();
    }

    public String toString() {
        return location;
    }
}
