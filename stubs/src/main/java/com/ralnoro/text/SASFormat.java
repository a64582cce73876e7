/* Stand-in for the platform's SAS formats: looks up a SAS format by name and returns an object for it. */
package com.ralnoro.text;

import java.util.Locale;

public class SASFormat {

    /** The format name as given, e.g. "nldatmap." or "datetime20." */
    protected final String name;

    protected SASFormat(String name) {
        this.name = name;
    }

    /**
     * Returns the format for a SAS format name (width, decimals and the final dot may be given).
     * Datetime formats (DATETIMEw., DTxxx, NLDATMxx, xx8601DT/DN, MDYAMPM) give a SASDateTimeFormat.
     */
    public static SASFormat getInstance(String formatName) {
        String base = baseName(formatName);
        if (base.startsWith("DATETIME") || base.startsWith("DT") || base.startsWith("NLDATM")
                || base.endsWith("8601DT") || base.endsWith("8601DN") || base.equals("MDYAMPM")) {
            return new SASDateTimeFormat(formatName);
        }
        return new SASFormat(formatName);
    }

    /** SAS date formats (the value is a count of days), by the start of their name. */
    private static final String[] DATE_FORMATS = { "DATE", "DAY", "DDMMYY", "DOWNAME", "EURDF", "JULDAY",
        "JULIAN", "MINGUO", "MMDDYY", "MMYY", "MONNAME", "MONTH", "MONYY", "NENGO", "NLDATE", "QTR",
        "WEEKDAT", "WEEKDAY", "WEEKU", "WEEKV", "WEEKW", "WORDDAT", "YEAR", "YYMM", "YYMON", "YYQ" };

    /**
     * Whether this is a date format (DATE9., MMDDYY10., YYMMDD., WORDDATE., E8601DA. ...); datetime
     * and time formats are not.
     */
    public boolean isDateFormat() {
        if (this instanceof SASDateTimeFormat) {
            return false;
        }
        String base = baseName(name);
        if (base.endsWith("8601DA")) {
            return true;
        }
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            if (base.startsWith(DATE_FORMATS[i])) {
                return true;
            }
        }
        return false;
    }

    /** The format name in upper case without a leading $, width, decimals or dot: "nldatmap20." gives "NLDATMAP". */
    static String baseName(String formatName) {
        String s = formatName == null ? "" : formatName.trim().toUpperCase(Locale.ROOT);
        if (s.startsWith("$")) {
            s = s.substring(1);
        }
        int end = s.length();
        while (end > 0 && (Character.isDigit(s.charAt(end - 1)) || s.charAt(end - 1) == '.')) {
            end--;
        }
        return s.substring(0, end);
    }
}
