package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ITable;

/**
 * Helpers for the names used in generated code: SAS name literals ("name"n),
 * DBMS quoted names for pass-through ("name") and the libref and member parts
 * of a two-level table name.
 */
public final class DBMSNamesUtil {

    private DBMSNamesUtil() {
    }

    /**
     * Quotes a name: "name"n for SAS code, "name" for pass-through SQL. Embedded
     * double quotes are doubled.
     */
    public static String getQuotedString(String name, boolean passthru) {
        if (name == null)
            return null;
        StringBuffer sb = new StringBuffer("\"");
        sb.append(name.replaceAll("\"", "\"\"")).append('"');
        if (!passthru)
            sb.append('n');
        return sb.toString();
    }

    /**
     * Quotes the name when quoting is asked for and the table's names need quotes
     * (case sensitive or special characters); otherwise gives the name as it is.
     * A null table leaves the decision to the quoting flag alone.
     */
    public static String getQuotedName(String name, ITable table, boolean quotes, boolean passthru) {
        return getQuotedName(name, quotes, table == null || table.isQuoted(), passthru);
    }

    /**
     * Quotes the name when quoting is on and the name needs quotes.
     */
    public static String getQuotedName(String name, boolean quoting, boolean needsQuotes, boolean passthru) {
        if (quoting && needsQuotes)
            return getQuotedString(name, passthru);
        return name;
    }

    /** The column's name, quoted as its table needs it. */
    public static String getQuotedColumnName(IColumn column, boolean quoting, boolean passthru) {
        return getQuotedName(column.getName(), column.getTable(), quoting, passthru);
    }

    /** The index's name, quoted as its table needs it. */
    public static String getQuotedIndexName(IIndex index, boolean quoting, boolean passthru) {
        return getQuotedName(index.getName(), index.getTable(), quoting, passthru);
    }

    /**
     * The position of the dot between libref and member name, or -1 for a one-level
     * name. Librefs are never quoted, so a dot after a quote belongs to the member name.
     */
    private static int librefDot(String fullName) {
        for (int i = 0; i < fullName.length(); i++) {
            char c = fullName.charAt(i);
            if (c == '.')
                return i;
            if (c == '"' || c == '\'')
                return -1;
        }
        return -1;
    }

    /** The libref of a two-level name (lib.table), or "" for a one-level name. */
    public static String getLibrefPart(String fullName) {
        if (fullName == null)
            return "";
        int dot = librefDot(fullName);
        return dot < 0 ? "" : fullName.substring(0, dot).trim();
    }

    /** The member name of a two-level name (lib.table), quotes kept; a one-level name as it is. */
    public static String getTableNamePart(String fullName) {
        if (fullName == null)
            return null;
        int dot = librefDot(fullName);
        return dot < 0 ? fullName.trim() : fullName.substring(dot + 1).trim();
    }
}
