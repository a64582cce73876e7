package com.ralnoro.etl.models.data.externalfile;

/**
 * An external file whose fields are delimited.
 */
public interface IDelimitedExternalFile extends IStructuredExternalFile
{
    /** The delimiter characters. */
    String getDelimiters();

    void setDelimiters(String delimiters);

    /** The delimiter as written in the code (e.g. '09'x), overriding the characters when not empty. */
    String getOverrideDelimiter();

    /** Delimiters inside double quotes belong to the value (DSD). */
    boolean isDelimiterQuotingEnabled();

    void setDelimiterQuotingEnabled(boolean enabled);

    /** A record may go on over several lines (else short lines are read as missing values). */
    boolean isRecordWrappingEnabled();

    void setRecordWrappingEnabled(boolean enabled);

    /** A line may hold several records. */
    boolean isMultipleRecordsPerLineEnabled();

    void setMultipleRecordsPerLineEnabled(boolean enabled);
}
