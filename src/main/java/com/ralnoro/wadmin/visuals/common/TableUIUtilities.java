package com.ralnoro.wadmin.visuals.common;

import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;

/** How tables are named on the screens. */
public class TableUIUtilities
{
    private TableUIUtilities()
    {
    }

    /**
     * The name shown for the table: its name, followed by its alias in parentheses when it is an
     * aliased table whose alias differs from the name.
     */
    public static String getViewName(ITable table)
    {
        if (table == null)
            return "";
        String sName = table instanceof IAliasTable && ((IAliasTable) table).getAliasedTable() != null
                       ? ((IAliasTable) table).getAliasedTable().getName() : table.getName();
        if (table instanceof IAliasTable)
        {
            String sAlias = ((IAliasTable) table).getAliasName();
            if (sAlias != null && sAlias.length() > 0 && !sAlias.equals(sName))
                return sName + " (" + sAlias + ")";
        }
        return sName;
    }
}
