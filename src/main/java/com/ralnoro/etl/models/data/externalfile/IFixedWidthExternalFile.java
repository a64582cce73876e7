package com.ralnoro.etl.models.data.externalfile;

/**
 * An external file whose fields have fixed widths.
 */
public interface IFixedWidthExternalFile extends IStructuredExternalFile
{
    /** Short lines are read as they are (TRUNCOVER). */
    boolean isTruncoverEnabled();

    void setTruncoverEnabled(boolean bEnable);

    /** Lines are padded with blanks to the record length (PAD). */
    boolean isPadColumnValuesEnabled();

    void setPadColumnValuesEnabled(boolean bEnable);
}
