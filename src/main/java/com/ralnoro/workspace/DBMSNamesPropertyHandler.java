package com.ralnoro.workspace;

import java.rmi.RemoteException;
import java.util.List;

import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;

/**
 * The DBMS name settings of tables: whether table and column names are case sensitive and may
 * hold special characters, and so must be quoted as name literals. A table keeps its settings
 * in its "DBMSNames" property set (properties "Case" and "SpecChar", Y or N); new tables start
 * from the global settings of the application defaults.
 */
public class DBMSNamesPropertyHandler
{
    public static final String YES = "Y";
    public static final String NO = "N";

    private static final String PROPERTY_SET = "DBMSNames";
    private static final String CASE = "Case";
    private static final String SPECIAL_CHARS = "SpecChar";

    /** The application defaults keys of the global settings. */
    private static final String GLOBAL_CASE_KEY = "DBMSNames.CaseSensitive";
    private static final String GLOBAL_SPECCHAR_KEY = "DBMSNames.SpecialCharacters";

    /** YES when new tables get case-sensitive names, else NO. */
    public static String getGlobalCaseValue()
    {
        return getGlobal( GLOBAL_CASE_KEY);
    }

    /** YES when new tables' names may hold special characters, else NO. */
    public static String getGlobalSpecCharValue()
    {
        return getGlobal( GLOBAL_SPECCHAR_KEY);
    }

    private static String getGlobal( String key)
    {
        Workspace workspace = Workspace.getWorkspace();
        WorkspaceFile defaults = workspace == null ? null : workspace.getAppDefaultsFile();
        return defaults != null && defaults.getPropertyBoolean( key, false) ? YES : NO;
    }

    /**
     * Whether the table's names must be quoted: its case or special-characters setting is Y.
     */
    public static boolean needQuotes( PhysicalTable table) throws MdException, RemoteException
    {
        if (table == null)
            return false;
        return YES.equalsIgnoreCase( getTableValue( table, CASE))
            || YES.equalsIgnoreCase( getTableValue( table, SPECIAL_CHARS));
    }

    /** The table's special-characters setting: Y or N (N when the table has none). */
    public static String getSpecCharPropertyValue( DataTable table) throws MdException, RemoteException
    {
        return getTableValue( table, SPECIAL_CHARS);
    }

    private static String getTableValue( DataTable table, String name) throws MdException, RemoteException
    {
        List sets = table.getPropertySets();
        for (int i = 0; i < sets.size(); i++)
        {
            PropertySet set = (PropertySet) sets.get( i);
            if (!PROPERTY_SET.equals( set.getName()) && !PROPERTY_SET.equals( set.getSetRole()))
                continue;
            List props = set.getSetProperties();
            for (int j = 0; j < props.size(); j++)
            {
                Property prop = (Property) props.get( j);
                if (name.equals( prop.getPropertyName()))
                    return prop.getDefaultValue();
            }
        }
        return NO;
    }
}
