/* Stand-in for the platform's SAS datetime format: converts between SAS datetimes and Java times. */
package com.ralnoro.text;

import java.util.TimeZone;

/**
 * A SAS datetime counts seconds from 1960-01-01 00:00:00 and carries no time zone: it is a wall
 * clock reading. An instance converts in its time zone (the default zone unless setTimeZone is
 * called); the static helpers read the value as GMT.
 */
public class SASDateTimeFormat extends SASFormat {

    /** Milliseconds from 1960-01-01 to 1970-01-01 (3653 days). */
    private static final long EPOCH_1960_MS = 3653L * 24 * 60 * 60 * 1000;

    private TimeZone timeZone = TimeZone.getDefault();

    protected SASDateTimeFormat(String name) {
        super(name);
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /** The SAS datetime (seconds since 1960) of a Java time, read on the wall clock of this format's zone. */
    public double convertFromJavaDate(long javaMillis) {
        long wallMillis = javaMillis + timeZone.getOffset(javaMillis);
        return (wallMillis + EPOCH_1960_MS) / 1000d;
    }

    /** The Java time of a SAS datetime read on the wall clock of this format's zone. */
    public long convertToJavaDate(double sasDateTime) {
        long wallMillis = Math.round(sasDateTime * 1000d) - EPOCH_1960_MS;
        long javaMillis = wallMillis - timeZone.getOffset(wallMillis - timeZone.getRawOffset());
        return javaMillis;
    }

    /** The Java time of a SAS datetime read as GMT. */
    public static long SASDateTimeToJavaDate(double sasDateTime) {
        return Math.round(sasDateTime * 1000d) - EPOCH_1960_MS;
    }
}
