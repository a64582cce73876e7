/* Stand-in for the platform's prompt data types (text, integer, number, file, data source, column, library). */
package com.ralnoro.datatypes;

import com.ralnoro.models.FileLocation;
import com.ralnoro.models.SASLibraryLocation;
import com.ralnoro.models.SASLibraryLocationInterface;
import com.ralnoro.models.datasources.BaseDataSource;
import com.ralnoro.models.datasources.BaseDataSourceColumn;
import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.util.ValueItem;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PromptDataType implements DataTypeInterface {

    private static final int K_STRING = 0, K_INTEGER = 1, K_DOUBLE = 2, K_FILE = 3, K_DATASOURCE = 4,
            K_COLUMN = 5, K_LIBRARY = 6, K_OBJECT = 7;

    public static final PromptDataType STRING = new PromptDataType(K_STRING, Types.VARCHAR);
    public static final PromptDataType INTEGER = new PromptDataType(K_INTEGER, Types.INTEGER);
    public static final PromptDataType DOUBLE = new PromptDataType(K_DOUBLE, Types.DOUBLE);
    public static final PromptDataType FILE = new PromptDataType(K_FILE, Types.VARCHAR);
    public static final PromptDataType DATA_SOURCE = new PromptDataType(K_DATASOURCE, Types.JAVA_OBJECT);
    public static final PromptDataType DATA_SOURCE_COLUMN = new PromptDataType(K_COLUMN, Types.JAVA_OBJECT);
    public static final PromptDataType LIBRARY = new PromptDataType(K_LIBRARY, Types.JAVA_OBJECT);
    public static final PromptDataType OBJECT = new PromptDataType(K_OBJECT, Types.JAVA_OBJECT);

    /** Separator of the composed file value "server @@ path @@ isDirectory". */
    private static final String FILE_SEP = " @@ ";

    private final int kind;
    private final int sqlType;

    private PromptDataType(int kind, int sqlType) {
        this.kind = kind;
        this.sqlType = sqlType;
    }

    public int getSQLType() {
        return sqlType;
    }

    public Object coerceValue(Object value, Locale locale) {
        if (value == null)
            return null;
        if (value instanceof ValueItem)
            return coerceValue(((ValueItem) value).getValue(), locale);
        if (value instanceof Object[])
            value = Arrays.asList((Object[]) value);
        if (value instanceof List) {
            List in = (List) value;
            List out = new ArrayList(in.size());
            for (int i = 0; i < in.size(); i++)
                out.add(coerceValue(in.get(i), locale));
            return out;
        }
        switch (kind) {
        case K_STRING:
            return value instanceof String ? value : textOf(value);
        case K_INTEGER:
            if (value instanceof Integer)
                return value;
            if (value instanceof Number)
                return Integer.valueOf(((Number) value).intValue());
            return parseNumber(value.toString(), true);
        case K_DOUBLE:
            if (value instanceof Double)
                return value;
            if (value instanceof Number)
                return Double.valueOf(((Number) value).doubleValue());
            return parseNumber(value.toString(), false);
        case K_FILE:
            if (value instanceof FileLocation)
                return value;
            return fileOf(value.toString());
        case K_DATASOURCE:
            if (value instanceof DataSourceInterface)
                return value;
            return value instanceof String ? new BaseDataSource((String) value, 0L) : value;
        case K_COLUMN:
            if (value instanceof DataSourceColumnInterface)
                return value;
            return value instanceof String ? new BaseDataSourceColumn(null, (String) value) : value;
        case K_LIBRARY:
            if (value instanceof SASLibraryLocationInterface)
                return value;
            return value instanceof String ? new SASLibraryLocation((String) value, null) : value;
        default:
            return value;
        }
    }

    /** Text to a number; empty text is no value; text that is no number is returned as it is. */
    private static Object parseNumber(String text, boolean integer) {
        String t = text.trim();
        if (t.length() == 0)
            return null;
        try {
            if (integer)
                return Integer.valueOf(t);
            return Double.valueOf(t);
        }
        catch (NumberFormatException e) {
            return text;
        }
    }

    /** "server @@ path @@ isDirectory" (server "null" for none) or a plain path. */
    private static FileLocation fileOf(String text) {
        String[] parts = text.split(FILE_SEP.trim(), -1);
        if (parts.length == 3) {
            String server = parts[0].trim();
            return new FileLocation("null".equals(server) || server.length() == 0 ? null : server, parts[1].trim(),
                    Boolean.valueOf(parts[2].trim()).booleanValue());
        }
        return new FileLocation(text);
    }

    public String getPersistanceString(Object value) {
        if (value == null)
            return "";
        if (value instanceof Object[])
            value = Arrays.asList((Object[]) value);
        if (value instanceof List) {
            StringBuffer sb = new StringBuffer();
            List l = (List) value;
            for (int i = 0; i < l.size(); i++) {
                if (i > 0)
                    sb.append(' ');
                sb.append(getPersistanceString(l.get(i)));
            }
            return sb.toString();
        }
        if (value instanceof DataSourceInterface)
            return nz(((DataSourceInterface) value).getDataSourceLocation());
        if (value instanceof SASLibraryLocationInterface)
            return nz(((SASLibraryLocationInterface) value).getLibraryLocation());
        return textOf(value);
    }

    public Map getMacroVariableValues(PromptDefinitionInterface definition, Object value, Locale locale) {
        Map values = new LinkedHashMap();
        if (value == null)
            return values;
        String base = definition.getMacroVariableBaseName();
        if (value instanceof Object[])
            value = Arrays.asList((Object[]) value);
        if (value instanceof List) {
            List l = (List) value;
            StringBuffer all = new StringBuffer();
            for (int i = 0; i < l.size(); i++) {
                if (i > 0)
                    all.append(' ');
                all.append(textOf(l.get(i)));
            }
            values.put(base, all.toString());
            values.put(base + "_count", String.valueOf(l.size()));
            if (l.size() > 1) {
                for (int i = 0; i < l.size(); i++)
                    values.put(base + (i + 1), textOf(l.get(i)));
            }
            return values;
        }
        values.put(base, textOf(value));
        return values;
    }

    /** The text that stands for one value in code and on screen. */
    static String textOf(Object value) {
        if (value == null)
            return "";
        if (value instanceof ValueItem)
            return textOf(((ValueItem) value).getValue());
        if (value instanceof DataSourceInterface)
            return nz(((DataSourceInterface) value).getDataSourceName());
        if (value instanceof DataSourceColumnInterface)
            return nz(((DataSourceColumnInterface) value).getColumnName());
        if (value instanceof SASLibraryLocationInterface) {
            SASLibraryLocationInterface lib = (SASLibraryLocationInterface) value;
            return nz(lib.getLibref() != null ? lib.getLibref() : lib.getLibraryLocation());
        }
        if (value instanceof FileLocation)
            return nz(((FileLocation) value).getFileLocation());
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
                return String.valueOf((long) d);
        }
        return value.toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
