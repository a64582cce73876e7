/* Stand-in for the platform's usage version: a major.minor[.revision] version stored in metadata as one encoded number. */
package com.ralnoro.util;

import java.io.Serializable;

public class UsageVersion implements Comparable<UsageVersion>, Serializable {

    private static final long serialVersionUID = 1L;

    /** Encoding: major * 1,000,000 + minor * 1,000 + revision (so 1.0 is 1E06). */
    private static final int MAJOR = 1000000;
    private static final int MINOR = 1000;

    private final int major;
    private final int minor;
    private final int revision;

    public UsageVersion() {
        this(0, 0, 0);
    }

    public UsageVersion(int major, int minor) {
        this(major, minor, 0);
    }

    public UsageVersion(int major, int minor, int revision) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    /** Builds the version from its encoded number, as stored in a metadata UsageVersion attribute. */
    public UsageVersion(double encoded) {
        long v = Math.round(encoded);
        this.major = (int) (v / MAJOR);
        this.minor = (int) ((v % MAJOR) / MINOR);
        this.revision = (int) (v % MINOR);
    }

    public static UsageVersion decode(double encoded) {
        return new UsageVersion(encoded);
    }

    public double encode() {
        return (double) major * MAJOR + (double) minor * MINOR + revision;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    public int compareTo(UsageVersion o) {
        return Double.compare(encode(), o.encode());
    }

    public boolean equals(Object o) {
        return o instanceof UsageVersion && ((UsageVersion) o).encode() == encode();
    }

    public int hashCode() {
        return (major * 31 + minor) * 31 + revision;
    }

    /** "2.1", or "2.1.3" when there is a revision. */
    public String toString() {
        return revision == 0 ? major + "." + minor : major + "." + minor + "." + revision;
    }
}
